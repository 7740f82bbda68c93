/*
 * Builds the about screen. A web view loads a fixed remote page with JavaScript switched off, and
 * a back image closes the activity. Subclasses call super.onCreate first, so these protected views
 * already exist when they add their own behaviour.
 */
package activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galvemex.budlight.R;

abstract class AboutUiActivity extends BaseActivity {

    protected WebView mContentWv;
    protected ImageView mBackIv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mBackIv = (ImageView) findViewById(R.id.top_view_back_iv);
        mContentWv = (WebView) findViewById(R.id.activity_about_web_wv);

        mContentWv.getSettings().setJavaScriptEnabled(false);
        // Page navigation goes through BLWebViewClient instead of the web view's default handling.
        mContentWv.setWebViewClient(new BLWebViewClient());
        mContentWv.loadUrl("https://shop.example/what-is-the-app");

        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set; the back image only closes this screen.
                finish();
            }
        });
    }
}
