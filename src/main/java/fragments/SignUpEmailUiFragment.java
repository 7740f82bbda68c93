/*
 * Base for the email step: inflates the layout, finds the email field and its error line, and
 * routes user actions to two subclass hooks. Every edit restores normal text colour, hides the
 * error and calls onEmailTextChanged, and the keyboard's Done action calls onDonePressed.
 * mSetEmailError is the only way the error is shown, and the next keystroke clears it again.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.galvemex.budlight.R;

import views.BLEditText;

abstract class SignUpEmailUiFragment extends BaseFragment {
	
	private TextView mErrorTv;

	protected BLEditText mEmailEt;
	
	protected abstract void onEmailTextChanged();
	
	public String mGetEmail() {
		return mEmailEt.getEditableText().toString();
	}
	
	private TextWatcher mEmailTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mEmailEt.setTextColor(getResources().getColor(R.color.dark_gray));
			mSetErrors(false);
			onEmailTextChanged();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signup_email, container, false);
	}
	
	@Override
	public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		mEmailEt = (BLEditText) view.findViewById(R.id.signup_email_et);
		mEmailEt.addTextChangedListener(mEmailTextWatcher);
		
		mErrorTv = (TextView) view.findViewById(R.id.signup_email_invalid_tv);
		mErrorTv.setVisibility(View.INVISIBLE);
		mEmailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only Done is consumed by returning true, so the keyboard's default for it does
				// not run; other actions return false and keep their defaults.
				if(actionId == EditorInfo.IME_ACTION_DONE) {
					onDonePressed();
					return true;
				}

				return false;
			}
		});
		// Keeps the address on one scrolling line instead of wrapping it.
		mEmailEt.setHorizontallyScrolling(true);
	}
	
	protected abstract void onDonePressed();

	private void mSetErrors(boolean errors) {
		if(errors) {
			mErrorTv.setVisibility(View.VISIBLE);
		} else {
			mErrorTv.setVisibility(View.INVISIBLE);
		}
	}
	
	protected void mSetEmailError() {
		mSetErrors(true);
		mEmailEt.setTextColor(getResources().getColor(R.color.light_red));
	}
}
