package app.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.LinearLayout;

import com.SpottedGhosts.GhostHuntingKit.R;

import java.util.ArrayList;
import java.util.List;

import framework.Input;
import game.Screen;

/**
 * Home screen. Shows log entries in panel1, four image panels that open their links when touched,
 * and a column of menu buttons. It can also show the subscription prompt.
 */
public class HomeScreen extends Screen
{
	private int panel1Left;
	private int panel1Top;
	private int panel1Width;
	private int panel1Height;
	
	private int panel2Left;
	private int panel2Top;
	private int panel2Width;
	private int panel2Height;
	
	private int panel3Left;
	private int panel3Top;
	private int panel3Width;
	private int panel3Height;
	
	private int panel4Left;
	private int panel4Top;
	private int panel4Width;
	private int panel4Height;
	
	private int panel5Left;
	private int panel5Top;
	private int panel5Width;
	private int panel5Height;
	
	private int button1X;
	private int button1Y;
	
	private int button2X;
	private int button2Y;
	
	private int button3X;
	private int button3Y;
	
	private int button4X;
	private int button4Y;
	
	// Subscription prompt pending flag
	private boolean adPromptPending = true;
	
    private Paint titlePaint;
    private Paint statusPaint;
    private Paint highlightPaint;
    private Paint bodyPaint;
    
    public HomeScreen(framework.GameEngine gameEngine, boolean isPaused)
    {
        super(gameEngine);
        Log.d("ANDROIDGAME", "" + gameEngine.hashCode());
        // The engine must be the GameActivity; any other GameEngine fails this cast.
        app.android.GameActivity activity = (app.android.GameActivity)gameEngine;
        if (!activity.initialized)
        {
        	activity.initialized = true;
        }     
        titlePaint = new Paint();
        titlePaint.setTextSize(60);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.rgb(180, 0, 0));
        
        statusPaint = new Paint();
        statusPaint.setTextSize(30);
        statusPaint.setTextAlign(Paint.Align.CENTER);
        statusPaint.setAntiAlias(true);
        statusPaint.setColor(Color.rgb(0, 180, 0));
        
        highlightPaint = new Paint();
        highlightPaint.setTextSize(30);
        highlightPaint.setTextAlign(Paint.Align.LEFT);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(Color.YELLOW);
        
        bodyPaint = new Paint();
        bodyPaint.setTextSize(30);
        bodyPaint.setTextAlign(Paint.Align.LEFT);
        bodyPaint.setAntiAlias(true);
        bodyPaint.setColor(Color.WHITE);
        
        gameEngine.getMenu().select(6);
        
        // isPaused is passed straight to the poller; SensorScreen creates this screen with true.
        gameEngine.getConnection().start(isPaused);
        
        // Overrides the field's initial true, so each new HomeScreen reads once, at construction,
        // whether the prompt is due.
        adPromptPending = gameEngine.getSettings().isRatingDue();
        
        if (gameEngine.getSettings().isTrialFlagSet())
        {
        	gameEngine.getSettings().setTrialFlag(false);
        }        
    }
    
    /**
     * Recomputes every panel and button position from the current width and asset sizes. It is
     * called on each update before touch handling, so the hit tests use the same numbers as the
     * drawing.
     */
    private void computeLayout()
    {
    	int gap;
    	
    	panel1Left = 20;
    	// Leaves room above panel1 for its label, which is drawn 10 px above panel1Top.
    	panel1Top = 160 + game.Assets.panel1Label.getHeight() + 10;
    	
    	panel1Width = (width - game.Assets.button1Image.getHeight()) - 60;
    	panel1Height = 540;
    	
    	// Adjust gap between panels
    	if (!engine.getSettings().isFreeTrial() && engine.getAdTimer().getElapsed() < 300)
    	{
    		gap = 90;
    	}
    	else
    	{
    		gap = 70;
    	}
    	
    	panel2Left = 20;
    	// The panels below panel1 are placed at the chosen gap less 20. With gap 70, panel2Top is
    	// panel1Top + 590; with gap 90 it is panel1Top + 610.
    	panel2Top = (panel1Top + panel1Height + gap) - 20;
    	// Two half-width columns with 20 px outer margins and a 40 px gutter. At width 1080,
    	// panel2 spans 20 to 530 and panel3 spans 550 to 1060.
    	panel2Width = width/2 - 30;
    	panel2Height = 250;
    	
    	panel3Left = width/2 + 10;
    	panel3Top = panel2Top;
    	panel3Width = width/2 - 30;
    	panel3Height = 250;
    	
    	panel4Left = 20;
    	panel4Top = (panel2Top + panel3Height + gap) - 20;
    	panel4Width = width/2 - 30;
    	panel4Height = 250;
    	
    	panel5Left = width/2 + 10;
    	panel5Top = panel4Top;
    	panel5Width = width/2 - 30;
    	panel5Height = 250;
    	
    	button1X = (width - game.Assets.button1Image.getWidth()) - 20;
    	button1Y = panel1Top;
    	
    	button2X = button1X;
    	// The buttons stack in one column starting at panel1Top, each 20 px below the previous
    	// one. Every step uses button1Image's height.
    	button2Y = button1Y + game.Assets.button1Image.getHeight() + 20;
    	
    	button3X = button1X;
    	button3Y = button2Y + game.Assets.button1Image.getHeight() + 20;
    	
    	button4X = button2X;
    	button4Y = button3Y + game.Assets.button1Image.getHeight() + 20;
    }
    
    /**
     * Draws the panel frames, labels and content. The menu is cleared and refilled with this
     * screen's items on every draw, before anything else.
     */
    private void drawContent()
    {
    	framework.GameGraphics g = engine.getGraphics();
    	
    	// Clear menu items
    	engine.getMenu().clear();
    	
    	// Create menu items specific for this screen (home screen)
    	engine.getMenu().select(6);
    	
    	// Draw section labels
    	g.drawImage(game.Assets.panel1Label, panel1Left - 15, panel1Top - game.Assets.panel1Label.getHeight() - 10);
    	
        // Draw panel1 - log entries
    	g.drawRect(panel1Left, panel1Top, panel1Width, panel1Height);
    	
    	// Draw label for panel2
    	g.drawImage(game.Assets.panel2Label, panel2Left - 12, panel2Top - game.Assets.panel2Label.getHeight() - 10);
    	
    	// Draw panel2
    	g.drawRect(panel2Left, panel2Top, panel2Width, panel2Height);
    	
    	// Draw label for panel3
    	g.drawImage(game.Assets.panel3Label, panel3Left - 12, panel3Top - game.Assets.panel3Label.getHeight() - 10);
    	
    	// Draw panel3
    	g.drawRect(panel3Left, panel3Top, panel3Width, panel3Height);
    	
    	// Draw label for panel4
    	g.drawImage(game.Assets.panel4Label, panel4Left - 12, panel4Top - game.Assets.panel4Label.getHeight() - 10);
    	
    	// Draw panel4
    	g.drawRect(panel4Left, panel4Top, panel4Width, panel4Height);
    	
    	// Draw label for panel5
    	g.drawImage(game.Assets.panel5Label, panel5Left - 12, panel5Top - game.Assets.panel5Label.getHeight() - 10);
    	
    	// Draw panel5
    	g.drawRect(panel5Left, panel5Top, panel5Width, panel5Height);
    	
		// Draw the log entries and panel images, or no internet if not available
	    if (((app.android.GameActivity)engine).isOnline())
	    {
	    	if (game.Assets.logEntries.size() > 0)
	        {
	        	// Draw log entry details with break line between each
	        	int gap = 40;
	        	for (int i = 0; i < game.Assets.logEntries.size(); i++)
	        	{
	        		game.LogEntry entry = game.Assets.logEntries.get(i);
	        		
	        		// Draw log entry header while it fits in the panel
	        		if (panel1Top + gap < panel1Top + panel1Height - 10)
	        		{
	        			g.drawText(entry.getId() + " - " + entry.getClicks(), panel1Left + 10, panel1Top + gap, highlightPaint);
	        			
	        			gap += 35;
	        		}			    					
	    			
	    			// Measure log entry text
	    			Rect bounds = new Rect();
	    			String entryText = entry.getDescription();
	    			// The unwrapped width decides whether wrapping is needed. bounds is reused by
	    			// the wrap loop below.
	    			bodyPaint.getTextBounds(entryText, 0, entryText.length(), bounds);
	    			
	    			int textHeight = bounds.height();
	    			
	    			// Adjust text if bigger than panel width
	        		if (bounds.width() > panel1Width - 20)
	        		{
	        			// Break text into words and reassemble into strings, storing each new string as a new line        		
	        	    	String[] words = entryText.split(" ");
	        	    	
	        	    	List<String> lines = new ArrayList<String>();
	        			
	        	    	// Build each line up from the words
	        			String line = "";
	        			String buildLine = "";
	        	    	// Greedy word wrap. Each word is appended to buildLine and measured. While
	        	    	// the result is narrower than panel1Width - 20 it becomes the current
	        	    	// line. Otherwise the current line is stored and the word starts a new
	        	    	// one. A word that is wider than the panel on its own still gets a line to
	        	    	// itself and is not broken.
	        	    	for (int j = 0; j < words.length; j++) 
	        	    	{
	        	    		if (j > 0)
	        	    		{
	        	    			buildLine = buildLine + " ";
	        	    		}
	        	    		buildLine = buildLine + words[j];
	        	    		
	        	        	// Check the new build line text bounds
	        	    		bodyPaint.getTextBounds(buildLine, 0, buildLine.length(), bounds);
	        				
	        				textHeight = bounds.height();
	        	            
	        				if (bounds.width() < panel1Width - 20)        			
	        	            {
	        					line = buildLine;
	        	            }
	        				else
	        				{
	        					if (j > 0) lines.add(line);
	        					buildLine = words[j];
	        					line = words[j];
	        				}				
	        	    	}
	        	    	// The loop stores a line only when the next word overflows, so the last
	        	    	// line has to be added here.
	        	    	lines.add(line);
	        			
	        			// Draw each line
	        			
	        			for (int j = 0; j < lines.size(); j++)
	        			{	   
	                		if (panel1Top + gap < panel1Top + panel1Height - 10)
	                		{
	                			g.drawText(lines.get(j), panel1Left + 10, panel1Top + gap, bodyPaint); 
	                			
		        				// gap grows by 35 only between wrapped lines. The 50 added after
		        				// the entry covers the step after the last line.
		        				if (j < lines.size() - 1)
		        				{
		        					gap += 35;
		        				}
	                		}					
	        			}
	        		}
	        		else
	        		{
	        			if (panel1Top + gap < panel1Top + panel1Height - 10)
	            		{
	        				g.drawText(entry.getDescription(), panel1Left + 10, panel1Top + gap, bodyPaint);
	            		}					
	        		}		        		
	        		
	        		// Vertical step per entry, in pixels below panel1Top. With a one-line body the
	        		// header is at 40, the body at 75, and the next header at 125.
	        		gap += 50;
	        	}
	        }	    
	    	
	    	// Draw panel2 image, if any
	    	if (game.Assets.panel2Image != null && !game.Assets.panel2Image.isLoading() && game.Assets.panel2Image.getImage() != null)
	    	{
	    		// The image is stretched to the panel's inner area, 10 px in from the top-left and
	    		// 22 px smaller each way, so its aspect ratio is not kept.
	    		g.drawImage(game.Assets.panel2Image.getImage(), panel2Left + 10, panel2Top + 10, panel2Width - 22, panel2Height - 22, 0, 0, game.Assets.panel2Image.getImage().getWidth(), game.Assets.panel2Image.getImage().getHeight());
	    	}
	    	
	    	// Draw panel3 image, if any
	    	if (game.Assets.panel3Image != null && !game.Assets.panel3Image.isLoading() && game.Assets.panel3Image.getImage() != null)
	    	{
	    		// Portrait images get a further 100 px inset on each side. At a panel width of 510
	    		// the destination is 288 px wide and starts at panel3Left + 110.
	    		if (game.Assets.panel3Image.getImage().getWidth() < game.Assets.panel3Image.getImage().getHeight())
	    		{
	    			// If image is portrait, draw in centre of panel and adjust size to fit panel
		    		g.drawImage(game.Assets.panel3Image.getImage(), panel3Left + 10 + 100, panel3Top + 10, panel3Width - 22 - 200, panel3Height - 22, 0, 0, game.Assets.panel3Image.getImage().getWidth(), game.Assets.panel3Image.getImage().getHeight());  
	    		}
	    		else
	    		{
		    		// Adjust image size to fit panel
		    		g.drawImage(game.Assets.panel3Image.getImage(), panel3Left + 10, panel3Top + 10, panel3Width - 22, panel3Height - 22, 0, 0, game.Assets.panel3Image.getImage().getWidth(), game.Assets.panel3Image.getImage().getHeight());
	    		}	    			    	
	    	}
	    	
	    	// Draw panel4 image, if any
	    	if (game.Assets.panel4Image != null && !game.Assets.panel4Image.isLoading() && game.Assets.panel4Image.getImage() != null)
	    	{
	    		// A failure while drawing panel4 is printed and the rest of the frame still draws.
	    		try
	    		{
		    		if (game.Assets.panel4Image.getImage().getWidth() < game.Assets.panel4Image.getImage().getHeight())
		    		{
		    			// If image is portrait, draw in centre of panel and adjust size to fit panel
			    		g.drawImage(game.Assets.panel4Image.getImage(), panel4Left + 10 + 100, panel4Top + 10, panel4Width - 22 - 200, panel4Height - 22, 0, 0, game.Assets.panel4Image.getImage().getWidth(), game.Assets.panel4Image.getImage().getHeight());  
		    		}
		    		else
		    		{
			    		// Adjust image size to fit panel
			    		g.drawImage(game.Assets.panel4Image.getImage(), panel4Left + 10, panel4Top + 10, panel4Width - 22, panel4Height - 22, 0, 0, game.Assets.panel4Image.getImage().getWidth(), game.Assets.panel4Image.getImage().getHeight());
		    		}
	    		}
	    		catch (Exception ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    	}
	    	
	    	// Draw panel5 image, if any
	    	if (game.Assets.panel5Image != null && !game.Assets.panel5Image.isLoading() && game.Assets.panel5Image.getImage() != null)
	    	{
	    		g.drawImage(game.Assets.panel5Image.getImage(), panel5Left + 10, panel5Top + 10, panel5Width - 22, panel5Height - 22, 0, 0, game.Assets.panel5Image.getImage().getWidth(), game.Assets.panel5Image.getImage().getHeight());
	    	}
	    }
	    else
	    {    
	    	// statusPaint is centre-aligned, so passing each panel's midpoint centres the message
	    	// in that panel.
	    	g.drawText("No Internet Connection", panel2Left + panel2Width/2, panel2Top + panel2Height/2, statusPaint);  
	    	g.drawText("No Internet Connection", panel3Left + panel3Width/2, panel3Top + panel3Height/2, statusPaint);   
	    	g.drawText("No Internet Connection", panel4Left + panel4Width/2, panel4Top + panel4Height/2, statusPaint);   
	    	g.drawText("No Internet Connection", panel1Left + panel1Width/2, panel1Top + panel1Height/2, statusPaint); 
	    	g.drawText("No Internet Connection", panel5Left + panel5Width/2, panel5Top + panel5Height/2, statusPaint); 
	    }
	    
	    // Draw divider and menu buttons
    	
    	g.drawLine(button1X, button1Y - 20, width - 20, button1Y - 20, game.Assets.dividerPaint);
    	// A second line one pixel higher thickens the divider above the buttons. The lines below
    	// button4 do the same.
    	g.drawLine(button1X, button1Y - 21, width - 20, button1Y - 21, game.Assets.dividerPaint);
    	
    	g.drawImage(game.Assets.button1Image, button1X, button1Y);
    	g.drawImage(game.Assets.button2Image, button2X, button2Y);
    	g.drawImage(game.Assets.button3Image, button3X, button3Y);
    	g.drawImage(game.Assets.button4Image, button4X, button4Y);
    	
    	// The lower divider sits 20 px below button4, mirroring the one 20 px above button1.
    	g.drawLine(button1X, button4Y + game.Assets.button4Image.getHeight() + 20, width - 20, button4Y + game.Assets.button4Image.getHeight() + 20, game.Assets.dividerPaint);
    	g.drawLine(button1X, button4Y + game.Assets.button4Image.getHeight() + 21, width - 20, button4Y + game.Assets.button4Image.getHeight() + 21, game.Assets.dividerPaint);
    }
    
    // VIEW TYPE: INTERNAL ~~~~~~~~~
    // PARAMS   : none
    // DETAILS  : Method to display subscription offer prompt.
    // ===============================================	
    private void showSubscriptionPrompt()
    {
    	// Check to see if prompt is due
    	if (((app.android.GameActivity)engine).subscriptionOffer && adPromptPending &&
    		!engine.getSettings().isFreeTrial())    	
    	{
    		// Cleared before posting, because onUpdate calls this every frame and would otherwise
    		// queue a new dialog each time. Once it is cleared, this screen instance never prompts
    		// again, even if the dialog is dismissed without pressing a button.
    		adPromptPending = false;
	    		    	
	    	// Post to the UI thread to show the dialog
	    	Handler h = new Handler(Looper.getMainLooper());
	    	// Dialogs must be built on the main thread, so the work is posted to the main looper
	    	// whichever thread calls this.
	    	h.post(new Runnable()
	    	{
	    		public void run()
	    		{
	    			// Create prompt
	                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
	                {	
	                	public void onClick(DialogInterface dialog, int which)
	                	{
				            // Every choice clears subscriptionOffer, which this screen requires
				            // before it prompts. Only "Don't show again" also writes choice 1 into
				            // both settings.
				            switch (which)
				            {
				            	// Maybe later
				                case DialogInterface.BUTTON_NEGATIVE:
				                	// Remove the subscription offer display
	                            	((app.android.GameActivity)engine).subscriptionOffer = false;
				                    break;
				                // Don't show again
				                case DialogInterface.BUTTON_NEUTRAL:
				                	// Remove the subscription offer display
	                            	((app.android.GameActivity)engine).subscriptionOffer = false;
				                	
	                            	engine.getSettings().setRatingCount(1);
	                	        	engine.getSettings().setPendingCount(1);
				                	break;
				                // More info
				                case DialogInterface.BUTTON_POSITIVE:
				                	// Remove the subscription offer display
	                            	((app.android.GameActivity)engine).subscriptionOffer = false;
				                	
				                	// Go to subscription screen
				                	engine.setScreen(new SubscriptionScreen(engine), false);
				                    break;
				            }
				        }
					};
					
					String msg = "Setup a Monthly or Yearly Subscription to remove ALL Adverts, get FREE Theme Downloads, and get some cool Subscriber Only Features";
					
					// The engine is also the dialog's context, so it must be the GameActivity.
					AlertDialog.Builder builder = new AlertDialog.Builder((app.android.GameActivity)engine, R.style.StackedAlertDialogStyle);
				    builder.setTitle("Fed up of Adverts? Want more Functionality?")
				           .setMessage(msg).setPositiveButton("More Info", dialogClickListener)
				           .setNegativeButton("Maybe Later", dialogClickListener)
				           .setNeutralButton("Don't show again", dialogClickListener);
				    
				    AlertDialog alert = builder.create();
				    alert.show();
				    
				    // Set button layout to vertical orientation
				    try
				    {
				    	// The buttons exist only after show(). The cast assumes the button bar is
				    	// a LinearLayout. If it is not, or the button is missing, the exception is
				    	// ignored and the default layout stays.
				    	LinearLayout parent = (LinearLayout) alert.getButton(DialogInterface.BUTTON_POSITIVE).getParent();
	    			    parent.setOrientation(LinearLayout.VERTICAL); 
				    }
				    catch (Exception ex)
				    {
				    	
				    }    	
	    		}
	    	 });
	    }
    }
    
    // VIEW TYPE: INTERNAL ~~~~~~~~~
    // PARAMS   : touchEvents
    // DETAILS  : Method to handle touch events for the screen.
    // ===============================================	
    private void handleTouchEvents(List<Input.TouchEvent> touchEvents)
    {
    	// Display subscription prompt
    	showSubscriptionPrompt();
    	
    	// Check for touch events
    	
    	int len = touchEvents.size();
		for (int i = 0; i < len; i++) 
		{
			Input.TouchEvent event = touchEvents.get(i);
			
			int pointerCount = event.pointer;						
			
			// Only touch-up events act; all other events in the batch are skipped.
			if (event.type == Input.TouchEvent.TOUCH_UP)
			{	
				// Check for item touch
				
				for (int c = 0; c < engine.getMenu().getItemCount(); c++)
				{
					// Check for any menu item match
					game.MenuItem item = engine.getMenu().getItem(c);					
				
					if (item.getState() == 0)
					{
						// Each handled target replaces this screen and returns at once, so this
						// screen does not process the rest of the batch. Target 6 has no case
						// here, so touching it does nothing.
						if (inBounds(event, item.getX(), item.getY(), item.getWidth(), item.getHeight()))
						{
							// Goto selected screen
							if (item.getId() == 1)
							{
								// Create audio recorder screen
								engine.setScreen(new RecorderScreen(engine), true);
								return;
							}		
							else if (item.getId() == 3)
							{
								engine.setScreen(new FileBrowserScreen(engine), true);
								return;
							}
							else if (item.getId() == 4)
							{
								// Create settings screen
								engine.setScreen(new SubscriptionScreen(engine), true);
								return;
							}
							else if (item.getId() == 5)
							{
								// Create about screen
								engine.setScreen(new AboutScreen(engine), true);
								return;
							}
						}
					}
				}
				
				// Check for any click event on panel 2
				if (inBounds(event, panel2Left, panel2Top, panel2Width, panel2Height) &&
					game.Assets.panel2Image != null)				
				{
					// Open the panel's link
					Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(game.Assets.panel2Image.getUrl()));
					((app.android.GameActivity)engine).startActivity(intent);
				}
				
				// Check for any click event on panel 5
				if (inBounds(event, panel5Left, panel5Top, panel5Width, panel5Height) &&
					game.Assets.panel5Image != null)				
				{
					// Open the panel's link
					Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(game.Assets.panel5Image.getUrl()));
					((app.android.GameActivity)engine).startActivity(intent);						
				}
				
				// Check for any click event on panel 3
				if (inBounds(event, panel3Left, panel3Top, panel3Width, panel3Height) &&
						game.Assets.panel3Image != null)				
				{
					// Open the panel's link
					Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(game.Assets.panel3Image.getUrl()));
					((app.android.GameActivity)engine).startActivity(intent);						
				}
				
				// Check for any click event on panel 4
				if (inBounds(event, panel4Left, panel4Top, panel4Width, panel4Height) &&
						inBounds(event, panel4Left + 10, panel4Top + 10, panel4Width - 20, panel4Height  - 20) &&
						game.Assets.panel4Image != null)				
				{
					// Open the panel's link
					Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse(game.Assets.panel4Image.getUrl()));
					((app.android.GameActivity)engine).startActivity(intent);						
				}
			}
		}
	}
    
	@Override
	public void onShow() 
	{
		// Runs after the outgoing screen's onHide, so a screen that stops the music on leaving
		// does not silence HomeScreen.
        // Audio is touched only when music is on. It plays if sound is also on and stops
        // otherwise. With music off it is left as it is.
        if (engine.getSettings().isFreeTrial())
        {
        	if (engine.getSettings().isSoundOn())
        	{
        		engine.getMusic().play();
        	}
        	else
        	{
        		engine.getMusic().stop();
        	}
        }
	}

	@Override
	public void onHide() 
	{
		// Stop polling
		engine.getConnection().stop();
		// Leaves paused false, so a later onStart restarts the poll with false.
		paused = false;       
	}
	
	@Override
	public void onDraw()
	{
		framework.GameGraphics g = engine.getGraphics();
		
		// Add background
		g.drawImage(game.Assets.background, 0, 0, width, height, 0, 0, game.Assets.background.getWidth(), game.Assets.background.getHeight());
				
		// Draw screen content if active
		if (active)
		{			
			drawContent();
		}		
    }
    
    @Override
	public void onStop()
	{
    	Log.d("HomeScreen", "Stopping website poll");
		engine.getConnection().stop();
		paused = true;
    }
    
    @Override
	public void onStart()
	{
    	Log.d("HomeScreen", "Starting website poll");
		// paused is true here only after an earlier onStop, and it is reset once the poll
		// restarts.
		engine.getConnection().start(paused);
		paused = false;
    }
	
	@Override
	public void onUpdate() 
	{		
    	// Update layout parameters each time
    	computeLayout();
	
    	// Get events, if any
		List<Input.TouchEvent> touchEvents = engine.getInput().getTouchEvents();
		
		// Handle key/touch events
		try
		{
			// Exceptions are passed to engine.logError and the update returns normally.
			if (active)
		    {				
				handleTouchEvents(touchEvents);
		    }
		}
		catch (Exception e)
		{
			engine.logError("HomeScreen - update", e);
		}			
	}
	
	@Override
	public void onDispose() 
	{
       	
	}	
}
