/*
 * Base screen for entering a payment card. It inflates the add-card layout, wires the account,
 * expiry and CVV fields and the scan, cancel and confirm controls, and hands each action to
 * abstract hooks that subclasses implement. Account input goes through a filter that accepts only
 * digits and spaces, plus a four-digit format watcher attached in onViewCreated. The separate
 * accountTextWatcher inserts dashes while typing: 4-6-5 for AMEX and 4-4-4-4 otherwise. It skips
 * insertion after a delete key. The watchers, clicks and editor actions all re-run
 * validateForEnableConfirm to enable or disable the confirm button.
 */
package fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvemex.budlight.R;

import utils.CreditCardUtil;

/**
 * Subclasses supply the scan, cancel, confirm, text-changed and per-field focus hooks. The base
 * validateForEnableConfirm and performCheck accept everything until they are overridden.
 */
abstract class AddCardUiFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = AddCardUiFragment.class.getSimpleName();
    private Button mCancelButton;
    private Button mConfirmButton;
    private TextView mScanTextView;

    protected EditText mAccountEditText;
    protected EditText mCvvEditText;
    protected RelativeLayout mExpirationRl;
    protected TextView mExpirationTv;

    protected ImageView mErrorIv;
    protected TextView mAccountErrorTv;
    protected TextView mExpiryErrorTv;
    protected TextView mCvvErrorTv;
    private String mBufferString;

    /**
     * Set to 1 by the key listener when DEL is pressed. The next account text change reads it and
     * resets it to 0, so that change adds no dash.
     */
    protected int mIsDeleteKey;

    /**
     * If any character of the inserted chunk is neither a digit nor a space, or the inserted text
     * is longer than 26 characters, it returns an empty string and the insertion is dropped.
     * Returning null keeps the input unchanged.
     */
    InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (!Character.isDigit(source.charAt(i)) && source.charAt(i) != Character.valueOf(' ')
                        || (source.length() > 26)) {
                    return "";
                }
            }
            return null;
        }
    };

    protected TextWatcher mCvvTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // This fires only when the length actually changes, so replacing text with text of the
            // same length is ignored.
            if(count != before)
            {
                // Marks a pending CVV edit so that the next click runs onCvvLoseFocus before
                // handling the button.
                isCvvTextChanged = true;
                // At exactly three characters the confirm button follows validation both ways. Any
                // other length can only disable it.
                if (charSequence.length() == 3) {
                    if (validateForEnableConfirm()) {
                        enableConfirmationButton();
                    } else {
                        disableConfirmationButton();
                    }
                } else {
                    if (!validateForEnableConfirm()) {
                        disableConfirmationButton();
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Formats the account number with dashes as it is typed. This class exposes the watcher but
     * does not attach it; onViewCreated attaches mFourDigitsTextWatcher instead.
     */
    protected TextWatcher accountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            onAccountTextChanged();

            boolean isNumber = true;
            // The split result is not used to change isNumber, so the isNumber branch below is
            // always taken.
            String[] splitString = mAccountEditText.getText().toString().split("-");
            for(int i = 0; i < splitString.length; i ++){
                splitString[i].length();
            }

            if(isNumber){
                // The key listener is installed again on every change. DEL key events set
                // mIsDeleteKey and return false, so the key is still processed normally.
                mAccountEditText.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (i == KeyEvent.KEYCODE_DEL) {
                            mIsDeleteKey = 1;
                        }
                        return false;
                    }
                });

                if (mIsDeleteKey == 0) {
                    // The card type is found from the digits alone, with dashes and spaces removed
                    // first.
                    boolean isAmex = CreditCardUtil.findCardType(mAccountEditText.getText().toString().replace("-", "").replace(" ", "")) == CreditCardUtil.CardType.AMEX;
                    if (isAmex) {
                        // AMEX gets dashes at lengths 4 and 11: "1234" becomes "1234-", and
                        // "1234-567890" becomes "1234-567890-", which gives 4-6-5 groups. setText
                        // fires this watcher again, but the new lengths of 5 and 12 match no rule.
                        if (mAccountEditText.getText().length() == 4) {
                            mAccountEditText.setText(mAccountEditText.getText() + "-");
                            mAccountEditText.setSelection(mAccountEditText.getText().length());
                        } else if (mAccountEditText.getText().length() == 11) {
                            mAccountEditText.setText(mAccountEditText.getText() + "-");
                            mAccountEditText.setSelection(mAccountEditText.getText().length());
                        }
                    } else {
                        // Lengths 4, 9, 14 and 19 qualify, because (length + 1) is divisible by 5
                        // only there. Fewer than four dash-separated groups are needed to add a
                        // dash. So "1234-5678-9012" at length 14 gets a dash, but
                        // "1234-5678-9012-3456" at length 19 has four groups and does not.
                        if ((mAccountEditText.getText().length() + 1) % 5 == 0) {
                            String[] temp = mAccountEditText.getText().toString().split("-");
                            if (temp.length <= 3) {
                                mAccountEditText.setText(mAccountEditText.getText() + "-");
                                mAccountEditText.setSelection(mAccountEditText.getText().length());
                            }
                        }
                    }
                    mBufferString = mAccountEditText.getText().toString();
                } else {
                    // After a delete, the text is stored as it is and the flag is cleared.
                    // Deleting a character therefore never puts a dash back.
                    mBufferString = mAccountEditText.getText().toString();
                    mIsDeleteKey = 0;
                }
            }else{
                mAccountEditText.setText(mBufferString);
                mAccountEditText.setSelection(mAccountEditText.getText().length());
            }

            // Between 12 and 24 characters the button may be enabled here. This watcher never
            // disables it.
            if (charSequence.length() >= 12 && charSequence.length() < 25) {
                if (validateForEnableConfirm()) {
                    enableConfirmationButton();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    protected SignUpCreditCardUiFragment.FourDigitCardFormatWatcher mFourDigitsTextWatcher;

    {
        mFourDigitsTextWatcher = new SignUpCreditCardUiFragment.FourDigitCardFormatWatcher();
    }

    protected boolean isCvvTextChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_card, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mAccountEditText = (EditText) view.findViewById(R.id.add_card_et_account);
        mAccountEditText.addTextChangedListener(this.mFourDigitsTextWatcher);
        // Filters also apply to later setText calls on this field, including setCardNumber.
        mAccountEditText.setFilters(new InputFilter[]{filter});
        mAccountEditText.setOnEditorActionListener(this);

        mExpirationRl = (RelativeLayout) view.findViewById(R.id.add_card_rl_expiration);
        mExpirationTv = (TextView) view.findViewById(R.id.add_card_et_expiration);
        mExpirationRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        mCvvEditText = (EditText) view.findViewById(R.id.add_card_et_cvv);
        mCvvEditText.setOnEditorActionListener(this);

        mScanTextView = (TextView) view.findViewById(R.id.add_card_tv_scan);
        mScanTextView.setOnClickListener(this);

        mErrorIv = (ImageView) view.findViewById(R.id.add_card_iv_error);
        mAccountErrorTv = (TextView) view.findViewById(R.id.add_card_tv_error_account);
        mExpiryErrorTv = (TextView) view.findViewById(R.id.add_card_tv_error_date);
        mCvvErrorTv = (TextView) view.findViewById(R.id.add_card_tv_error_ccv);

        mCancelButton = (Button) view.findViewById(R.id.add_card_btn_cancel);
        mCancelButton.setOnClickListener(this);

        mConfirmButton = (Button) view.findViewById(R.id.add_card_btn_confirm);
        mConfirmButton.setOnClickListener(this);

        // All error indicators start hidden. Subclasses show them, for example through
        // toggleError.
        mErrorIv.setVisibility(View.GONE);
        mAccountErrorTv.setVisibility(View.GONE);
        mExpiryErrorTv.setVisibility(View.GONE);
        mCvvErrorTv.setVisibility(View.GONE);

        mCvvEditText.addTextChangedListener(mCvvTextWatcher);
        // The flag is reset after the CVV watcher is attached, so a newly created view starts with
        // no pending CVV edit.
        isCvvTextChanged = false;

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // A pending CVV edit is handled through onCvvLoseFocus before any button hook runs. So
        // confirm and cancel see the CVV already processed. Unknown view ids still trigger this
        // step.
        if(isCvvTextChanged)
        {
            onCvvLoseFocus();
        }
        switch (v.getId()) {
            case R.id.add_card_tv_scan:
                onScanButtonPressed();
                break;
            case R.id.add_card_btn_cancel:
                onCancelButtonPressed();
                break;
            case R.id.add_card_btn_confirm:
                onConfirmButtonPressed();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The account and CVV fields register this listener in onViewCreated, and the action is
        // routed by field id.
        switch (v.getId()) {
            case R.id.add_card_et_account:
                onAccountLoseFocus();
                break;
            case R.id.add_card_et_expiration:
                onExpirationLoseFocus();
                break;
            case R.id.add_card_et_cvv:
                onCvvLoseFocus();
                break;
        }
        if (validateForEnableConfirm()) {
            enableConfirmationButton();
        }
        // Returning false leaves the action unconsumed, so the default IME behaviour, such as
        // moving to the next field, still happens.
        return false;
    }

    protected abstract void onScanButtonPressed();
    protected abstract void onConfirmButtonPressed();
    protected abstract void onCancelButtonPressed();

    protected void setCardNumber(String cardNumber) {
        Log.i(TAG, "cardNumber set");
        // The text passes through the input filter and the attached watchers, just as typed text
        // does.
        mAccountEditText.setText(cardNumber);
    }

    /**
     * Subclasses override this; the base accepts everything, so the watchers would always enable
     * the button.
     */
    public boolean validateForEnableConfirm()
    {
        return true;
    }

    //Joins the space-separated four-digit groups with dashes
    private String addDashes(String cardNumber) {
        // It needs at least four space-separated groups and ignores any after the fourth. For
        // example, "1234 5678 9012 3456" becomes "1234-5678-9012-3456". With fewer groups,
        // indexing fourDigits throws.
        String[] fourDigits = cardNumber.split(" ");
        String s = "";
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                s = fourDigits[0];
            } else {
                s += "-" +  fourDigits[i];
            }
        }
        return s;
    }

    protected void setExpiration(String expiration) {
        // A four-character value gets a leading zero, so a value such as "1/25" becomes "01/25".
        // Other lengths are shown unchanged.
        if (expiration.length() == 4) {
            expiration = "0"+ expiration ;
        }
        mExpirationTv.setText(expiration);
    }

    protected abstract void onAccountTextChanged();

    protected abstract void onAccountLoseFocus();
    protected abstract void onCvvLoseFocus();
    protected abstract void onExpirationLoseFocus();

    protected void showDatePicker() {
    }
    protected boolean performCheck() { return true; }
    protected void toggleError(View v, boolean isError) { }
    protected void makeEditTextRed(View view){
        // EditText is a TextView, so both branches set the same colour. Views that are not
        // TextViews are left unchanged.
        if (view instanceof EditText) {
            EditText et = (EditText) view;
            et.setTextColor(getResources().getColor(R.color.light_red));
        } else if (view instanceof TextView) {
            TextView tv = (TextView)view;
            tv.setTextColor(getResources().getColor(R.color.light_red));
        }
    }

    protected void makeEditTextBlue(EditText editText){
        editText.setTextColor(getResources().getColor(R.color.super_light_blue));
    }

    public void disableConfirmationButton(){
        mConfirmButton.setEnabled(false);
    }

    public void enableConfirmationButton(){
        mConfirmButton.setEnabled(true);
    }

    protected EditText getAccountEditText() {
        return mAccountEditText;
    }
    protected EditText getCvvEditText() {
        return mCvvEditText;
    }

    /**
     * This is true if the account, CVV or expiry text is empty; spaces or dashes alone count as
     * filled.
     */
    protected boolean hasEmptyField(){
        return TextUtils.isEmpty(mAccountEditText.getEditableText().toString())
                || TextUtils.isEmpty(mCvvEditText.getEditableText().toString())
                || TextUtils.isEmpty(mExpirationTv.getText());
    }
}
