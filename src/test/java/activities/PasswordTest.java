/*
 * Drives the password screens end to end against the test server for a user registered before each
 * test. requestTemporaryPassword walks from login through the reset-by-email screen to
 * ForgotPasswordActivity. fill types into the three password fields, clicks confirm and reports
 * any inline error. Results decided by the server show up as alert dialogs, and each test confirms
 * them by asking TokenManager for tokens with the old and new passwords. The same activity is also
 * reached from the profile, where it changes a password the user already knows.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvemex.budlight.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import api.UserApi;
import models.UserModel;

import security.TokenManager;
import testutil.AppTestCase;

public class PasswordTest extends AppTestCase {
    private static final String EMAIL = "pat@example.com";

    @Before
    public void setUp() throws Exception {
        registerUser(EMAIL, "secret123");
    }

    /**
     * Returns the inline error text if the error view is visible after the click, else null,
     * meaning the local checks passed; callers assert null before waiting for the server's dialog.
     */
    private static String fill(ForgotPasswordActivity screen, String current, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.activity_forgot_pass_temporary_pass_et)).setText(current);
        ((EditText) screen.findViewById(R.id.activity_forgot_pass_new_pass_et)).setText(password);
        ((EditText) screen.findViewById(R.id.activity_forgot_pass_confirm_pass_et)).setText(confirm);
        screen.findViewById(R.id.activity_forgot_pass_confirm_button).performClick();
        TextView error = screen.findViewById(R.id.activity_forgot_pass_error_tv);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    private static String temporaryPassword(AppTestCase test) {
        // Takes the word after the last space of the newest mail body, so after a resend the
        // password from the latest mail is used.
        String body = test.lastMail().getString("body");
        return body.substring(body.lastIndexOf(' ') + 1);
    }

    private static AlertDialog waitForDialog() {
        // The wait needs the latest dialog to exist and be showing; the shadow keeps the last
        // dialog across screens, so callers reset it before an action whose dialog they expect.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private ForgotPasswordActivity requestTemporaryPassword() {
        LoginActivity login = start(LoginActivity.class).get();
        login.findViewById(R.id.activity_login_forgot_tv).performClick();
        ResetPasswordEmailActivity reset = launchNext(login, ResetPasswordEmailActivity.class);
        EditText email = reset.findViewById(R.id.activity_reset_pass_email_et);
        View error = reset.findViewById(R.id.activity_reset_password_email_error_tv);
        View confirm = reset.findViewById(R.id.activity_reset_pass_email_confirm_button);

        // A malformed address shows the error at once, with no request.
        email.setText("pat@");
        confirm.performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        email.setText("nobody@example.com");
        confirm.performClick();
        // For an unknown address the button is enabled again only once the server has answered, so
        // both conditions are awaited; the empty outbox shows no mail went out.
        waitFor(() -> error.getVisibility() == View.VISIBLE && confirm.isEnabled());
        assertTrue(server.getOutbox().isEmpty());

        email.setText(EMAIL);
        confirm.performClick();
        AlertDialog sent = waitForDialog();
        assertEquals("A temporary password has been sent to " + EMAIL + ".", shadowOf(sent).getMessage().toString());
        // Dismissing the sent dialog is what moves on to the next screen.
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        ForgotPasswordActivity forgot = launchNext(reset, ForgotPasswordActivity.class);
        // Reset so the first waitForDialog in a test never returns this dialog.
        ShadowAlertDialog.reset();
        return forgot;
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedTemporaryPassword() {
        ForgotPasswordActivity forgot = requestTemporaryPassword();
        // "ab" is under the 4-character minimum, "new" is under 6, and the last pair differs only
        // in its final letter; each stays on screen without a request.
        assertEquals("Temporary password must have at least 4 characters", fill(forgot, "ab", "newsecret", "newsecret"));
        assertEquals("New password must have at least 6 characters", fill(forgot, "abcd", "new", "new"));
        assertEquals("Passwords don't match", fill(forgot, "abcd", "newsecret", "newsecreX"));

        forgot.findViewById(R.id.activity_forgot_pass_resend_tv).performClick();
        AlertDialog resent = waitForDialog();
        assertEquals("A temporary password has been sent to " + EMAIL + ".", shadowOf(resent).getMessage().toString());
        // Two mails: the first request and the resend.
        assertEquals(2, server.getOutbox().size());
        ShadowAlertDialog.reset();

        // The password from the resent mail is accepted, so the second mail's password is the
        // valid one.
        assertNull(fill(forgot, temporaryPassword(this), "newsecret", "newsecret"));
        assertEquals("Password successfully changed", shadowOf(waitForDialog()).getMessage().toString());
        // The new password now gets a token and the old one no longer does.
        assertNotNull(TokenManager.requestAccessToken(EMAIL, "newsecret"));
        assertNull(TokenManager.requestAccessToken(EMAIL, "secret123"));
    }

    @Test
    public void wrongTemporaryPasswordShowsTheServersError() {
        ForgotPasswordActivity forgot = requestTemporaryPassword();
        // "wrong1" meets the local length rules, so the check reaches the server, which refuses
        // it; the old password keeps working.
        assertNull(fill(forgot, "wrong1", "newsecret", "newsecret"));
        assertEquals("The password is not correct", shadowOf(waitForDialog()).getMessage().toString());
        assertNotNull(TokenManager.requestAccessToken(EMAIL, "secret123"));
    }

    @Test
    public void passwordIsChangedFromTheProfile() throws Exception {
        signIn(EMAIL, "secret123");
        // The password is kept nowhere on the device, so the server checks the current one.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("global", 0).getAll().containsValue("secret123"));
        // Replaces UserApi's static current user with a new UserModel through reflection before
        // the profile screen opens.
        Field user = UserApi.class.getDeclaredField("sCurrentUser");
        user.setAccessible(true);
        user.set(null, new UserModel());
        EditProfileActivity profile = start(EditProfileActivity.class).get();
        profile.findViewById(R.id.activity_edit_profile_change_pass_rl).performClick();
        ForgotPasswordActivity edit = launchNext(profile, ForgotPasswordActivity.class);
        // Opened from the profile, the same activity carries the edit title.
        assertEquals("Edit Password", ((TextView) edit.findViewById(R.id.top_view_title_tv)).getText().toString());
        // The current password is checked by the server; a wrong one leaves the old password
        // valid.
        assertNull(fill(edit, "notmine", "changed1", "changed1"));
        assertEquals("The password is not correct", shadowOf(waitForDialog()).getMessage().toString());
        assertNotNull(TokenManager.requestAccessToken(EMAIL, "secret123"));
        // Cleared so the next wait sees only the answer to the second attempt.
        ShadowAlertDialog.reset();
        assertNull(fill(edit, "secret123", "changed1", "changed1"));
        assertEquals("Password successfully changed", shadowOf(waitForDialog()).getMessage().toString());
        assertNotNull(TokenManager.requestAccessToken(EMAIL, "changed1"));
        assertEquals("Pat Lager", UserApi.getUser().getFullname());
    }
}
