package activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.galvemex.budlight.R;

import global.PopDialog;

import views.BLButton;
import views.BLTextView;

/**
 * Splash screen UI that shows the sign in and sign up buttons.
 */
abstract class SplashUiActivity extends BaseActivity {

    /** Animation for turning an image from invisible to completly visble. */
    protected Animation mFadeInAnimation;

    /** The top text TextView that sits towards the top of the view. */
    protected BLTextView mTopTextTv;
    /** The layout of the bottom buttons */
    protected LinearLayout mBottomButtonsContainerLl;
    /** The sign in button */
    protected BLButton mSignInButton;
    /** The Sign up button */
    protected BLButton mSignUpButton;
    /** The bottom text TextView. */
    protected BLTextView mBottomTextTv;

    /** The view demo text. */
    protected BLTextView mViewDemoTv;

    /**
     * Shows the buttons at the bottom after a delay.
     */
    protected void mShowButtons() {

        // The sign-in click listener doubles as a shown flag. Once it is set, later calls schedule
        // no further fade.
        if (!mSignInButton.hasOnClickListeners()) {

            // Delay the button view for 2 secs and a half seconds
            final Handler handler = new Handler();
            // The listeners are attached only when the fade starts, so the buttons cannot be
            // pressed while invisible.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    startAnimation();

                    // Only set the listener on the button once it fades in.

                    // Assigns a listener to the sign in button
                    mSignInButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mOnSignInPressed();
                        }
                    });
                    // Assings a listen to the sign up button
                    mSignUpButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mOnSignUpPressed();
                        }
                    });
                }
            }, 2500);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Map all the views
        mFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        mTopTextTv = (BLTextView) findViewById(R.id.activity_splash_top_tv);
        mBottomButtonsContainerLl = (LinearLayout) findViewById(R.id.activity_splash_bottom_buttons_container_ll);
        mSignInButton = (BLButton) findViewById(R.id.activity_splash_signin_button);
        mSignUpButton = (BLButton) findViewById(R.id.activity_splash_signup_button);
        mBottomTextTv = (BLTextView) findViewById(R.id.activity_splash_bottom_tv);
        mViewDemoTv = (BLTextView) findViewById(R.id.view_demo);
        // OR-ing keeps the existing paint flags and adds the underline.
        mViewDemoTv.setPaintFlags(mViewDemoTv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mViewDemoTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mOnDemoPressed();
            }
        });

        // The buttons start fully transparent; startAnimation makes them visible.
        mBottomButtonsContainerLl.setAlpha(0.0f);
    }

    /**
     * Initiates the animation of the button view
     */
    private void startAnimation() {

        // Gives the animation an interpolater to make it look better and a
        // duration to make sure it is not to fast.
        mFadeInAnimation.setInterpolator(new AccelerateInterpolator());
        mFadeInAnimation.setDuration(550);

        // Make the buttons vesible
        mBottomButtonsContainerLl.startAnimation(mFadeInAnimation);
        // Alpha is set to 1 so the buttons stay visible once the 550 ms animation ends.
        mBottomButtonsContainerLl.setAlpha(1.0f);
    }

    /**
     * When the user decided to Sign up.
     */
    protected void mOnSignUpPressed() {

    }

    /**
     * When the user wants to view the demo.
     */
    protected void mOnDemoPressed() {

    }

    /**
     * When the used pressed Log in from the Splash screen.
     */
    protected void mOnSignInPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * OK opens the system location settings; cancel only closes the dialog.
     */
    protected void mShowNoGPSDialog() {
        PopDialog
                .showDialog(
                        this,
                        getResources().getString(R.string.message_turn_gps_on),
                        getResources().getString(
                                R.string.message_turn_gps_on_ok_button),
                        getResources().getString(
                                R.string.message_turn_gps_on_cancel_button),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                // Takes the user to the native Android settings
                                // view, where they could turn on GPS if it is
                                // off.
                                startActivity(new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int whichButton) {
                                dialog.cancel();
                            }
                        });
    }
}
