/*
 * Email step of the sign-up wizard. Pressing Done hides the keyboard and, if the email matches the
 * last one the server accepted (ignoring case), moves on without a new request; otherwise a
 * well-formed address is checked with UserApi.verifyIfIsKlinkUser. An existing account leads to a
 * dialog that opens LoginActivity, while a new one stores the email and Klink flag on the shared
 * user, clears its password and advances the wizard to step 3. mLastEmail carries that accepted
 * email across presses, and editing to any other address sets progress back to 2.
 */
package fragments;

import activities.BaseActivity;
import activities.LoginActivity;
import activities.SignUpActivity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import api.UserApi;

import com.galvemex.budlight.R;

import global.PopDialog;

import models.FailureModel;

import utils.AnalyticsManager;
import utils.BLTextUtils;

public final class SignUpEmailFragment extends SignUpEmailUiFragment {

	private String mLastEmail;
	
	
	@Override
	protected void onEmailTextChanged() {
		// A change only in letter case to the accepted email does not count as a new address.
		if(mLastEmail == null || !mGetEmail().equalsIgnoreCase(mLastEmail)) {
			((SignUpActivity) getActivity()).mSetProgressWizard(2);
			mEmailEt.setFocusableInTouchMode(true);
			mEmailEt.requestFocus();
		}
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setupScreenAnalyticsFor(this);
	}
	
	@Override
	protected void onDonePressed() {
		InputMethodManager imm = (InputMethodManager) ((BaseActivity) getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEmailEt.getWindowToken(), 0);
		final String email = mGetEmail();
		
		if(mLastEmail != null && email.equalsIgnoreCase(mLastEmail)) {
			// Progress is raised to 3 only when the activity reports a lower maximum.
			if(((SignUpActivity) getActivity()).mGetMaxProgress() < 3)
				((SignUpActivity) getActivity()).mSetProgressWizard(3);
			
			((SignUpActivity) getActivity()).mOnNextPage();
		} else {
			if(BLTextUtils.isValidEmail(email)) {
				((SignUpActivity) getActivity()).mShowLoading();
				((SignUpActivity) getActivity()).mSetProgressWizard(2);
				UserApi.verifyIfIsKlinkUser(email, new UserApi.OnVerifyKlinkUserListener() {
					@Override
					public void success(boolean isKlinkUser, boolean isBudlightUser) {
						// Nothing is shown once this page has left its activity.
						if (getActivity() == null)
							return;
						if(isBudlightUser) {
							((SignUpActivity) getActivity()).mHideLoading();
							PopDialog.showDialog(getActivity(), "Message", getString(R.string.account_exists_popup), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int position) {
									// finish removes sign-up from the back stack, so Back from the
									// login screen does not return here.
									Activity act = getActivity();
									act.startActivity(new Intent(act, LoginActivity.class));
									act.finish();
								}
							});
						} else {
						
							// Set only on this path, so an address that failed or belongs to an
							// existing account is checked with the server again next time.
							mLastEmail = email;
							UserApi.getUser().setKlinkAccount(isKlinkUser);
							UserApi.getUser().setEmail(email);
							UserApi.getUser().setPassword(null);

							AnalyticsManager.sendAnalyticsEvent(getActivity(), "Authentication", "Entered Signup Email", isKlinkUser?"Klink User": "New User");
							
							((SignUpActivity) getActivity()).mHideLoading();
							((SignUpActivity) getActivity()).mSetProgressWizard(3);
							((SignUpActivity) getActivity()).mOnNextPage();
						}
					}
					@Override
					public void failure(FailureModel fail) {
						if (getActivity() == null)
							return;
						mSetEmailError();
						// Only failures with a reason above 10000 show the server's message; the
						// rest just mark the field.
						if(fail.getReason() > 10000)
							Toast.makeText(getActivity(), fail.getMessage(), Toast.LENGTH_LONG).show();
						((SignUpActivity) getActivity()).mSetProgressWizard(2);
						((SignUpActivity) getActivity()).mHideLoading();
					}
				});
			} else {
				mSetEmailError();
			}
		}
	}
}
