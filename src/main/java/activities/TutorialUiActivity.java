/*
 * Plays a bundled tutorial video full screen and hands two events to subclasses: the end of the
 * video and the close button. The close button is shown 200 ms after the video is prepared,
 * through delayCallHandler and delayCallRunnable, and onDestroy cancels any pending reveal.
 */
package activities;

import adapters.TutorialPagerAdapter;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.galvemex.budlight.R;

abstract class TutorialUiActivity extends BaseActivity {

	/** The tutorial pager */
	protected ViewPager mPager;
	/** The page adapter */
	protected TutorialPagerAdapter mAdapter;

	protected ImageButton mClose;

	protected VideoView mVideo;

	Handler delayCallHandler;
	Runnable delayCallRunnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tutorial_new);

		delayCallHandler = new Handler();
		// Makes the close button visible; it is posted only from the prepared listener.
		delayCallRunnable = new Runnable() {
			public void run() {
				mClose.setVisibility(View.VISIBLE);
			}
		};

		mVideo = (VideoView) findViewById(R.id.videoView);
		mClose = (ImageButton) findViewById(R.id.close);

		mClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				mOnCloseButton();
            }
        });

		MediaController mediaController = new MediaController(this);
		// The controller is hidden, so the video plays without on-screen playback controls.
		mediaController.setVisibility(View.GONE);
		mediaController.setAnchorView(mVideo);

		mVideo.setMediaController(mediaController);

		// Builds an android.resource URI from the package name and the raw resource id of the
		// video.
		String path = "android.resource://com.galvemex.budlight/" + R.raw.tutorial;
		mVideo.setVideoURI(Uri.parse(path));

		mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mOnCompletion();
			}
		});

		// Shows the close button shortly after the video is ready
		mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Any pending reveal is removed before a new one is posted, so only one reveal is
				// ever queued; after onDestroy nulls both fields, nothing is posted.
				if (delayCallHandler != null && delayCallRunnable != null) {
					delayCallHandler.removeCallbacks(delayCallRunnable);
					delayCallHandler.postDelayed(delayCallRunnable, 200);
				}
			}
		});

		mVideo.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		try {
			// Nulling both fields after removing the callback makes the prepared listener's check
			// fail if it fires late.
			if (delayCallHandler != null && delayCallRunnable != null) {
				delayCallHandler.removeCallbacks(delayCallRunnable);
				delayCallHandler = null;
				delayCallRunnable = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	protected abstract void mOnCompletion();
	
	protected abstract void mOnCloseButton();
}
