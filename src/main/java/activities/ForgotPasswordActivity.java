/*
 * Runs the password form in one of two modes, chosen by the calling-activity name that the parent
 * reads in onCreate. When opened from EditProfileActivity, the email comes from the logged-in user
 * and the first field holds the current password. Otherwise, the email comes from the intent's
 * "email" extra and the first field holds a temporary password. Every edit goes through the
 * parent's text watcher to mPerformCheck, which picks a ScreenStates value and passes it to
 * mSetScreenState to recolor fields, set the error text and toggle the confirm button. Confirm
 * re-runs the check and only then calls UserApi; each request shows loading first and hides it in
 * both callbacks.
 */
package activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import api.UserApi;

import global.PopDialog;

import models.ChangePasswordResponseModel;
import models.FailureModel;
import models.ResetPasswordResponseModel;
import models.UserModel;

import views.ErrorDialogBuilder;

public class ForgotPasswordActivity extends ForgotPasswordUiActivity {
	
	/**
	 * Static flag set to true in every onPause; nothing in this class sets it back to false.
	 */
	public static boolean CLOSE_CALLING_ACTIVITY = false;

	/**
	 * mTempPass holds whatever the first field contains, which is the current password in
	 * edit-profile mode.
	 */
	private String mEmail, mTempPass, mNewPass, mConfirmPass;	
	private UserModel mUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setupScreenAnalyticsFor(this);
		// This runs after super.onCreate, so the views already exist. STATE_OK enables the button,
		// so the disable calls below must follow it to keep confirm off until a check passes.
		mSetScreenState(ScreenStates.STATE_OK);
		if(mCallingActivityName.equals(EditProfileActivity.class.getSimpleName())){
			// In edit-profile mode the address comes from the stored user, not from the intent.
			mEmail = UserApi.getUser().getEmail();
			disableConfirmationButton();
		} else {
			mEmail = getIntent().getStringExtra("email");
			disableConfirmationButton();
		}
		System.out.println("email = " + mEmail );
		mUser = UserModel.fromJSON(UserApi.getUser().toJson(false));
	}
	
	@Override
	protected void mSetScreenState(ScreenStates pState) {
		super.mSetScreenState(pState);
		// ARGB colors; the blue matches the one the parent applies in edit-profile mode, so
		// STATE_OK keeps that look.
		final int blue = 0xff449fde;
		final int red = 0xffff0000;
		switch (pState) {
		case STATE_OK:
			mTemporaryPasswordEt.setTextColor(blue);
			mNewPasswordEt.setTextColor(blue);
			mConfirmPasswordEt.setTextColor(blue);
			mErrorTv.setVisibility(View.GONE);
			enableConfirmationButton();
			break;
		// Each field is tested on its own and each failure overwrites mErrorTv, so the visible
		// message is the last failure in the order confirm, new, first field. For example, an
		// empty confirm plus a 3-character first field shows the first-field message.
		case STATE_SHORT_PASSWORD:
			if(mConfirmPasswordEt.getEditableText().length() == 0 ){
				mConfirmPasswordEt.setTextColor(red);
				mErrorTv.setText("Confirm password field must not be empty");
			} else {
				mConfirmPasswordEt.setTextColor(blue);
			}
			if(mNewPasswordEt.getEditableText().length()< 6 ){
				mNewPasswordEt.setTextColor(red);
				mErrorTv.setText("New password must have at least 6 characters");
			} else {
				mNewPasswordEt.setTextColor(blue);
			}
			if(mTemporaryPasswordEt.getEditableText().length()< 4 ){
				mTemporaryPasswordEt.setTextColor(red);
				// The wording follows the mode, just as the parent relabels the first field.
				if(mCallingActivityName.equals(EditProfileActivity.class.getSimpleName())){
					mErrorTv.setText("Current password must have at least 6 characters");
				} else {
					mErrorTv.setText("Temporary password must have at least 4 characters");
				}
			} else {
				mTemporaryPasswordEt.setTextColor(blue);
			}
			disableConfirmationButton();
			mErrorTv.setVisibility(View.VISIBLE);
			break;
		case STATE_PASSWORDS_DONT_MATCH:
			mTemporaryPasswordEt.setTextColor(blue);
			mNewPasswordEt.setTextColor(blue);
			mConfirmPasswordEt.setTextColor(red);
			mErrorTv.setText("Passwords don't match");
			mErrorTv.setVisibility(View.VISIBLE);
			disableConfirmationButton();
			break;
		// Only the first field turns red; the other fields keep their current colors.
		case STATE_INCORRECT_PASSWORD:
			mTemporaryPasswordEt.setTextColor(red);
			mErrorTv.setText("Incorrect password");
			mErrorTv.setVisibility(View.VISIBLE);
			disableConfirmationButton();
			break;
		default:
			break;
		}
	}

	@Override
	protected void mConfirmPressed() {
		super.mConfirmPressed();
		// The check is repeated at press time; a false result has already set an error state and
		// disabled the button.
		if(mPerformCheck()) {
			System.out.println("checkOk");
			mChangePassword();
		}
	}

	@Override
	protected void mChangePassword() {
		super.mChangePassword();
		mShowLoading();
		// Field text is read when confirm is pressed, so later edits do not change a request
		// already in flight.
		mNewPass = mNewPasswordEt.getEditableText().toString();
		mTempPass = mTemporaryPasswordEt.getEditableText().toString();
		if(mCallingActivityName.equals(EditProfileActivity.class.getSimpleName())){
			// The server checks the current password, typed in the temporary password field.
			UserApi.updatePassword(mEmail, mTempPass, mNewPass, new UserApi.OnChangePasswordListener() {
				
				@Override
				public void success(ChangePasswordResponseModel pModel) {
					// The activity finishes only when OK is tapped; dismissing the dialog another
					// way leaves the screen open.
					mHideLoading();
					new AlertDialog.Builder(ForgotPasswordActivity.this)
					.setMessage("Password successfully changed")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
				}
				
				@Override
				public void failure(FailureModel pFailureModel) {
					mHideLoading();
					// On failure the screen and the typed text stay as they are, so the user can
					// retry.
					new ErrorDialogBuilder(ForgotPasswordActivity.this, pFailureModel).create().show();
				}
			});
		} else {
			UserApi.updatePassword(mEmail, mTempPass, mNewPass, new UserApi.OnChangePasswordListener() {
				
				@Override
				public void success(ChangePasswordResponseModel pModel) {
					mHideLoading();
					new AlertDialog.Builder(ForgotPasswordActivity.this)
					.setMessage("Password successfully changed")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create().show();
				}
	
				@Override
				public void failure(FailureModel pFailureModel) {
					mHideLoading();
					new ErrorDialogBuilder(ForgotPasswordActivity.this, pFailureModel).create().show();
				}
			});
		}
	}
	
	@Override
	protected void onPause() {
		// Runs on every pause, not only on finish, so sending the app to the background also
		// raises the flag.
		CLOSE_CALLING_ACTIVITY = true;
		super.onPause();
	}

	/**
	 * Both modes apply the same limits in the same order: first field at least 4 characters, new
	 * field at least 6, confirm field not empty, then new equal to confirm. For example, "abcd",
	 * "secret1", "secret2" pass the length tests but end in STATE_PASSWORDS_DONT_MATCH and return
	 * false.
	 */
	@Override
	protected boolean mPerformCheck() {
		boolean checkOk = true;
		String tempPass = mTemporaryPasswordEt.getEditableText().toString();
		String newPass = mNewPasswordEt.getEditableText().toString();
		String confirmPass = mConfirmPasswordEt.getEditableText().toString();
		if(mCallingActivityName.equals(EditProfileActivity.class.getSimpleName())){
			if(tempPass.length()<4) {
				mSetScreenState(ScreenStates.STATE_SHORT_PASSWORD);
				checkOk = false;
			} else if(newPass.length()<6 || confirmPass.length()==0){
				mSetScreenState(ScreenStates.STATE_SHORT_PASSWORD);
				checkOk = false;
			} 
			else if(!newPass.equals(confirmPass)){
				mSetScreenState(ScreenStates.STATE_PASSWORDS_DONT_MATCH);
				checkOk = false;
			} else {
				mSetScreenState(ScreenStates.STATE_OK);
			}
		} else {
		if(tempPass.length()<4 || newPass.length()<6 || confirmPass.length() == 0){
			mSetScreenState(ScreenStates.STATE_SHORT_PASSWORD);
			checkOk = false;
		} 
		else if(!newPass.equals(confirmPass)){
			mSetScreenState(ScreenStates.STATE_PASSWORDS_DONT_MATCH);
			checkOk = false;
		} else {
			mSetScreenState(ScreenStates.STATE_OK);
		}}
		// A passing check ends in STATE_OK, which turns the confirm button back on after any
		// earlier failure.
		if(checkOk){
			mSetScreenState(ScreenStates.STATE_OK);
		}
		System.out.println("mPerformCheck : " + checkOk); 
		return checkOk;
	}
	
	@Override
	protected void mOnResendPressed() {
		super.mOnResendPressed();
		mShowLoading();
        UserApi.resetPassword(mEmail, new UserApi.OnResetPasswordListener() {
            @Override
            public void success(ResetPasswordResponseModel responseModel) {
            	mHideLoading();
            	PopDialog.showDialog(ForgotPasswordActivity.this, responseModel.getMessage());
            }
            
            @Override
            public void failure(FailureModel failureModel) {
            	mHideLoading();
                new ErrorDialogBuilder(ForgotPasswordActivity.this, failureModel).create().show();
            }
        });
	}
	
}
