/*
 * Covers the settings support screens and push notifications against the server from AppTestCase.
 * Orders are priced and placed through PurchaseApi so the order history has rows, and receipts are
 * checked through the server's outbox. The support pages are checked by the last address each
 * WebView loaded. NewNotification is run directly to see which screen each kind of push opens, and
 * TutorialPagerAdapter's pages are checked for their picture and progress dots. The order history
 * test changes the JVM default time zone, and restoreTimeZone resets it after every test.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvemex.budlight.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import adapters.TutorialPagerAdapter;
import api.LocationApi;
import api.PurchaseApi;
import global.StorageGlobal;
import models.ExpandedItemizedCostModel;
import models.FailureModel;
import services.NewNotification;
import testutil.AppTestCase;

public class SupportTest extends AppTestCase {
    private static final String EMAIL = "pat@example.com";

    /** Prices and places an order of this many cans through the app's purchase API. */
    private static void order(int quantity) {
        // The one-element arrays let the anonymous callbacks hand results to the waiting code, and
        // waitFor runs the main looper until they are filled.
        String[] hash = {null};
        // The delivery address given here is the one the order history later shows for each order.
        PurchaseApi.getExpandedItemizedCost(new LocationApi.LocationModel().setLatitude(40.7081).setLongitude(-74.0113), quantity, null,
                "100 Broadway, New York, NY", new PurchaseApi.OnExpandedItemizedCostResponse() {
                    @Override
                    public void success(ExpandedItemizedCostModel cost) {
                        hash[0] = cost.getOrderhash();
                    }

                    @Override
                    public void failure(FailureModel error) {
                        // A failure throws from inside the callback, which runs while waitFor
                        // idles the looper, so the test fails there.
                        throw new AssertionError(error.getMessage());
                    }
                });
        waitFor(() -> hash[0] != null);
        String[] message = {null};
        // placeOrder needs the hash returned by pricing, so the two calls must run in this order.
        PurchaseApi.placeOrder(hash[0], new PurchaseApi.OnPlaceOrderResponse() {
            @Override
            public void success(String answer) {
                message[0] = answer;
            }

            @Override
            public void failure(FailureModel error) {
                throw new AssertionError(error.getMessage());
            }
        });
        waitFor(() -> message[0] != null);
    }

    @After
    public void restoreTimeZone() {
        // Passing null makes the next TimeZone.getDefault fall back to the system zone, so the
        // zone set by one test does not leak into others.
        TimeZone.setDefault(null);
    }

    @Test
    public void orderHistoryListsOrdersNewestFirstAndMailsReceipts() throws Exception {
        // The order's time is shown as the server gives it, on a device outside GMT too.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        registerUser(EMAIL, "secret123");
        signIn(EMAIL, "secret123");
        // The orders are for 24 cans and then 36, so with newest first, group 0 must be the 36-can
        // order.
        order(24);
        order(36);
        SettingsSupportActivity support = start(SettingsSupportActivity.class).get();
        support.findViewById(R.id.activity_settings_support_order_history_tv).performClick();
        OrderHistoryActivity history = launchNext(support, OrderHistoryActivity.class);
        ExpandableListView list = history.findViewById(R.id.order_history_elv);
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        View newest = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("36 Cans", ((TextView) newest.findViewById(R.id.row_order_tv_quantity)).getText().toString());
        // The total, tax and tip checked for the 36-can order are the server's own pricing under
        // its default data.
        assertEquals("$56.21", ((TextView) newest.findViewById(R.id.row_order_tv_price)).getText().toString());
        // The second stored order's date string is parsed and reformatted in the same default
        // zone, so the expected text is the server's clock time unchanged. The row must therefore
        // show that time without any shift.
        Date placed = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(server.getOrders(EMAIL).get(1).getString("date"));
        assertTrue(((TextView) newest.findViewById(R.id.row_order_tv_date)).getText().toString()
                .endsWith(", " + new SimpleDateFormat("yyyy  hh:mm aa").format(placed)));
        View details = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("100 Broadway, New York, NY", ((TextView) details.findViewById(R.id.child_tv_address)).getText().toString());
        assertEquals("4.08", ((TextView) details.findViewById(R.id.child_tv_tax_price)).getText().toString());
        assertEquals("6.15", ((TextView) details.findViewById(R.id.child_tv_tip_price)).getText().toString());

        // The receipt button must both show a confirmation dialog and leave a mail in the server's
        // outbox addressed to the user, with the order total in the body.
        details.findViewById(R.id.child_tv_email_receipt).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Your receipt has been sent to " + EMAIL, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(EMAIL, lastMail().getString("to"));
        assertTrue(lastMail().getString("body").contains("total $56.21"));
    }

    @Test
    public void emptyHistoryIsSaidAndSupportPagesOpenTheirAddresses() throws Exception {
        registerUser(EMAIL, "secret123");
        signIn(EMAIL, "secret123");
        SettingsSupportActivity support = start(SettingsSupportActivity.class).get();
        support.findViewById(R.id.activity_settings_support_order_history_tv).performClick();
        launchNext(support, OrderHistoryActivity.class);
        // A user with no orders gets the empty_list message in a dialog instead of an empty list.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(support.getString(R.string.empty_list), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        support.findViewById(R.id.activity_settings_support_tutorial_tv).performClick();
        launchNext(support, TutorialActivity.class);
        support.findViewById(R.id.activity_settings_support_contact_tv).performClick();
        ContactActivity contact = launchNext(support, ContactActivity.class);
        // Each support page is checked by the last URL its WebView was asked to load.
        assertEquals("https://shop.example/contact", shadowOf((WebView) contact.findViewById(R.id.activity_contact_wv)).getLastLoadedUrl());
        support.findViewById(R.id.activity_settings_support_legal_tv).performClick();
        TermsActivity terms = launchNext(support, TermsActivity.class);
        assertEquals("https://app.example/terms", shadowOf((WebView) terms.findViewById(R.id.activity_terms_web_wv)).getLastLoadedUrl());
        AboutActivity about = start(AboutActivity.class).get();
        assertEquals("https://shop.example/what-is-the-app", shadowOf((WebView) about.findViewById(R.id.activity_about_web_wv)).getLastLoadedUrl());
    }

    private static Notification push(Bundle extras) {
        // Runs the intent service synchronously with the given extras, then takes the first posted
        // notification. cancelAll empties the manager so that get(0) on the next call sees only
        // the new one.
        Robolectric.buildIntentService(NewNotification.class, new Intent().putExtras(extras)).handleIntent();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification latest = shadowOf(manager).getAllNotifications().get(0);
        manager.cancelAll();
        return latest;
    }

    @Test
    public void pushesPostNotificationsThatOpenTheirPages() {
        // A push with a promotion URL uses its message as the title and a fixed text. It opens
        // NotificationActivity, which loads that URL.
        Bundle promotion = new Bundle();
        promotion.putString("message", "Game day");
        promotion.putString("promotionURL", "https://promo.example/gameday");
        Notification promoted = push(promotion);
        assertEquals("Game day", promoted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New promotion available", promoted.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(promoted.contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), opens.getComponent().getClassName());
        NotificationActivity page = Robolectric.buildActivity(NotificationActivity.class, opens).setup().get();
        assertEquals("https://promo.example/gameday", shadowOf((WebView) page.findViewById(R.id.notification_wv)).getLastLoadedUrl());

        // Without a promotion URL, the "alert" value becomes the text and the notification opens
        // SplashActivity.
        Bundle plain = new Bundle();
        plain.putString("message", "Hello");
        plain.putString("alert", "Cold ones nearby");
        Notification hello = push(plain);
        assertEquals("Cold ones nearby", hello.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), shadowOf(hello.contentIntent).getSavedIntent().getComponent().getClassName());

        // A "_u" value makes the notification open an ACTION_VIEW intent on that link.
        Bundle link = new Bundle();
        link.putString("message", "Read this");
        link.putString("_u", "https://news.example/story");
        Intent view = shadowOf(push(link).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://news.example/story"), view.getData());

        // Starting the splash screen with this flag set must leave an "Analytics" log line
        // tracking a pressed push notification.
        StorageGlobal.setBoolean("firstAppLaunch", true);
        start(SplashActivity.class);
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(log -> log.msg.startsWith("track Pressed Push Notification")));
    }

    @Test
    public void tutorialPagesShowTheirPictureAndProgress() {
        // A bare FragmentActivity hosts the adapter's fragments. The pager is given an id because
        // fragments that a pager adapter adds need a container with an id.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(R.id.pager);
        host.setContentView(pager);
        pager.setAdapter(new TutorialPagerAdapter(host.getSupportFragmentManager()));
        int[] pictures = {R.drawable.tutorial_step12x, R.drawable.tutorial_step22x, R.drawable.tutorial_step32x, R.drawable.tutorial_step42x,
                R.drawable.tutorial_step52x, R.drawable.tutorial_step62x, R.drawable.tutorial_step72x, R.drawable.tutorial_step82x};
        // The expected count of dark dots per page: page 0 shows no dots at all, and pages 1 to 7
        // show six. For example, page 5 must have four dark dots out of six, and pages 2 and 3
        // both show two.
        int[] darkDots = {0, 1, 2, 2, 3, 4, 5, 6};
        assertEquals(8, pager.getAdapter().getCount());
        for (int page = 0; page < 8; page++) {
            // Switches without smooth scrolling, then idles so the page's fragment is created and
            // laid out.
            pager.setCurrentItem(page, false);
            idleFor(100);
            View shown = null;
            for (android.support.v4.app.Fragment fragment : host.getSupportFragmentManager().getFragments()) {
                // Finds the page by the "position" argument its fragment was created with, so
                // every fragment the adapter creates must carry arguments.
                if (fragment != null && fragment.getArguments().getInt("position") == page) {
                    shown = fragment.getView();
                }
            }
            ImageView picture = shown.findViewById(R.id.fragment_tutorial_page_iv);
            assertEquals(pictures[page], shadowOf(picture.getDrawable()).getCreatedFromResId());
            ViewGroup dots = shown.findViewById(R.id.fragment_tutorial_page_progress_ll);
            assertEquals(page == 0 ? 0 : 6, dots.getChildCount());
            int dark = 0;
            for (int i = 0; i < dots.getChildCount(); i++) {
                if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.dot_dark_gray) {
                    dark++;
                }
            }
            assertEquals(darkDots[page], dark);
        }
    }
}
