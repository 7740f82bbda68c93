/*
 * Notification screen UI layer. onCreate inflates the layout, and initUI sets up a WebView with
 * JavaScript off and loads the URL stored under notification_received. Clicks on the close button
 * go through the shared onClick to the abstract onCloseButtonPressed.
 */
package activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.galvemex.budlight.R;

import global.StorageGlobal;

abstract class NotificationUiActivity extends BaseActivity implements View.OnClickListener {

    private String mWebViewUrl;
    private ImageButton mCloseButton;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initUI();
    }

    private void initUI() {
        mWebView = (WebView) findViewById(R.id.notification_wv);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.setWebViewClient(new BLWebViewClient());
        String url = StorageGlobal.getStringFromKey("notification_received");
        // Nothing is loaded when no value is stored, leaving the WebView blank.
        if (url != null) mWebView.loadUrl(url);

        mCloseButton = (ImageButton) findViewById(R.id.notification_btn_close);
        mCloseButton.setOnClickListener(this);
    }


    //////////////////
    // Interface
    //////////////////
    @Override
    public void onClick(View v) {
        // Dispatches by view id; the close button is the only view given this listener here, and
        // other ids are ignored.
        switch (v.getId()) {
            case R.id.notification_btn_close:
                onCloseButtonPressed();
                break;
            default:
                break;
        }
    }

    protected abstract void onCloseButtonPressed();


    public void setWebViewUrl(String webViewUrl) {
        this.mWebViewUrl = webViewUrl;
    }

}
