/*
 * Decides at launch whether to send the user straight to the main screen or to stay on the splash
 * screen with the sign in and sign up buttons. onCreate picks the case from the token state and
 * the "logout" extra, then sets mShowButtons and mGetNewAccessTokenFlag. onStart reads the flag
 * and tries a token refresh on a background thread, and onResume reads mShowButtons to reveal the
 * buttons. While the splash screen stays up, mGenerateRandomText rotates a slogan under the logo
 * every five seconds through mTextHandler until onDestroy.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import api.LocationApi;
import api.UserApi;

import com.facebook.AppEventsLogger;
import com.galvemex.budlight.R;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;

import global.BudLightApplication;
import global.Constants;
import global.StorageGlobal;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.Random;

import models.UserModel;

import org.json.JSONObject;

import security.TokenManager;

import utils.AnalyticsManager;

/**
 * Very first activity when running the app, used for loading purposes etc.. <br>
 * It also serves to check for session and login.
 */
public final class SplashActivity extends SplashUiActivity {

	// Sharedpreferences key for the app's first launch
	private static final String APP_FIRST_LAUNCH = "firstAppLaunch";

	/** Tag name for error and debug purposes */
	private static final String TAG = SplashActivity.class.getSimpleName();

	/**
	 * Texts already shown in the current rotation cycle; it must be created before the first
	 * mGenerateRandomText call, and it is emptied once every text has been shown.
	 */
	private ArrayList<String> mGeneratedTexts;

	/**
	 * Read by onResume to reveal the buttons; onCreate sets it, and the refresh thread in onStart
	 * may change it.
	 */
	private boolean mShowButtons = false;
	String branchKey = null;

	/**
	 * Tells onStart to request a new access token; it is cleared once that request succeeds or, on
	 * the main thread, after it fails.
	 */
	private boolean mGetNewAccessTokenFlag = false;

	/** Runs the text rotation; cleared when the screen is destroyed. */
	private final Handler mTextHandler = new Handler();

	/**
	 * Initializes the activity and checks for access tokens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sent before super.onCreate, and only for builds listed in Constants.segmentActiveIn.
		if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
			AnalyticsManager.sendAnalyticsEvent(SplashActivity.this, "Application", "Entered App");
		}

		checkIfNotification();

		Log.i(TAG, "RegId: " + StorageGlobal.getStringFromKey("property_reg_id"));

		super.onCreate(savedInstanceState);

		// A true "logout" extra forces the sign-in path even when the token has not expired.
		boolean logout = getIntent().getBooleanExtra("logout", false);

		mGetNewAccessTokenFlag = false;

		// Picks the Branch key for the current build
		if(BudLightApplication.BUILD_FOR == -1){
			branchKey = "YOUR_BRANCH_DEV_KEY";
		}else if(BudLightApplication.BUILD_FOR == 1){
			branchKey = "YOUR_BRANCH_LIVE_KEY";
		}else{
			branchKey = "YOUR_BRANCH_LIVE_KEY";
		}

		// The flag is stored before the tutorial starts, so the tutorial opens only on the very
		// first launch; onActivityResult only hands request 199 on to super.
		if (!StorageGlobal.getBooleanFromKey(APP_FIRST_LAUNCH)) {
			StorageGlobal.setBoolean(APP_FIRST_LAUNCH, true);
			Intent intent = new Intent(this, TutorialActivity.class);
			startActivityForResult(intent, 199);

		}

		// Three cases: an expired token that is still stored is refreshed, no usable token or a
		// logout shows the buttons, and a valid token goes straight to MainActivity.
		if (TokenManager.isTokenExpired() || logout) {

			// The buttons stay hidden while onStart tries to refresh the stored token.
			if (TokenManager.isTokenExpired() && TokenManager.getAccessToken() != null) {
				mShowButtons = false;

				mGeneratedTexts = new ArrayList<String>();
				mGenerateRandomText();

				mGetNewAccessTokenFlag = true;

			} else {

				// The flag is set here as well, so onStart still runs a token request after the
				// token has been cleared.
				mGetNewAccessTokenFlag = true;

				TokenManager.clearToken();
				mShowButtons = true;

				setupScreenAnalyticsFor(this);

				mGeneratedTexts = new ArrayList<String>();
				mGenerateRandomText();
				Log.i("FacebookHash", BudLightApplication.printKeyHash(this));

				UserModel user = UserApi.getUser();
				user.setFullname("Mock Name");

				if (Constants.contains(Constants.branchActiveIn, BudLightApplication.BUILD_FOR)) {
					Branch branch = Branch.getInstance(this, branchKey);
					branch.initSession(new Branch.BranchReferralInitListener() {

						@Override
						public void onInitFinished(JSONObject referringParams, BranchError error) {

							Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());

						}
					}, getIntent().getData());
				}

				// Location starts only if none is known yet; a failure because GPS is off shows
				// the settings dialog, and the callbacks are removed and location stopped in
				// onDestroy and when sign in or sign up is pressed.
				if (LocationApi.getLatestLocation() == null) {

					LocationApi.setLocationCallbacks(new LocationApi.OnLocationCallbacks() {

						@Override
						public void onNewLocation(LocationApi.LocationModel location) {
						}

						@Override
						public void onFailure(final int failure) {

							if (failure == FAILURE_REASON_GPS_INACTIVE) {
								mShowNoGPSDialog();
							}

						}
					});
					LocationApi.start();
				}
			}
		} else {

			if (Constants.contains(Constants.branchActiveIn, BudLightApplication.BUILD_FOR)) {
				Branch branch = Branch.getInstance(this, branchKey);
				branch.initSession(new Branch.BranchReferralInitListener() {

					@Override
					public void onInitFinished(JSONObject referringParams, BranchError error) {

						Log.i("BranchConfigTest", "deep link data: " + referringParams.toString());

					}
				}, getIntent().getData());
			}

			// finish() removes the splash screen, so going back from MainActivity does not return
			// here.
			Intent mainActivityIntent = new Intent(this, MainActivity.class);
			startActivity(mainActivityIntent);
			finish();
			mShowButtons = false;
		}
	}

	@Override
	protected void mOnDemoPressed() {
		super.mOnDemoPressed();
		Intent intent = new Intent(this, TutorialActivity.class);
		startActivityForResult(intent, 199);
	}

	private void checkIfNotification() {
		// The stored value is only checked for presence; this method neither reads its contents
		// nor clears it.
		String notificationWebViewUrl = StorageGlobal.getStringFromKey("notification_received");
		if (notificationWebViewUrl != null) {

			if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
				Properties properties = new Properties();
				properties.putId("push_id_number");
				Analytics.with(this).track("Pressed Push Notification", properties);
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending rotation runnable so mGenerateRandomText cannot run after the views
		// are gone.
		mTextHandler.removeCallbacksAndMessages(null);

		LocationApi.setLocationCallbacks(null);
		LocationApi.stop();
	}

	/**
	 * When the user wants to sign in to the system.
	 */
	@Override
	protected void mOnSignInPressed() {
		super.mOnSignInPressed();
		startActivity(new Intent(this, LoginActivity.class));

		LocationApi.setLocationCallbacks(null);
		LocationApi.stop();
	}

	/**
	 * When the user wants to sign up.
	 */
	@Override
	protected void mOnSignUpPressed() {
		super.mOnSignUpPressed();
		startActivity(new Intent(this, SignUpActivity.class));

		LocationApi.setLocationCallbacks(null);
		LocationApi.stop();
	}

	/**
	 * Generates random text under Splash screen logo
	 */
	private void mGenerateRandomText() {
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(500);
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(500);

		ArrayList<String> texts = new ArrayList<String>();
		texts.add("WHEN IT'S 1ST AND 10 WITH 0 TO DRINK");
		texts.add("WHEN 2 PEOPLE TURN INTO 200");
		texts.add("WHEN THE PREGAME STARTS AT NOON");
		texts.add("WHATEVER HAPPENS");

		// Restarts the loop
		if (mGeneratedTexts.size() == texts.size()) {
			mGeneratedTexts = new ArrayList<String>();
		}

		if (mGeneratedTexts.size() > 0) {
			for (String t : mGeneratedTexts) {
				if (texts.contains(t)) {
					texts.remove(t);
				}
			}
		}

		int index = new Random().nextInt(texts.size());

		mGeneratedTexts.add(texts.get(index));

		mBottomTextTv.setText(texts.get(index));
		mBottomTextTv.startAnimation(fadeIn);

		// Change the text every 5 seconds
		// Each run posts the next one, so the rotation continues every 5 s until onDestroy.
		mTextHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGenerateRandomText();
			}
		}, 5000);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Log the facebook app has been activated
		AppEventsLogger.activateApp(this, getResources().getString(R.string.facebookAppId));

		// Other screens set these static flags to close this screen as well; each flag is cleared
		// before finish() so it acts only once.
		SettingsActivity.CLOSE_CALLING_ACTIVITY = false;

		if (LoginActivity.CLOSE_CALLING_ACTIVITY) {
			// Login asked for this screen to be closed as well
			LoginActivity.CLOSE_CALLING_ACTIVITY = false;
			this.finish();
		} else if (SignUpActivity.CLOSE_CALLING_ACTIVITY) {
			// Sign up asked for this screen to be closed as well
			SignUpActivity.CLOSE_CALLING_ACTIVITY = false;
			this.finish();
		} else if (mShowButtons) {
			// This 1200 ms delay comes before the 2500 ms delay inside mShowButtons, so the
			// buttons fade in about 3.7 s after resume.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mShowButtons();
				}
			}, 1200);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (mGetNewAccessTokenFlag) {

			// The token request runs off the main thread; on failure the views are updated through
			// a post to the main looper, because Android views must be changed on the UI thread.
			Runnable runn = new Runnable() {

				@Override
				public void run() {

					final String newAccessToken = TokenManager.requestNewAccessToken();

					if (newAccessToken != null) {
						startActivity(new Intent(SplashActivity.this, MainActivity.class));
						finish();
						mShowButtons = false;
						mGetNewAccessTokenFlag = false;
					} else {
						// need to move this to UI thread now
						mShowButtons = true;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								mShowButtons();
								mGetNewAccessTokenFlag = false;
							}
						});
					}
				}
			};

			Thread th = new Thread(runn);
			th.start();

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Any IndexOutOfBoundsException thrown while closing the Branch session is ignored.
		if (Constants.contains(Constants.branchActiveIn, BudLightApplication.BUILD_FOR)) {
			try {
				Branch.getInstance(this).closeSession();
			} catch (IndexOutOfBoundsException e) {

			}
		}
	}

}
