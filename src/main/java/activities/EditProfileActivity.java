/*
 * Lets the signed-in user edit their profile and save it through UserApi. The parent class fills
 * the fields from the cached user and routes clicks to the hook methods overridden here. onResume
 * seeds the birth-date calendar and a working UserModel, and attaches a watcher so each edit
 * reruns mPerformCheck, which colours every field and enables or disables the confirm button.
 * Confirm repeats the same four checks, then writes the values into the working model, saves it
 * asynchronously and shows either a success dialog that closes the screen or an error dialog.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;

import api.UserApi;

import java.util.Calendar;

import models.FailureModel;
import models.UserModel;

import utils.BLCalendarUtils;
import utils.BLTextUtils;

import views.ErrorDialogBuilder;

@SuppressLint("SimpleDateFormat")
public class EditProfileActivity extends EditProfileUiActivity {

    /**
     * Birth date being edited; created once in onResume and then changed in place by the date
     * picker. Its month is Calendar's zero-based month, the same value stored in the user's
     * dobMonth.
     */
    private Calendar mDob;

	/**
	 * Snapshots of the edit fields, re-read at the start of each check and each confirm, so they
	 * are only current right after those calls.
	 */
	private String mFullName;
	private String mEmail;
	private String mPhone;
    
    /**
     * Working model built from the cached user's JSON on every resume; confirm writes the edited
     * values onto it and hands it to saveUser.
     */
    private UserModel mUser;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupScreenAnalyticsFor(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
		// Created only once so a date already picked survives pause and resume. A stored day of -1
		// means no birth date, so the calendar stays at today, and today gives an age of 0, which
		// fails the 21-year check until a date is picked.
		if(mDob == null) {
			mDob = Calendar.getInstance();
			
			if(UserApi.getUser().getDobDay() != -1) {
				mDob.set(Calendar.DAY_OF_MONTH, 	UserApi.getUser().getDobDay());
				mDob.set(Calendar.MONTH, 		UserApi.getUser().getDobMonth());
				mDob.set(Calendar.YEAR, 		UserApi.getUser().getDobYear());
			}
		}
		
		mUser = UserModel.fromJSON(UserApi.getUser().toJson(false));
		
        // Watches the three text fields so the confirm button follows the validity of every edit.
        mNameEt.addTextChangedListener(mTextWatcher);
        mEmailEt.addTextChangedListener(mTextWatcher);
        mPhoneEt.addTextChangedListener(mTextWatcher);
    }
    
    @Override
	protected void mOnDobPressed() {
		super.mOnDobPressed();
		
		// The picker opens on the current mDob values. Its callback writes the chosen date back
		// into mDob, shows it as text, and revalidates so the button state includes the new age.
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				mDob.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				mDob.set(Calendar.MONTH, 		monthOfYear);
				mDob.set(Calendar.YEAR, 		year);
				
				// For monthOfYear 2, dayOfMonth 3 and a year Y this shows getMonthForInt(2) + ",
				// 3" + the suffix for 3 + " Y", matching the format used when the screen is
				// filled.
				mDobTv.setText(BLTextUtils.getMonthForInt(monthOfYear) + ", " + dayOfMonth + BLTextUtils.getDayOfMonthSuffix(dayOfMonth) + " " + year);
				
				mPerformCheck();
			}
		}, mDob.get(Calendar.YEAR), mDob.get(Calendar.MONTH), mDob.get(Calendar.DAY_OF_MONTH));
		
		dpd.show();
	}
    
    @Override
   	protected void mOnChangePasswordPressed() {
	   	super.mOnChangePasswordPressed();
	   	
	   	Intent intent = new Intent(EditProfileActivity.this, ForgotPasswordActivity.class);
		// Tells ForgotPasswordActivity it was opened from this screen by passing
		// "EditProfileActivity" under the "CallingActivityName" extra.
		intent.putExtra("CallingActivityName",EditProfileActivity.class.getSimpleName());
		startActivity(intent);
   	}
    
	@Override
	protected void mOnConfirmPressed() {
		super.mOnConfirmPressed();
		
		mFullName = mNameEt.getEditableText().toString();
		mEmail = mEmailEt.getEditableText().toString();
		mPhone = mPhoneEt.getEditableText().toString();
		
		boolean ok = true;
		
		if(!BLTextUtils.isValidFullName(mFullName)) {
			mNameEt.setTextColor(Color.RED);
			mNameEt.setHintTextColor(Color.RED);
			mNameErrorTv.setVisibility(View.VISIBLE);
			ok = false;
		} else {
			mNameEt.setTextColor(Color.parseColor("#449FDE"));
			mNameEt.setHintTextColor(Color.parseColor("#449FDE"));
			mNameErrorTv.setVisibility(View.GONE);
		}
		
		if(!BLTextUtils.isValidEmail(mEmail)) {
			mEmailEt.setTextColor(Color.RED);
			mEmailEt.setHintTextColor(Color.RED);
			mEmailErrorTv.setVisibility(View.VISIBLE);
			ok = false;
		} else {
			mEmailEt.setTextColor(Color.parseColor("#449FDE"));
			mEmailEt.setHintTextColor(Color.parseColor("#449FDE"));
			mEmailErrorTv.setVisibility(View.GONE);
		}
		
		if(!BLTextUtils.isValidPhoneNumber(mPhone)) {
			mPhoneEt.setTextColor(Color.RED);
			mPhoneEt.setHintTextColor(Color.RED);
			mPhoneErrorTv.setVisibility(View.VISIBLE);
			ok = false;
		} else {
			mPhoneEt.setTextColor(Color.parseColor("#449FDE"));
			mPhoneEt.setHintTextColor(Color.parseColor("#449FDE"));
			mPhoneErrorTv.setVisibility(View.GONE);
		}
		
		// Age rule: the years between mDob and now must be at least 21, so a date only 20 full
		// years back shows the birth-date error and blocks the save.
		if(mDob == null || BLCalendarUtils.getDiffYears(mDob, Calendar.getInstance()) < 21) {
			mDobTv.setTextColor(Color.RED);
			mDobErrorTv.setVisibility(View.VISIBLE);
			ok = false;
		} else {
			mDobTv.setTextColor(Color.parseColor("#449FDE"));
			mDobErrorTv.setVisibility(View.GONE);
		}
		
		if(ok) {
			// Hides the error icon and all four error texts before the save starts.
			mSetScreenStates(ScreenStates.STATE_OK);
			
			// Save user
			mUser
				.setFullname(mFullName)
				.setEmail(mEmail)
				.setPhone(mPhone)
				.setDobDay(		mDob.get(Calendar.DAY_OF_MONTH))
				.setDobMonth(	mDob.get(Calendar.MONTH))
				.setDobYear(	mDob.get(Calendar.YEAR));
			
			// The loading view stays up until one of the two callbacks below hides it.
			mShowLoading();
			
			UserApi.saveUser(mUser, new UserApi.OnSaveUserListener() {
				
				@Override
				public void success(UserModel model) {
	
					mHideLoading();
					
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(EditProfileActivity.this);
					
					dialogBuilder
						.setMessage("Profile successfully updated!")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Closing the screen only after the user dismisses the dialog
								// keeps the confirmation visible.
								finish();
							}
						});
					
					dialogBuilder.create().show();
				}
	
				@Override
				public void failure(FailureModel fail) {
					// The activity stays open on failure, so the user can correct the fields and
					// confirm again.
					mHideLoading();
					(new ErrorDialogBuilder(EditProfileActivity.this, fail)).create().show();
				}
			});
			
		} else {
			// The field error texts were already set above; this only adds the general error icon.
			mErrorIv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only onTextChanged acts: each change in the name, email or phone field reruns the full
	 * validation.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			mPerformCheck();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Applies the same four rules as confirm: each failing field turns red with its error text
	 * shown, each passing one goes back to #449FDE with its text hidden. It then enables the
	 * confirm button and hides the error icon only when all four pass, and returns that result.
	 */
	@Override
	protected boolean mPerformCheck() {

		mFullName = mNameEt.getEditableText().toString();
		mEmail = mEmailEt.getEditableText().toString();
		mPhone = mPhoneEt.getEditableText().toString();

		boolean ok = true;

		if (!BLTextUtils.isValidFullName(mFullName)) {
			mNameEt.setTextColor(Color.RED);
			mNameEt.setHintTextColor(Color.RED);
			mNameErrorTv.setVisibility(View.VISIBLE);
			ok = false;
		} else {
			mNameEt.setTextColor(Color.parseColor("#449FDE"));
			mNameEt.setHintTextColor(Color.parseColor("#449FDE"));
			mNameErrorTv.setVisibility(View.GONE);
		}

		if (!BLTextUtils.isValidEmail(mEmail)) {
			mEmailEt.setTextColor(Color.RED);
			mEmailEt.setHintTextColor(Color.RED);
			mEmailErrorTv.setVisibility(View.VISIBLE);
			ok = false;
		} else {
			mEmailEt.setTextColor(Color.parseColor("#449FDE"));
			mEmailEt.setHintTextColor(Color.parseColor("#449FDE"));
			mEmailErrorTv.setVisibility(View.GONE);
		}

		if (!BLTextUtils.isValidPhoneNumber(mPhone)) {
			mPhoneEt.setTextColor(Color.RED);
			mPhoneEt.setHintTextColor(Color.RED);
			mPhoneErrorTv.setVisibility(View.VISIBLE);
			ok = false;
		} else {
			mPhoneEt.setTextColor(Color.parseColor("#449FDE"));
			mPhoneEt.setHintTextColor(Color.parseColor("#449FDE"));
			mPhoneErrorTv.setVisibility(View.GONE);
		}
		
		if(mDob == null || BLCalendarUtils.getDiffYears(mDob, Calendar.getInstance()) < 21) {
			mDobTv.setTextColor(Color.RED);
			mDobErrorTv.setVisibility(View.VISIBLE);
			ok = false;
		} else {
			mDobTv.setTextColor(Color.parseColor("#449FDE"));
			mDobErrorTv.setVisibility(View.GONE);
		}

		if(!ok) {
			disableConfirmationButton();
			mErrorIv.setVisibility(View.VISIBLE);
		} else {
			enableConfirmationButton();
			mErrorIv.setVisibility(View.GONE);
		}
		
		return ok;
	}
}
