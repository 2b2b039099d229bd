/*
 * Drives SubscriptionScreen, the billing flow and HomeScreen's subscription prompt one frame at a
 * time. After start-up reaches HomeScreen, the render loop is paused; each tap then queues a touch
 * down and up and draws a single frame itself. Results are read from the billing client's log
 * lines, toasts, started intents, alert dialogs, canvas text and settings. Tap points are
 * frame-buffer coordinates, built from the panel's top and the sizes of the button images.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.android.GameActivity;
import app.screens.HomeScreen;
import app.screens.SubscriptionScreen;
import game.Assets;
import game.MenuItem;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    /**
     * Frame-buffer y of the subscription panel's top; button positions below are offsets from it.
     */
    private static final int PANEL_TOP = 220;
    private final AppDriver app = new AppDriver();
    private GameActivity activity;

    @After
    public void stop() {
        app.stop();
    }

    /** Starts the app to HomeScreen, then the test drives the frames. */
    private void launchToHome() throws Exception {
        activity = app.launch();
        assertTrue(app.runUntilScreen(HomeScreen.class, 30000));
        // With the renderer paused, frames come from frame() alone, so each tap is handled by one
        // known frame.
        activity.getRenderer().pause();
    }

    private void frame() {
        // refresh draws one frame, which takes in the queued touches. Idling the main looper then
        // runs what that frame posted, such as toasts, dialogs and started activities.
        activity.getRenderer().refresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int x, int y) {
        activity.getInput().addEvent(0, x, y, 0);
        activity.getInput().addEvent(1, x, y, 0);
        frame();
    }

    /**
     * Taps the centre of the first menu item with this id; if no item has it, nothing happens.
     */
    private void tapMenu(int id) {
        for (int i = 0; i < activity.getMenu().getItemCount(); i++) {
            MenuItem item = activity.getMenu().getItem(i);
            if (item.getId() == id) {
                tap(item.getX() + item.getWidth() / 2, item.getY() + item.getHeight() / 2);
                return;
            }
        }
    }

    private boolean logged(String message) {
        // Matches by prefix, because the purchase-flow lines go on after the product id.
        return ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(l -> l.msg.startsWith(message));
    }

    @Test
    public void showPlansThenMonthlyLaunchesTheMonthlyFlowWhichTheStoreCancels() throws Exception {
        launchToHome();
        tapMenu(4);
        assertTrue(activity.getCurrentScreen() instanceof SubscriptionScreen);
        // Show plans sits 370 below the panel top. The monthly and yearly buttons then appear 210
        // below it, centred on x 270 and 810, the quarter points of a 1080-wide buffer.
        tap(540, PANEL_TOP + 370 + Assets.showPlansButton.getHeight() / 2);
        int buttonY = PANEL_TOP + 210 + Assets.subscribeButton.getHeight() / 2;
        tap(270, buttonY);
        assertTrue(logged("Purchase flow for sgk1_monthly_subscription:"));
        assertEquals("Purchase Canceled", ShadowToast.getTextOfLatestToast());
        // The yearly button answers over its whole width, as drawn (its left half too).
        tap(810 - Assets.subscribeButton.getWidth() / 4, buttonY);
        assertTrue(logged("Purchase flow for sgk1_annual_subscription:"));
    }

    @Test
    public void aPurchaseInTheStoreIsRefusedByVerificationAtStartUp() throws Exception {
        // The store holds a monthly purchase before launch, so start-up's purchase check meets it.
        // Verification refuses it: the user stays unsubscribed and sees an error toast.
        BillingClient.addTestPurchase(RuntimeEnvironment.getApplication(), new Purchase(
                "{\"productId\":\"sgk1_monthly_subscription\",\"purchaseState\":1,\"purchaseToken\":\"t1\"}", "sig"));
        launchToHome();
        assertTrue(ShadowToast.showedToast("Error : invalid Purchase"));
        assertFalse(activity.getBilling().isSubscribed());
        assertFalse(activity.isAdShowing());
    }

    @Test
    public void subscriberSeesMemberLayoutManagesInStoreAndChangesPlan() throws Exception {
        launchToHome();
        // Marks the user subscribed and applies that state without any store purchase.
        // setSoundMode(0) then makes the screen treat the plan as monthly, as the MONTHLY text and
        // the manage link's sku show.
        activity.getBilling().setSubscribed(true);
        activity.getBilling().applySubscriptionState();
        activity.setSoundMode(0);
        tapMenu(4);
        ShadowCanvas canvas = shadowOf((Canvas) ReflectionHelpers.getField(activity.getGraphics(), "canvas"));
        // Clearing the history first limits the scan to text drawn by the single frame that
        // follows.
        canvas.resetCanvasHistory();
        frame();
        boolean monthly = false;
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            monthly |= canvas.getDrawnTextEvent(i).text.equals("MONTHLY");
        }
        assertTrue(monthly);

        // The manage button starts an ACTION_VIEW intent for the store's subscription page, naming
        // the current plan's sku and this package.
        tap(280, 630 + Assets.manageButton.getHeight() / 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions?sku=sgk1_monthly_subscription"
                + "&package=com.SpottedGhosts.GhostHuntingKit", intent.getDataString());

        // The right half offers the other plan: an upgrade for monthly, a downgrade for yearly.
        int offerY = PANEL_TOP + 320 + Assets.subscribeButton.getHeight() / 2;
        tap(810, offerY);
        assertTrue(logged("Purchase flow for sgk1_annual_subscription replacing sgk1_monthly_subscription"));
        // setSoundMode(1) makes the current plan yearly, so the same button now offers monthly in
        // its place.
        activity.setSoundMode(1);
        tap(810, offerY);
        assertTrue(logged("Purchase flow for sgk1_monthly_subscription replacing sgk1_annual_subscription"));
    }

    /**
     * Draws a frame, so HomeScreen can show its prompt, then takes the latest dialog.
     * assertNotSame proves it is a new dialog and not the one answered before.
     */
    private AlertDialog prompt(AlertDialog previous) {
        frame();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(previous, dialog);
        return dialog;
    }

    private void choose(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each of the three answers must clear subscriptionOffer.
        assertFalse(activity.subscriptionOffer);
    }

    @Test
    public void promptButtonsDoWhatHomeScreenSays() throws Exception {
        // The prompt is due from the third start on.
        Robolectric.buildActivity(GameActivity.class).create();
        Robolectric.buildActivity(GameActivity.class).create();
        // The two bare create() calls count as the first two starts, so this launch is the third.
        launchToHome();
        AlertDialog dialog = prompt(null);
        choose(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getCurrentScreen() instanceof SubscriptionScreen);

        // onNoPurchases is called before each return to HomeScreen, and a new prompt then appears
        // there.
        activity.onNoPurchases();
        tapMenu(6);
        // NEGATIVE leaves a rating due; NEUTRAL, below, clears it.
        choose(dialog = prompt(dialog), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.getSettings().isRatingDue());

        activity.onNoPurchases();
        tapMenu(4);
        tapMenu(6);
        choose(prompt(dialog), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(activity.getSettings().isRatingDue());
    }

    @Test
    public void soundSwitchFlipsAndIsKeptAfterARestart() throws Exception {
        launchToHome();
        tapMenu(4);
        boolean before = activity.getSettings().isSoundOn();
        // The tap point is 1080 - 98 + 37 = 1019 across and 220 + 500 + 50 + 37 = 807 down.
        tap(1080 - 98 + 37, PANEL_TOP + 500 + 50 + 37);
        assertEquals(!before, activity.getSettings().isSoundOn());
        // A second activity, only created, reads its settings afresh, so the flipped value must
        // come from what the first activity saved.
        GameActivity restarted = Robolectric.buildActivity(GameActivity.class).create().get();
        assertEquals(!before, restarted.getSettings().isSoundOn());
    }
}
