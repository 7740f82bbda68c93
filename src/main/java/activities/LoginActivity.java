/*
 * Login flow built on LoginUiActivity: mValidateLogin screens the fields locally and calls mLogin
 * only after every test passes. mLogin sends the credentials through UserApi, with a loading
 * overlay around the request. On success it raises CLOSE_CALLING_ACTIVITY, opens MainActivity,
 * optionally identifies the user to analytics and finishes. On failure it switches to
 * STATE_LOGIN_FAILED.
 */
package activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import api.UserApi;

import com.galvemex.budlight.R;
import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Traits;

import global.BudLightApplication;
import global.Constants;

import models.FailureModel;
import models.LoginResponseModel;
import models.UserModel;

import utils.BLTextUtils;

/**
 * Login screen used to validate a login as well as allowing users to obtain a reset password code.
 * 
 * 
 * mSetScreenState - Used to set the screen view state
 * 		STATE_OK = Turns off errors
 * 		STATE_EMPTY_EMAIL = Sets up the view if the email is empty
 * 		STATE_EMPTY_PASSWORD = Sets up the view if the password is empty
 * 		STATE_INVALID_EMAIL = Sets up the view if the email doesn't meet email requirements
 * 		STATE_LOGIN_FAILED = Used if the api fails to login successfully
 * 
 * mValidateLogin - Performs a check on the email and password text to make sure they fit given requirements. If successful will run mLogin 
 * 
 * mForgotPasswordPressed - Used to initiate a reset of the password. Pops up a initial reset password screen.
 * 
 * mLogin - Performs a login with values from the email and password fields. Will use mSetScreenState to set the error message
 * upon failure.
 */

public final class LoginActivity extends LoginUiActivity {
    
	/**
	 * Static flag set to true on a successful login, before MainActivity starts; it is never reset
	 * here.
	 */
	public static boolean CLOSE_CALLING_ACTIVITY = false;
	
	/**
	 * Holds this activity for the analytics call inside the login listener, where this refers to
	 * the listener.
	 */
	private Context mContext;

	/******************************* Overridden class methods *******************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setupScreenAnalyticsFor(this);
		mContext = this;
		// Initial focus goes to the container layout rather than the email field; the click
		// listener below turns the cursor on when the field is tapped.
		findViewById(R.id.activity_login_email_ll).requestFocus();
		mEmailEt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEmailEt.setCursorVisible(true);
			}
		});
	}	
	
	@Override
	protected void mSetScreenState(ScreenStates pState) {
		super.mSetScreenState(pState);
			// STATE_OK only hides the message; it does not restore text colors that an earlier
			// state set to red.
			switch (pState) {
			case STATE_OK:
				mErrorTv.setVisibility(View.GONE);
				break;
			case STATE_EMPTY_EMAIL:
				mErrorTv.setText("E-mail field cannot be empty");
				mErrorTv.setVisibility(View.VISIBLE);
				break;
			case STATE_EMPTY_PASSWORD:
				mErrorTv.setText("Password field cannot be empty");
				mErrorTv.setVisibility(View.VISIBLE);
				break;
			case STATE_INVALID_EMAIL:
				mErrorTv.setText("Invalid e-mail address");
				mErrorTv.setVisibility(View.VISIBLE);
				mEmailEt.setTextColor(Color.RED);
				break;
			case STATE_LOGIN_FAILED:
				mErrorTv.setText("Invalid email or password");
				mErrorTv.setVisibility(View.VISIBLE);
				mEmailEt.setTextColor(Color.RED);
				mPasswordEt.setTextColor(Color.RED);
				break;
			default:
				break;
			}
	}
	
	@Override
	protected void mValidateLogin() {
		super.mValidateLogin();
		String userEmail = mEmailEt.getEditableText().toString();
		String password = mPasswordEt.getEditableText().toString();
		// The first failing test wins, checking in the order empty email, email format, empty
		// password. For example, "bob" with an empty password shows the invalid e-mail message.
		if(userEmail.length() <1){
			mSetScreenState(ScreenStates.STATE_EMPTY_EMAIL);
		} else if (!BLTextUtils.isValidEmail(userEmail)) {
			mSetScreenState(ScreenStates.STATE_INVALID_EMAIL);
		} else if(password.length() < 1) {
			mSetScreenState(ScreenStates.STATE_EMPTY_PASSWORD);
		} else {	
			mSetScreenState(ScreenStates.STATE_OK);
			mLogin();
		}
	}
	
	@Override
	protected void mForgotPasswordPressed() {
		super.mForgotPasswordPressed();
		Intent intent = new Intent (LoginActivity.this, ResetPasswordEmailActivity.class);
		startActivity(intent);		
	}
		
	@Override
	protected void mLogin() {
		super.mLogin();
		mShowLoading();
		// The fields are read again here instead of reusing the strings mValidateLogin checked.
		UserApi.login(mEmailEt.getEditableText().toString(), mPasswordEt.getEditableText().toString(), 
		new UserApi.OnLoginListener() {			
			@Override
			public void success(LoginResponseModel pModel) {
				mHideLoading();
				CLOSE_CALLING_ACTIVITY = true;
			    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			    startActivity(intent);
			    UserModel user = UserApi.getUser();
			    // Logs the stored user's card count only when a user exists.
			    if (user != null){
			    	Log.i("UserFromJSON", String.valueOf(user.getCreditCards().size()));
			    }
			    // Identification runs only for builds listed in Constants.segmentActiveIn. The
			    // user id is the email's hashCode as a decimal string, which can be negative.
			    if(Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR))
			    Analytics.with(mContext).identify(UserApi.getUser().getEmail().hashCode() + "",
			    		new Traits().putEmail(UserApi.getUser().getEmail()), 
			    		new Options().setIntegration(UserApi.getUser().getEmail().hashCode() + "", true));
			    // Finishing removes the login screen, so Back from MainActivity does not return
			    // here.
			    finish();
			}
			
			@Override
			public void failure(FailureModel pModel) {
				mHideLoading();
				// Every login failure shows the same combined email-or-password message.
				mSetScreenState(ScreenStates.STATE_LOGIN_FAILED);									
			}
		});
		
	}

}
