/*
 * Builds the contact screen. A back image finishes the activity, and a web view loads a fixed
 * remote contact page with JavaScript off. The fields are protected, so subclasses can reach both
 * views once super.onCreate returns.
 */
package activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galvemex.budlight.R;

public class ContactUiActivity extends BaseActivity {

    protected WebView mContactWv;
    protected ImageView mBackIv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        mBackIv = (ImageView) findViewById(R.id.top_view_back_iv);
        mContactWv = (WebView) findViewById(R.id.activity_contact_wv);

        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set; pressing back only closes this screen.
                finish();
            }
        });

        mContactWv.getSettings().setJavaScriptEnabled(false);
        mContactWv.setWebViewClient(new BLWebViewClient());
        // The page load is asynchronous, so onCreate returns before the page arrives.
        mContactWv.loadUrl("https://shop.example/contact");
    }
}
