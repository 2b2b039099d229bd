/*
 * Draws a fixed table of hardware sensors, showing a green "Yes" where the engine's sensor holder
 * has a non-null reference for that sensor and a red "No" where it is null, and turns taps on menu
 * items into screen changes. The constructor builds the five text paints and selects menu 5. Each
 * frame, onDraw paints the background and, only while the screen is active, the sensor table;
 * onUpdate reads the pending touch events and passes them to handleTouchEvents, also only while
 * active. The start, stop, hide and dispose hooks do no work.
 */
package app.screens;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import framework.GameEngine;
import framework.GameGraphics;
import framework.Input.TouchEvent;
import game.Screen;

public class SensorScreen extends Screen
{
	/**
	 * Sensor names are drawn left-aligned from x = 40; the header and the Yes/No paints below
	 * share a text size with their partner so rows line up.
	 */
	private Paint labelPaint;
    private Paint headerPaint;
    /**
     * Right-aligned so the "Available" header ends at width - 40, the same right edge as every
     * Yes/No value under it.
     */
    private Paint rightHeaderPaint;
    /**
     * Right-aligned at 40px like negativePaint; only the colour differs, so the result reads as
     * green for present and red for absent.
     */
    private Paint positivePaint;
    private Paint negativePaint;
    
    public SensorScreen(GameEngine gameEngine)
    {
        super(gameEngine);
        
        labelPaint = new Paint();
        labelPaint.setTextSize(40);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.WHITE);
        
        headerPaint = new Paint();
        headerPaint.setTextSize(50);
        headerPaint.setTextAlign(Paint.Align.LEFT);
        headerPaint.setAntiAlias(true);
        headerPaint.setColor(Color.YELLOW); 
        
        rightHeaderPaint = new Paint();
        rightHeaderPaint.setTextSize(50);
        rightHeaderPaint.setTextAlign(Paint.Align.RIGHT);
        rightHeaderPaint.setAntiAlias(true);
        rightHeaderPaint.setColor(Color.YELLOW);
        
        positivePaint = new Paint();
        positivePaint.setTextSize(40);
        positivePaint.setTextAlign(Paint.Align.RIGHT);
        positivePaint.setAntiAlias(true);
        positivePaint.setColor(Color.GREEN);
        
        negativePaint = new Paint();
        negativePaint.setTextSize(40);
        negativePaint.setTextAlign(Paint.Align.RIGHT);
        negativePaint.setAntiAlias(true);
        negativePaint.setColor(Color.RED);
        
        // Selects menu 5 on the shared engine menu, in the same way HomeScreen selects 6 for
        // itself.
        gameEngine.getMenu().select(5);
    }
    
    /**
     * Every position is an absolute pixel value, not scaled to the screen height. The 16 rows
     * start at y = 380 and step by 60 to y = 1280. The panel top is 180 + title height + 20 and
     * its height is 1070, so with an 80px title it spans 280 to 1350 and the last row fits inside
     * it.
     */
    private void drawSensorList()
    {
    	GameGraphics g = engine.getGraphics();
    	
    	  // Clear menu items
        engine.getMenu().clear();
    	
        // Centres the title image: with width 1080 and a 600px-wide title, x = 540 - 300 = 240.
        g.drawImage(game.Assets.sensorTitle, width/2 - game.Assets.sensorTitle.getWidth()/2, 170);
        
        // Draw panel1
	    g.drawRect(20, 180 + game.Assets.sensorTitle.getHeight() + 20, width - 40, 1070);
               
        // Draw headers
	    g.drawText("Sensor Name", 40, 300, headerPaint);
	    
	    g.drawText("Available", width-40, 300, rightHeaderPaint);        
	    
	    // Draw magnetometer
	    g.drawText("Magnetometer (EMF)", 40, 380, labelPaint); 
	    
	    // Availability is judged only by whether the reference is null; no reading is taken from
	    // the sensor.
	    if (engine.getSensors().magneticSensor != null)
	    {   
	    	g.drawText("Yes", width-40, 380, positivePaint);
	    }
	    else
	    {  	
	    	g.drawText("No", width-40, 380, negativePaint);
	    }
	    
	    // Draw accelerometer
	    g.drawText("Accelerometer", 40, 440, labelPaint);
        
	    if (engine.getSensors().accelerometer != null)
	    {    	
	    	g.drawText("Yes", width-40, 440, positivePaint);
	    }
	    else
	    {    	
	    	g.drawText("No", width-40, 440, negativePaint);
	    }	    
	    
	    // Draw gravity
	    g.drawText("Gravity", 40, 500, labelPaint);
        
	    if (engine.getSensors().gravitySensor != null)
	    {   	
	    	g.drawText("Yes", width-40, 500, positivePaint);
	    }
	    else
	    {   	
	    	g.drawText("No", width-40, 500, negativePaint);
	    }
	    
	    // Draw gyroscope
	    g.drawText("Gyroscope", 40, 560, labelPaint);
        
	    if (engine.getSensors().gyroscope != null)
	    {   	
	    	g.drawText("Yes", width-40, 560, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 560, negativePaint);
	    }
	    
	    // Draw light
	    g.drawText("Light", 40, 620, labelPaint);
        
	    if (engine.getSensors().lightSensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 620, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 620, negativePaint);
	    }
	    
	    // Draw pressure
	    g.drawText("Pressure", 40, 680, labelPaint);
       
	    if (engine.getSensors().pressureSensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 680, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 680, negativePaint);
	    }
	    
	    // Draw humidity
	    g.drawText("Humidity", 40, 740, labelPaint);
        
	    if (engine.getSensors().humiditySensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 740, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 740, negativePaint);
	    }
	    
	    // Draw temperature
	    g.drawText("Temperature", 40, 800, labelPaint);
        
	    if (engine.getSensors().temperatureSensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 800, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 800, negativePaint);
	    }
	    
	    // Draw ambient temperature
	    g.drawText("Ambient Temperature", 40, 860, labelPaint);
        
	    if (engine.getSensors().ambientTemperatureSensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 860, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 860, negativePaint);
	    }
	    
	    // Draw proximity
	    g.drawText("Proximity", 40, 920, labelPaint);
        
	    if (engine.getSensors().proximitySensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 920, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 920, negativePaint);
	    }
	    
	    // Draw linear acceleration
	    g.drawText("Linear Acceleration", 40, 980, labelPaint);
        
	    if (engine.getSensors().linearAccelSensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 980, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 980, negativePaint);
	    }
	    
	    // Draw significant motion
	    g.drawText("Significant Motion", 40, 1040, labelPaint);
        
	    if (engine.getSensors().significantMotionSensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 1040, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 1040, negativePaint);
	    }
	    
	    // Draw motion detector
	    g.drawText("Motion Detector", 40, 1100, labelPaint);
        
	    if (engine.getSensors().motionDetectSensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 1100, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 1100, negativePaint);
	    }
	    
	    // Draw stationary detector
	    g.drawText("Stationary Detector", 40, 1160, labelPaint);
        
	    if (engine.getSensors().stationaryDetectSensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 1160, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 1160, negativePaint);
	    }
	    
	    // Draw heartbeat
	    g.drawText("Heartbeat", 40, 1220, labelPaint);
        
	    if (engine.getSensors().heartBeatSensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 1220, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 1220, negativePaint);
	    }
	    
	    // Draw heart rate
	    g.drawText("Heart Rate", 40, 1280, labelPaint);
        
	    if (engine.getSensors().heartRateSensor != null)
	    {	    	
	    	g.drawText("Yes", width-40, 1280, positivePaint);
	    }
	    else
	    {	    	
	    	g.drawText("No", width-40, 1280, negativePaint);
	    }	    	    
    }
    
	/**
	 * Scans the whole batch, and on each touch-up hit-tests every menu item in order. Nothing
	 * returns after setScreen, so later items and later events in the same batch are still
	 * checked, and another match can call setScreen again.
	 */
	private void handleTouchEvents(List<TouchEvent> touchEvents)
    {	
    	// Check for touch events
    	
    	int len = touchEvents.size();
		for (int i = 0; i < len; i++) 
		{
			TouchEvent event = touchEvents.get(i);						
			
			// Only touch-up events act; all other events in the batch are skipped.
			if (event.type == TouchEvent.TOUCH_UP)
			{	
				// Check for menu item touch
				
				for (int c = 0; c < engine.getMenu().getItemCount(); c++)
				{
					// Check for any menu item match
					game.MenuItem item = engine.getMenu().getItem(c);					
				
					// Only items whose state is 0 take part in hit-testing; items in any other
					// state are passed over even when touched.
					if (item.getState() == 0)
					{
						// Item ids lead to the recorder (1), home (6), file browser (3),
						// subscription (4) and about (5) screens; any other id, including 2, does
						// nothing. HomeScreen is built with true, which its constructor hands to
						// the connection's start call.
						if (inBounds(event, item.getX(), item.getY(), item.getWidth(), item.getHeight()))
						{
							// Goto selected screen
							if (item.getId() == 1)
							{
								// Create audio recorder screen
								engine.setScreen(new RecorderScreen(engine), true);
							}		
							else if (item.getId() == 6)
							{
								// Create home screen
								engine.setScreen(new HomeScreen(engine, true), true);
							}
							else if (item.getId() == 3)
							{
								// Create file browser screen
								engine.setScreen(new FileBrowserScreen(engine), true);
							}
							else if (item.getId() == 4)
							{
								// Create subscription screen
								engine.setScreen(new SubscriptionScreen(engine), true);
							}
							else if (item.getId() == 5)
							{
								// Only the about branch clears its item's active flag before the
								// switch.
								item.setActive(false);
								
								// Create about screen
								engine.setScreen(new AboutScreen(engine), true);
							}
						}
					}
				}
			}
		}
    }    
      
	/**
	 * Back always leads to AboutScreen, and passes false as the second setScreen argument where
	 * the menu taps pass true.
	 */
	@Override
	public void onBackPressed() 
	{	
		engine.setScreen(new AboutScreen(engine), false);
	}

	/**
	 * Nothing is started by this screen (no connection polling, no music), so hiding has nothing
	 * to stop.
	 */
	@Override
	public void onHide() 
	{
      
	}
	
	@Override
	public void onDraw()
	{
		// The background is stretched from its full source size to cover the whole screen before
		// the table is drawn on top.
		GameGraphics g = engine.getGraphics();
		
		// Add background
		g.drawImage(game.Assets.background, 0, 0, width, height, 0, 0, game.Assets.background.getWidth(), game.Assets.background.getHeight());
				
		// Draw screen content if active
		if (active)
		{
			drawSensorList();
		}		
    }
    
    /**
     * The screen keeps no running work between frames, so stopping and restarting need no state.
     */
    @Override
	public void onStop()
	{
    	
    }
    
    @Override
	public void onStart()
	{
    	
    }
	
	/**
	 * No layout step runs first, because every coordinate used for drawing is fixed.
	 */
	@Override
	public void onUpdate() 
	{			
		// Get events, if any
		List<TouchEvent> touchEvents = engine.getInput().getTouchEvents();
		
		// Handle key/touch events
		try
		{
			// Exceptions from touch handling are logged and the frame carries on.
			if (active)
		    {				
				// Touches are ignored while the screen is inactive, which matches onDraw leaving
				// the table undrawn in that state.
				handleTouchEvents(touchEvents);
		    }
		}
		catch (Exception e)
		{
		    engine.logError("SensorScreen - onUpdate", e);
		}
	}
	
	/**
	 * The paints hold no resources that need releasing, so disposal is empty.
	 */
	@Override
	public void onDispose() 
	{
       
	}	
}
