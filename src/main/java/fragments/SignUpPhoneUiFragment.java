/*
 * Base for the sign-up phone step. It inflates the layout, attaches a formatting watcher and a
 * second watcher that clears the error and calls onPhoneTextChanged on every edit, and routes the
 * keyboard's Done action to mValidatePhone. Subclasses implement the checks and call mSetError to
 * show or hide the error.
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

import utils.BLTextUtils;
import views.BLEditText;

/**
 * Phone step UI: a phone field formatted as "(123) 456 7890" and an error label. The Done action
 * validates.
 */
abstract class SignUpPhoneUiFragment extends BaseFragment {
	private TextView mErrorTv;
	protected BLEditText mPhoneEt;
	protected TextWatcher mPhoneTextWatcher;

	protected abstract void onPhoneTextChanged();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signup_phone, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPhoneEt = (BLEditText) view.findViewById(R.id.signup_phone_et);
		mErrorTv = (TextView) view.findViewById(R.id.signup_phone_invalid_tv);
		// Kept in a field so subclasses can reach the formatter. It is added first, so its
		// callbacks run before those of the error-clearing watcher.
		mPhoneTextWatcher = new BLTextUtils.PhoneNumberTextWatcher(mPhoneEt);
		mPhoneEt.addTextChangedListener(mPhoneTextWatcher);
		// Every edit hides the error before notifying the subclass.
		mPhoneEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mSetError(false);
				onPhoneTextChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		mPhoneEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					mValidatePhone();
					// Done is consumed so the default action does not also run; other actions
					// return false and keep their default handling.
					return true;
				}
				return false;
			}
		});
	}

	/** Subclasses check the number; here the keyboard stays as it is. */
	protected void mValidatePhone() {
	}

	protected void mSetError(boolean error) {
		// INVISIBLE rather than GONE keeps the label's space, so the layout does not jump when the
		// error appears or goes away.
		mErrorTv.setVisibility(error ? View.VISIBLE : View.INVISIBLE);
		mPhoneEt.setTextColor(getResources().getColor(error ? R.color.light_red : R.color.dark_gray));
	}
}
