/*
 * Draws the subscription page and turns taps on it into purchase, store-page and navigation
 * actions. Each frame, onUpdate passes the engine's touch events to handleTouch, and onDraw paints
 * the stretched background and then, through drawAll, the menu, the plan panel and a sound switch.
 * The settings decide what the panel shows. When isFreeTrial() is true, the current plan (spare
 * count 0 or 1) appears beside an offer to switch. Otherwise a summary appears, and a button swaps
 * it for a two-column plan comparison. Drawing and hit testing share the layout set once in the
 * constructor, so a moved element must be changed in both places.
 */
package app.screens;

import android.content.Intent;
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

public class SubscriptionScreen extends Screen{
    private int originX, originY;
    Paint highlightPaint; //paint to make some data stand out
    Paint alertPaint;
    Paint labelPaint;
    Paint textPaint;
    Paint titlePaint;
    Paint captionPaint;
    Paint headingPaint;
    Paint bigTitlePaint;
    Paint buttonTextPaint;

    Paint borderPaint, fillPaint;

    /**
     * Layout in screen pixels, fixed in the constructor from screenWidth and asset sizes; the
     * buyButton values are the manage button's rectangle, shared by drawPlans and handleTouch.
     */
    private int iconX, iconY, secondIconX, secondIconY, panelLeft, panelTop, panelWidth, panelHeight, buyButtonX, buyButtonY, buyButtonWidth, buyButtonHeight, backButtonX, nextButtonX, footerY;
    private boolean paused = false;
    /**
     * Only consulted when isFreeTrial() is false: false shows the summary and show-plans button,
     * true shows the two plan columns; a tap sets it and back clears it.
     */
    private boolean showPlans = false;

    /**
     * Builds all paints and layout once; nothing here is recomputed later, so a change in screen
     * width or asset sizes after construction is not picked up.
     */
    public SubscriptionScreen(GameEngine game) {
        super(game);
        Log.d("ANDROIDGAME", "" + game.hashCode());

        //Defining a paint object for Highlighted text
        highlightPaint = new Paint();
        highlightPaint.setTextSize(45);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setColor(Color.YELLOW);
        highlightPaint.setAntiAlias(true);

        alertPaint = new Paint();
        alertPaint.setTextSize(60);
        alertPaint.setTextAlign(Paint.Align.CENTER);
        alertPaint.setAntiAlias(true);
        alertPaint.setColor(Color.rgb(180,0,0));

        //Defining a paint object for labels
        labelPaint = new Paint();
        labelPaint.setTextSize(30);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.WHITE);

        //Defining a paint object for general text with left alignment
        textPaint = new Paint();
        textPaint.setTextSize(30);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);


        titlePaint = new Paint();
        titlePaint.setTextSize(80);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setAntiAlias(true);
        titlePaint.setColor(Color.BLACK);

        captionPaint = new Paint();
        captionPaint.setTextSize(30);
        captionPaint.setTextAlign(Paint.Align.CENTER);
        captionPaint.setAntiAlias(true);
        captionPaint.setColor(Color.BLACK);

        headingPaint = new Paint();
        headingPaint.setTextSize(40);
        headingPaint.setTextAlign(Paint.Align.LEFT);
        headingPaint.setAntiAlias(true);
        headingPaint.setColor(Color.WHITE);

        //Defining a paint object for large titles
        bigTitlePaint = new Paint();
        bigTitlePaint.setTextSize(100);
        bigTitlePaint.setTextAlign(Paint.Align.CENTER);
        bigTitlePaint.setAntiAlias(true);
        bigTitlePaint.setColor(Color.WHITE);

        buttonTextPaint = new Paint();
        buttonTextPaint.setTextSize(30);
        buttonTextPaint.setTextAlign(Paint.Align.CENTER);
        buttonTextPaint.setAntiAlias(true);
        buttonTextPaint.setColor(Color.WHITE);

        borderPaint = new Paint();
        borderPaint.setColor(Color.rgb(101,67,33));

        fillPaint = new Paint();
        fillPaint.setColor(Color.rgb(151,117,83));

        iconX = originX + Assets.headerIcon.getWidth() + 16;
        iconY = originY;

        secondIconX = iconX + Assets.secondHeaderIcon.getWidth() + 16;
        secondIconY = iconY;

        // The panel keeps a 20 px margin on each side: for screenWidth 1080 it is 1040 wide, from
        // x 20 to 1060, and 500 tall, from y 220 to 720.
        panelLeft = 20;
        panelTop = 220;

        panelWidth = screenWidth - 40;
        panelHeight = 500;

        // Centres the manage button on the panel's left quarter line, where the plan text is also
        // centred: with panelWidth 1040 that line is 20 + 260 = 280, so the button's left edge is
        // 280 minus half its width.
        buyButtonX = 20 + panelWidth/4 - Assets.manageButton.getWidth() / 2;
        buyButtonY = panelTop + 410;

        buyButtonWidth = Assets.manageButton.getWidth();
        buyButtonHeight = Assets.manageButton.getHeight();

        backButtonX = screenWidth/4 - Assets.navButton.getWidth() / 2;
        nextButtonX = screenWidth - screenWidth/4 - Assets.navButton.getWidth() / 2;

        footerY = 227;

        game.getMenu().select(4);
    }

    @Override
    public void onShow() {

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

    /**
     * Draws the sound label and a 75 px black square below the panel, with a 70 px white square
     * inside it and a check mark when sound is on; handleTouch tests the black square's rectangle
     * to flip the setting.
     */
    private void drawSoundToggle(){
        GameGraphics g = engine.getGraphics();

        g.drawImage(Assets.soundLabel, 20, panelTop + panelHeight + 70);

        //drawing custom on off switch
        g.fillRect(screenWidth - 98, panelTop + panelHeight + 50, 75, 75, Color.BLACK);
        // For panelTop 220 and panelHeight 500 the black square starts at y 770 and the white one
        // at 773 (60 - 10 + 3 = 53 below the panel), leaving a 3 px border on top and left and 2
        // px on the other sides.
        g.fillRect(screenWidth - 98 + 3, panelTop + panelHeight + 60 - 10 + 3, 70, 70, Color.WHITE);

        //draw checkbox if on
        if(engine.getSettings().isSoundOn()){
            g.drawImage(Assets.checkMark,screenWidth - 98 + 3 + 10, panelTop + panelHeight + 60 - 10 + 3 + 9);
        }

        // A 4 px divider under the switch, using the same 20 px side margins as the panel.
        g.fillRect(40 - 20, panelTop + panelHeight + 60 + 73 + 20, screenWidth - 40, 4, Assets.dividerColor);
    }


    /**
     * The order only matters for overlap: menu first, then the panel, then the switch, all over
     * the background onDraw has already painted.
     */
    private void drawAll(){

         GameGraphics g = engine.getGraphics();

        engine.getMenu().draw();
        drawPlans();
        drawSoundToggle();
    }

    /**
     * Draws the title above the panel, the panel, and a divider 20 px under it, then one of four
     * layouts chosen by isFreeTrial(), the spare count and showPlans. In the subscribed layouts,
     * left-column items are centred on panelLeft + panelWidth / 4 and right-column ones on
     * screenWidth / 2 + panelWidth / 4; for screenWidth 1080 these are x 280 and 800.
     */
    private void drawPlans(){
        GameGraphics g = engine.getGraphics();

        g.drawImage(Assets.subscriptionTitle, screenWidth / 2 - Assets.subscriptionTitle.getWidth() / 2, panelTop - 60);

        g.drawPanel(panelLeft, panelTop, panelWidth, panelHeight);
        g.fillRect(panelLeft, panelTop + panelHeight + 20, panelWidth, 4, Assets.dividerColor);

        // True here means a plan is already held; a spare count other than 0 or 1 draws only the
        // empty panel.
        if(engine.getSettings().isFreeTrial()){
            // 0: monthly subscription
            if(engine.getSettings().getSpareCount() == 0){
                // labelPaint keeps its size and alignment between frames and both branches change
                // them, so each branch sets them before drawing instead of relying on earlier
                // values.
                labelPaint.setTextSize(35);

                labelPaint.setTextAlign(Paint.Align.LEFT);
                g.drawText( "Thank you for your support", panelLeft + 20, panelTop + 55, labelPaint);
                g.drawText("It is greatly appreciated!", panelLeft + 20, panelTop + 95, labelPaint);
                labelPaint.setTextAlign(Paint.Align.CENTER);

                //subscription details
                g.drawText("You have a", panelLeft + panelWidth / 4, panelTop + 200, labelPaint);
                g.drawText("MONTHLY", panelLeft + panelWidth / 4, panelTop + 273, highlightPaint);
                g.drawText("Subscription", panelLeft + panelWidth / 4, panelTop + 340, labelPaint);
                g.drawImage(Assets.manageButton, buyButtonX, buyButtonY);

                //yearly subscription info
                g.drawText("Upgrade now", screenWidth/2 + panelWidth / 4, panelTop + 90, labelPaint);
                g.drawText("for only", screenWidth/2 + panelWidth / 4, panelTop + 140, labelPaint);
                g.drawImage(Assets.yearlyPrice, screenWidth / 2 + panelWidth / 4 - Assets.yearlyPrice.getWidth() / 2, panelTop + 140);
                g.drawImage(Assets.yearlyDetails, screenWidth / 2 + panelWidth / 4 - Assets.yearlyDetails.getWidth() / 2, panelTop + 260);
                g.drawImage(Assets.subscribeButton, screenWidth / 2 + panelWidth / 4 - Assets.subscribeButton.getWidth() / 2, panelTop + 320);
                // Back to 30 for the smaller note under the subscribe button.
                labelPaint.setTextSize(30);
                g.drawText("(£11 yearly saving)", screenWidth/2 + panelWidth / 4, panelTop + 440, labelPaint);

            // 1: yearly subscription
            } else if(engine.getSettings().getSpareCount() == 1){
                labelPaint.setTextSize(35);

                labelPaint.setTextAlign(Paint.Align.LEFT);
                g.drawText( "Thank you for your support", panelLeft + 20, panelTop + 55, labelPaint);
                g.drawText("It is greatly appreciated!", panelLeft + 20, panelTop + 95, labelPaint);
                labelPaint.setTextAlign(Paint.Align.CENTER);

                //subscription details
                g.drawText("You have a", panelLeft + panelWidth / 4, panelTop + 200, labelPaint);
                g.drawText("YEARLY", panelLeft + panelWidth / 4, panelTop + 273, highlightPaint);
                g.drawText("Subscription", panelLeft + panelWidth / 4, panelTop + 340, labelPaint);
                g.drawImage(Assets.manageButton, buyButtonX, buyButtonY);

                //monthly subscription info
                g.drawText("You can", screenWidth/2 + panelWidth / 4, panelTop + 90, labelPaint);
                g.drawText("downgrade for", screenWidth/2 + panelWidth / 4, panelTop + 140, labelPaint);
                g.drawImage(Assets.monthlyPrice, screenWidth / 2 + panelWidth / 4 - Assets.monthlyPrice.getWidth() / 2, panelTop + 140);
                g.drawImage(Assets.monthlyDetails, screenWidth / 2 + panelWidth / 4 - Assets.monthlyDetails.getWidth() / 2, panelTop + 260);
                g.drawImage(Assets.subscribeButton, screenWidth / 2 + panelWidth / 4 - Assets.subscribeButton.getWidth() / 2, panelTop + 320);
            }
        } else {
            // The columns here are centred on screenWidth / 4 and 3 * screenWidth / 4 rather than
            // on the panel quarters, i.e. x 270 and 810 for a 1080-wide screen.
            if(showPlans){
                g.drawImage(Assets.monthlyHeader, screenWidth / 4 - Assets.monthlyHeader.getWidth() / 2, panelTop + 30);
                g.drawImage(Assets.yearlyHeader, screenWidth / 2 + screenWidth / 4 - Assets.yearlyHeader.getWidth() / 2, panelTop + 30);
                g.drawImage(Assets.monthlyPrice, screenWidth / 4 - Assets.monthlyPrice.getWidth() / 2, panelTop + 50 + 20);
                g.drawImage(Assets.yearlyPrice, screenWidth / 2 + screenWidth / 4 - Assets.yearlyPrice.getWidth() / 2, panelTop + 50 + 20);
                g.drawImage(Assets.subscribeButton, screenWidth / 4 - Assets.subscribeButton.getWidth() / 2, panelTop + 190 + 20);
                g.drawImage(Assets.subscribeButton, screenWidth / 2 + screenWidth / 4 - Assets.subscribeButton.getWidth() / 2, panelTop + 190 + 20);
                g.drawImage(Assets.plansFooter, screenWidth / 2 - Assets.plansFooter.getWidth() / 2, panelTop + 350 + 20);
            } else {
                g.drawImage(Assets.subscriptionInfo, screenWidth / 2 - Assets.subscriptionInfo.getWidth() / 2, panelTop + 20);
                g.drawImage(Assets.showPlansButton, screenWidth / 2 - Assets.showPlansButton.getWidth() / 2, panelTop + 370);
            }
        }
    }


    /**
     * Acts on each event in the batch. TOUCH_DOWN drives purchase, store and plan-change actions.
     * TOUCH_UP drives menu navigation and the sound switch. A return inside the loop ends handling
     * of the whole batch, so events after a store or plan-change tap are dropped.
     */
    private void handleTouch(List<Input.TouchEvent> touchList) {
        int len = touchList.size();

        for (int i = 0; i < len; i++) {

            Input.TouchEvent event = touchList.get(i);

            // 0: touch down
            if(event.type == Input.TouchEvent.TOUCH_DOWN) {
                // These three checks are separate ifs, not an else chain, so one touch can match
                // more than one; the purchase launches do not return, so the checks below still
                // run for the same event.
                if(showPlans){
                    // The two hit boxes are the left and right plan columns, each as wide as the
                    // subscribe button and centred as it is in drawPlans.
                    if(inBounds(event, screenWidth/4 - Assets.subscribeButton.getWidth()/2, panelTop + 30, Assets.subscribeButton.getWidth(),panelTop + 20 + 190 + Assets.subscribeButton.getHeight())) {
                        ((GameActivity)engine).launchMonthlyPurchase();

                    }
                    if(inBounds(event, screenWidth / 2 + screenWidth / 4 - Assets.subscribeButton.getWidth() / 2, panelTop + 30, Assets.subscribeButton.getWidth(),panelTop + 20 + 190 + Assets.subscribeButton.getHeight())) {
                        ((GameActivity)engine).launchAnnualPurchase();
                    }
                } if(!engine.getSettings().isFreeTrial()){
                    // Same rectangle as the show-plans button in drawPlans; the tap only sets the
                    // flag, and the next onDraw shows the plans.
                    if(inBounds(event, screenWidth / 2 - Assets.showPlansButton.getWidth() / 2, panelTop + 370, Assets.showPlansButton.getWidth(), Assets.showPlansButton.getHeight())) {
                        showPlans = true;
                    }
                } if(engine.getSettings().isFreeTrial()){ //user already subscribed
                    // The manage button opens the store's subscription page through an ACTION_VIEW
                    // intent. The page is for the plan the spare count names, with this app's
                    // package name.
                    if(inBounds(event, buyButtonX, buyButtonY, buyButtonWidth, buyButtonHeight)) {
                        //open the store's subscription page
                        String url = "";

                        if(engine.getSettings().getSpareCount() == 0){
                            engine.getBilling();
                            url = "https://play.google.com/store/account/subscriptions?sku=" + "sgk1_monthly_subscription" + "&package=" + ((GameActivity)engine).getApplicationContext().getPackageName();
                        } else if(engine.getSettings().getSpareCount() == 1){
                            engine.getBilling();
                            url = "https://play.google.com/store/account/subscriptions?sku=" + "sgk1_annual_subscription" + "&package=" + ((GameActivity)engine).getApplicationContext().getPackageName();
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ((GameActivity)engine).startActivity(intent);
                        return;
                    }
                    // Any tap in the right half of the panel, the offer column, switches plan: a
                    // monthly holder (0) is upgraded to annual and a yearly holder (1) is
                    // downgraded. It is tested after the manage button, which sits in the left
                    // half.
                    if(inBounds(event, panelLeft + panelWidth / 2, panelTop, panelWidth / 2, panelHeight)) {
                        if(engine.getSettings().getSpareCount() == 0){
                            ((GameActivity)engine).upgradeToAnnual();
                        } else if(engine.getSettings().getSpareCount() == 1){
                            ((GameActivity)engine).downgradeSubscription();
                        }
                        return;
                    }
                }
            }
            // 1: touch up
            if(event.type == Input.TouchEvent.TOUCH_UP) {

                //check menu button presses
                for (int ii = 0; ii < engine.getMenu().getItemCount(); ii++) {
                    MenuItem item = engine.getMenu().getItem(ii);
                    if((item.getState() == 0 || item.getState() == 4)){
                        if (inBounds(event, item.getX(), item.getY(), item.getWidth(), item.getHeight())) {
                            if(item.getId() == 6){
                                engine.setScreen(new HomeScreen(engine,true), true);
                            } else if(item.getId() == 3){
                                engine.setScreen(new FileBrowserScreen(engine), true);
                            } else if(item.getId() == 5){
                                engine.setScreen(new AboutScreen(engine), true);
                            } else if(item.getId() == 1){
                                item.setPressed(false);
                                engine.setScreen(new RecorderScreen(engine), true);
                            }
                        }
                    }
                }

                // Same 75 px square as the black box in drawSoundToggle; each touch up there
                // inverts the stored setting, which the next frame shows.
                if(inBounds(event, screenWidth - 98, panelTop + panelHeight + 50, 75, 75)){
                    engine.getSettings().setSoundOn(!engine.getSettings().isSoundOn());
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the plan comparison and stays on this screen; only when it is closed
        // does back go to the home screen.
        if(showPlans){
            showPlans = false;
        } else {
            engine.setScreen(new HomeScreen(engine, true), false);
        }
    }

    @Override
    public void onUpdate() {
        // Events are read on every update but only handled while active. Any exception from
        // handling is printed and swallowed, so the loop keeps running and the rest of that batch
        // is skipped.
        List<Input.TouchEvent> touchEvents = engine.getInput().getTouchEvents();
        try{
            if(active){
                handleTouch(touchEvents);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onDraw() {
        GameGraphics g = engine.getGraphics();

        // Stretches the whole background image over the full screen by giving its full source
        // rectangle and a screen-sized destination.
        g.drawImage(Assets.background, 0, 0, screenWidth, screenHeight, 0, 0, Assets.background.getWidth(), Assets.background.getHeight());

        // While inactive, only the background is drawn.
        if(active){
          drawAll();
        }
    }
}
