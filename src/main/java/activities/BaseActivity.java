/*
 * Common base for the app's screens. Its onCreate watches the content view's layout to notice the
 * soft keyboard closing and then calls the overridable mOnKeyboardHide hook. mShowLoading and
 * mHideLoading share one lazily built dialog, which onDestroy dismisses. setupScreenAnalyticsFor
 * names the screen after the class, sends the name to Segment for the listed builds and logs it.
 */
package activities;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvemex.budlight.R;
import com.segment.analytics.Analytics;

import global.BudLightApplication;
import global.Constants;

/**
 * Base of every screen: the loading dialog, screen analytics, the back arrow and the keyboard-hide
 * hook.
 */
public abstract class BaseActivity extends FragmentActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /** The keyboard counts as shown while the window is this many pixels taller than the content. */
    private static final int KEYBOARD_MIN_HEIGHT = 100;

    private Dialog mLoadingDialog;
    private boolean mKeyboardShown = false;

    /** The back arrow of the bar screens. */
    protected View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // android.R.id.content is the frame that holds the subclass's layout, so subclasses must
        // call super.onCreate for the keyboard hook to work.
        final View content = findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the whole window with the content frame. With a 1920 px root and 1100
                // px of content the gap is 820, above 100, so the keyboard counts as shown; a gap
                // of 60 does not.
                boolean shown = content.getRootView().getHeight() - content.getHeight() > KEYBOARD_MIN_HEIGHT;
                // Only the change from shown to hidden fires the hook, so repeated layout passes
                // with the keyboard closed call it no more than once.
                if (mKeyboardShown && !shown) {
                    mOnKeyboardHide();
                }
                mKeyboardShown = shown;
            }
        });
    }

    /** Shows the loading dialog; it stays until mHideLoading. */
    public void mShowLoading() {
        // Built on first use and reused afterwards, so repeated calls never stack dialogs.
        if (mLoadingDialog == null) {
            mLoadingDialog = new Dialog(this);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(R.layout.dialog);
            // Back or an outside touch cannot hide it; only mHideLoading can.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The dialog is not shown for a finishing activity, whose window is going away, and an
        // already showing dialog is left alone.
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    public void mHideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /** Called when the soft keyboard closes. */
    protected void mOnKeyboardHide() {
    }

    /**
     * "Activity" in the class name becomes " Screen", e.g. "LoginActivity" becomes "Login Screen".
     * The name is sent to Segment only for builds in segmentActiveIn, and always logged.
     */
    protected void setupScreenAnalyticsFor(Activity activity) {
        String screenName = activity.getClass().getSimpleName().replace("Activity", " Screen");
        if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
            Analytics.with(activity).screen("Screens", screenName);
        }
        Log.i(TAG, screenName);
    }

    @Override
    protected void onDestroy() {
        mHideLoading();
        super.onDestroy();
    }

    /** Keeps page navigation inside the web view. */
    protected class BLWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps links from opening in
            // another app.
            view.loadUrl(url);
            return true;
        }
    }
}
