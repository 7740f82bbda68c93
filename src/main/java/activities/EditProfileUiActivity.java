/*
 * Builds the edit-profile screen: it inflates the layout, binds its views, fills them from the
 * cached user and wires the back, birth-date, change-password and confirm clicks. Beyond closing
 * the screen on back, the click handlers only call hook methods that do nothing here (the check
 * hook just returns true), so a subclass supplies the behaviour. mSetScreenStates and the button
 * enable and disable methods give subclasses one place to show errors and gate confirmation.
 */
package activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import api.UserApi;

import com.galvemex.budlight.R;

import models.UserModel;

import utils.BLTextUtils;

import views.BLButton;
import views.BLEditText;
import views.BLTextView;

public class EditProfileUiActivity extends BaseActivity {
	
	/**
	 * Each non-OK state shows the error icon and exactly one field's error text; STATE_OK hides
	 * them all.
	 */
	protected enum ScreenStates {
		STATE_OK,
		STATE_EMPTY_NAME,
		STATE_INVALID_EMAIL,
		STATE_INVALID_PHONE,
		STATE_INVALID_DOB
	}
	
	protected ImageView mBackIv;
    protected BLEditText mNameEt;
    protected BLEditText mEmailEt;
    protected BLEditText mPhoneEt;
    
    protected LinearLayout  mDobLl;
    protected BLTextView    mDobTv;
    
    protected RelativeLayout mChangePasswordRl;
      
    protected ImageView mErrorIv;
    
	protected BLTextView mNameErrorTv;
	protected BLTextView mEmailErrorTv;
	protected BLTextView mPhoneErrorTv;
	protected BLTextView mDobErrorTv;
	
	protected BLButton   mConfirmButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		mBackIv = (ImageView) findViewById(R.id.top_view_back_iv);
		
		mNameEt = (BLEditText) findViewById(R.id.activity_edit_profile_name_et);
		mEmailEt = (BLEditText) findViewById(R.id.activity_edit_profile_email_et);
		// Email is shown read-only; a subclass may still validate it, but the user cannot change
		// it here.
		mEmailEt.setEnabled(false);
		
		mPhoneEt = (BLEditText) findViewById(R.id.activity_edit_profile_phone_et);
		
		mDobLl 	= (LinearLayout) findViewById(R.id.activity_edit_profile_dob_ll);
		mDobTv 	= (BLTextView)   findViewById(R.id.activity_edit_profile_dob_tv);
		
		mChangePasswordRl = (RelativeLayout) findViewById(R.id.activity_edit_profile_change_pass_rl);
		
		mErrorIv = (ImageView) findViewById(R.id.activity_edit_profile_error_iv);
		
		mNameErrorTv = (BLTextView) findViewById(R.id.activity_edit_profile_name_error_tv);
		mEmailErrorTv = (BLTextView) findViewById(R.id.activity_edit_profile_email_error_tv);
		mPhoneErrorTv = (BLTextView) findViewById(R.id.activity_edit_profile_phone_error_tv);
		mDobErrorTv = (BLTextView) findViewById(R.id.activity_edit_profile_dob_error_tv);
		
		mConfirmButton = (BLButton) findViewById(R.id.activity_edit_profile_confirm_tv);
		
		// Filled before the error views are reset, so the screen opens with the user's values and
		// no error text.
		mSetLayoutValues();
		
		mSetScreenStates(ScreenStates.STATE_OK);
		
		mPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});

		mBackIv.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mDobLl.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mOnDobPressed();
			}
		});
		
		mChangePasswordRl.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mOnChangePasswordPressed();
			}
		});
		
		mConfirmButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mOnConfirmPressed();
			}
		});
		
		// Phone formatting watcher added once in onCreate; watchers a subclass adds later run
		// alongside it.
		mPhoneEt.addTextChangedListener(new BLTextUtils.PhoneNumberTextWatcher(mPhoneEt));
	}
	
	/**
	 * A null user leaves every field empty. Each field is set only when its value is non-null, and
	 * the birth date only when the stored day is not -1, which marks an unset date.
	 */
	protected void mSetLayoutValues() {
		UserModel user = UserApi.getUser();
		
		if(user != null) {
			
			if(user.getFullname() != null )
				mNameEt.setText( user.getFullname());
			
			if(user.getEmail() != null)
				mEmailEt.setText(user.getEmail());
			
			if(user.getPhone() != null )
				mPhoneEt.setText(user.getPhone());
			
			if(user.getDobDay() != -1) {
				mDobTv.setText(BLTextUtils.getMonthForInt(user.getDobMonth()) + ", " + user.getDobDay() + BLTextUtils.getDayOfMonthSuffix(user.getDobDay()) + " " + user.getDobYear());
			}
		}
	}
	
	/**
	 * Hook called when the birth-date row is clicked.
	 */
	protected void mOnDobPressed() {
		
	}
	
	/**
	 * Hook called when the change-password row is clicked.
	 */
	protected void mOnChangePasswordPressed() {
		
	}
	
	/**
	 * Hook called when the confirm button is clicked.
	 */
	protected void mOnConfirmPressed() {
		
	}
	
	/**
	 * Called by validation to allow or block confirming.
	 */
	public void enableConfirmationButton() {
		mConfirmButton.setEnabled(true);
	}

	public void disableConfirmationButton() {
		mConfirmButton.setEnabled(false);
	}
	
	/**
	 * Sets the error icon and all four field error texts together, so a state never leaves errors
	 * from an earlier state visible.
	 */
	protected void mSetScreenStates(ScreenStates state) {
		
		switch (state) {
		case STATE_OK:
			mErrorIv.setVisibility(View.GONE);
			
			mNameErrorTv.setVisibility(View.GONE);
			mEmailErrorTv.setVisibility(View.GONE);
			mPhoneErrorTv.setVisibility(View.GONE);
			mDobErrorTv.setVisibility(View.GONE);
			
			break;
		case STATE_EMPTY_NAME:
			mErrorIv.setVisibility(View.VISIBLE);
			
			mNameErrorTv.setVisibility(View.VISIBLE);
			mEmailErrorTv.setVisibility(View.GONE);
			mPhoneErrorTv.setVisibility(View.GONE);
			mDobErrorTv.setVisibility(View.GONE);
			
			break;
		case STATE_INVALID_EMAIL:
			mErrorIv.setVisibility(View.VISIBLE);
			
			mNameErrorTv.setVisibility(View.GONE);
			mEmailErrorTv.setVisibility(View.VISIBLE);
			mPhoneErrorTv.setVisibility(View.GONE);
			mDobErrorTv.setVisibility(View.GONE);
			
			break;
		case STATE_INVALID_PHONE:
			mErrorIv.setVisibility(View.VISIBLE);
			
			mNameErrorTv.setVisibility(View.GONE);
			mEmailErrorTv.setVisibility(View.GONE);
			mPhoneErrorTv.setVisibility(View.VISIBLE);
			mDobErrorTv.setVisibility(View.GONE);
			
			break;
		case STATE_INVALID_DOB:
			mErrorIv.setVisibility(View.VISIBLE);
			
			mNameErrorTv.setVisibility(View.GONE);
			mEmailErrorTv.setVisibility(View.GONE);
			mPhoneErrorTv.setVisibility(View.GONE);
			mDobErrorTv.setVisibility(View.VISIBLE);
			
			break;
		}
	}
	
	/**
	 * Default validation that accepts everything; a subclass replaces it with real field checks.
	 */
	protected boolean mPerformCheck() {
		return true;
	}
	
	
}
