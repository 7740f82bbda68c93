package activities;

import android.os.Bundle;

/**
 * Displays the Terms of use URL to the user.
 */
public class TermsActivity extends TermsUiActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics for this screen starts after super.onCreate has set up the layout and web
		// view.
		setupScreenAnalyticsFor(TermsActivity.this);
	}
}
