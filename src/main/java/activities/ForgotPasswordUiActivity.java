/*
 * Base password screen that inflates the layout, binds the views and reads the
 * "CallingActivityName" extra. In edit-profile mode it relabels the form. It routes the close tap,
 * confirm tap, resend tap and a shared text watcher to protected hooks that do nothing here.
 * Subclasses override those hooks to add validation and network calls, so this class owns only
 * view lookup and event routing. Subclasses read mCallingActivityName, which is set here in
 * onCreate before their own onCreate code continues.
 */
package activities;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvemex.budlight.R;

import views.BLButton;
import views.BLEditText;
import views.BLTextView;

public class ForgotPasswordUiActivity extends BaseActivity {
	
	/******************************* UI elements *******************************/
	
	protected ImageView mCloseIv;
	protected BLTextView mTitleTv;
	protected BLTextView mMessageTv;
	protected LinearLayout mTemporaryPasswordContainerLl;
	protected LinearLayout mNewPasswordContainerLl;
	protected LinearLayout mConfirmPasswordContainerLl;
	protected BLTextView mTemporaryPasswordLabelTv;
	protected BLTextView mNewPasswordLabelTv;
	protected BLTextView mConfirmPasswordLabelTv;
	protected BLEditText mTemporaryPasswordEt;
	protected BLEditText mNewPasswordEt;
	protected BLEditText mConfirmPasswordEt;
	protected BLTextView mErrorTv;
	protected BLTextView mResendTv;
	protected BLButton mConfirmButton;
	
	/**
	 * Simple class name of the activity that opened this screen. Only a match with
	 * EditProfileActivity selects edit-profile mode; any other value means forgot-password mode.
	 */
	protected String mCallingActivityName;
	
	/******************************* Enums and stuff *******************************/
	
	protected enum ScreenStates {
		STATE_OK,
		STATE_SHORT_PASSWORD,
		STATE_PASSWORDS_DONT_MATCH,
		STATE_INCORRECT_PASSWORD
	}
	
	/******************************* Lifecycle methods *******************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls, or they return null.
		setContentView(R.layout.activity_forgot_password);
		mCloseIv = (ImageView) findViewById(R.id.top_view_close_iv);
		mTitleTv = (BLTextView) findViewById(R.id.top_view_title_tv);
		mMessageTv = (BLTextView) findViewById(R.id.activity_forgot_pass_message_tv);
		mTemporaryPasswordContainerLl = (LinearLayout) findViewById(R.id.activity_forgot_pass_temporary_pass_container_ll);
		mNewPasswordContainerLl = (LinearLayout) findViewById(R.id.activity_forgot_pass_new_pass_container_ll);
		mConfirmPasswordContainerLl = (LinearLayout) findViewById(R.id.activity_forgot_pass_confirm_pass_container_ll); 
		mTemporaryPasswordLabelTv = (BLTextView) findViewById(R.id.activity_forgot_pass_temporarypass_label_tv);
		mNewPasswordLabelTv = (BLTextView) findViewById(R.id.activity_forgot_pass_newpass_label_tv);
		mConfirmPasswordLabelTv = (BLTextView) findViewById(R.id.activity_forgot_pass_confirmpass_label_tv);
		mTemporaryPasswordEt = (BLEditText) findViewById(R.id.activity_forgot_pass_temporary_pass_et);		
		mNewPasswordEt = (BLEditText) findViewById(R.id.activity_forgot_pass_new_pass_et);
		mConfirmPasswordEt = (BLEditText) findViewById(R.id.activity_forgot_pass_confirm_pass_et);
		mErrorTv = (BLTextView) findViewById(R.id.activity_forgot_pass_error_tv);
		mResendTv = (BLTextView) findViewById(R.id.activity_forgot_pass_resend_tv);
		mConfirmButton = (BLButton) findViewById(R.id.activity_forgot_pass_confirm_button);
		
		// If the extra is absent this is null, and the equals call below throws.
		mCallingActivityName = getIntent().getStringExtra("CallingActivityName");
		
		// OR-ing keeps the existing paint flags and adds underlining.
		mResendTv.setPaintFlags(mResendTv.getPaintFlags() |   Paint.UNDERLINE_TEXT_FLAG);
		
		// Edit-profile mode renames the first field, retitles the screen and hides both the resend
		// link and the message. Forgot-password mode keeps the layout defaults.
		if(mCallingActivityName.equals(EditProfileActivity.class.getSimpleName())){
			mTemporaryPasswordLabelTv.setText("Current Password");
			mTitleTv.setText("Edit Password");
			mResendTv.setVisibility(View.GONE);
			int fontBlue = 0xff449fde;
			mTemporaryPasswordEt.setTextColor(fontBlue);
			mNewPasswordEt.setTextColor(fontBlue);
			mConfirmPasswordEt.setTextColor(fontBlue);
			mMessageTv.setVisibility(View.GONE);
		}
		
		mCloseIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		
		mConfirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mConfirmPressed();
			}
		});
		
		// One watcher is shared by all three fields, so editing any of them revalidates the whole
		// form. That is why mPerformCheck reads every field instead of the changed text.
		mTemporaryPasswordEt.addTextChangedListener(mTextWatcher);
		mNewPasswordEt.addTextChangedListener(mTextWatcher);
		mConfirmPasswordEt.addTextChangedListener(mTextWatcher);
		
		mResendTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mOnResendPressed();
			}
		});
	}
	
	/******************************* Button handling *******************************/
	
	public void enableConfirmationButton() {
		mConfirmButton.setEnabled(true);
	}
	
	public void disableConfirmationButton() {
		mConfirmButton.setEnabled(false);
	}
		
	/******************************* EditText and TextWatcher *******************************/
	
	protected TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			mPerformCheck();
			return false;
		}
	};
	
	/**
	 * Runs the check both when a field gains focus and when it loses it.
	 */
	protected View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mPerformCheck();
		}
	};
	
	protected TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		// Only this callback does work; the field already holds the new text when it fires.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mPerformCheck();
		}
	};

	/******************************* Logic methods *******************************/
	
	protected void mSetScreenState(ScreenStates pState) {	
	}
	
	protected void mConfirmPressed() {
	}
	
	protected void mChangePassword() {
	}
	
	/**
	 * The default of true means a subclass that does not override this never blocks confirm.
	 */
	protected boolean mPerformCheck() {
		return true;
	}
	
	protected void mOnResendPressed() {
	}
}
