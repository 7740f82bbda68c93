/*
 * Boots the app the way the device launcher would, against a backend running in this process on a
 * free port, and records each screen it reaches. The launcher activity comes from the package's
 * launch intent. If that activity starts another screen at once, the test builds, captures and
 * finishes that screen. Then it runs the main looper for five seconds and captures the launcher
 * itself. show renders the decor view into a PNG, and printTexts walks the view tree for visible
 * text.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import api.BLApiCall;
import backend.BackendServer;

/**
 * Starts the app in Robolectric with the backend stand-in running: the manifest's launcher opens
 * through the application class, a first-launch tutorial is shown and closed, then the splash
 * runs. Each screen is saved under target/ and its visible texts are printed.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back.
        BackendServer server = new BackendServer(0, BackendServer.DEFAULT_DATA);
        server.start();
        // Set before any activity is built, so the app's API calls on this base go to this server.
        BLApiCall.sEndpointBaseUrl = "http://localhost:" + server.getPort() + "/";
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            // Robolectric records started activities but does not run them. null means the
            // launcher started nothing.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            if (next != null) {
                Activity started = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                show(started, "target/screen-1-" + started.getClass().getSimpleName() + ".png");
                started.finish();
            }
            // Delayed work on the main looper runs only as the test advances its clock, so this is
            // how the launcher's timed steps take place.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            show(launcher, "target/screen-2-" + launcher.getClass().getSimpleName() + ".png");
        } finally {
            // Stopped in finally, so a failed step does not leave the server running.
            server.stop();
        }
    }

    private static void show(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, and a fully transparent subtree is skipped as well, so
        // only text a user could see is printed.
        if (!view.isShown() || view.getAlpha() == 0f) {
            return;
        }
        // Buttons are TextViews, so their labels print too. Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
