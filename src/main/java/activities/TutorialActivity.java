/*
 * Plays the tutorial and returns to its caller. When it was started for a result it sets result
 * 122 on video completion or back press; otherwise it just finishes.
 */
package activities;

import android.content.ComponentName;
import android.os.Bundle;

import utils.AnalyticsManager;

public final class TutorialActivity extends TutorialUiActivity  {

	protected boolean mFromSupport = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupScreenAnalyticsFor(this);

		AnalyticsManager.sendAnalyticsEvent(TutorialActivity.this, "Tutorial", "Opened Tutorial");

		// getCallingActivity is non-null only when the activity was started with
		// startActivityForResult, as SplashActivity does with request 199.
		ComponentName cn = getCallingActivity();

		if (cn == null) {
			mFromSupport = true;
		} else {
			mFromSupport = false;
		}
	}

	@Override
	protected void onDestroy() {
		AnalyticsManager.sendAnalyticsEvent(TutorialActivity.this, "Tutorial", "Closed Tutorial");

		super.onDestroy();
	}

	@Override
	protected void mOnCompletion() {
		if (mFromSupport) {
			finish();
		} else {
			setResult(122);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		if (mFromSupport) {
			finish();
		} else {
			setResult(122);
			finish();
		}
	}

	@Override
	protected void mOnCloseButton(){
		// The close button finishes without setting result 122.
		finish();
	}
}
