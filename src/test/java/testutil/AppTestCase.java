/*
 * Base class for the app's Robolectric tests. Before each test it resets the LocationApi
 * singleton, starts a BackendServer on a free port and points BLApiCall and the Stripe library at
 * it; after the test it stops that server. The helpers post raw HTTP to the server, register and
 * sign in users, and read its outbox. They also drive the main looper: waitFor waits for answers
 * coming from the server's thread, idleFor advances a fixed amount of time, and start and
 * launchNext bring up activities.
 */
package testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.BLApiCall;
import backend.BackendServer;

/**
 * Runs a test against the backend stand-in on a free port, with the app's settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * A new server is created for each test, so users, orders and mail do not carry over between
     * tests.
     */
    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // The app's location source is a process-wide singleton: each test's application starts it anew.
        java.lang.reflect.Field instance = api.LocationApi.class.getDeclaredField("mCurrentInstance");
        java.lang.reflect.Field status = api.LocationApi.class.getDeclaredField("mCurrentStatus");
        instance.setAccessible(true);
        status.setAccessible(true);
        // Sets the status field of the current LocationApi instance to the first constant of its
        // enum type. The following init then begins from that state instead of the one a previous
        // test left.
        status.set(instance.get(null), status.getType().getEnumConstants()[0]);
        api.LocationApi.init(org.robolectric.RuntimeEnvironment.getApplication());
        // Port 0 is passed to the server, and getPort then supplies the port actually in use for
        // both base URLs.
        server = new BackendServer(0, BackendServer.DEFAULT_DATA);
        server.start();
        String base = "http://localhost:" + server.getPort();
        // The app's base URL ends with a slash because its paths are appended directly; the Stripe
        // base is given without one.
        BLApiCall.sEndpointBaseUrl = base + "/";
        com.stripe.Stripe.overrideApiBase(base);
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** Posts to the backend stand-in as a client would and returns the answer's body. */
    protected JSONObject post(String path, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.getPort() + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Status codes of 400 and above are read from the error stream, because getInputStream
        // throws for them. This way an error body is returned as JSON like any other answer.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        in.transferTo(buffer);
        return new JSONObject(buffer.toString(StandardCharsets.UTF_8));
    }

    /** The latest mail in the backend stand-in's outbox. */
    public JSONObject lastMail() {
        java.util.List<JSONObject> outbox = server.getOutbox();
        return outbox.get(outbox.size() - 1);
    }

    /** Registers an app user with one Visa card ending in 4242, as the sign-up wizard does. */
    protected void registerUser(String email, String password) throws Exception {
        String token = post("v1/tokens", "application/x-www-form-urlencoded",
                "card%5Bnumber%5D=4242424242424242&card%5Bexp_month%5D=12&card%5Bexp_year%5D=2040&card%5Bcvc%5D=123").getString("id");
        post("register", "application/json", new JSONObject().put("email", email).put("password", password)
                .put("fullName", "Pat Lager").put("birthday", "5/20/1990").put("phoneNumber", "(212) 555 0199")
                .put("containerType", 0).put("creditCards", new JSONArray().put(new JSONObject().put("tokenId", token))).toString());
    }

    /** Signs in through the app's API, as the login screen does, and waits for the answer. */
    protected static void signIn(String email, String password) {
        // The array lets the callback report completion. A failed login throws while waitFor idles
        // the looper.
        boolean[] done = {false};
        api.UserApi.login(email, password, new api.UserApi.OnLoginListener() {
            @Override
            public void success(models.LoginResponseModel login) {
                done[0] = true;
            }

            @Override
            public void failure(models.FailureModel error) {
                throw new AssertionError(error.getMessage());
            }
        });
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is ten seconds of real time, not looper time, because answers are produced
        // on the server's own thread.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true on
            // the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                // The short real sleep gives the server thread time to answer before the looper is
                // drained again.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        // Runs the main-looper tasks that fall due while its clock moves forward by millis; with 0
        // it runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity this one started last, launched as the system would. */
    protected static <T extends Activity> T launchNext(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // launched only once, and the next call sees the following start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start, got " + next,
                next != null && next.getComponent().getClassName().equals(type.getName()));
        // The new activity is built from the recorded intent so that its extras reach it, then
        // taken through setup.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    protected static <T extends Activity> ActivityController<T> start(Class<T> type) {
        // setup takes the activity through create, start and resume and makes it visible. The
        // controller is returned so tests can later pause, stop and destroy it.
        return Robolectric.buildActivity(type).setup();
    }
}
