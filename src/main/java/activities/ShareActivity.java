/*
 * Runs the three share actions of the share screen: text message, Facebook feed post and tweet.
 * Each action puts the user's full name into a JSON payload, checks the network, shows the loading
 * view, schedules branchErrorRunnable for 8 seconds later, and asks Branch for a short link when
 * the current build is listed in Constants.branchActiveIn. The link callback then launches the SMS
 * app, opens a Facebook session and feed dialog, or starts the Twitter app or its web intent page,
 * using a fixed fallback link when Branch reports an error. The static flags IS_BRANCH_SUCCESS and
 * SENT_FOR_SHARING, together with mIsVisible, decide whether the timeout shows an error, and the
 * Facebook UiLifecycleHelper receives the activity's lifecycle and result calls.
 */
package activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.util.Log;
import android.widget.Toast;

import api.UserApi;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import global.BudLightApplication;
import global.Constants;
import global.PopDialog;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AnalyticsManager;
import utils.BLNetworkUtils;

@SuppressLint("NewApi")
public final class ShareActivity extends ShareUiActivity {
    /**
     * Set to this activity in onCreate and used by the anonymous Branch and Facebook callbacks for
     * analytics, the Branch instance and the feed dialog.
     */
    private Context mContext;

    private boolean mIsVisible;//true between onResume and onPause, used to suppress the branch error dialog

    private Handler handler = new Handler();//posts the branch error runnable
    private static boolean IS_BRANCH_SUCCESS;//flag set when URL is generated
    /**
     * Facebook SDK helper; it has to receive onCreate, onResume, onPause, onDestroy and
     * onActivityResult, which the overrides below forward to it.
     */
    private UiLifecycleHelper lifecycleHelper;
    private static final String BRANCH_ERROR = "Branch Error";
    private static final String NO_NETWORK_MESSAGE = "You need an active internet connection to perform this operation";
    private static final String FALLBACK_URL = "http://share.example/button";
    /**
     * Session opened in the Facebook path and read by showFeedDialog when it builds the feed
     * dialog.
     */
    private Session mSession;
    /**
     * Set by every share path and never cleared in this class. After the first share, onResume
     * stops resetting IS_BRANCH_SUCCESS; a message share still clears it when it starts.
     */
    private static boolean SENT_FOR_SHARING = false;

    @Override
    protected void mOnMessagePressed() {
        // The base hook is empty, so this override supplies the whole message flow.
        super.mOnMessagePressed();
        Log.i(getClass().getSimpleName(), "Message pressed");

        // The payload carries the user's full name under the key user; if put throws a
        // JSONException, it is printed and the link is requested without the name.
        JSONObject dataToInclude = new JSONObject();
        try {
            dataToInclude.put("user", UserApi.getUser().getFullname());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When offline, only the no-network dialog is shown: there is no loading view, no timeout
        // and no link request.
        if(BLNetworkUtils.isNetworkAvailable(this)) {
            mShowLoading();
            // Each message share waits for its own link.
            IS_BRANCH_SUCCESS = false;
            // After 8000 ms the runnable hides the loading view and, if the callback has not set
            // IS_BRANCH_SUCCESS and the screen is still visible, shows an error. It is not removed
            // when the link arrives, so it still runs later and hides the loading view again.
            handler.postDelayed(branchErrorRunnable, 8000);

            // When the build is not listed, no link is requested, so the loading view stays until
            // the timeout, which then shows the error dialog if the screen is visible.
            if(Constants.contains(Constants.branchActiveIn, BudLightApplication.BUILD_FOR)) {
                Branch.getInstance(mContext).getShortUrl("text_message", "share", "message_share", dataToInclude, new Branch.BranchLinkCreateListener() {
                    public void onLinkCreate(String url, BranchError error) {
                        mHideLoading();
                        // On success the generated link is appended to the message text; the error
                        // branch below repeats the same steps with the fixed fallback link.
                        if (error == null) {
                            // Setting both flags here keeps the pending timeout from showing its
                            // error, and stops onResume from clearing IS_BRANCH_SUCCESS on return
                            // from the SMS app.
                            IS_BRANCH_SUCCESS = true;
                            SENT_FOR_SHARING = true;
                            AnalyticsManager.sendAnalyticsEvent(mContext, "Placing Order", "Shared Link", "Share Screen: SMS");
                            // From KitKat (API 19) a default SMS app exists, so a plain-text
                            // ACTION_SEND is aimed at it; older versions use the sms: URI with an
                            // sms_body extra instead.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                // At least KitKat
                                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ShareActivity.this);

                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "I just ordered Bud Light with the Bud Light Button, the one-tap beer delivery app. Come over and share it with me, or order some for yourself: " + url);
                                if (defaultSmsPackageName != null)  // Can be null in case that there is no default, then the user would be able to choose
                                {                                  // any app that support this intent.
                                    sendIntent.setPackage(defaultSmsPackageName);
                                }
                                startActivity(sendIntent);
                            } else {
                                // Before KitKat, open the SMS app through the sms: URI
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                sendIntent.setData(Uri.parse("sms:"));
                                sendIntent.putExtra("sms_body", "I just ordered Bud Light with the Bud Light Button, the one-tap beer delivery app. Come over and share it with me, or order some for yourself: " + url);
                                startActivity(sendIntent);
                            }
                        } else {
                            // A Branch error is treated like a success here, so the timeout shows
                            // no error and the message is still sent, with the fixed link.
                            IS_BRANCH_SUCCESS = true;
                            SENT_FOR_SHARING = true;
                            AnalyticsManager.sendAnalyticsEvent(mContext, "Placing Order", "Shared Link", "Share Screen: SMS");
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                // At least KitKat
                                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(ShareActivity.this);
                                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, "I just ordered Bud Light with the Bud Light Button, the one-tap beer delivery app. Come over and share it with me, or order some for yourself: http://share.example/button");
                                if (defaultSmsPackageName != null)  // Can be null in case that there is no default, then the user would be able to choose
                                {                                  // any app that support this intent.
                                    sendIntent.setPackage(defaultSmsPackageName);
                                }
                                startActivity(sendIntent);
                            } else {
                                // Before KitKat, open the SMS app through the sms: URI
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                sendIntent.setData(Uri.parse("sms:"));
                                sendIntent.putExtra("sms_body", "I just ordered Bud Light with the Bud Light Button, the one-tap beer delivery app. Come over and share it with me, or order some for yourself: http://share.example/button");
                                startActivity(sendIntent);
                            }
                        }
                    }
                });
            }
        } else {
            PopDialog.showDialog(this, NO_NETWORK_MESSAGE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before any share button is pressed, since every callback uses mContext.
        mContext = this;
        setupScreenAnalyticsFor(this);
        // Created with no status callback; the Facebook path passes its own callback to
        // Session.openActiveSession instead.
        lifecycleHelper = new UiLifecycleHelper(this, null);
        lifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    protected void mOnFacebookPressed() {
        super.mOnFacebookPressed();
        Log.i(getClass().getSimpleName(), "Facebook pressed");
        JSONObject dataToInclude = new JSONObject();
        try {
            dataToInclude.put("user", UserApi.getUser().getFullname());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(BLNetworkUtils.isNetworkAvailable(this)) {
            mShowLoading();
            // Unlike the message path, both flags are set before the request, so this path's
            // timeout hides the loading view without the error dialog unless another share clears
            // the flag in the meantime.
            IS_BRANCH_SUCCESS = true;
            SENT_FOR_SHARING = true;
            handler.postDelayed(branchErrorRunnable, 8000);
            if(Constants.contains(Constants.branchActiveIn, BudLightApplication.BUILD_FOR)) {
                Branch.getInstance(mContext).getShortUrl("facebook", "share", "facebook_share", dataToInclude, new Branch.BranchLinkCreateListener() {
                    public void onLinkCreate(final String url, BranchError error) {
                        // Both branches log, hide the loading view and open an active Facebook
                        // session, which may show the login UI; the feed dialog appears once the
                        // session state is opened. The error branch uses the fixed link.
                        if (error == null) {
                            AnalyticsManager.sendAnalyticsEvent(mContext, "Placing Order", "Shared Link", "Share Screen: Facebook");
                            Log.i("BranchLink", url);
                            mHideLoading();
                            // The login result comes back through onActivityResult, which forwards
                            // it to lifecycleHelper so that the session can finish opening.
                            mSession = Session.openActiveSession(ShareActivity.this, true, new Session.StatusCallback() {

                                @Override
                                public void call(Session session, SessionState state, Exception exception) {
                                    if (state.isOpened()) {
                                        showFeedDialog(url);
                                    }
                                }
                            });
                        } else {
                            AnalyticsManager.sendAnalyticsEvent(mContext, "Placing Order", "Shared Link", "Share Screen: Facebook");
                            Log.i("BranchLink", "http://share.example/button");
                            mHideLoading();
                            mSession = Session.openActiveSession(ShareActivity.this, true, new Session.StatusCallback() {

                                @Override
                                public void call(Session session, SessionState state, Exception exception) {
                                    if (state.isOpened()) {
                                        showFeedDialog("http://share.example/button");
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
        else {
            PopDialog.showDialog(this, NO_NETWORK_MESSAGE);
        }
    }

    @Override
    protected void mOnTwitterPressed() {
        super.mOnTwitterPressed();
        Log.i(getClass().getSimpleName(), "Twitter pressed");
        JSONObject dataToInclude = new JSONObject();
        try {
            dataToInclude.put("user", UserApi.getUser().getFullname());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(BLNetworkUtils.isNetworkAvailable(this)) {
            mShowLoading();
            // As in the Facebook path, the flags are set up front, so this timeout shows no error
            // unless another share clears the flag first.
            IS_BRANCH_SUCCESS = true;
            SENT_FOR_SHARING = true;
            handler.postDelayed(branchErrorRunnable, 8000);
            if(Constants.contains(Constants.branchActiveIn, BudLightApplication.BUILD_FOR)) {
                Branch.getInstance(mContext).getShortUrl("twitter", "share", "twitter_share", dataToInclude, new Branch.BranchLinkCreateListener() {
                    public void onLinkCreate(String url, BranchError error) {
                        if (error == null) {
                            AnalyticsManager.sendAnalyticsEvent(mContext, "Placing Order", "Shared Link", "Share Screen: Twitter");
                            mHideLoading();
                            IS_BRANCH_SUCCESS = true;
                            Intent tweetIntent = new Intent();
                            tweetIntent.setType("text/plain");
                            boolean found = false;
                            tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I just ordered Bud Light with the Bud Light Button and I'm ready for whatever happens next. " + url);
                            // Check if we have a Twitter client
                            final PackageManager packageManager = getPackageManager();
                            // Lists the activities that can handle a plain-text intent and looks
                            // for one whose package name starts with the Twitter app's package; on
                            // a match, the intent is sent straight to that app.
                            List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (final ResolveInfo app : list) {
                                String packageName = app.activityInfo.packageName;
                                if (packageName != null && packageName.startsWith("com.twitter.android")) {
                                    // We found a Twitter client
                                    // We found it. Set the package property of the Intent and launch it
                                    found = true;
                                    tweetIntent.setPackage(packageName);
                                    ShareActivity.this.startActivity(tweetIntent);
                                }
                            }
                            // With no Twitter app found, the tweet text and link are put in the
                            // text parameter of Twitter's web intent URL and opened in a browser.
                            if (!found) {
                                mHideLoading();
                                // Right, we don't have:
                                // Let's launch the browser to Twitter's site
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://twitter.com/intent/tweet?text=I just ordered Bud Light with the Bud Light Button and I'm ready for whatever happens next. " + url));
                                startActivity(browserIntent);
                            }
                        }
                        else {
                            AnalyticsManager.sendAnalyticsEvent(mContext, "Placing Order", "Shared Link", "Share Screen: Twitter");
                            mHideLoading();
                            IS_BRANCH_SUCCESS = true;
                            Intent tweetIntent = new Intent();
                            tweetIntent.setType("text/plain");
                            boolean found = false;
                            tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, "I just ordered Bud Light with the Bud Light Button and I'm ready for whatever happens next. http://share.example/button");
                            // Check if we have a Twitter client
                            final PackageManager packageManager = getPackageManager();
                            List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            for (final ResolveInfo app : list) {
                                String packageName = app.activityInfo.packageName;
                                if (packageName != null && packageName.startsWith("com.twitter.android")) {
                                    // We found a Twitter client
                                    // We found it. Set the package property of the Intent and launch it
                                    found = true;
                                    tweetIntent.setPackage(packageName);
                                    ShareActivity.this.startActivity(tweetIntent);
                                }
                            }
                            if (!found) {
                                mHideLoading();
                                // Right, we don't have:
                                // Let's launch the browser to Twitter's site
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://twitter.com/intent/tweet?text=I just ordered Bud Light with the Bud Light Button and I'm ready for whatever happens next. http://share.example/button"));
                                startActivity(browserIntent);
                            }
                        }
                    }
                });
            }
        } else {
            PopDialog.showDialog(this, NO_NETWORK_MESSAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results such as the Facebook login, so the session opened in mOnFacebookPressed
        // can complete.
        lifecycleHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
        // Until some share has set SENT_FOR_SHARING, every resume clears IS_BRANCH_SUCCESS; after
        // that, the flag keeps its value across resumes.
        if(!SENT_FOR_SHARING) {
            IS_BRANCH_SUCCESS = false;
        }
        mIsVisible = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
        // While the screen is paused, the timeout runnable only hides the loading view and shows
        // no dialog.
        mIsVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        lifecycleHelper.onDestroy();
    }


    //Hides the loading view and shows an error if no branch link was created in time.
    private Runnable branchErrorRunnable = new Runnable() {
        @Override
        public void run() {
            mHideLoading();
            // Both conditions are read when the runnable fires, 8 seconds after the share was
            // pressed, not when it was posted.
            if(!IS_BRANCH_SUCCESS && mIsVisible) {
                PopDialog.showDialog(ShareActivity.this, "Unable to complete operation");
            }
        }
    };

    /**
     * Shows a Facebook feed dialog for the given link with a fixed caption and name, built on
     * mSession, so it is called only once that session is opened.
     */
    private void showFeedDialog(String url) {
        Bundle params = new Bundle();
        params.putString("link", url);
        params.putString("caption", "I just ordered Bud Light with the Bud Light Button and I'm ready for whatever happens next. Order some for yourself with the one-tap beer delivery app. ");
        params.putString("name", "Bud Light Button");
        WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(mContext, mSession,
                params).setOnCompleteListener(new WebDialog.OnCompleteListener() {

            @Override
            public void onComplete(Bundle values, FacebookException e) {
                // A returned post_id means the story was posted. No post_id and no error produces
                // no message, a cancellation is silent, and any other Facebook error shows the
                // generic failure dialog.
                if (e == null) {
                    final String postId = values.getString("post_id");
                    if (postId != null) {
                        PopDialog.showDialog(ShareActivity.this, "The story has been successfully shared");

                    }
                } else if (e instanceof FacebookOperationCanceledException) {

                } else {
                    PopDialog.showDialog(ShareActivity.this, "Unable to complete operation");
                }
            }
        });
        WebDialog feedDialog = feedDialogBuilder.build();
        // The dialog is built and shown at once; its outcome arrives only through the completion
        // listener above.
        feedDialog.show();
    }

    private void sendSmsBySendToIntent(){
        Uri uri = Uri.parse("tel:100861");
        Intent smsSendToIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsSendToIntent.putExtra("sms_body", "test");

        try{
            startActivity(smsSendToIntent);
        } catch(Exception ex) {
            Toast.makeText(this, "Your sms has failed...",
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    private void sendSmsByViewIntent(){
        Intent smsViewIntent = new Intent(Intent.ACTION_VIEW);
        smsViewIntent.setType("vnd.android-dir/mms-sms");
        smsViewIntent.putExtra("sms_body","test");
        try{
            startActivity(smsViewIntent);
        } catch(Exception ex) {
            Toast.makeText(this, "Your sms has failed...",
                    Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }
}
