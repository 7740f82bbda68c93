/*
 * Drives ordering through MainActivity and the screens it opens, with an account registered and
 * signed in before each test. It covers choosing and confirming a delivery point, checking where
 * delivery is possible, quantity steps, the priced summary, placing or cancelling with the hold
 * button, promo codes and sharing. mainAt seeds the saved point in storage and waits for the store
 * lookup. confirmAddress drives the delivery screen and passes its result back, and touch sends
 * raw events to the hold button. The server's stored orders show what was placed.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvemex.budlight.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import global.StorageGlobal;
import testutil.AppTestCase;

public class OrderTest extends AppTestCase {
    private static final String EMAIL = "pat@example.com";

    @Before
    public void setUp() throws Exception {
        registerUser(EMAIL, "secret123");
        signIn(EMAIL, "secret123");
        // The static store model outlives each activity, so it is cleared here. Otherwise mainAt's
        // wait could pass on a store left by an earlier test.
        MainActivity.mCurrentStoreModel = null;
    }

    /**
     * Takes either a View or an Activity, since both have findViewById but share no type. An id
     * whose view is not a TextView throws ClassCastException.
     */
    private static String text(Object screen, int id) {
        View view = screen instanceof View ? ((View) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /**
     * Looks only at the view's own flag, unlike isShown, so a visible child of a hidden parent
     * counts as shown.
     */
    private static boolean shown(android.app.Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The main screen with a saved delivery point; it asks the server for the store there. */
    private MainActivity mainAt(String address, double lat, double lon) {
        // Written before the activity starts, so the point is already stored when it is created.
        // The doubles are narrowed to float, which is why stored coordinates are compared with a
        // 0.0001 tolerance.
        StorageGlobal.setString("STAG_SAVED_ADDRESS", address);
        StorageGlobal.setFloat("STAG_SAVED_LATITUDE", (float) lat);
        StorageGlobal.setFloat("STAG_SAVED_LONGITUDE", (float) lon);
        MainActivity main = start(MainActivity.class).get();
        // The store for the point arrives from the server asynchronously. Three more seconds of
        // looper time then let any delayed work on the screen run.
        waitFor(() -> MainActivity.mCurrentStoreModel != null);
        idleFor(3000);
        return main;
    }

    /**
     * Opens the delivery screen from the main screen's address row, chooses the first suggestion for
     * the typed text (if any) once the map has moved there, and confirms the map centre.
     */
    private DeliveryLocationActivity confirmAddress(MainActivity main, String typed, double lat) {
        main.findViewById(R.id.mainViewAddress).performClick();
        // Read with a peek here because the request intent is needed to send the result back
        // below.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        DeliveryLocationActivity delivery = launchNext(main, DeliveryLocationActivity.class);
        idleFor(300);
        if (typed != null) {
            // The map centre's own address arrives first, from the server's lookup.
            waitFor(() -> text(delivery, R.id.deliveryAddressInput).length() > 0);
            idleFor(300);
            EditText input = delivery.findViewById(R.id.deliveryAddressInput);
            input.performClick();
            input.setText(typed);
            // The appended space is a second edit on top of setText, as a typed key would be.
            input.append(" ");
            idleFor(300);
            // Suggestions begin with the text as typed, so the first row's title shows that the
            // search for it has answered.
            waitFor(() -> text(delivery, R.id.deliverySearchResTitle1).startsWith(typed));
            delivery.findViewById(R.id.deliverySearchResult1).performClick();
            // Choosing a suggestion moves the map. Confirming before the centre arrives would
            // confirm the old point.
            waitFor(() -> Math.abs(delivery.mGetMapCenter().getLatitude() - lat) < 0.00001);
            idleFor(300);
        }
        // Cleared so the check below cannot pick up a dialog shown earlier.
        ShadowAlertDialog.reset();
        delivery.findViewById(R.id.delivery_confirm_button).performClick();
        // Confirming either finishes the screen, when the point is accepted, or leaves it open
        // under an alert.
        waitFor(() -> delivery.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        if (delivery.isFinishing()) {
            // Robolectric does not return results by itself, so the delivery screen's code and
            // intent are handed to main's onActivityResult here.
            shadowOf(main).receiveResult(request, shadowOf(delivery).getResultCode(), shadowOf(delivery).getResultIntent());
        }
        return delivery;
    }

    /** A finger on the button's right half, held past the long-press time. */
    private static void pressAndHold(MainActivity main) {
        touch(main, MotionEvent.ACTION_DOWN);
        idleFor(1000);
    }

    private static void release(MainActivity main) {
        touch(main, MotionEvent.ACTION_UP);
    }

    private static void touch(MainActivity main, int action) {
        View button = main.findViewById(R.id.budLightButtonView1);
        long now = SystemClock.uptimeMillis();
        // x at three quarters of the width and y at mid-height put the finger on the right half.
        // The event goes straight to the button, with no window hit test.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, action, button.getWidth() * 3 / 4f, button.getHeight() / 2f, 0));
    }

    @Test
    public void deliveryAddressIsSearchedChosenAndConfirmed() {
        MainActivity main = start(MainActivity.class).get();
        // Before any delivery point is chosen, the summary row is disabled.
        assertFalse(main.findViewById(R.id.mainViewSummary).isEnabled());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7081);
        fix.setLongitude(-74.0113);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        // A simulated GPS fix gives the delivery screen a position whose address comes back from
        // the server into the input.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        main.findViewById(R.id.mainViewAddress).performClick();
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        DeliveryLocationActivity delivery = launchNext(main, DeliveryLocationActivity.class);
        idleFor(300);
        waitFor(() -> text(delivery, R.id.deliveryAddressInput).equals("100 Broadway, New York, NY"));
        idleFor(300);

        EditText input = delivery.findViewById(R.id.deliveryAddressInput);
        input.performClick();
        // Text that matches nothing leaves the first row saying no address was found.
        input.setText("zzz");
        input.append(" ");
        idleFor(300);
        waitFor(() -> text(delivery, R.id.deliverySearchResTitle1).equals("No address found"));
        input.setText("broadwa");
        // All but the last letter are set, then the last is appended, so the search runs on the
        // full word.
        input.append("y");
        idleFor(300);
        // Suggestions come back in a fixed order. The second is chosen, and its title goes into
        // the input at once.
        waitFor(() -> text(delivery, R.id.deliverySearchResTitle1).equals("100 Broadway, New York, NY"));
        assertEquals("200 Broadway, New York, NY", text(delivery, R.id.deliverySearchResTitle2));
        assertEquals("2960 Broadway, New York, NY", text(delivery, R.id.deliverySearchResTitle3));
        delivery.findViewById(R.id.deliverySearchResult2).performClick();
        assertEquals("200 Broadway, New York, NY", text(delivery, R.id.deliveryAddressInput));

        delivery.findViewById(R.id.delivery_confirm_button).performClick();
        waitFor(delivery::isFinishing);
        // The delivery screen finishes with result code 100, which is passed back to main
        // unchanged.
        assertEquals(100, shadowOf(delivery).getResultCode());
        shadowOf(main).receiveResult(request, 100, shadowOf(delivery).getResultIntent());
        assertEquals("200 Broadway, New York, NY", text(main, R.id.addressViewTv));
        // Main both shows and saves the confirmed point, and only then is the summary row enabled.
        assertEquals("200 Broadway, New York, NY", StorageGlobal.getStringFromKey("STAG_SAVED_ADDRESS"));
        assertEquals(40.7105f, StorageGlobal.getFloatFromKey("STAG_SAVED_LATITUDE", 0), 0.0001f);
        assertTrue(main.findViewById(R.id.mainViewSummary).isEnabled());

        // Reopened after a choice, the screen suggests again, for the text as typed.
        main.findViewById(R.id.mainViewAddress).performClick();
        DeliveryLocationActivity again = launchNext(main, DeliveryLocationActivity.class);
        idleFor(300);
        // The map centre's lookup answers first; it uses up the restored address.
        waitFor(() -> again.lastSelectedAddress == null);
        idleFor(300);
        ((EditText) again.findViewById(R.id.deliveryAddressInput)).setText("2960");
        idleFor(300);
        waitFor(() -> text(again, R.id.deliverySearchResTitle1).equals("2960 Broadway, New York, NY"));
    }

    @Test
    public void chosenAddressIsKeptWhenTheMapsOwnLookupAnswersFirst() throws Exception {
        MainActivity main = mainAt("100 Broadway, New York, NY", 40.7081, -74.0113);
        main.findViewById(R.id.mainViewAddress).performClick();
        DeliveryLocationActivity delivery = launchNext(main, DeliveryLocationActivity.class);
        idleFor(300);
        // Same wait as on reopening, so the lookups after this one are the ones this test causes.
        waitFor(() -> delivery.lastSelectedAddress == null);
        idleFor(300);
        EditText input = delivery.findViewById(R.id.deliveryAddressInput);
        input.performClick();
        input.setText("2960 Broadway");
        idleFor(300);
        waitFor(() -> text(delivery, R.id.deliverySearchResTitle1).equals("2960 Broadway, New York, NY"));
        // The map is moved, and its lookup answers while the chosen address is still being found.
        delivery.mSetCurrentLocation(40.7105, -74.0090);
        idleFor(300);
        // Thread.sleep gives real time to the server's answer, which idleFor does not wait for.
        Thread.sleep(500);
        // Clicked while the map-move lookup may still be answering, so the two answers race.
        delivery.findViewById(R.id.deliverySearchResult1).performClick();
        Thread.sleep(500);
        waitFor(() -> Math.abs(delivery.mGetMapCenter().getLatitude() - 40.8075) < 0.00001);
        idleFor(300);
        // The final text is the chosen suggestion's, not the map-move lookup's, whichever answered
        // last.
        waitFor(() -> text(delivery, R.id.deliveryAddressInput).equals("2960 Broadway, New York, NY"));
    }

    @Test
    public void chosenAddressIsCheckedWhereItIs() {
        // Parallel arrays: typed[i] is searched, lats[i] is where its first suggestion lies, and
        // outcomes[i] is the message main must show. null marks a place that can be delivered to.
        String[] typed = {"2960", "1 E 161st", "501 Stanyan", "100 Broadway"};
        double[] lats = {40.8075, 40.8296, 37.7694, 40.7081};
        String[] outcomes = {"The store is closed right now.", "We don't deliver to this area yet.", "Couldn't detect the address.", null};
        for (int i = 0; i < typed.length; i++) {
            // Each round starts main at the same other point, so every confirm is a change of
            // point.
            MainActivity main = mainAt("350 5th Ave, New York, NY", 40.7484, -73.9857);
            // Removed so that after the confirm, main cannot fall back on the earlier address.
            StorageGlobal.setString("STAG_SAVED_ADDRESS", null);
            confirmAddress(main, typed[i], lats[i]);
            // The chosen latitude is saved even when the place is refused.
            assertEquals(lats[i], StorageGlobal.getFloatFromKey("STAG_SAVED_LATITUDE", 0), 0.0001f);
            assertEquals(outcomes[i] != null, shown(main, R.id.mainFullscreenDialogOverlayTv));
            if (outcomes[i] != null) {
                assertEquals(outcomes[i], text(main, R.id.mainFullscreenDialogOverlayTv));
            }
            // The summary row is enabled exactly when no message is shown.
            assertEquals(outcomes[i] == null, main.findViewById(R.id.mainViewSummary).isEnabled());
        }
        // A point whose map lookup finds no address. Confirming without typing keeps the delivery
        // screen open and shows an alert instead of a result.
        MainActivity main = mainAt("100 Broadway, New York, NY", 40.5, -73.5);
        StorageGlobal.setString("STAG_SAVED_ADDRESS", null);
        DeliveryLocationActivity delivery = confirmAddress(main, null, 0);
        assertFalse(delivery.isFinishing());
        assertEquals("Couldn't Detect Address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void quantityStepsByTwelveFromTheStoreMinimumAndIsKept() {
        MainActivity main = mainAt("100 Broadway, New York, NY", 40.7081, -74.0113);
        // The quantity starts at 24, the store minimum, and the label carries the server's price
        // for it.
        assertEquals("24 CANS  $37.64", text(main, R.id.summaryOrderLabelTv));
        main.findViewById(R.id.budbutton_subtract_overlay_rl).performClick();
        // Subtracting at the minimum leaves 24.
        assertEquals("24", text(main, R.id.budbutton_quantity_tv));
        main.findViewById(R.id.budbutton_add_overlay_rl).performClick();
        main.findViewById(R.id.budbutton_add_overlay_rl).performClick();
        main.findViewById(R.id.budbutton_subtract_overlay_rl).performClick();
        // 24 + 12 + 12 - 12 = 36, and the label is repriced for 36.
        assertEquals("36", text(main, R.id.budbutton_quantity_tv));
        assertEquals("36 CANS  $56.21", text(main, R.id.summaryOrderLabelTv));

        MainActivity again = start(MainActivity.class).get();
        // A new MainActivity shows 36 again, so the quantity is kept between screens.
        assertEquals("36", text(again, R.id.budbutton_quantity_tv));

        // A long press on + while it shows, then its release, still falls back to the send face.
        View add = again.findViewById(R.id.budbutton_add_overlay_rl);
        add.performClick();
        add.performLongClick();
        add.performClick();
        idleFor(1100);
        assertTrue(shown(again, R.id.budbutton_send_button));
        // Only the two clicks count: 36 + 12 + 12 = 60, so the long press adds nothing.
        assertEquals("60", text(again, R.id.budbutton_quantity_tv));
    }

    @Test
    public void summaryShowsTheServersItemizedCost() {
        MainActivity main = mainAt("100 Broadway, New York, NY", 40.7081, -74.0113);
        main.findViewById(R.id.mainViewSummary).performClick();
        View summary = main.findViewById(R.id.orderSummaryDialogView1);
        // The total comes from the server, so the test waits for it. The parts add up: 25.99 +
        // 5.00 + 2.75 + 3.90 = 37.64.
        waitFor(() -> text(summary, R.id.summaryOrderTitle).equals("TOTAL $37.64"));
        assertEquals(View.VISIBLE, summary.getVisibility());
        assertEquals("24 CANS", text(summary, R.id.summaryBottleNumberLabelTv));
        assertEquals("$25.99", text(summary, R.id.summaryBottlePriceLabelTv));
        assertEquals("$5.00", text(summary, R.id.summaryDeliveryPriceLabelTv));
        assertEquals("$2.75", text(summary, R.id.summaryTaxPriceLabelTv));
        assertEquals("$3.90", text(summary, R.id.summaryTipPriceLabelTv));
    }

    /** Taps the summary row, waits for the cost (and the order it prices), then closes it. */
    private static void priceOrder(MainActivity main) {
        main.findViewById(R.id.mainViewSummary).performClick();
        // A non-empty address value is the sign that the answer has arrived.
        waitFor(() -> text(main, R.id.summaryDeliveryAddressValueTv).length() > 0);
        main.findViewById(R.id.orderSummaryDialogView1).findViewById(R.id.orderSummaryCloseIcon).performClick();
        assertFalse(shown(main, R.id.orderSummaryDialogView1));
    }

    @Test
    public void holdingTheButtonToTheEndPlacesTheOrder() throws Exception {
        MainActivity main = mainAt("100 Broadway, New York, NY", 40.7081, -74.0113);
        priceOrder(main);
        // After one second of hold, the placing view shows the delivery address. Releasing early
        // hides it.
        pressAndHold(main);
        View placing = main.findViewById(R.id.orderSummaryPlacingOrderDialogView1);
        assertEquals(View.VISIBLE, placing.getVisibility());
        assertEquals("100 Broadway, New York, NY", text(placing, R.id.summaryDeliveryAddressValueTv));
        release(main);
        assertEquals(View.GONE, placing.getVisibility());
        // Three more seconds after an early release bring no confirmation, so a short hold places
        // nothing.
        idleFor(3000);
        assertFalse(shown(main, R.id.mainConfirmOrderView));

        pressAndHold(main);
        // 1000 + 3100 ms of looper time pass before release, a full hold. After it, the
        // confirmation view shows the driver's address and arrival time.
        idleFor(3100);
        release(main);
        waitFor(() -> shown(main, R.id.mainOrderConfirmationView));
        assertEquals("Our driver will be at 100 Broadway, New York, NY", text(main, R.id.orderConfirmedDriverAtAddressTv));
        assertEquals("in approximately 25 minutes.", text(main, R.id.orderConfirmedDriverAtTimeTv));
        // Exactly one order reached the confirmed status on the server.
        assertEquals(1, server.getOrders(EMAIL).stream().filter(o -> o.getString("status").equals("confirmed")).count());
    }

    @Test
    public void cancellingWhileConfirmingCancelsTheOrder() throws Exception {
        MainActivity main = mainAt("100 Broadway, New York, NY", 40.7081, -74.0113);
        priceOrder(main);
        // The server answers nothing while the test holds it, so the order stays in confirmation.
        synchronized (server) {
            pressAndHold(main);
            idleFor(3100);
            // The hold has finished, and the confirming view is up while the server is held.
            assertTrue(shown(main, R.id.mainConfirmOrderView));
            // Cancel is pressed before the server can answer the placement.
            main.findViewById(R.id.confirmOrderCancelButton).performClick();
        }
        // Once the lock is released, the pending requests run. The cancel must win, leaving no
        // confirmed order even 100 ms later.
        waitFor(() -> server.getOrders(EMAIL).stream().anyMatch(o -> o.getString("status").equals("cancelled")));
        idleFor(100);
        assertTrue(server.getOrders(EMAIL).stream().noneMatch(o -> o.getString("status").equals("confirmed")));
        assertFalse(shown(main, R.id.mainConfirmOrderView));
        assertFalse(shown(main, R.id.mainOrderConfirmationView));
        // After cancelling, both order views are gone and the summary row can be used again.
        assertTrue(main.findViewById(R.id.mainViewSummary).isEnabled());
    }

    @Test
    public void promoCodeIsSavedAndDiscountedOrRefused() {
        MainActivity main = mainAt("100 Broadway, New York, NY", 40.7081, -74.0113);
        main.findViewById(R.id.main_promo_code_tv).performClick();
        PromotionsActivity promotions = launchNext(main, PromotionsActivity.class);
        promotions.findViewById(R.id.promotions_btn_confirm).performClick();
        AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Empty field", shadowOf(empty).getTitle().toString());
        assertFalse(promotions.isFinishing());
        ((EditText) promotions.findViewById(R.id.promotions_et_promo)).setText("GAMEDAY");
        promotions.findViewById(R.id.promotions_btn_confirm).performClick();
        assertTrue(promotions.isFinishing());

        main.findViewById(R.id.mainViewSummary).performClick();
        View summary = main.findViewById(R.id.orderSummaryDialogView1);
        // 37.64 - 27.64 shows a 10.00 discount for the saved code on the 24-can order.
        waitFor(() -> text(summary, R.id.summaryOrderTitle).equals("TOTAL $27.64"));

        // Written straight to storage, so the refused code reaches the summary without passing
        // through the promotions screen.
        StorageGlobal.setString("STAG_SAVED_PROMOCODE", "NOPE");
        main.findViewById(R.id.mainViewSummary).performClick();
        waitFor(() -> shown(main, R.id.mainFullscreenDialogOverlayTv));
        assertEquals("The promo code NOPE is not valid", text(main, R.id.mainFullscreenDialogOverlayTv));
        View message = main.findViewById(R.id.mainFullscreenDialogOverlayTv);
        android.view.ViewGroup screen = (android.view.ViewGroup) message.getParent();
        // A ViewGroup draws its children in index order, so a higher index draws later and on top.
        assertTrue("the message is drawn above the summary", screen.indexOfChild(message) > screen.indexOfChild(summary));

        // Holding to the end without a priced order leaves the button usable and says why.
        summary.findViewById(R.id.orderSummaryCloseIcon).performClick();
        pressAndHold(main);
        idleFor(3100);
        release(main);
        idleFor(100);
        // The last pricing was refused, so there is no priced order, and the full hold shows this
        // message instead of placing one.
        assertEquals("The order could not be priced. Please try again.", text(main, R.id.mainFullscreenDialogOverlayTv));
        assertTrue(shown(main, R.id.mainFullscreenDialogOverlayTv));
        int quantity = Integer.parseInt(text(main, R.id.budbutton_quantity_tv));
        main.findViewById(R.id.budbutton_add_overlay_rl).performClick();
        // The button still steps by 12 after the refused hold.
        assertEquals(String.valueOf(quantity + 12), text(main, R.id.budbutton_quantity_tv));
        assertTrue(server.getOrders(EMAIL).stream().noneMatch(o -> o.getString("status").equals("confirmed")));
    }

    @Test
    public void shareOpensMessagingTwitterAndFacebook() {
        MainActivity main = mainAt("100 Broadway, New York, NY", 40.7081, -74.0113);
        // Both share buttons, on the confirming view and on the confirmed view, open
        // ShareActivity. Only the second one is used below.
        main.findViewById(R.id.confirmOrderShareButton).performClick();
        launchNext(main, ShareActivity.class);
        main.findViewById(R.id.orderConfirmedShareButton).performClick();
        ShareActivity share = launchNext(main, ShareActivity.class);

        share.findViewById(R.id.activity_share_order_message_iv).performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent sms = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // The message option sends plain text that ends with the share link.
        assertTrue(sms.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://share.example/button"));

        share.findViewById(R.id.activity_share_order_twitter_iv).performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent tweet = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The tweet option opens a view intent whose text rides in the query.
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));

        share.findViewById(R.id.activity_share_order_facebook_iv).performClick();
        waitFor(() -> shadowOf(share).peekNextStartedActivity() != null);
        assertEquals("com.facebook.LoginActivity", shadowOf(share).getNextStartedActivity().getComponent().getClassName());

        // With no active network info, BLNetworkUtils.isNetworkAvailable returns false, so each
        // option may only show the connection alert.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.activity_share_order_message_iv, R.id.activity_share_order_twitter_iv, R.id.activity_share_order_facebook_iv}) {
            // Reset for each button, so the alert checked is the one that button showed.
            ShadowAlertDialog.reset();
            share.findViewById(id).performClick();
            assertEquals("You need an active internet connection to perform this operation",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        // No option started anything while offline.
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
