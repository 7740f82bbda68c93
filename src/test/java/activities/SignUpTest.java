/*
 * Drives the sign-up wizard end to end under Robolectric against the BackendServer that
 * AppTestCase starts for each test, then reads the saved user back from that server to check what
 * the wizard sent. The helpers build on one another. enterBirthdayAndEmail starts the activity and
 * fills the first two pages, page finds the fragment view at the pager's current position,
 * chooseBottlesAndPhone fills the container and phone pages, and complete presses the final button
 * and waits for MainActivity. The controller and signUp fields must be set before page, complete
 * or leaveDuring is called.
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
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galvemex.budlight.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDatePickerDialog;

import java.util.Calendar;

import fragments.SignUpBirthdayFragment;
import fragments.SignUpCansFragment;
import fragments.SignUpCreditCardFragment;
import fragments.SignUpEmailFragment;
import fragments.SignUpKlinkAccountFragment;
import fragments.SignUpNonKlinkAccountFragment;
import fragments.SignUpPhoneFragment;
import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import testutil.AppTestCase;

public class SignUpTest extends AppTestCase {
    /**
     * Set by enterBirthdayAndEmail or directly by a test. leaveDuring destroys the activity
     * through this controller, so later steps must start a fresh activity first.
     */
    private ActivityController<SignUpActivity> controller;
    private SignUpActivity signUp;

    /** The view of the wizard page shown now, which must be of this type. */
    private View page(Class<? extends Fragment> type) {
        // Advances the main looper by a second so that a pending page switch and its fragment
        // transactions finish before the current item is read.
        idleFor(1000);
        int current = ((ViewPager) signUp.findViewById(R.id.pager)).getCurrentItem();
        // Several wizard fragments can be attached at once, so a match must also be added and have
        // a view. The first such fragment in the manager's list is used.
        for (Fragment fragment : signUp.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                // Maps a pager index to a part of the fragment class name. For example, index 2 is
                // "Account", which both SignUpKlinkAccountFragment and
                // SignUpNonKlinkAccountFragment contain, so either one passes at that index.
                String[] order = {"Birthday", "Email", "Account", "Cans", "Phone", "CreditCard"};
                String name = type.getSimpleName();
                assertTrue(name + " is not page " + current, name.contains(order[current]));
                return fragment.getView();
            }
        }
        // Reached when no attached fragment of the requested type has a view. The message lists
        // the pager index and every fragment the manager holds.
        throw new AssertionError(type.getSimpleName() + " is not shown: " + current + " " + signUp.getSupportFragmentManager().getFragments());
    }

    private static void setText(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String shownText(View page, int id) {
        TextView view = page.findViewById(id);
        // Returns null instead of the text when the view is not VISIBLE, so comparing against a
        // message also checks that the message is on screen.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /**
     * The year counts back from the current year, so a negative yearsAgo picks a future year: -3
     * gives three years ahead. The day is always the 1st, and month is a zero-based Calendar
     * constant.
     */
    private void pickDate(View button, int yearsAgo, int month) {
        button.performClick();
        // Relies on the click having opened a DatePickerDialog and takes whichever one was shown
        // last.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
        dialog.updateDate(Calendar.getInstance().get(Calendar.YEAR) - yearsAgo, month, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the callbacks posted by the positive button, such as the page check and any move to
        // the next page.
        idleFor(0);
    }

    private void enterBirthdayAndEmail(String email) {
        controller = start(SignUpActivity.class);
        signUp = controller.get();
        View birthday = page(SignUpBirthdayFragment.class);
        pickDate(birthday.findViewById(R.id.fragment_signup_birthday_button_tv), 20, Calendar.JANUARY);
        // A birthday twenty years back is expected to fail the age check. Thirty years back in May
        // then passes, and page() confirms that the email page is shown.
        assertEquals("You must be of legal drinking age to use this app", shownText(birthday, R.id.fragment_signup_birthday_error_tv));
        pickDate(birthday.findViewById(R.id.fragment_signup_birthday_button_tv), 30, Calendar.MAY);

        View emailPage = page(SignUpEmailFragment.class);
        EditText emailEt = emailPage.findViewById(R.id.signup_email_et);
        // An address with nothing after the @ is entered first, to show the invalid-email message
        // before the real address is sent.
        emailEt.setText("pat@");
        emailEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, emailPage.findViewById(R.id.signup_email_invalid_tv).getVisibility());
        emailEt.setText(email);
        emailEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The email check goes to the server, and the wizard either moves to index 2 or shows a
        // dialog for an account that already exists. DatePickerDialog is itself an AlertDialog and
        // is excluded; otherwise the birthday picker, still the latest dialog, would end the wait
        // at once.
        waitFor(() -> ((ViewPager) signUp.findViewById(R.id.pager)).getCurrentItem() == 2
                || ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof DatePickerDialog));
    }

    private void chooseBottlesAndPhone() {
        // Tapping the bottles picture on the cans page moves the wizard on; the saved user later
        // carries containerType 1.
        page(SignUpCansFragment.class).findViewById(R.id.signup_bottles_iv).performClick();
        View phone = page(SignUpPhoneFragment.class);
        EditText phoneEt = phone.findViewById(R.id.signup_phone_et);
        if (phoneEt.length() > 0) {
            // A phone on file is kept.
            phoneEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
            return;
        }
        // A two-digit number must raise the invalid-phone message before the valid number is
        // typed.
        phoneEt.setText("12");
        phoneEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(View.VISIBLE, phone.findViewById(R.id.signup_phone_invalid_tv).getVisibility());
        phoneEt.setText("");
        // The digits are appended one at a time, so the field's listeners see each change as they
        // would from a keyboard. The server then stores the number as "(212) 555 0123".
        for (char digit : "2125550123".toCharArray()) {
            phoneEt.append(String.valueOf(digit));
        }
        phoneEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private void complete(View card) {
        card.findViewById(R.id.signup_card_complete_button).performClick();
        // Completing involves a server round trip, so the test waits until some activity start has
        // been recorded before checking that it is MainActivity.
        waitFor(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        launchNext(signUp, MainActivity.class);
    }

    @Test
    public void newUserSignsUpWithACard() throws Exception {
        enterBirthdayAndEmail("new@example.com");
        View account = page(SignUpNonKlinkAccountFragment.class);
        // The password checks are exercised in order: too short, empty confirmation, mismatch,
        // then a valid pair that moves the wizard on.
        setText(account, R.id.signup_password_et, "short");
        account.findViewById(R.id.signup_signin_button).performClick();
        assertEquals("Password must contain at least 6 characters.", shownText(account, R.id.signup_invalid_tv));
        setText(account, R.id.signup_password_et, "secret123");
        account.findViewById(R.id.signup_signin_button).performClick();
        assertEquals("Confirm password field is empty.", shownText(account, R.id.signup_invalid_tv));
        setText(account, R.id.signup_confirmpassword_et, "secret12X");
        account.findViewById(R.id.signup_signin_button).performClick();
        assertEquals("Passwords do not match.", shownText(account, R.id.signup_invalid_tv));
        setText(account, R.id.signup_confirmpassword_et, "secret123");
        account.findViewById(R.id.signup_signin_button).performClick();

        chooseBottlesAndPhone();
        View card = page(SignUpCreditCardFragment.class);
        // This first card attempt has a one-word name, an unaccepted number, a one-digit CCV and
        // no expiry. Only the name message is shown, yet all four fields must turn red.
        setText(card, R.id.signup_fullname_et, "Pat");
        setText(card, R.id.signup_cardnumber_et, "4242424242424241");
        setText(card, R.id.signup_ccv_et, "1");
        card.findViewById(R.id.signup_card_complete_button).performClick();
        assertEquals("Invalid Name", shownText(card, R.id.signup_card_invalid_tv));
        int red = signUp.getResources().getColor(R.color.light_red);
        for (int id : new int[]{R.id.signup_fullname_et, R.id.signup_cardnumber_et, R.id.signup_ccv_et, R.id.signup_mmyy_et}) {
            assertEquals(red, ((TextView) card.findViewById(id)).getCurrentTextColor());
        }
        setText(card, R.id.signup_fullname_et, "Pat Lager");
        setText(card, R.id.signup_ccv_et, "123");
        // With yearsAgo at -3, the expiry is August of the year three years ahead.
        pickDate(card.findViewById(R.id.signup_mmyy_et), -3, Calendar.AUGUST);
        // Leaving the number field checks the card.
        ((EditText) card.findViewById(R.id.signup_cardnumber_et)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("Invalid card number", shownText(card, R.id.signup_card_invalid_tv));
        // Setting the valid number makes the field regroup it into blocks of four, which the next
        // line checks.
        setText(card, R.id.signup_cardnumber_et, "4242424242424242");
        assertEquals("4242 4242 4242 4242", ((TextView) card.findViewById(R.id.signup_cardnumber_et)).getText().toString());
        complete(card);

        JSONObject user = server.getUser("new@example.com");
        assertEquals("4242", user.getJSONArray("creditCards").getJSONObject(0).getString("lastFourDigits"));
        assertEquals(1, user.getInt("containerType"));
        assertEquals("(212) 555 0123", user.getString("phoneNumber"));
        // The May 1st pick thirty years back is saved as month/day/year. For example, if the
        // current year were 2030, the server would hold "05/01/2000".
        assertEquals(String.format("05/01/%d", Calendar.getInstance().get(Calendar.YEAR) - 30), user.getString("birthday"));
        assertEquals("Pat Lager", user.getString("fullName"));
    }

    @Test
    public void klinkAccountHolderSignsInAndKeepsTheCardOnFile() throws Exception {
        enterBirthdayAndEmail("kim@klink.com");
        // With the server's default data this address leads to the Klink account page, not the
        // new-password page. A wrong password shows the error once the server answers, and the
        // right one moves to index 3, the cans page.
        View account = page(SignUpKlinkAccountFragment.class);
        setText(account, R.id.signup_password_et, "wrongpass");
        account.findViewById(R.id.signup_signin_button).performClick();
        waitFor(() -> View.VISIBLE == account.findViewById(R.id.signup_invalid_tv).getVisibility());
        setText(account, R.id.signup_password_et, "klinkpass");
        account.findViewById(R.id.signup_signin_button).performClick();
        waitFor(() -> ((ViewPager) signUp.findViewById(R.id.pager)).getCurrentItem() == 3);

        chooseBottlesAndPhone();
        View card = page(SignUpCreditCardFragment.class);
        // The card page arrives filled from the account: the number field is disabled and shows a
        // card ending in 4444. The phone number is kept as well, so the saved user holds both
        // without any typing.
        assertFalse(card.findViewById(R.id.signup_cardnumber_et).isEnabled());
        assertTrue(((TextView) card.findViewById(R.id.signup_cardnumber_et)).getText().toString().endsWith("4444"));
        complete(card);

        JSONObject user = server.getUser("kim@klink.com");
        assertEquals(1, user.getInt("containerType"));
        assertEquals("(212) 555 0100", user.getString("phoneNumber"));
        assertEquals("4444", user.getJSONArray("creditCards").getJSONObject(0).getString("lastFourDigits"));
    }

    /** Closes the wizard while the server holds the answer to what the action sent, then lets it come. */
    private void leaveDuring(Runnable action) throws InterruptedException {
        // The server object's lock is held while the action starts its request and the activity is
        // paused, stopped and destroyed. The answer can only be delivered after the lock is
        // released.
        synchronized (server) {
            action.run();
            controller.pause().stop().destroy();
        }
        // Four rounds of a 250 ms real sleep followed by a looper idle give the server thread time
        // to answer, and let the answer's callbacks run against the destroyed activity.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(250);
            idleFor(0);
        }
    }

    @Test
    public void answersAfterTheWizardClosedAreDropped() throws Exception {
        // The wizard is closed at three points: during the email check, during the Klink sign-in
        // and during completion. Each later step starts a new activity through
        // enterBirthdayAndEmail.
        controller = start(SignUpActivity.class);
        signUp = controller.get();
        pickDate(page(SignUpBirthdayFragment.class).findViewById(R.id.fragment_signup_birthday_button_tv), 30, Calendar.MAY);
        EditText emailEt = page(SignUpEmailFragment.class).findViewById(R.id.signup_email_et);
        emailEt.setText("kim@klink.com");
        leaveDuring(() -> emailEt.onEditorAction(EditorInfo.IME_ACTION_DONE));

        enterBirthdayAndEmail("kim@klink.com");
        View account = page(SignUpKlinkAccountFragment.class);
        setText(account, R.id.signup_password_et, "klinkpass");
        leaveDuring(() -> account.findViewById(R.id.signup_signin_button).performClick());

        // The profile is saved though the wizard closed first.
        enterBirthdayAndEmail("kim@klink.com");
        View klink = page(SignUpKlinkAccountFragment.class);
        setText(klink, R.id.signup_password_et, "klinkpass");
        klink.findViewById(R.id.signup_signin_button).performClick();
        waitFor(() -> ((ViewPager) signUp.findViewById(R.id.pager)).getCurrentItem() == 3);
        chooseBottlesAndPhone();
        View card = page(SignUpCreditCardFragment.class);
        leaveDuring(() -> card.findViewById(R.id.signup_card_complete_button).performClick());
        // containerType 1 comes from choosing bottles, so finding it shows that the completion
        // request reached the server.
        assertEquals(1, server.getUser("kim@klink.com").getInt("containerType"));
    }

    @Test
    public void existingAccountIsOfferedTheLogin() throws Exception {
        // Registering the address first makes the email check answer with the account-exists
        // dialog instead of moving to index 2.
        registerUser("pat@example.com", "secret123");
        enterBirthdayAndEmail("pat@example.com");
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(signUp.getString(R.string.account_exists_popup), shadowOf(offer).getMessage().toString());
        // The positive button must start LoginActivity and finish the wizard.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        launchNext(signUp, LoginActivity.class);
        assertTrue(signUp.isFinishing());
    }

    @Test
    public void scannedCardFillsTheCardPageAndTermsAndCloseWork() throws Exception {
        // Robolectric reports no cameras unless one is added. With one camera registered, the card
        // page must show the scan link.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        enterBirthdayAndEmail("new@example.com");
        View account = page(SignUpNonKlinkAccountFragment.class);
        // The terms link starts TermsActivity while the account page stays usable for the rest of
        // the sign-up.
        account.findViewById(R.id.signup_by_signing_terms_tv).performClick();
        launchNext(signUp, TermsActivity.class);
        setText(account, R.id.signup_password_et, "secret123");
        setText(account, R.id.signup_confirmpassword_et, "secret123");
        account.findViewById(R.id.signup_signin_button).performClick();
        chooseBottlesAndPhone();

        View card = page(SignUpCreditCardFragment.class);
        View scan = card.findViewById(R.id.signup_card_scan_tv);
        assertEquals(View.VISIBLE, scan.getVisibility());
        scan.performClick();
        Intent scanIntent = shadowOf(signUp).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), scanIntent.getComponent().getClassName());
        // Delivers a scan result from CardIOActivity carrying a CreditCard, as if the scanner had
        // returned. The card page must then show the number in groups and the expiry with a
        // two-digit month and a four-digit year.
        shadowOf(signUp).receiveResult(scanIntent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("io.card.payment.scanResult", new CreditCard("5555555555554444", 9, 2031)));
        assertEquals("5555 5555 5555 4444", ((TextView) card.findViewById(R.id.signup_cardnumber_et)).getText().toString().trim());
        assertEquals("09/2031", ((TextView) card.findViewById(R.id.signup_mmyy_et)).getText().toString());

        // The close control ends the wizard from any page by finishing the activity.
        signUp.findViewById(R.id.signup_close).performClick();
        assertTrue(signUp.isFinishing());
    }
}
