package activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvemex.budlight.R;

/**
 * Shows a fixed terms page in a web view with JavaScript off; the back image finishes the screen.
 */
public class TermsUiActivity extends BaseActivity {

	/** The image view for the up control button to close the screen */
	private ImageView mBackIv;
	/** The title of the screen */
	private TextView mTextTv;
	/** A web view that displays the terms of use page */
	private WebView mWebWv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);

		mBackIv = (ImageView) findViewById(R.id.top_view_back_iv);
		mWebWv = (WebView) findViewById(R.id.activity_terms_web_wv);

		// Closes the activity on press of the back button in the frame
		mBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Disable JavaScript
		mWebWv.getSettings().setJavaScriptEnabled(false);
		// Page navigation is routed through BLWebViewClient before the URL loads.
		mWebWv.setWebViewClient(new BLWebViewClient());
		// The page is loaded on every creation, since no web view state is restored.
		mWebWv.loadUrl("https://app.example/terms");
	}
}
