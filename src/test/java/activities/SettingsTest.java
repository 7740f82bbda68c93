/*
 * Exercises the settings page, profile editing and payment cards against the local test server
 * with a user who is registered and signed in before each test. Tests click views, then wait on
 * either the server's stored user JSON or the latest alert dialog, and check both the screen and
 * the server. dialog and message read the newest shown AlertDialog, so tests reset the shadow
 * before any action whose dialog they check. cards populates the card ListView so that rows and
 * counts exist. addCard fills and submits the add-card form with an expiry two years ahead.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvemex.budlight.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDatePickerDialog;

import java.util.Calendar;
import java.util.List;

import api.UserApi;
import backend.BackendServer;
import io.card.payment.CreditCard;
import models.CreditCardTokenModel;
import security.TokenManager;
import testutil.AppTestCase;

public class SettingsTest extends AppTestCase {
    private static final String EMAIL = "pat@example.com";

    @Before
    public void setUp() throws Exception {
        registerUser(EMAIL, "secret123");
        signIn(EMAIL, "secret123");
    }

    private static AlertDialog dialog() {
        // Polls until the newest dialog exists and is showing, since dialogs come after
        // asynchronous server replies.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void settingsSaveTheContainerAndOpenEachPage() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class).get();
        assertEquals("v 1.0", ((TextView) settings.findViewById(R.id.settings_tv_version)).getText().toString());
        ToggleButton bottles = settings.findViewById(R.id.settings_rbtn_bottle);
        // The toggle saves containerType 1 to the server in the background, so the test waits on
        // the stored value before checking the local user and a fresh MainActivity's label.
        bottles.performClick();
        waitFor(() -> server.getUser(EMAIL).getInt("containerType") == 1);
        assertFalse(UserApi.getUser().isCans());
        MainActivity main = start(MainActivity.class).get();
        assertEquals("BOTTLES", ((TextView) main.findViewById(R.id.budbutton_bottlecans_tv)).getText().toString());

        ListView rows = settings.findViewById(R.id.settings_listview);
        // Row positions 0 to 3 open these pages in order; each click is checked by the class of
        // the next started activity.
        Class<?>[] pages = {EditProfileActivity.class, PaymentActivity.class, SettingsSupportActivity.class, AboutActivity.class};
        for (int i = 0; i < pages.length; i++) {
            shadowOf(rows).performItemClick(i);
            assertEquals(pages[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void profileChangesAreCheckedAndSaved() throws Exception {
        EditProfileActivity profile = start(EditProfileActivity.class).get();
        EditText name = profile.findViewById(R.id.activity_edit_profile_name_et);
        EditText phone = profile.findViewById(R.id.activity_edit_profile_phone_et);
        View confirm = profile.findViewById(R.id.activity_edit_profile_confirm_tv);
        // A single-word name shows the name error and keeps confirm disabled; the same holds for
        // the short phone "555".
        name.setText("Pat");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.activity_edit_profile_name_error_tv).getVisibility());
        assertFalse(confirm.isEnabled());
        name.setText("Pat Pilsner");
        phone.setText("555");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.activity_edit_profile_phone_error_tv).getVisibility());
        assertFalse(confirm.isEnabled());
        phone.setText("(646) 555 0142");
        profile.findViewById(R.id.activity_edit_profile_dob_ll).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // A birth date 18 years before the current year, on March 3 (month index 2), shows the
        // date error and keeps confirm disabled.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) - 18, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.activity_edit_profile_dob_error_tv).getVisibility());
        assertFalse(confirm.isEnabled());
        profile.findViewById(R.id.activity_edit_profile_dob_ll).performClick();
        picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // Month index 2 of 1988 is stored as "03/03/1988".
        picker.updateDate(1988, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertTrue(confirm.isEnabled());

        confirm.performClick();
        assertEquals("Profile successfully updated!", message(dialog()));
        assertEquals("Pat Pilsner", server.getUser(EMAIL).getString("fullName"));
        assertEquals("03/03/1988", server.getUser(EMAIL).getString("birthday"));
        // Signing in again reloads the user, so the phone checked next is the one the server kept.
        signIn(EMAIL, "secret123");
        assertEquals("(646) 555 0142", UserApi.getUser().getPhone());

        ShadowAlertDialog.reset();
        // With a token the server refuses, the same save ends in the sign-in prompt.
        TokenManager.saveAccessToken("revoked");
        confirm.performClick();
        assertEquals("Please sign in again", message(dialog()));
    }

    private PaymentActivity payment() {
        PaymentActivity payment = start(PaymentActivity.class).get();
        // Idling once lets the card list load after start.
        idleFor(0);
        return payment;
    }

    private static ListView cards(PaymentActivity payment) {
        ListView list = payment.findViewById(R.id.summary_lv);
        // Populating lays out the rows, which getChildAt in row relies on.
        shadowOf(list).populateItems();
        return list;
    }

    private static int count(PaymentActivity payment) {
        ListView list = cards(payment);
        // Footer views are subtracted so only card rows are counted.
        return list.getCount() - list.getFooterViewsCount();
    }

    private static View row(PaymentActivity payment, int position) {
        return cards(payment).getChildAt(position);
    }

    private void addCard(PaymentActivity payment, String number) {
        // The list is populated before the add-account click so its views exist.
        cards(payment);
        payment.findViewById(R.id.summary_tv_add_account).performClick();
        idleFor(0);
        ((EditText) payment.findViewById(R.id.add_card_et_account)).setText(number);
        payment.findViewById(R.id.add_card_rl_expiration).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        // Expiry is two years ahead in month index 5; the reset before confirm makes dialog()
        // return this submit's answer.
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 2, 5, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        ((EditText) payment.findViewById(R.id.add_card_et_cvv)).setText("321");
        ShadowAlertDialog.reset();
        payment.findViewById(R.id.add_card_btn_confirm).performClick();
    }

    @Test
    public void cardsAreAddedMadeDefaultAndDeleted() throws Exception {
        PaymentActivity payment = payment();
        // Number "4000", CVV "1" and no expiry set all three error views.
        cards(payment);
        payment.findViewById(R.id.summary_tv_add_account).performClick();
        idleFor(0);
        ((EditText) payment.findViewById(R.id.add_card_et_account)).setText("4000");
        ((EditText) payment.findViewById(R.id.add_card_et_cvv)).setText("1");
        payment.findViewById(R.id.add_card_btn_confirm).performClick();
        assertEquals(View.VISIBLE, payment.findViewById(R.id.add_card_tv_error_account).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.add_card_tv_error_date).getVisibility());
        assertEquals(View.VISIBLE, payment.findViewById(R.id.add_card_tv_error_ccv).getVisibility());
        // Without a chosen expiry nothing is sent.
        ((EditText) payment.findViewById(R.id.add_card_et_account)).setText("5555555555554444");
        ((EditText) payment.findViewById(R.id.add_card_et_cvv)).setText("321");
        payment.findViewById(R.id.add_card_btn_confirm).performClick();
        // Even after a second, the server still has only the user's existing card.
        idleFor(1000);
        assertEquals(1, server.getUser(EMAIL).getJSONArray("creditCards").length());
        payment.findViewById(R.id.add_card_btn_cancel).performClick();
        idleFor(0);

        // This number matches a card the user already has, so the duplicate message is shown.
        addCard(payment, "4242424242424242");
        assertEquals("You have already added this account", message(dialog()));
        payment.findViewById(R.id.add_card_btn_cancel).performClick();
        idleFor(0);

        addCard(payment, "5555555555554444");
        AlertDialog added = dialog();
        assertEquals("Account successfully added", message(added));
        added.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(2, server.getUser(EMAIL).getJSONArray("creditCards").length());
        assertEquals(2, count(payment));
        // The new card sits at row 1 and shows only its last four digits.
        assertEquals("**** **** ****4444", ((TextView) row(payment, 1).findViewById(R.id.summary_account_rbtn)).getText().toString());
        // June, a 30-day month, is the month sent and kept.
        assertEquals(6, server.getUser(EMAIL).getJSONArray("creditCards").getJSONObject(1).getInt("expMonth"));

        ShadowAlertDialog.reset();
        // Row 0 is the default card, so deleting it is refused before any request.
        row(payment, 0).findViewById(R.id.summary_account_tv_delete).performClick();
        assertEquals("You cannot delete the default account. Please select another account.", message(dialog()));

        ((RadioButton) row(payment, 1).findViewById(R.id.summary_account_rbtn)).performClick();
        // Choosing row 1 as default moves the 4444 card to the front of the server's list, which
        // the wait checks.
        waitFor(() -> server.getUser(EMAIL).getJSONArray("creditCards").getJSONObject(0).getString("lastFourDigits").equals("4444"));

        // A delete the server refuses leaves the card unmarked.
        TokenManager.saveAccessToken("revoked");
        ShadowAlertDialog.reset();
        row(payment, 0).findViewById(R.id.summary_account_tv_delete).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !UserApi.getUser().getCreditCards().get(0).isDeleted());
        // A valid token is fetched again for the steps that follow.
        TokenManager.requestAccessToken(EMAIL, "secret123");

        ShadowAlertDialog.reset();
        ListView list = cards(payment);
        View first = row(payment, 0);
        first.findViewById(R.id.summary_account_tv_delete).performClick();
        // The confirming click and one idle run while the test holds the server's monitor.
        synchronized (server) {
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleFor(0);
        }
        // The answer comes while scrolling has rebound the row to the other card.
        Thread.sleep(500);
        // Passing the tapped row as the recycled view binds it to position 1, the other card.
        list.getAdapter().getView(1, first, list);
        waitFor(() -> UserApi.getUser().getCreditCards().size() == 1);
        JSONArray left = server.getUser(EMAIL).getJSONArray("creditCards");
        assertEquals(1, left.length());
        // The 4444 card remains, so the delete removed the card the row showed when tapped, not
        // the one it shows now.
        assertEquals("4444", left.getJSONObject(0).getString("lastFourDigits"));
        assertEquals(1, count(payment));
        assertEquals("**** **** ****4444", ((TextView) row(payment, 0).findViewById(R.id.summary_account_rbtn)).getText().toString());

        ShadowAlertDialog.reset();
        row(payment, 0).findViewById(R.id.summary_account_tv_delete).performClick();
        // Deleting the only remaining card is refused.
        assertEquals("You must have at least one account", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Stripe answers but the backend is down: the refused save is shown.
        BackendServer stripe = new BackendServer(0, BackendServer.DEFAULT_DATA);
        stripe.start();
        com.stripe.Stripe.overrideApiBase("http://localhost:" + stripe.getPort());
        server.stop();
        try {
            addCard(payment, "4000056655665556");
            assertEquals("Error", shadowOf(dialog()).getTitle().toString());
        } finally {
            // Stopped in finally so a failed assertion does not leave the port open.
            stripe.stop();
        }
    }

    @Test
    public void expiredCardsShowInRedAndScansFillTheForm() {
        List<CreditCardTokenModel> stored = UserApi.getUser().getCreditCards();
        // A card whose expiry of January 2015 has passed is appended after the user's card, so it
        // appears as row 1.
        CreditCardTokenModel old = new CreditCardTokenModel().setTokenId("");
        old.setLastFourDigits("1881");
        old.setFingerprint("old");
        old.setExpiryMonth(1);
        old.setExpiryYear(2015);
        stored.add(old);
        UserApi.getUser().setCreditCards(stored);
        PaymentActivity payment = payment();
        int red = payment.getResources().getColor(R.color.light_red);
        // Only the expired row uses the light red colour.
        assertEquals(red, ((TextView) row(payment, 1).findViewById(R.id.summary_account_rbtn)).getCurrentTextColor());
        assertFalse(red == ((TextView) row(payment, 0).findViewById(R.id.summary_account_rbtn)).getCurrentTextColor());

        payment.findViewById(R.id.summary_tv_add_account).performClick();
        idleFor(0);
        payment.findViewById(R.id.add_card_tv_scan).performClick();
        // The scan's started intent is answered with a CreditCard under the scan-result extra, as
        // the scanner would return it.
        Intent scan = shadowOf(payment).getNextStartedActivity();
        shadowOf(payment).receiveResult(scan, android.app.Activity.RESULT_OK,
                new Intent().putExtra("io.card.payment.scanResult", new CreditCard("5555555555554444", 9, 2031)));
        // The scanned number is grouped in fours and the expiry shown as MM/YY; a future date is
        // not shown in red.
        assertEquals("5555 5555 5555 4444", ((TextView) payment.findViewById(R.id.add_card_et_account)).getText().toString());
        assertEquals("09/31", ((TextView) payment.findViewById(R.id.add_card_et_expiration)).getText().toString());
        assertTrue(Color.RED != ((TextView) payment.findViewById(R.id.add_card_et_expiration)).getCurrentTextColor());
        ((EditText) payment.findViewById(R.id.add_card_et_cvv)).setText("321");
        ShadowAlertDialog.reset();
        payment.findViewById(R.id.add_card_btn_confirm).performClick();
        assertEquals("Account successfully added", message(dialog()));
        org.json.JSONObject saved = server.getUser(EMAIL).getJSONArray("creditCards").getJSONObject(1);
        // The scanned month 9 and year 2031 are what the server stores for the new card at index
        // 1.
        assertEquals(9, saved.getInt("expMonth"));
        assertEquals(2031, saved.getInt("expYear"));
    }
}
