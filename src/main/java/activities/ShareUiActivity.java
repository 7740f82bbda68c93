/*
 * Inflates the share screen, finds its close button and three share icons, and wires each click.
 * The close button finishes the activity, and the message, Facebook and Twitter icons call the
 * protected hooks at the end. Those hooks do nothing here, so a subclass supplies the sharing.
 */
package activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galvemex.budlight.R;

abstract class ShareUiActivity extends BaseActivity {
	protected ImageView mCloseIv, mMessageIv, mFacebookIv, mTwitterIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_order);

		mCloseIv = (ImageView) findViewById(R.id.activity_share_order_close_iv);
		mMessageIv = (ImageView) findViewById(R.id.activity_share_order_message_iv);
		mFacebookIv = (ImageView) findViewById(R.id.activity_share_order_facebook_iv);
		mTwitterIv = (ImageView) findViewById(R.id.activity_share_order_twitter_iv);

		mCloseIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mMessageIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mOnMessagePressed();
			}
		});

		mFacebookIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mOnFacebookPressed();
			}
		});

		mTwitterIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mOnTwitterPressed();
			}
		});
	}


	/**
	 * The default hooks are empty, so an override that calls super first, as ShareActivity does,
	 * loses nothing.
	 */
	protected void mOnMessagePressed() {

	}

	protected void mOnFacebookPressed() {
		
	}

	protected void mOnTwitterPressed() {

	}
}
