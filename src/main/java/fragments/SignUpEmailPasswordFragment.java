/*
 * Concrete email-and-password page; after the inherited view setup it only registers screen
 * analytics.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

public final class SignUpEmailPasswordFragment extends SignUpEmailPasswordUiFragment {

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setupScreenAnalyticsFor(this);
	}
	
}
