/*
 * Draws an about page over a stretched background and turns taps on it into screen changes or
 * browser intents. The constructor builds the paints and fixes the layout from the inherited
 * screen width and the asset sizes: a link panel with three tiles, the logo and a video thumbnail.
 * handleTouches repeats those same rectangles as hit boxes, so the drawing and the tap handling
 * must change together. onDraw and onUpdate act on content and touches only while the screen is
 * active. The lifecycle methods stop and restore the music, and onStop passes its paused flag on
 * to onStart.
 */
package app.screens;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import app.android.GameActivity;
import framework.GameEngine;
import framework.GameGraphics;
import framework.Input;
import game.Assets;
import game.MenuItem;
import game.Screen;

public class AboutScreen extends Screen{

	/**
	 * Typed as GameEngine, but several calls cast it to GameActivity, so the engine passed in must
	 * be that activity.
	 */
	private GameEngine game;

	Paint whiteSmallPaint;
	Paint blackSmallPaint;
	Paint blackTitlePaint;
	Paint whiteCenterPaint;
	Paint whiteLeftPaint;
	Paint whiteHugePaint;
	Paint captionPaint;
	Paint footerPaint;
	Paint brownPaint;
	Paint lightBrownPaint;

	/**
	 * Bounds of the link panel; handleTouches and drawAboutContent both compute the three tiles
	 * from these values.
	 */
	private int panelX;
	private int panelY;
	private int panelWidth;
	private int panelHeight;
	/**
	 * Shown in the footer; the constructor fills it from the package info, or from a fixed
	 * fallback.
	 */
	private String versionName = "";
	
	/**
	 * Top-left corner of the logo, which also works as a button that opens SensorScreen.
	 */
	private int logoX;
	private int logoY;
	
	/**
	 * Draw position and hit box of the video thumbnail, sized to match its image.
	 */
	private int youtubeX;
	private int youtubeY;
	private int youtubeWidth;
	private int youtubeHeight;

	
	public AboutScreen(GameEngine game) {
		super(game);
		this.game = game;
		Log.d("ANDROIDGAME", game.hashCode() + ""); 

		// Initialize Paint Objects
		whiteSmallPaint = new Paint();
		whiteSmallPaint.setTextSize(30);
		whiteSmallPaint.setTextAlign(Paint.Align.LEFT);
		whiteSmallPaint.setAntiAlias(true);
		whiteSmallPaint.setColor(Color.WHITE);

		blackSmallPaint = new Paint();
		blackSmallPaint.setTextSize(30);
		blackSmallPaint.setTextAlign(Paint.Align.LEFT);
		blackSmallPaint.setAntiAlias(true);
		blackSmallPaint.setColor(Color.BLACK);

		blackTitlePaint = new Paint();
		blackTitlePaint.setTextSize(80);
		blackTitlePaint.setTextAlign(Paint.Align.CENTER);
		blackTitlePaint.setAntiAlias(true);
		blackTitlePaint.setColor(Color.BLACK);

		whiteCenterPaint = new Paint();
		whiteCenterPaint.setTextSize(40);
		whiteCenterPaint.setTextAlign(Paint.Align.CENTER);
		whiteCenterPaint.setAntiAlias(true);
		whiteCenterPaint.setColor(Color.WHITE);

		whiteLeftPaint = new Paint();
		whiteLeftPaint.setTextSize(40);
		whiteLeftPaint.setTextAlign(Paint.Align.LEFT);
		whiteLeftPaint.setAntiAlias(true);
		whiteLeftPaint.setColor(Color.WHITE);

		whiteHugePaint = new Paint();
		whiteHugePaint.setTextSize(100);
		whiteHugePaint.setTextAlign(Paint.Align.CENTER);
		whiteHugePaint.setAntiAlias(true);
		whiteHugePaint.setColor(Color.WHITE);

		captionPaint = new Paint();
		captionPaint.setTextSize(30);
		captionPaint.setTextAlign(Paint.Align.CENTER);
		captionPaint.setAntiAlias(true);
		captionPaint.setColor(Color.WHITE);

		footerPaint = new Paint();
		footerPaint.setTextSize(30);
		footerPaint.setTextAlign(Paint.Align.CENTER);
		footerPaint.setAntiAlias(true);
		footerPaint.setColor(Color.WHITE);

		brownPaint = new Paint();
		brownPaint.setColor(Color.rgb(101, 67, 33));

		lightBrownPaint = new Paint();
		lightBrownPaint.setColor(Color.rgb(151, 117, 83));

		this.panelX = 20;
		this.panelY = 220;
		// Leaves a 20 px margin on each side; for example, a width of 1080 gives a panel 1040
		// wide, from x 20 to 1060.
		this.panelWidth = width - 40;
		this.panelHeight = 220;
		
		// Centres the logo horizontally; its y position is fixed.
		this.logoX = (width/2) - (Assets.logo.getWidth()/2);; 
		this.logoY = 990;
		
		this.youtubeX = (width/2) - (Assets.videoThumbnail.getWidth()/2);;
		// Places the thumbnail 20 px under the video title image, which drawAboutContent draws 30
		// px below the panel: 220 + 220 + 30 = 470, plus the title height, plus 20.
		this.youtubeY = panelY + panelHeight + 30 + Assets.videoTitle.getHeight() + 20;
		this.youtubeWidth = Assets.videoThumbnail.getWidth();
		this.youtubeHeight = Assets.videoThumbnail.getHeight();
		
		// Marks menu entry 5 as current; drawAboutContent repeats this on every frame.
		game.getMenu().select(5);
		
		// Reads the installed version name through the activity's package manager; if its own
		// package is not found, the fixed fallback string is used.
		try{
			versionName = ((GameActivity)game).getPackageManager().getPackageInfo(((GameActivity)game).getPackageName(), 0).versionName;
		}catch(PackageManager.NameNotFoundException nameException){
			versionName = "4.0.2";
		}
	}

	@Override
	public void onUpdate() {

		// Fetched on every frame, even while the screen is inactive, but acted on only when it is
		// active.
		List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();

		// Touches are handled only while the screen is visible. Any exception from them is
		// logged, and the frame goes on.
		try {

			if (active) {
				handleTouches(touchEvents);
			}

		} catch (Exception e) {
			game.logError("AboutScreen - onUpdate", e);
		}

	}

	@Override
	public void onDraw() {
		GameGraphics gg = this.game.getGraphics();

		gg.drawImage(Assets.background, 0, 0, this.width, this.height, 0, 0,
				Assets.background.getWidth(), Assets.background.getHeight());

		if (this.active) {
			drawAboutContent();
		}
	}

	/**
	 * Walks the events in order. A tap can hit a menu button, one of the panel tiles, the logo,
	 * the thumbnail or a footer icon, and each is tested with inBounds against the same rectangle
	 * that drawAboutContent draws.
	 */
	private void handleTouches(List<Input.TouchEvent> touchEvents) {

		int len = touchEvents.size();

		for (int i = 0; i < len; i++) {
			Input.TouchEvent event = touchEvents.get(i);

			// Only touch-up events are acted on.
			if (event.type == Input.TouchEvent.TOUCH_UP) {

				// Only items in state 0 react. Ids 1, 6, 3 and 4 each open their own screen; any
				// other id, including the 5 selected here, does nothing.
				for (int ctr = 0; ctr < game.getMenu().getItemCount(); ctr++) {

					MenuItem menuButton = game.getMenu().getItem(ctr);

					if (menuButton.getState() == 0) {

						if (inBounds(event, menuButton.getX(),
								menuButton.getY(), menuButton.getWidth(),
								menuButton.getHeight())) {

							if (menuButton.getId() == 1) {
								game.setScreen(
										new RecorderScreen(
												game), true);
							} else if (menuButton.getId() == 6) {
								game.setScreen(
										new HomeScreen(
												game,true), true);
							} else if (menuButton.getId() == 3) {
								game.setScreen(
										new FileBrowserScreen(
												game), true);
							} else if (menuButton.getId() == 4) {
								game.setScreen(
										new SubscriptionScreen(
												game), true);
							}

						}
					}
				}

				Intent intent;
				
				// The outer panel check gates the three tile checks. Each tile is (panelWidth -
				// 40) / 3 wide, with 10 px gaps; for a width of 1080 each tile is 333 wide,
				// starting at x 30, 373 and 716.
				if (inBounds(event, panelX, panelY, panelWidth, panelHeight)) {
					
					if (inBounds(event, panelX + 10, panelY + 10, (panelWidth - 40) / 3 , panelHeight - 20)) 
					{
						// While a link is still null, a tap on its tile opens nothing.
						if(Assets.firstLink != null){
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Assets.firstLink.getUrl()));
							((GameActivity)game).startActivity(intent);
						}
					}
					else  if (inBounds(event, panelX + 10 + (panelWidth - 40) / 3 + 10, panelY + 10, (panelWidth - 40) / 3 , panelHeight - 20)) 
					{
						if(Assets.secondLink != null){
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Assets.secondLink.getUrl()));
							((GameActivity)game).startActivity(intent);
						}
						
					}else if (inBounds(event, panelX + 10 + ((panelWidth - 40) / 3 * 2) + 20, panelY + 10, (panelWidth - 40) / 3 , panelHeight - 20)) 
					{
						
						if(Assets.thirdLink != null){
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Assets.thirdLink.getUrl()));
							((GameActivity)game).startActivity(intent);
						}
					}
				}

				// The return ends the method, so any later events in this batch are not handled
				// once SensorScreen is set.
				if (inBounds(event, logoX, logoY, Assets.logo.getWidth(),
						Assets.logo.getHeight())) {
					
					game.setScreen(
							new SensorScreen(
									game), true);
					
					return;
				}
				
				if (inBounds(event, youtubeX, youtubeY, youtubeWidth, youtubeHeight)) {
					// Builds the watch address by appending Assets.videoId to a fixed video page
					// prefix.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Assets.videoId));
					((GameActivity)game).startActivity(intent);
				}
				
				// The x offsets and the y match the icon positions in drawAboutContent, whose row
				// sits above the bottom offset. The 77 px boxes, 125 px apart, do not overlap.
				int iconY = height - (game.getBottomOffset() == 0 ? 100 : game.getBottomOffset() + 20) - Assets.facebookIcon.getHeight();
				// Each branch opens the matching social or site page through an ACTION_VIEW intent
				// started from the activity. They are tested in the order Facebook, Twitter,
				// YouTube, then website.
				if (inBounds(event, this.width / 2 - 225, iconY, 77, 77)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.facebook.com/ExampleStudio"));
					((GameActivity) game).startActivity(browserIntent);
				} else if (inBounds(event, this.width / 2 - 100,
						iconY, 77, 77)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.twitter.com/ExampleStudio"));
					((GameActivity) game).startActivity(browserIntent);
				}else if (inBounds(event, this.width / 2 + 150,
						iconY, 77, 77)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.youtube.com/ExampleStudio"));
					((GameActivity) game).startActivity(browserIntent);
				}else if(inBounds(event, this.width / 2 + 25,
						iconY, 77, 77)){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://www.studio.example"));
					((GameActivity) game).startActivity(browserIntent);
				}
			}
		}
	}

	/**
	 * Draws the menu, the logo, the video block, the link panel, the footer text, two emblems and
	 * the icon row. Everything in the footer is positioned upward from yPos, the gap kept below
	 * the icon row.
	 */
	private void drawAboutContent() {
		GameGraphics gg = this.game.getGraphics();
		
		game.getMenu().draw();
		game.getMenu().select(5);
		
		gg.drawImage(Assets.logo, logoX, logoY);
		
		gg.drawImage(Assets.videoTitle, (width/2) - (Assets.videoTitle.getWidth()/2), panelY + panelHeight + 30);
		
		gg.drawRect(youtubeX - 3, youtubeY - 3, youtubeWidth + 6, youtubeHeight + 6);
		gg.drawThumbnail(Assets.videoThumbnail, youtubeX, youtubeY);
		
		int yPos;
		
		// With no bottom offset the row sits 100 px up; otherwise it sits 20 px above the offset,
		// so an offset of 48 gives a yPos of 68.
		if(game.getBottomOffset() == 0){
			yPos = 100;
		}else{
			yPos = game.getBottomOffset() + 20;
		}
		
		// Centres the panel title image and puts it 10 px above the panel.
		gg.drawImage(Assets.panelTitle, (width/2) - (Assets.panelTitle.getWidth()/2),panelY - Assets.panelTitle.getHeight() - 10);
		gg.drawRect(this.panelX, this.panelY, this.panelWidth,
				this.panelHeight);

		// A tile image is drawn only once its link exists, has finished loading and has an image.
		// It is scaled into the tile at 2 px shorter than the tap area, and a drawing failure is
		// printed while the frame continues.
		if (Assets.firstLink != null && !Assets.firstLink.isLoading() && Assets.firstLink.getImage() != null) {
			try {
				gg.drawImage(Assets.firstLink.getImage(),
						this.panelX + 10,
						this.panelY + 10,
						(this.panelWidth - 40) / 3, this.panelHeight - 22,
						0, 0, Assets.firstLink.getImage().getWidth(),
						Assets.firstLink.getImage().getHeight());
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}

		if (Assets.secondLink != null && !Assets.secondLink.isLoading() && Assets.secondLink.getImage() != null) {
			try {
				gg.drawImage(Assets.secondLink.getImage(), this.panelX + 10
						+ ((this.panelWidth - 40) / 3 + 10), this.panelY + 10,
						(this.panelWidth - 40) / 3, this.panelHeight - 22,
						0, 0, Assets.secondLink.getImage().getWidth(),
						Assets.secondLink.getImage().getHeight());
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
		
		if (Assets.thirdLink != null && !Assets.thirdLink.isLoading() && Assets.thirdLink.getImage() != null) {
			try {
				gg.drawImage(Assets.thirdLink.getImage(), this.panelX + 10
						+ (((this.panelWidth - 40) / 3) * 2 + 20), this.panelY + 10,
						(this.panelWidth - 40) / 3, this.panelHeight - 22,
						0, 0, Assets.thirdLink.getImage().getWidth(),
						Assets.thirdLink.getImage().getHeight());
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	
		// Footer lines stack upward from the top of the icon row at height - yPos - iconHeight:
		// the version line is 145 px up, and the three caption lines are 100, 65 and 30 px up.
		gg.drawText("App version: " + this.versionName, width / 2, height - yPos - 100 - 45 - Assets.facebookIcon.getHeight(),
				whiteCenterPaint);
		gg.drawText("Copyright © 2014 - All Rights Reserved", width / 2, height - yPos - 100
				- Assets.facebookIcon.getHeight(), footerPaint);
		gg.drawText("Example Studio (R) - www.studio.example", width / 2, height - yPos - 65
				- Assets.facebookIcon.getHeight(), footerPaint);
		gg.drawText("Leading Innovation in ITC Mobile Software", width / 2, height - yPos - 30
				- Assets.facebookIcon.getHeight(), footerPaint);

		// The emblems sit 20 px in from each edge; the x of the right one treats the image as 128
		// px wide.
		gg.drawImage(Assets.footerEmblem, width - 128 - 20, height
				- yPos
				- (Assets.footerEmblem.getHeight() / 2 - 35) - Assets.facebookIcon.getHeight());
		gg.drawImage(Assets.footerEmblem, 20, height
				- yPos
				- (Assets.footerEmblem.getHeight() / 2 - 35)
				- Assets.facebookIcon.getHeight());

		// Every icon takes its y from the Facebook icon's height, so all four share one top line.
		gg.drawImage(Assets.facebookIcon, width / 2 - 225, height - yPos
				- Assets.facebookIcon.getHeight());

		gg.drawImage(Assets.twitterIcon, width / 2 - 100, height - yPos
				- Assets.facebookIcon.getHeight());

		gg.drawImage(Assets.websiteIcon, width / 2 + 25, height - yPos
				- Assets.facebookIcon.getHeight());
		
		gg.drawImage(Assets.youtubeIcon, width / 2 + 150, height - yPos
				- Assets.facebookIcon.getHeight());

	}

	@Override
	public void onHide() {
		// Hiding stops the music and clears paused, so the next onStart passes false to restore.
		this.game.getMusic().stop();
		paused = false;
	}

	@Override
	public void onStop() {
		this.game.getMusic().stop();
		// The flag set here is handed over once by onStart, which then clears it.
		paused = true;
	}

	@Override
	public void onStart() {
		this.game.getMusic().restore(paused);
		paused = false;
	}

	@Override
	public void onBackPressed() {
		// Goes home with false as the second setScreen argument, where the menu paths pass true.
		this.game.setScreen(new HomeScreen(game, true), false);
	}
	
	@Override
	public void onDispose() {

	}

}
