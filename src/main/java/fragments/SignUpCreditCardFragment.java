/*
 * Runs the last sign-up page, where the user types or scans a card and finishes registration.
 * Focus-loss hooks and the Complete button all go through mValidateCard, which either passes a
 * stored card untouched or checks the number, CVC, expiry and a two-to-five-word name, marking
 * each failing field. A disabled card-number field is the shared flag: mRefreshData disables it
 * when a Klink account already has a stored card. In that case Complete only saves the user;
 * otherwise it tokenizes the card and signs up. Both paths end in signIn, which opens the main
 * screen and finishes the sign-up activity.
 */
package fragments;

import activities.MainActivity;
import activities.SignUpActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;

import api.CreditCardApi;
import api.UserApi;

import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Traits;
import com.stripe.android.model.Card;

import global.BudLightApplication;
import global.Constants;
import global.PopDialog;

import io.card.payment.CardIOActivity;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import models.CreditCardTokenModel;
import models.FailureModel;
import models.LoginResponseModel;
import models.TempCreditCardDetails;
import models.UserModel;

import utils.AnalyticsManager;

import views.BudLightCardExpiryDatePickerDialog;

public final class SignUpCreditCardFragment extends SignUpCreditCardUiFragment
{
    /**
     * Holds the expiry chosen in the picker. It is created the first time the picker opens and
     * kept, so later openings start at the last chosen month and year; the day is always pinned to
     * 1.
     */
    private Calendar mCardExpDate;

    /**
     * Fills the form from card details: it sets the expiry, then the number split into groups of
     * four by addPadding. A model with a null card number makes addPadding throw.
     */
    public void mSetTempCreditCardDetails(TempCreditCardDetails model) {
    	mSetExpireDate(model.getExpMonth(), model.getExpYear());
    	String cardNo = model.getCardNumber();
     	mSetCardNumber(addPadding(" " ,cardNo, 4));
    }
   
    /**
     * Inserts padString every paddingLength characters, counted from the end, including one after
     * the last character. For example, "4242424242424242" with " " and 4 becomes "4242 4242 4242
     * 4242 ", and a 15-digit number becomes "424 2424 2424 2424 ". A source no longer than
     * paddingLength comes back unchanged; a null source or a non-positive length throws
     * IllegalArgumentException.
     */
    private String addPadding(String padString, String source, int paddingLength) {
        if(source==null || paddingLength<=0) throw new IllegalArgumentException("Don't be silly");
        
        // Inserting from the end backwards keeps the earlier insert positions valid after each
        // insertion.
        if(source.length()>paddingLength) {
            //Create a new StringBuilder from the source string.
            StringBuilder retVal = new StringBuilder(source);

            //Start inserting padding.
            for(int i=retVal.length(); i>0; i-=paddingLength) retVal.insert(i, padString);

            //Update the source string.
            source=retVal.toString();
        } 
         
        return source;
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);        
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the superclass view setup is done before mRefreshData locks or
        // unlocks fields.
        setupScreenAnalyticsFor(this);

        Log.i("UserDOB", UserApi.getUser().getDobYear() + " - " + UserApi.getUser().getDobMonth());
        
        mRefreshData();
    }
    
    /**
     * Returns a Card to use, or null after marking bad fields. A non-null result also sends the
     * analytics event and saves the trimmed name on the shared user, so every focus-loss hook that
     * passes sends the event again.
     */
    private Card mValidateCard()
    {
        String cardNumber = mGetCardNumber();
        String fullname = mGetFullname();
        
        if (fullname != null)
        {
            fullname = fullname.trim();
        }
        
        // The Card is built from whatever the fields hold, before any check.
        Card card = new Card(cardNumber, mGetMonth(), mGetYear(), mGetCCV());
        // A disabled number field means a stored card is shown masked, so no field checks run and
        // the Card built from the masked text is returned.
        if (!mCardNumberEt.isEnabled())
        {
            AnalyticsManager.sendAnalyticsEvent(getActivity(), "Authentication","Entered Credit Card Information");

            UserApi.getUser().setFullname(fullname);
            
            return card;
        }
        else
        {
            // Name rule: splitting on single spaces must give 2 to 5 pieces. "x" gives 1 and
            // fails, "x y z" gives 3 and passes, and "x  y" with two spaces gives 3 because of the
            // empty piece.
            if (!card.validateCard() || TextUtils.isEmpty(fullname) || fullname.split(" ").length < 2 || fullname.split(" ").length > 5)
            {
                // Each check is a separate if rather than else-if, so every bad field is marked in
                // one pass.
                if (!card.validateNumber())
                {
                    mSetCardNumberError();
                }
                
                if (!card.validateCVC())
                {
                    mSetCCVError();
                }
                
                if (!card.validateExpiryDate())
                {
                    mSetExpDateError();
                }
                
                if (TextUtils.isEmpty(fullname))
                {
                    mSetFullnameError();
                }
                else if(fullname.split(" ").length < 2 || fullname.split(" ").length > 5)
                {
                	mSetFullnameError();
                }
                
              return null;
            }
            else
            {
                AnalyticsManager.sendAnalyticsEvent(getActivity(), "Authentication","Entered Credit Card Information");
                UserApi.getUser().setFullname(fullname);
                
            	return card;
            	   
            }

        }
    }

	/**
	 * Repeats mValidateCard step for step, with the same checks, error marking, analytics event,
	 * name saving and null-or-Card result.
	 */
	private Card routineCheck() {
        String cardNumber = mGetCardNumber();
        String fullname = mGetFullname();
        
        if (fullname != null)
        {
            fullname = fullname.trim();
        }
        
        Card card = new Card(cardNumber, mGetMonth(), mGetYear(), mGetCCV());
        if (!mCardNumberEt.isEnabled())
        {
            AnalyticsManager.sendAnalyticsEvent(getActivity(), "Authentication","Entered Credit Card Information");
            UserApi.getUser().setFullname(fullname);
            
            return card;
        }
        else
        {
            if (!card.validateCard() || TextUtils.isEmpty(fullname) || fullname.split(" ").length < 2 || fullname.split(" ").length > 5)
            {
                if (!card.validateNumber())
                {
                    mSetCardNumberError();
                }
                
                if (!card.validateCVC())
                {
                     mSetCCVError();
                }
                
                if (!card.validateExpiryDate())
                {
                    mSetExpDateError();
                }
                
                if (TextUtils.isEmpty(fullname))
                {
                    mSetFullnameError();
                }
                else if(fullname.split(" ").length < 2 || fullname.split(" ").length > 5)
                {
                	mSetFullnameError();
                }
                
              return null;
            }
            else
            {
                AnalyticsManager.sendAnalyticsEvent(getActivity(), "Authentication","Entered Credit Card Information");
                UserApi.getUser().setFullname(fullname);
                
            	return card;
            	   
            }

        }
	
		
	}

	@Override
    protected void mOnCardScan()
    {
        // Starts card scanning that requires the expiry, skips CVV and postal code, and turns off
        // manual entry inside the scanner.
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
     
        // Started from the activity, so the result goes to the activity's onActivityResult under
        // MY_SCAN_REQUEST_CODE, not to this fragment.
        getActivity().startActivityForResult(scanIntent, SignUpActivity.MY_SCAN_REQUEST_CODE);
    
    }

    @Override
    protected void mOnCompletePressed()
    {
        // Validation runs first on every press. An enabled field with a null card falls through
        // both branches, leaving only the errors mValidateCard marked.
        final Card card = mValidateCard();
        
        // Tests the field rather than the card, because a stored card comes back non-null without
        // any checks.
        if (!mCardNumberEt.isEnabled())
        {
            // just update the user information 
            mSetErrors(false, "");
            
            // Captured before the request so the success callback can still drive the wizard after
            // the fragment detaches; dialogs use getActivity() and are skipped when detached.
            final SignUpActivity activityParent = (SignUpActivity) getActivity();
            activityParent.mShowLoading();
            UserApi.saveUser(UserApi.getUser(), new UserApi.OnSaveUserListener()
            {
                @Override
                public void success(UserModel model)
                {
                	// Clears the new-user flag on the shared user before the wizard moves to step
                	// 6 and login starts.
                	UserApi.getUser().setNewUser(false);
                	// The activity that asked for the save, even if this page has left it since.
                	activityParent.mSetProgressWizardAndNext(6);
                	
            		// Identify runs only when the current build is listed in segmentActiveIn. The
            		// user id is the email's hashCode as text, so "a" would give "97", and some
            		// emails give negative ids.
            		if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
		                Analytics.with(activityParent).identify("" + UserApi.getUser().getEmail().hashCode(), new Traits().putEmail(UserApi.getUser().getEmail()),
		                		new Options().setIntegration("" + UserApi.getUser().getEmail().hashCode(), true));
            		}
            		
            		// The label has no separator between its parts, for example "Account Type: New
            		// UserSubscribed: false".
            		AnalyticsManager.sendAnalyticsEvent(activityParent, "Authentication","Signed Up","Account Type: " + (UserApi.getUser().isKlinkAccount() ? "Klink User" : "New User") + "Subscribed: "  + (UserApi.getUser().isMarketingOptIn() ? "true" : "false"));
		        
		            // Loading stays visible here; signIn hides it only on failure, and on success
		            // the activity finishes.
		            signIn();

					    
                }
                
                @Override
                public void failure(FailureModel fail)
                {
                    // A dialog appears only if the page is still attached, but loading is hidden
                    // through the captured activity either way.
                    if (getActivity() != null)
                        PopDialog.showDialog(getActivity(), "Message", fail.getMessage());
                    
                    activityParent.mHideLoading();
                }
                
            });
        }
        else if (card != null)
        {
            mSetErrors(false, "");
            
            final SignUpActivity activityParent = (SignUpActivity) getActivity();
            activityParent.mShowLoading();
            // The card is turned into a token first, and UserApi.signup runs only after token
            // success, so a token failure creates no account. Unlike the stored-card path, success
            // here does not move the wizard to step 6 before signIn.
            CreditCardApi.retrieveTokenFor(card, new CreditCardApi.OnTokenListener()
            {
                @Override
                public void success(CreditCardTokenModel model)
                {
                    UserApi.signup(UserApi.getUser(), new UserApi.OnSaveUserListener()
                    {
                        @Override
                        public void success(UserModel model)
                        {
                        	UserApi.getUser().setNewUser(false);
                        	
                        	// Analytics Identify User
                    		if (Constants.contains(Constants.segmentActiveIn, BudLightApplication.BUILD_FOR)) {
    		                      // Same identify rule and sign-up event as the stored-card path.
    		                      Analytics.with(activityParent).identify("" + UserApi.getUser().getEmail().hashCode(), new Traits().putEmail(UserApi.getUser().getEmail()),
    		                  		new Options().setIntegration("" + UserApi.getUser().getEmail().hashCode(), true));
                    		}
                    		
                    		AnalyticsManager.sendAnalyticsEvent(activityParent, "Authentication","Signed Up","Account Type: " + (UserApi.getUser().isKlinkAccount() ? "Klink User" : "New User") + "Subscribed: "  + (UserApi.getUser().isMarketingOptIn() ? "true" : "false"));
    		        
    		                signIn();
                        }
                        
                        @Override
                        public void failure(FailureModel fail)
                        {
                            if (getActivity() != null)
                                PopDialog.showDialog(getActivity(), "Message", fail.getMessage());

                            activityParent.mHideLoading();
                        }
                    });
                }
                
                @Override
                public void failure(FailureModel error)
                {
                    if (getActivity() != null)
                        PopDialog.showDialog(getActivity(), "Message", error.getMessage());

                    activityParent.mHideLoading();
                }
                
            });
        }
    }

    /**
     * Logs in with the email and password already on the shared user, so the earlier save or
     * signup must have left them there. On failure, the message shows and loading hides only while
     * an activity is attached.
     */
    private void signIn()
    {
        // get username & password
        UserModel user = UserApi.getUser();
        UserApi.login(user.getEmail(), user.getPassword(), new UserApi.OnLoginListener()
        {
            @Override
            public void success(LoginResponseModel model)
            {
                // The activity is looked up at callback time, not captured, so success does
                // nothing once the page has left it.
                SignUpActivity activityParent = (SignUpActivity) getActivity();
                if (activityParent != null)
                {
                    // open the main activity.
                    startActivity(new Intent(activityParent, MainActivity.class));

                    // close all other previous activities.
                    SignUpActivity.CLOSE_CALLING_ACTIVITY = true;
                    // Finishing happens after MainActivity starts and the static
                    // CLOSE_CALLING_ACTIVITY flag is raised.
                    activityParent.finish();
                }
            }
            
            @Override
            public void failure(FailureModel model)
            {
                SignUpActivity activityParent = (SignUpActivity) getActivity();
                // Nothing is shown once this page has left its activity.
                if (activityParent != null)
                {
                    PopDialog.showDialog(activityParent, "Message", model.getMessage());

                    activityParent.mHideLoading();
                }
            }
            
        });
    }

    /**
     * Opens a month/year picker seeded from mCardExpDate, or from today on first use. The chosen
     * date is always shown; the expiry error is set or cleared depending on whether it falls
     * before the current month.
     */
    @Override
    protected void mOnExpDateChange()
    {
        if (mCardExpDate == null)
        {
            mCardExpDate = Calendar.getInstance();
        }
        
        final BudLightCardExpiryDatePickerDialog dpd =
        		new BudLightCardExpiryDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
            {
                @SuppressLint("SimpleDateFormat")
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    // The day is fixed at 1 so only month and year matter in the stored Calendar.
                    mCardExpDate.set(Calendar.YEAR, year);
                    mCardExpDate.set(Calendar.MONTH, monthOfYear);
                    mCardExpDate.set(Calendar.DATE, 1);

                    Calendar currentCalendar = Calendar.getInstance();

                    // Valid when both the year and the month are at or after today's, or when the
                    // year is later. With today's month index 5, picking index 4 this year fails,
                    // index 4 next year passes through the second clause, and index 5 this year
                    // passes.
                    if (((currentCalendar.get(Calendar.MONTH) <= monthOfYear) && (currentCalendar.get(Calendar.YEAR) <= year)) || (currentCalendar.get(Calendar.YEAR) < year))
                    {
                        // Picker months run 0 to 11, so index 0 shows as month 1.
                        mSetExpireDate(monthOfYear + 1, year);
                        mSetErrors(false, "");
                    } else {
                    	
                    	
                    	// An expired choice is still shown, then marked in error.
                    	mSetExpireDate(monthOfYear + 1, year);
                        mSetExpDateError();
                    }
                    
                }
            }, mCardExpDate.get(Calendar.YEAR), mCardExpDate.get(Calendar.MONTH), mCardExpDate.get(Calendar.DATE));
        dpd.setPermanentTitle("Expiry Date");
            
        
        // hide the day column of the picker, only month and year are needed
        try {

            // Searches only the fields declared directly on the dialog's own class. A field named
            // mDatePicker there has its own declared mDayPicker or mDaySpinner read and set to
            // GONE; if no such field is found, nothing changes.
            Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();

            for (Field datePickerDialogField : datePickerDialogFields) {
                if (datePickerDialogField.getName().equals("mDatePicker")) {
                    datePickerDialogField.setAccessible(true);
                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
                    // Fields are taken from the declared type of mDatePicker, not from the runtime
                    // class of the picker.
                    Field[] datePickerFields = datePickerDialogField.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if ("mDayPicker".equals(datePickerField.getName()) || "mDaySpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            Object dayPicker = datePickerField.get(datePicker);
                            ((View) dayPicker).setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        catch (SecurityException ex)
        {
            // Reflection errors are only logged, and the dialog still opens below with the day
            // column.
            Log.d("ERROR", ex.getMessage());
        }
        catch (IllegalArgumentException ex)
        {
            Log.d("ERROR", ex.getMessage());
        }
        catch (IllegalAccessException ex)
        {
            Log.d("ERROR", ex.getMessage());
        }
        dpd.show();
    
    }
    
    /**
     * Does nothing unless the scan view is bound. Camera support decides the scan button first.
     * Then, only for Klink accounts, data from the first saved card and the saved name are shown
     * and locked; for other users the fields stay as they are.
     */
    protected void mRefreshData()
    {
        if (mScanCardView != null)
        {
        	// if device doesn't have camera don't show the scan card button.
            if (CardIOActivity.canReadCardWithCamera())
            {
                mScanCardView.setVisibility(View.VISIBLE);
            }
            else
            {
                mScanCardView.setVisibility(View.GONE);
            }

            if (UserApi.getUser().isKlinkAccount())
            {
                UserModel user = UserApi.getUser();

                List<CreditCardTokenModel> listOfCards = user.getCreditCards();
                if ((listOfCards != null) && (listOfCards.size() > 0) && (listOfCards.get(0) != null) && (listOfCards.get(0).getLastFourDigits() != null) && !listOfCards.get(0).getLastFourDigits().equals(""))
                {
                	// The watcher, filters and input type are dropped first, so the masked text is
                	// neither reformatted nor cut to a card-number length. The field is then
                	// disabled, which is the flag the validation, focus and complete methods test.
                	mCardNumberEt.removeTextChangedListener(mCardNumberWatcher);
                	mCardNumberEt.setFilters(new InputFilter[]{});
                	mCardNumberEt.setInputType(InputType.TYPE_CLASS_TEXT);
                	
                    String lastFourDigits = listOfCards.get(0).getLastFourDigits();
                    
                    String textOnCardNumber = " * * * *  * * * *  * * * *  " + lastFourDigits;
                    mCardNumberEt.setText(textOnCardNumber);
                    mCardNumberEt.setEnabled(false);
                    
                    // Six characters fits the five-character "* * *" mask.
                    InputFilter[] fArray = new InputFilter[1];
                    int maxLength = 6;
                    fArray[0] = new InputFilter.LengthFilter(maxLength);
            
                    mCCVEt.setFilters(fArray);
                    String cvv = "* * *";
                    mCCVEt.setText(cvv);
                    mCCVEt.setEnabled(false);
                    
                    // hide the scan button and make the et disabled
                    mScanCardView.setVisibility(View.GONE);
                    
                }
                else
                {
                    // With no usable stored card, entry is re-enabled and the scan button is
                    // shown, overriding the camera check above for this case.
                    mScanCardView.setVisibility(View.VISIBLE);
                    mCardNumberEt.setEnabled(true);
                    mCCVEt.setEnabled(true);
                }

                // Expiry locks only when both month and year are positive. It is shown as month,
                // slash, year with no zero padding, so month 7 appears as "7/" followed by the
                // year.
                if ((listOfCards != null) && (listOfCards.size() > 0) && (listOfCards.get(0) != null) && (listOfCards.get(0).getExpiryMonth() > 0) && (listOfCards != null) && (listOfCards.size() > 0) && (listOfCards.get(0) != null) && (listOfCards.get(0).getExpiryYear() > 0))
                {
                     mExpDateEt.setText(listOfCards.get(0).getExpiryMonth() + "/" + listOfCards.get(0).getExpiryYear());
                    mExpDateEt.setEnabled(false);
                }
                else
                {
                    mExpDateEt.setEnabled(true);
                }

                // A saved name fills and locks the name field; a null or empty name leaves it
                // editable.
                if (!TextUtils.isEmpty(user.getFullname()))
                {
                    mSetFullname(user.getFullname());
                    mFullnameEt.setEnabled(false);
                }
                else
                {
                    mFullnameEt.setEnabled(true);
                }
            }
        }
    }

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onAccountLoseFocus() {
    	
    	// Runs full validation as soon as the field is left, so bad entries are marked early.
    	mValidateCard();
    	
        // With a stored card no checks apply, so any error already shown is cleared. The expiry
        // and CVV hooks below do the same.
        if (!mCardNumberEt.isEnabled())
        {
          mSetErrors(false, "");
        }
	}

	@Override
	protected void onExpirationLoseFocus() {
		// Same as onAccountLoseFocus, triggered on leaving the expiry field.
		mValidateCard();
    	
        if (!mCardNumberEt.isEnabled())
        {
          mSetErrors(false, "");
        }
  	}

	@Override
	protected void onCvvLoseFocus() {
		// Same as onAccountLoseFocus, triggered on leaving the CVV field.
		mValidateCard();
    	
        if (!mCardNumberEt.isEnabled())
        {
          mSetErrors(false, "");
        }
  	}

}
