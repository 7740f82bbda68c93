/*
 * Sign-up step for users who already have a Klink account: it logs in with email and password and
 * advances the wizard to step 4. onResume refills both fields from the shared user, raising
 * mFlagDontChangeText so the email hook can tell those writes from typing. mLastEmail holds the
 * last email that logged in successfully, and pressing sign-in again with it skips the request.
 * Invalid input marks the failing fields instead.
 */
package fragments;

import activities.SignUpActivity;
import activities.TermsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import api.UserApi;

import models.FailureModel;
import models.LoginResponseModel;

import utils.BLTextUtils;

public final class SignUpKlinkAccountFragment extends SignUpKlinkAccountUiFragment {
	
	private String mLastEmail;
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		setupScreenAnalyticsFor(this);
	}
	
	@Override
	protected void mOnTermsClicked() {
		startActivity(new Intent(getActivity(), TermsActivity.class));
	}

	@Override
	public void onResume() {
		super.onResume();
		mFlagDontChangeText = true;
		
		if(!TextUtils.isEmpty(UserApi.getUser().getEmail()))
			mEmailEt.setText(UserApi.getUser().getEmail());
		
		mPasswordEt.setText(UserApi.getUser().getPassword());
		
		mFlagDontChangeText = false;
	}
	
	@Override
	protected void mOnSigninClicked() {
		mFlagDontChangeText = true;
		final String email = mGetEmail();
		final String password = mGetPassword();

		((SignUpActivity) getActivity()).mSetProgressWizard(3);
		// password.length() > 5 means at least 6 characters: "abcde" fails and "abcdef" passes.
		if((mLastEmail == null || !email.equalsIgnoreCase(mLastEmail)) && BLTextUtils.isValidEmail(email) && (!TextUtils.isEmpty(password) && password.length() > 5)) {
			((SignUpActivity) getActivity()).mShowLoading();
			mShowError(false);
			UserApi.login(email, password, new UserApi.OnLoginListener() {
				@Override
				public void success(LoginResponseModel model) {
					
					// Credentials are stored and saved before the activity check, so a login that
					// finishes after the page has left still updates the saved user.
					mLastEmail = email;
					UserApi.getUser().setKlinkAccount(true);
					UserApi.getUser().setEmail(email);
					UserApi.getUser().setPassword(password);
					UserApi.getUser().saveUser();
					// The wizard is gone once this page has left its activity.
					if (getActivity() == null)
						return;
					
					((SignUpActivity) getActivity()).mHideLoading();
					((SignUpActivity) getActivity()).mSetProgressWizardAndNext(4);
				}
				@Override
				public void failure(FailureModel model) {
					if (getActivity() == null)
						return;
					((SignUpActivity) getActivity()).mHideLoading();
					((SignUpActivity) getActivity()).mSetProgressWizard(3);
					mSetTextError(null);
					mShowError(true);
				}
			});
		} else {
			if(mLastEmail != null && email.equalsIgnoreCase(mLastEmail) && BLTextUtils.isValidEmail(email) && (!TextUtils.isEmpty(password) && password.length() > 5)) {
				// Once progress is already at 4 or beyond, this only moves to the next page
				// instead of setting progress.
				if(((SignUpActivity) getActivity()).mGetMaxProgress() < 4)
					((SignUpActivity) getActivity()).mSetProgressWizardAndNext(4);
				else
					((SignUpActivity) getActivity()).mOnNextPage();
			} else {
				((SignUpActivity) getActivity()).mSetProgressWizard(3);
				if(password.length() < 6) {
					mSetPasswordError();
					mShowError(true);
					mSetTextError("Password must contain at least 6 characters.");
				}
				// Checked after the password, so when both checks fail the email message is the
				// one left shown.
				if(!BLTextUtils.isValidEmail(email)) {
					mSetEmailError();
					mShowError(true);
					mSetTextError("Invalid e-mail address.");
				}
				
			}
		}
		
		// The login callbacks run later, after the flag has been cleared here.
		mFlagDontChangeText = false;
	}
	
	@Override
	protected void onEmailTextChanged() {
		if(!mFlagDontChangeText && mLastEmail != null && !mGetEmail().equalsIgnoreCase(mLastEmail)) {
		}
	}
	
	@Override
	protected void mOnEventsSubscriptionChanged(boolean isChecked) {
		UserApi.getUser().setMarketingOptIn(isChecked);
		Log.d("CHECK BOX VALUE in actual", "---->"+isChecked); 
	}
}
