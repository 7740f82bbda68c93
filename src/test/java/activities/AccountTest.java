/*
 * Runs the account flows through the real screens and API classes with one registered account. It
 * covers sign-in and its field checks, the splash with a valid, an expired and a refused token,
 * sign-out from settings, and a login call while the server is down. The tests seed and assert on
 * shared storage, TokenManager and UserApi.getUser(). Server answers arrive asynchronously, so
 * each step that needs one waits with waitFor or idleFor first.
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvemex.budlight.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import api.UserApi;
import global.StorageGlobal;
import models.FailureModel;
import models.LoginResponseModel;
import security.TokenManager;
import testutil.AppTestCase;

public class AccountTest extends AppTestCase {
    @Before
    public void setUp() throws Exception {
        // Runs before each test. The flag is written before any activity starts, so every screen
        // sees the same stored value.
        registerUser("pat@example.com", "secret123");
        StorageGlobal.setBoolean("firstAppLaunch", true);
    }

    /**
     * Submits through the keyboard's done action on the password field. The returned text covers
     * only the checks made before the call returns. A refusal from the server shows later, so
     * callers wait for it.
     */
    private static String login(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.activity_login_email_et)).setText(email);
        EditText passwordEt = login.findViewById(R.id.activity_login_password_et);
        passwordEt.setText(password);
        passwordEt.onEditorAction(EditorInfo.IME_ACTION_DONE);
        TextView error = login.findViewById(R.id.activity_login_error_tv);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    @Test
    public void logInStoresUserCardsAndTokensThenOpensMain() {
        LoginActivity login = start(LoginActivity.class).get();
        assertNull(login(login, "pat@example.com", "secret123"));
        // The next screen starts only after the server answers, so the test waits for it before
        // opening it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        launchNext(login, MainActivity.class);
        assertEquals("Pat Lager", UserApi.getUser().getFullname());
        assertEquals("4242", UserApi.getUser().getCreditCards().get(0).getLastFourDigits());
        assertNotNull(TokenManager.getAccessToken());
        assertFalse(TokenManager.isTokenExpired());
    }

    @Test
    public void logInRefusesEmptyInvalidAndWrongCredentials() {
        LoginActivity login = start(LoginActivity.class).get();
        // The checks run in order and stop at the first failure: email empty, then email format,
        // then password empty. A bad email with a non-empty password therefore still reports the
        // email.
        assertEquals("E-mail field cannot be empty", login(login, "", "x"));
        assertEquals("Invalid e-mail address", login(login, "pat@", "x"));
        assertEquals("Password field cannot be empty", login(login, "pat@example.com", ""));
        // This passes the local checks, so the error comes from the server and appears only after
        // the wait.
        login(login, "pat@example.com", "wrongpass");
        TextView error = login.findViewById(R.id.activity_login_error_tv);
        waitFor(() -> error.getText().toString().equals("Invalid email or password"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(TokenManager.getAccessToken());
    }

    @Test
    public void splashWithValidTokenOpensMain() {
        TokenManager.requestAccessToken("pat@example.com", "secret123");
        SplashActivity splash = start(SplashActivity.class).get();
        launchNext(splash, MainActivity.class);
    }

    @Test
    public void splashRefreshesAnExpiredToken() {
        TokenManager.requestAccessToken("pat@example.com", "secret123");
        String old = TokenManager.getAccessToken();
        // A negative interval makes the stored token count as expired, which forces the splash to
        // refresh it before it goes on.
        TokenManager.setRefreshInterval(-60);
        SplashActivity splash = start(SplashActivity.class).get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        launchNext(splash, MainActivity.class);
        assertFalse(TokenManager.isTokenExpired());
        assertFalse(old.equals(TokenManager.getAccessToken()));
    }

    @Test
    public void splashShowsButtonsWhenTheRefreshIsRefused() {
        // A token pair the server does not know, marked expired, so the refresh is refused.
        TokenManager.saveAccessToken("stale");
        TokenManager.saveRefreshToken("unknown");
        TokenManager.setRefreshInterval(-60);
        SplashActivity splash = start(SplashActivity.class).get();
        View buttons = splash.findViewById(R.id.activity_splash_bottom_buttons_container_ll);
        waitFor(() -> {
            // Each check advances the looper 100 ms, letting the buttons' alpha change run until
            // it reaches 1.
            idleFor(100);
            return buttons.getAlpha() == 1f;
        });
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void signOutClearsTheUserAndReturnsToTheSplash() {
        TokenManager.requestAccessToken("pat@example.com", "secret123");
        UserApi.getUser().setEmail("pat@example.com");
        StorageGlobal.setString("STAG_SAVED_ADDRESS", "100 Broadway, New York, NY");
        StorageGlobal.setInt("STAG_SAVED_QUANTITY", 36);
        StorageGlobal.setString("STAG_SAVED_PROMOCODE", "GAMEDAY");
        StorageGlobal.setFloat("STAG_SAVED_LATITUDE", 40.7105f);
        StorageGlobal.setFloat("STAG_SAVED_LONGITUDE", -74.0090f);
        SettingsActivity settings = start(SettingsActivity.class).get();
        ListView list = settings.findViewById(R.id.settings_listview);
        // The row at position 4 asks for confirmation, and its positive button signs out.
        shadowOf(list).performItemClick(4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);

        assertNull(UserApi.getUser().getEmail());
        assertNull(TokenManager.getAccessToken());
        assertNull(StorageGlobal.getStringFromKey("STAG_SAVED_ADDRESS"));
        assertNull(StorageGlobal.getStringFromKey("STAG_SAVED_PROMOCODE"));
        // -1 is the missing-key default, so the quantity key was removed or set to -1.
        assertEquals(-1, StorageGlobal.getIntFromKey("STAG_SAVED_QUANTITY"));
        // -2000 differs from the default 0 passed in, so sign-out leaves the coordinates stored as
        // -2000 rather than removing them.
        assertEquals(-2000f, StorageGlobal.getFloatFromKey("STAG_SAVED_LATITUDE", 0), 0f);
        assertEquals(-2000f, StorageGlobal.getFloatFromKey("STAG_SAVED_LONGITUDE", 0), 0f);
        assertEquals(111, shadowOf(settings).getResultCode());
        SplashActivity splash = launchNext(settings, SplashActivity.class);
        // With no token left, the splash's buttons are fully shown after four seconds of looper
        // time.
        idleFor(4000);
        assertEquals(1f, splash.findViewById(R.id.activity_splash_bottom_buttons_container_ll).getAlpha(), 0f);
    }

    @Test
    public void serverDownGivesATransportError() {
        server.stop();
        // An AtomicReference lets the callback, which may run on another thread, hand the failure
        // to the test.
        AtomicReference<FailureModel> failure = new AtomicReference<>();
        // Called on UserApi directly, without a screen. success stores nothing, so a success would
        // leave the wait below unmet.
        UserApi.login("pat@example.com", "secret123", new UserApi.OnLoginListener() {
            @Override
            public void success(LoginResponseModel login) {
            }

            @Override
            public void failure(FailureModel error) {
                failure.set(error);
            }
        });
        waitFor(() -> failure.get() != null);
        assertTrue(failure.get().getReason() > 10000);
    }
}
