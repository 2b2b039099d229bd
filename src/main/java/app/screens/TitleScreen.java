/*
 * Shows the logo, banner and subscription offers, and starts a monthly or annual purchase when an
 * offer is tapped. onDraw repaints everything each frame and picks the offer layout from
 * isFreeTrial() and the spare count. handleTouch, driven by onUpdate, tests taps against
 * rectangles whose fixed y values match those drawn. Width and height come from the engine's
 * graphics once in the constructor and are used for all horizontal centring.
 */
package app.screens;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import app.android.GameActivity;
import framework.GameEngine;
import framework.GameGraphics;
import framework.Input;
import game.Assets;
import game.MenuItem;
import game.Screen;

public class TitleScreen extends Screen {

    /**
     * Every method here goes through this reference rather than the base class's engine.
     */
    private GameEngine game;
    Paint buttonPaint, leftPaint, titlePaint, centerPaint, headingPaint, bigTitlePaint, subtitlePaint;
    Paint borderPaint, fillPaint;
    /**
     * Read once at construction; a later size change is not reflected.
     */
    int width, height;
    private boolean started = false;

    public TitleScreen(GameEngine game) {
        super(game);
        this.game = game;

        //defaults to center alignment paint
        buttonPaint = new Paint();
        buttonPaint.setTextSize(30);
        buttonPaint.setTextAlign(Paint.Align.CENTER);
        buttonPaint.setAntiAlias(true);
        buttonPaint.setColor(Color.WHITE);

        leftPaint = new Paint();
        leftPaint.setTextSize(30);
        leftPaint.setTextAlign(Paint.Align.LEFT);
        leftPaint.setAntiAlias(true);
        leftPaint.setColor(Color.BLACK);

        titlePaint = new Paint();
        titlePaint.setTextSize(80);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.BLACK);

        centerPaint = new Paint();
        centerPaint.setTextSize(30);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.BLACK);

        headingPaint = new Paint();
        headingPaint.setTextSize(40);
        headingPaint.setTextAlign(Paint.Align.LEFT);
        headingPaint.setAntiAlias(true);
        headingPaint.setColor(Color.WHITE);

        //// large titles
        bigTitlePaint = new Paint();
        bigTitlePaint.setTextSize(100);
        bigTitlePaint.setTextAlign(Paint.Align.CENTER);
        bigTitlePaint.setAntiAlias(true);
        bigTitlePaint.setColor(Color.WHITE);

        subtitlePaint = new Paint();
        subtitlePaint.setTextSize(30);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setColor(Color.WHITE);

        borderPaint = new Paint();
        borderPaint.setColor(Color.rgb(101,67,33));

        fillPaint = new Paint();
        fillPaint.setColor(Color.rgb(151,117,83));

        width = this.game.getGraphics().getWidth();
        height = this.game.getGraphics().getHeight();

    }

    @Override
    public void onShow() {

    }

    /**
     * Back always leaves for the home screen, passing false where SubscriptionScreen passes true.
     */
    @Override
    public void onBackPressed() {
        game.setScreen(new HomeScreen(game, false), false);
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onUpdate() {
        // Touches are handled whether or not the screen is active, unlike drawing; any exception
        // is discarded silently and ends handling of that batch.
        List<Input.TouchEvent> touchEvents = game.getInput().getTouchEvents();
        try{
            handleTouch(touchEvents);
        } catch (Exception e) {}
    }

    @Override
    public void onDraw() {
     GameGraphics g = game.getGraphics();

     g.clear(Color.BLACK);
     //background graphics
     g.drawImage(Assets.background, 0, 0);
     g.drawImage(Assets.logo, width / 2 - Assets.logo.getWidth() / 2, 20);
     g.drawImage(Assets.banner, 0, 130);

      if(active){
            // When isFreeTrial() is true, one centred column shows the current plan's info and the
            // other plan's price and button. Otherwise two columns are centred at width / 4 and 3
            // * width / 4, e.g. x 270 and 810 for width 1080.
            g.drawImage(Assets.subscriptionTitle, width / 2 - Assets.subscriptionTitle.getWidth() / 2, 250);
            if(game.getSettings().isFreeTrial()){
                // 0: monthly, 1: yearly subscription
                if(game.getSettings().getSpareCount() == 0){
                    g.drawImage(Assets.monthlyMemberInfo, width / 2 - Assets.monthlyMemberInfo.getWidth() / 2, 350);
                    g.drawImage(Assets.yearlyPrice, width / 2 - Assets.yearlyPrice.getWidth() / 2, 630);
                    g.drawImage(Assets.yearlyDetails, width / 2 - Assets.yearlyDetails.getWidth() / 2, 760);
                    g.drawImage(Assets.subscribeButton, width / 2 - Assets.subscribeButton.getWidth() / 2, 830);
                } else if(game.getSettings().getSpareCount() == 1){
                    g.drawImage(Assets.yearlyMemberInfo, width / 2 - Assets.yearlyMemberInfo.getWidth() / 2, 350);
                    g.drawImage(Assets.monthlyPrice, width / 2 - Assets.monthlyPrice.getWidth() / 2, 630);
                    g.drawImage(Assets.monthlyDetails, width / 2 - Assets.monthlyDetails.getWidth() / 2, 760);
                    g.drawImage(Assets.subscribeButton, width / 2 - Assets.subscribeButton.getWidth() / 2, 830);
                }
            } else {
                g.drawImage(Assets.monthlyHeader, width / 4 - Assets.monthlyHeader.getWidth() / 2, 350);
                g.drawImage(Assets.yearlyHeader, width / 2 + width / 4 - Assets.yearlyHeader.getWidth() / 2, 350);
                g.drawImage(Assets.monthlyPrice, width / 4 - Assets.monthlyPrice.getWidth() / 2, 400);
                g.drawImage(Assets.yearlyPrice, width / 2 + width / 4 - Assets.yearlyPrice.getWidth() / 2, 400);
                g.drawImage(Assets.subscribeButton, width / 4 - Assets.subscribeButton.getWidth() / 2, 530);
                g.drawImage(Assets.subscribeButton, width / 2 + width / 4 - Assets.subscribeButton.getWidth() / 2, 530);
                g.drawImage(Assets.plansFooter, width / 2 - Assets.plansFooter.getWidth() / 2, 630);
                g.drawImage(Assets.subscriptionInfo, width / 2 - Assets.subscriptionInfo.getWidth() / 2, 760);
            }
        }

        try{
            // Pauses the drawing thread for about a millisecond every frame; an interrupt is only
            // printed.
            Thread.sleep(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks only at TOUCH_DOWN. A press on a menu item in state 0 with id 0, 1, 2 or 4 marks it
     * pressed and ends the whole batch; other ids fall through to the offer checks.
     */
    private void handleTouch(List<Input.TouchEvent> touchEvents){

        int len = touchEvents.size();

        for (int i = 0; i < len; i++) {

            Input.TouchEvent event = touchEvents.get(i);

            // 0: touch down
            if(event.type == Input.TouchEvent.TOUCH_DOWN) {
                //Main title screen
                for (int ii = 0; ii < game.getMenu().getItemCount(); ii++) {
                    MenuItem item = game.getMenu().getItem(ii);
                    if((item.getState() == 0)){
                        if (inBounds(event, item.getX(), item.getY(), item.getWidth(), item.getHeight())) {
                            if(item.getId() == 0){
                                item.setPressed(true);
                                return;
                            } else if(item.getId() == 1){
                                item.setPressed(true);
                                return;
                            } else if(item.getId() == 2){
                                item.setPressed(true);
                                return;
                            } else if(item.getId() == 4){
                                item.setPressed(true);
                                return;
                            }
                        }
                    }
                }

                if(game.getSettings().isFreeTrial()){
                    // One box covers the single offer column, centred with the price image's
                    // width, from y 630 down to 830 plus the button height, the bottom of the
                    // subscribe button drawn at 830. The spare count picks the other plan, so a
                    // monthly holder (0) buys annual and a yearly holder (1) buys monthly.
                    if(inBounds(event, width / 2 - Assets.monthlyPrice.getWidth() / 2, 630, Assets.monthlyPrice.getWidth(), Assets.subscribeButton.getHeight() + 200)){
                        if (game.getSettings().getSpareCount() == 0) {
                            ((GameActivity) game).launchAnnualPurchase();
                            return;
                        } else if (game.getSettings().getSpareCount() == 1) {
                            ((GameActivity) game).launchMonthlyPurchase();
                            return;
                        }
                    }
                } else{
                    // Each column's box runs from the price at y 400 down to 600, over the button
                    // drawn at 530, and is as wide as the subscribe button; left buys monthly,
                    // right buys annual.
                    if(inBounds(event, width / 4 - Assets.subscribeButton.getWidth() / 2, 400, Assets.subscribeButton.getWidth(), 200)){
                        ((GameActivity) game).launchMonthlyPurchase();
                        return;
                    }
                    if(inBounds(event, width / 2 + width / 4 - Assets.subscribeButton.getWidth() / 2, 400, Assets.subscribeButton.getWidth(), 200)){
                        ((GameActivity) game).launchAnnualPurchase();
                        return;
                    }

                }
            }
        }
    }
}
