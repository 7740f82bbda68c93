/*
 * Follows a first launch from the splash screen through the tutorial and back. The tutorial's
 * close button stays hidden until the video reports it is prepared; the splash buttons then fade
 * in and each starts its screen. The rotating splash text must stop changing once the splash
 * activity is destroyed. The main looper's clock is advanced by hand with idleFor at each step
 * that depends on time.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvemex.budlight.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import testutil.AppTestCase;

public class StartTest extends AppTestCase {
    @Test
    public void firstLaunchShowsTutorialThenSignInAndSignUp() {
        ActivityController<SplashActivity> controller = start(SplashActivity.class);
        SplashActivity splash = controller.get();
        assertTrue(((TextView) splash.findViewById(R.id.activity_splash_bottom_tv)).getText().length() > 0);

        TutorialActivity tutorial = launchNext(splash, TutorialActivity.class);
        View close = tutorial.findViewById(R.id.close);
        // The video's prepared callback is invoked by hand because Robolectric plays no media;
        // until then the close button must stay INVISIBLE.
        assertEquals(View.INVISIBLE, close.getVisibility());
        VideoView videoView = tutorial.findViewById(R.id.videoView);
        assertEquals("android.resource://com.galvemex.budlight/" + R.raw.tutorial, shadowOf(videoView).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        // The device's player reports the clip ready.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        // Advances the clock 300 ms so that any delayed or animated reveal of the close button has
        // run.
        idleFor(300);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(tutorial.isFinishing());

        // Four seconds of looper time bring the splash button container to full opacity.
        idleFor(4000);
        View buttons = splash.findViewById(R.id.activity_splash_bottom_buttons_container_ll);
        assertEquals(1f, buttons.getAlpha(), 0f);
        splash.findViewById(R.id.activity_splash_signin_button).performClick();
        launchNext(splash, LoginActivity.class);
        splash.findViewById(R.id.activity_splash_signup_button).performClick();
        launchNext(splash, SignUpActivity.class);
        splash.findViewById(R.id.view_demo).performClick();
        launchNext(splash, TutorialActivity.class);

        // The rotating text stops with the screen.
        TextView rotating = splash.findViewById(R.id.activity_splash_bottom_tv);
        String shown = rotating.getText().toString();
        controller.pause().stop().destroy();
        // Six seconds of looper time pass after destroy, and the text must still match what was
        // shown before.
        idleFor(6000);
        assertEquals(shown, rotating.getText().toString());
    }
}
