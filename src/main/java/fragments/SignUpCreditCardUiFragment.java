/*
 * Base for the card-details step of sign-up: it inflates the form, wires each field to a watcher,
 * an input filter or a click handler, and leaves every decision to subclasses through abstract
 * hooks. Typing in a field resets it to normal colours, while the mSet...Error methods turn it red
 * and fill one shared message line, so an error lasts until that field is edited again. The expiry
 * date is not typed: it is shown in a TextView and kept as separate month and year ints, set only
 * through mSetExpireDate. The getters and error methods use the views without null checks, so call
 * them only after onViewCreated.
 */
package fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvemex.budlight.R;

import utils.CreditCardUtil;

abstract class SignUpCreditCardUiFragment extends BaseFragment implements TextView.OnEditorActionListener {

	protected EditText mFullnameEt;

	/**
	 * Month and year as last passed to mSetExpireDate; both stay 0 until then, and
	 * mGetMonth/mGetYear return these rather than parsing the shown text.
	 */
	private int mExpMonth;
	private int mExpYear;
	protected EditText mCCVEt;
	private TextView mErrorTv;
	protected TextView mScanCardView;

	protected EditText mCardNumberEt;
	protected TextView mExpDateEt;

	/**
	 * Restores normal text and hint colours on every edit, undoing the red set by
	 * mSetFullnameError.
	 */
	private TextWatcher mFullnameTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mFullnameEt.setTextColor(getResources().getColor(R.color.dark_gray));
			mFullnameEt.setHintTextColor(getResources().getColor(R.color.light_gray));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Extends the formatter, so afterTextChanged still regroups the digits; this override only
	 * resets colours, and skips that when the text begins with '*', leaving such text in whatever
	 * colour it already has.
	 */
	protected FourDigitCardFormatWatcher mCardNumberWatcher = new FourDigitCardFormatWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!(mCardNumberEt.getEditableText().toString().length() > 0 && mCardNumberEt.getEditableText().toString().subSequence(0, 1).equals("*"))) {
				mCardNumberEt.setTextColor(getResources().getColor(R.color.dark_gray));
				mCardNumberEt.setHintTextColor(getResources().getColor(R.color.light_gray));
			}
		}
	};

	private TextWatcher mCCVWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mCCVEt.setTextColor(getResources().getColor(R.color.dark_gray));
			mCCVEt.setHintTextColor(getResources().getColor(R.color.light_gray));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Hooks for subclasses: the first three are fired by the scan link, the date view and the
	 * complete button, the last three from onEditorAction.
	 */
	protected abstract void mOnCardScan();
	protected abstract void mOnExpDateChange();
	protected abstract void mOnCompletePressed();
	protected abstract void onAccountLoseFocus();
	protected abstract void onExpirationLoseFocus();
	protected abstract void onCvvLoseFocus();


 	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_signup_creditcard, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mScanCardView 	= (TextView) view.findViewById(R.id.signup_card_scan_tv);
		// ORs in the underline flag so the view's existing paint flags are kept.
		mScanCardView.setPaintFlags(mScanCardView.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
		mScanCardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnCardScan();
			}
		});

		mErrorTv 		= (TextView) view.findViewById(R.id.signup_card_invalid_tv);
		// INVISIBLE rather than GONE keeps the message line's space, so showing an error does not
		// shift the form.
		mErrorTv.setVisibility(View.INVISIBLE);

		mFullnameEt 	= (EditText) view.findViewById(R.id.signup_fullname_et);
		mFullnameEt.addTextChangedListener(mFullnameTextWatcher);
		mFullnameEt.setHorizontallyScrolling(false);

		mCardNumberEt 	= (EditText) view.findViewById(R.id.signup_cardnumber_et);
		mCardNumberEt.addTextChangedListener(mCardNumberWatcher);
		// setFilters replaces any filters the layout gave this field; the filter runs before text
		// is committed, so rejected input never reaches the watcher.
		mCardNumberEt.setFilters(new InputFilter[] { filter });
		mCardNumberEt.setHorizontallyScrolling(false);

		mCCVEt 			= (EditText) view.findViewById(R.id.signup_ccv_et);
		mCCVEt.setHorizontallyScrolling(false);
		mCCVEt.addTextChangedListener(mCCVWatcher);

		mExpDateEt 		= (TextView) view.findViewById(R.id.signup_mmyy_et);
		mExpDateEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnExpDateChange();
			}
		});

		// Editor actions from these three fields all go to onEditorAction below.
		mFullnameEt.setOnEditorActionListener(this);
		mCardNumberEt.setOnEditorActionListener(this);
		mCCVEt.setOnEditorActionListener(this);


		view.findViewById(R.id.signup_card_complete_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOnCompletePressed();
			}
		});
	}

	protected void mSetCardNumber(String cardNumber) {
		if(cardNumber != null)
			cardNumber.contains(" ");

		if(mCardNumberEt != null)
			mCardNumberEt.setText(cardNumber);
	}

	protected void mSetFullname(String fullnameString) {
		if(mFullnameEt != null)
			mFullnameEt.setText(fullnameString);
	}

	/**
	 * Pads single-digit months with a zero and prints the year as given: month 3, year 27 gives
	 * "03/27", and month 11, year 2027 gives "11/2027".
	 */
	protected void mSetExpireDate(int month, int year) {
		if(mExpDateEt != null)
			mExpDateEt.setTextColor(getResources().getColor(R.color.dark_gray));
			
			mExpMonth= month;
			mExpYear = year;
			String monthStr;
			if(month < 10) 		monthStr = "0" + month;
			else				monthStr = month + "";
			
			String yearStr = year + "";
			if(mExpDateEt != null)
				mExpDateEt.setText(monthStr + "/" + yearStr);
	}

	protected String mGetCardNumber() {
		return mCardNumberEt.getEditableText().toString();
	}
	protected String mGetCCV() {
		return mCCVEt.getEditableText().toString();
	}
	protected int mGetMonth() {
		return mExpMonth;
	}
	protected int mGetYear() {
		return mExpYear;
	}
	protected String mGetFullname() {
		return mFullnameEt.getEditableText().toString();
	}

	/**
	 * One message view serves every field, so the latest call's text replaces any earlier one;
	 * passing false hides it but leaves field colours unchanged.
	 */
	protected void mSetErrors(boolean errors, String s) {
		if(errors) {
			mErrorTv.setVisibility(View.VISIBLE);
			mErrorTv.setText(s);
		} else {
			mErrorTv.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Unlike the other error setters, this message is a literal rather than a string resource.
	 */
	protected void mSetFullnameError() {
		mSetErrors(true, "Invalid Name");
		mFullnameEt.setTextColor(getResources().getColor(R.color.light_red));
		mFullnameEt.setHintTextColor(getResources().getColor(R.color.light_red));
	}
	
	protected void mSetCardNumberError() {
		mSetErrors(true, getResources().getString(R.string.invalid_account_error));
		mCardNumberEt.setTextColor(getResources().getColor(R.color.light_red));
		mCardNumberEt.setHintTextColor(getResources().getColor(R.color.light_red));
	}
	
	protected void mSetCCVError() {
		mSetErrors(true, getResources().getString(R.string.invalid_cvv));
		mCCVEt.setTextColor(getResources().getColor(R.color.light_red));
		mCCVEt.setHintTextColor(getResources().getColor(R.color.light_red));
	}
	
	protected void mSetExpDateError() {
		mSetErrors(true, getResources().getString(R.string.card_expired));
		mExpDateEt.setTextColor(getResources().getColor(R.color.light_red));
	}
	
	/**
	 * Static, so it holds no reference to the fragment; subclasses may override onTextChanged
	 * while the reformatting in afterTextChanged stays in place.
	 */
	public static class FourDigitCardFormatWatcher implements TextWatcher {

	    private static final char space = ' ';

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }

	    @Override
	    public void beforeTextChanged(CharSequence s, int start,
	            int count, int after) {
	    }

	    // set to false while the watcher rewrites the text itself
	    boolean shouldValidate = true;

	    @Override
	    public void afterTextChanged(Editable s) {
	        // The replace below fires afterTextChanged again for the watcher's own edit; the
	        // cleared flag makes that nested pass return at once and re-arms the check for the
	        // next user edit.
	        if (!shouldValidate) {
	            shouldValidate = true;
	            return;
	        }

	        // Strips dashes and spaces so type detection sees bare digits: "4111 1111-11" becomes
	        // "4111111111".
	        String coreText = s.toString().replace("-", "").replace(" ", "");

	        // check type:
	        CreditCardUtil.CardType type = CreditCardUtil.findCardType(coreText);
	        // Text whose type comes back INVALID is left exactly as typed.
	        if (type != CreditCardUtil.CardType.INVALID) {
	            // Cleared before replace because the nested afterTextChanged runs synchronously
	            // inside that call.
	            shouldValidate = false;

	            s.replace(0, s.length(), CreditCardUtil.formatForViewing(coreText));
	        }
	    }

	}
	
	 // accepts only digits and spaces
	 InputFilter filter = new InputFilter() { 

	        // Returning "" drops the whole inserted chunk and returning null accepts it unchanged.
	        // The test groups as (not a digit and not a space) or length over 23, and that length
	        // is of source, the incoming text, not the whole field; pasting "1234-5678" is
	        // rejected entirely because of the dash.
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) { 
	        	
	                for (int i = start; i < end; i++) {  
	                        if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != Character.valueOf(' ') || source.length() > 23 ) { 
	                                return "";  
	                        }  
	                } 
	                
	                return null; 
	        } 
	    }; 


	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.d("ON EDIT CALLED", "TRUE");
		switch (v.getId()) {
		case R.id.signup_cardnumber_et:
			onAccountLoseFocus();
			break;
		case R.id.signup_mmyy_et:
			onExpirationLoseFocus();
			break;
		case R.id.signup_ccv_et:
			onCvvLoseFocus();
			break;
		}
		// Returning false lets the keyboard's default handling of the action run as well.
		return false;
	}

}
