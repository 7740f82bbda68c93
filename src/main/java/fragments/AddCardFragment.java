/*
 * Collects a payment card's number, expiry and CVV on the add-card screen, checks them, and saves
 * the card to the current user. Field checks run when fields lose focus and after the expiry
 * picker closes, and they drive error colors, error labels and the confirm button. The expiry is
 * held in mCardExpDate and set through a month-and-year picker whose day column is hidden by
 * reflection. Confirm builds a Stripe Card, rejects a card whose last four digits match a saved
 * card, requests a token, appends it to the user's cards, saves the user, then returns to the
 * payment summary.
 */
package fragments;

import activities.BaseActivity;
import activities.PaymentActivity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import api.CreditCardApi;
import api.UserApi;

import com.galvemex.budlight.R;
import com.stripe.android.model.Card;

import global.PopDialog;

import io.card.payment.CardIOActivity;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import models.CreditCardTokenModel;
import models.FailureModel;
import models.UserModel;

import utils.BLNetworkUtils;

import views.BudLightCardExpiryDatePickerDialog;
import views.ErrorDialogBuilder;


public class AddCardFragment extends AddCardUiFragment {

   private static final String TAG = AddCardFragment.class.getSimpleName();
   /**
    * Text of the account field, captured when a token arrives.
    */
   private String mAccountNumber;
   /**
    * User loaded in onCreate; token results are appended to its card list and the user is then
    * saved.
    */
   private UserModel mUser;
   /**
    * Created once in onCreate, filled from the token response, then appended to the user's card
    * list.
    */
   private CreditCardTokenModel mCreditCardModel;
   /**
    * Chosen expiry. Its month and year feed the Card, and it is compared with the current time to
    * judge expiry.
    */
   private Calendar mCardExpDate;
   private int mExpMonth;
   private int mExpYear;
   private int mCvvNumber;
   /**
    * Number delivered through setRealCardNumber. While it is non-empty, mValidateCard uses it
    * instead of the edit text.
    */
   private String mRealCardNumber = "";
   /**
    * Set when the entered card's last four digits match one of the user's saved cards.
    */
   private boolean isAlready = false;
   private BaseActivity mBaseActivity;
   /**
    * Expiry errors are reported only after the picker has been shown once, so the untouched
    * default date does not flag the form.
    */
   private boolean isDatePickerOpened = false;
   /**
    * Guards against overlapping confirms. It is cleared on entry, and each completion path below,
    * failures included, sets it back.
    */
   private boolean ALLOW_CONFIRM_PRESS = true;



   /**
    * Casts the host to PaymentActivity and BaseActivity, so the fragment must be hosted by
    * PaymentActivity. The expiry defaults to now unless it was already set through
    * setmCardExpDate.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      setupScreenAnalyticsFor(this);
      ((PaymentActivity)getActivity()).hideBackButton();
      ((PaymentActivity) getActivity()).changeTitleText(getActivity().getString(R.string.add_card_title));
      mBaseActivity = (BaseActivity)getActivity();
      super.onCreate(savedInstanceState);
      mUser = UserApi.getUser();
      if (mCardExpDate == null) {
         mCardExpDate = Calendar.getInstance();
      }
      mCreditCardModel = new CreditCardTokenModel();
   }



   @Override
   public void setCardNumber(String cardNumber) {
      super.setCardNumber(cardNumber);

   }

   @Override
   public void setExpiration(String expiration) {
      super.setExpiration(expiration);
   }


   public CreditCardTokenModel getmCreditCardModel() {
      return mCreditCardModel;
   }

   public void setmCreditCardModel(CreditCardTokenModel mCreditCardModel) {
      this.mCreditCardModel = mCreditCardModel;
   }

   public Calendar getmCardExpDate() {
      return mCardExpDate;
   }

   public void setmCardExpDate(Calendar mCardExpDate) {
      this.mCardExpDate = mCardExpDate;
   }

   @Override
   protected void showDatePicker() {
      super.showDatePicker();
      Log.i(AddCardFragment.class.getSimpleName(), "datePickerPressed");
      // Marks the picker as opened, so later checks start reporting an expired date.
      DatePickerDialog dpd = createDialogWithoutDateField();
      isDatePickerOpened = true;
      dpd.show();
   }

   @Override
   protected void onScanButtonPressed() {
      // Starts card.io scanning with expiry required and CVV and postal code off. The result goes
      // to the activity under MY_SCAN_REQUEST_CODE, not to this fragment.
      Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);

      // customize these values to suit your needs.
      scanIntent.putExtra("io.card.payment.requireExpiry", true);
      scanIntent.putExtra("io.card.payment.requireCVV", false);
      scanIntent.putExtra("io.card.payment.requirePostalCode", false);
      scanIntent.putExtra("io.card.payment.suppressManual", true);
      getActivity().startActivityForResult(scanIntent, PaymentActivity.MY_SCAN_REQUEST_CODE);
   }

   @Override
   protected void onCancelButtonPressed() {
      // Used both for cancel and as the exit after a card is saved. It pops the stack, shows a new
      // PaymentSummaryFragment, and pops again.
      getActivity().getSupportFragmentManager().popBackStack();
      FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
      trans.replace(R.id.payment_rl_content, new PaymentSummaryFragment());
      trans.commit();
      getActivity().getSupportFragmentManager().popBackStack();
   }

   @Override
   protected void onConfirmButtonPressed() {
      Log.i(TAG, "inside onConfirmButtonPressed");
      ((PaymentActivity)getActivity()).mShowLoading();
      // Only one confirm proceeds at a time. Repeat presses return here until a path below
      // restores the flag.
      if(ALLOW_CONFIRM_PRESS == true)
      {
         ALLOW_CONFIRM_PRESS = false;
      }
      else{
         return;
      }
      // Without a network the card cannot be tokenized, so the user is told and confirm is
      // re-enabled.
      if(!BLNetworkUtils.isNetworkAvailable(mBaseActivity))
      {
         ALLOW_CONFIRM_PRESS = true;
         PopDialog.showDialog(mBaseActivity, "You need an active network connection to validate the credit card");
         ((PaymentActivity)getActivity()).mHideLoading();

      }
      else {
         // With all fields filled, the card is validated first. mValidateCard returns null and
         // marks the failing fields when the card is invalid.
         if (!hasEmptyField()) {
            Card card = mValidateCard();
            isAlready = false;
            // Duplicates are detected only by last four digits: an entered card ending "4242"
            // matches a saved card whose last-four value has the string form "4242".
            for (CreditCardTokenModel c : UserApi.getUser().getCreditCards()) {
               if (card != null && card.getLast4() != null && card.getLast4().equals(String.valueOf(c.getLastFourDigits()))) {
                  isAlready = true;
                  break;
               }
            }
            if (card != null && isAlready == false) {
               // Tokenizes the card asynchronously. Each callback path restores
               // ALLOW_CONFIRM_PRESS.
               CreditCardApi.retrieveTokenFor(card, new CreditCardApi.OnTokenListener() {
                  @Override
                  public void success(CreditCardTokenModel response) {
                     boolean already = false;

                     Log.i("CreditCardToken", "token received");
                     if (!already) {
                        // Copies the token's expiry, last four, id and fingerprint into
                        // mCreditCardModel before it is appended to the user's list.
                        mAccountNumber = mAccountEditText.getText().toString();
                        mCreditCardModel.setExpiryMonth(response.getExpiryMonth());
                        mCreditCardModel.setExpiryYear(response.getExpiryYear());
                        mCreditCardModel.setLastFourDigits(response.getLastFourDigits());
                        mCreditCardModel.setTokenId(response.getTokenId());
                        mCreditCardModel.setFingerprint(response.getFingerprint());
                        System.out.println("Creditsize = " + mUser.getCreditCards().size());
                        mUser.getCreditCards().add(mCreditCardModel);
                        mUser.setCreditCards(mUser.getCreditCards());

                        // The in-memory list already holds the new card before the save finishes;
                        // on failure it stays there.
                        UserApi.saveUser(mUser, new UserApi.OnSaveUserListener() {
                           @Override
                           public void success(UserModel model) {

                              ((PaymentActivity) getActivity()).mHideLoading();
                              new AlertDialog.Builder(mBaseActivity).setCancelable(false).setMessage("Account successfully added").setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {

                                    // After a successful save, the token id on every card in the
                                    // in-memory list is cleared before the screen returns to the
                                    // summary.
                                    List<CreditCardTokenModel> savedCards = mUser.getCreditCards();
                                    for (CreditCardTokenModel model : savedCards) {
                                       model.setTokenId(null);
                                    }
                                    mUser.setCreditCards(savedCards);
                                    dialog.dismiss();
                                    ALLOW_CONFIRM_PRESS = true;
                                    onCancelButtonPressed();
                                 }
                              }).create().show();
                           }

                           @Override
                           public void failure(FailureModel fail) {
                              ((PaymentActivity) getActivity()).mHideLoading();
                              // Shows the save error built from the failure model.
                              new ErrorDialogBuilder(getActivity(), fail).create().show();
                              ALLOW_CONFIRM_PRESS = true;
                           }
                        });

                     } else {

                        ((PaymentActivity) getActivity()).mHideLoading();
                        PopDialog.showDialog(mBaseActivity, "You have already added this account");
                        ALLOW_CONFIRM_PRESS = true;
                     }
                  }

                  @Override
                  public void failure(FailureModel error) {
                     // A token failure only hides loading and re-enables confirm; no message is
                     // shown here.
                     mBaseActivity.mHideLoading();
                     ALLOW_CONFIRM_PRESS = true;
                  }
               });
            }
            else if (isAlready == true) {
               // The matching card is reported, and no token is requested.
               PopDialog.showDialog(mBaseActivity, "You have already added this account");
               ((PaymentActivity)getActivity()).mHideLoading();
               ALLOW_CONFIRM_PRESS = true;
               return;
            }
            else {
               // Reached when mValidateCard returned null; it has already marked the failing
               // fields.
               PopDialog.showDialog(mBaseActivity, "Unable to add the account");
               ALLOW_CONFIRM_PRESS = true;
               ((PaymentActivity)getActivity()).mHideLoading();
               return;
            }
         }
         else {
            // A field is empty, so validation runs only to color the fields. isCvvTextChanged is
            // forced on so that a short CVV is flagged even if it was never typed.
            mValidateCard();
            isCvvTextChanged = true;

            // A CVV under 3 characters is flagged.
            if(mCvvEditText.getText().length() < 3) {
               toggleError(mCvvEditText, true);
               mErrorIv.setVisibility(View.VISIBLE);
            } else {
               toggleError(mCvvEditText, false);
               mErrorIv.setVisibility(View.GONE);
            }

            ALLOW_CONFIRM_PRESS = true;
            ((PaymentActivity)getActivity()).mHideLoading();
         }
      }
   }


   @Override
   protected void onAccountTextChanged() {
      // Typing restores the account field's normal color.
      makeEditTextBlue(getAccountEditText());
   }

   @Override
   protected void onExpirationLoseFocus() {

   }

   @Override
   protected void onAccountLoseFocus() {
      // A number under 11 characters is flagged here. Leaving the account field then opens the
      // expiry picker.
      if(getAccountEditText().getText().toString().length() < 11) {
         toggleError(mAccountEditText, true);
         disableConfirmationButton();
      } else {
         toggleError(mAccountEditText, false);
      }

      showDatePicker();
   }

   private boolean isDateInvalid(int month){
      // True for any month outside 1 to 12.
      return month > 12 || month < 1;
   }

   private boolean isCardExpired(){
      // onDateSet moves mCardExpDate to the last day of the chosen month, so a card expiring this
      // month counts as valid until that day passes.
      Calendar cal = Calendar.getInstance();
      Calendar expCal = mCardExpDate;
      return cal.after(expCal);
   }




   @Override
   protected void onCvvLoseFocus() {
      // Leaving the CVV field reruns every check and sets the confirm button to match.
      if(validateForEnableConfirm())
      {
         enableConfirmationButton();
      }
      else
      {
         disableConfirmationButton();
      }
   }

   @Override
   public boolean validateForEnableConfirm() {
      // Returns true only when every check passes; areValid starts true and any failing check
      // clears it.
      boolean areValid = true;
      // This check flags numbers under 12 characters.
      if (mAccountEditText.getText().length() < 12) {
         toggleError(mAccountEditText, true);
         areValid = false;
      } else {
         toggleError(mAccountEditText, false);
      }
      // An expired date counts only once the picker has been opened.
      if(isCardExpired() && isDatePickerOpened == true) {
         toggleError(mExpirationTv, true);
         areValid = false;
      } else {
         toggleError(mExpirationTv, false);
      }
      // A short CVV counts only after its text has changed.
      if(mCvvEditText.getText().length() < 3 && isCvvTextChanged == true) {
         toggleError(mCvvEditText, true);
         areValid = false;
      } else {
         toggleError(mCvvEditText, false);
      }

      // The error icon is set once more after all checks, because each toggleError call leaves it
      // following only its own field.
      if(areValid) {
         mErrorIv.setVisibility(View.GONE);
      } else {
         mErrorIv.setVisibility(View.VISIBLE);
      }
      return areValid;
   }

   /**
    * Builds a Card from the number, expiry and CVV, and returns it when validateCard passes.
    * Otherwise it marks each failing field, disables confirm and returns null. An empty full name
    * is only logged.
    */
   private Card mValidateCard() {

      String unnormalizedCardNumber;
      Log.i(TAG, "inside mValidateCard()");
      if(!mRealCardNumber.equals("")){
         unnormalizedCardNumber = mRealCardNumber;
      }else{
         unnormalizedCardNumber = getAccountEditText().getText().toString();
      }
      String fullname = UserApi.getUser().getFullname();
      if(fullname != null){
         fullname = fullname.trim();
      }

      // Calendar months start at 0, so January (0) is passed as 1.
      Card card = new Card(unnormalizedCardNumber, Integer.valueOf(mCardExpDate.get(Calendar.MONTH) + 1), Integer.valueOf(mCardExpDate.get(Calendar.YEAR)), getCvvEditText().getText().toString());
      if(!card.validateCard()){
         Log.i(TAG, "inside !validateCard()");
         boolean showError = false;
         if(!card.validateNumber()){
            makeEditTextRed(getAccountEditText());
            toggleError(mAccountEditText, true);
            showError = true;
         }else{
            toggleError(mAccountEditText, false);
         }
         if(!card.validateCVC()){
            showError = true;
            makeEditTextRed(getCvvEditText());
            toggleError(mCvvEditText, true);
         }else{
            toggleError(mCvvEditText, false);
         }
         // Expiry is judged against the current time with the same rule as isCardExpired, not by
         // the Card.
         if(Calendar.getInstance().after(mCardExpDate)){
            makeEditTextRed(mExpirationTv);
            showError = true;
            toggleError(mExpirationTv, true);
         }else{
            toggleError(mExpirationTv, false);
         }
         if(TextUtils.isEmpty(fullname)){
            Log.e(TAG, "FULLNAME IS EMPTY!");

         }


         if(showError){
            mErrorIv.setVisibility(View.VISIBLE);
         }else{
            mErrorIv.setVisibility(View.GONE);
         }
         // Confirm stays disabled until a later check passes.
         disableConfirmationButton();
         return null;
      }else{
         mErrorIv.setVisibility(View.GONE);
         enableConfirmationButton();
         Log.i(TAG, "The card was validated!");
         return card;
      }
   }

   public void setRealCardNumber(String formattedCardNumber){
      Log.i(TAG, "formattedCardNumber received");
      // Shows the number in the field while keeping it as the value that mValidateCard prefers.
      mRealCardNumber = formattedCardNumber;
      mAccountEditText.setText(formattedCardNumber);
   }



   // Builds the expiry picker and hides its day column through reflection
   private BudLightCardExpiryDatePickerDialog createDialogWithoutDateField() {
      // The picker's initial year, month and day are read from mCardExpDate, so it must exist
      // here.
      if (mCardExpDate == null) {
         mCardExpDate = Calendar.getInstance();
      }
      BudLightCardExpiryDatePickerDialog dpd = new BudLightCardExpiryDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

         @SuppressLint("SimpleDateFormat")
         @Override
         public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Setting the day to 1 before changing year and month stops a day like 31 from rolling
            // over. For example, with day 31, setting month index 1 (February) would otherwise
            // land in March.
            mCardExpDate.set(Calendar.DATE, 1);
            mCardExpDate.set(Calendar.YEAR,year);
            mCardExpDate.set(Calendar.MONTH, monthOfYear);
            // The day is forced to the month's last so expiry is judged late in the chosen month,
            // not on the day the picker showed, and a shorter month does not roll into the next.
            mCardExpDate.set(Calendar.DATE, mCardExpDate.getActualMaximum(Calendar.DATE));
            // Flags the expiry field at once, without waiting for a confirm.
            if(isCardExpired()){
               toggleError(mExpirationTv, true);
            }else{
               toggleError(mExpirationTv, false);
            }
            // monthOfYear starts at 0, so 1 is added for display.
            mSetExpireDate(monthOfYear + 1, year);
            // This callback only enables confirm; it never disables it.
            if(validateForEnableConfirm()){
               enableConfirmationButton();
            }

         }
      }, mCardExpDate.get(Calendar.YEAR),mCardExpDate.get(Calendar.MONTH),mCardExpDate.get(Calendar.DATE));
      dpd.setPermanentTitle("Expiry Date");
      // Looks for a field named mDatePicker among the dialog class's own declared fields. It then
      // looks for mDayPicker or mDaySpinner in that field's declared type and hides it. If neither
      // name exists, the full picker is shown.
      try {
         Field[] datePickerDialogFields = dpd.getClass().getDeclaredFields();
         for (Field datePickerDialogField : datePickerDialogFields) {
            if (datePickerDialogField.getName().equals("mDatePicker")) {
               datePickerDialogField.setAccessible(true);
               DatePicker datePicker = (DatePicker) datePickerDialogField.get(dpd);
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
      catch (SecurityException e) {
         // Reflection failures are only logged, and the dialog is returned with its day column
         // visible.
         Log.d("ERROR", e.getMessage());
      } catch (IllegalArgumentException e) {
         Log.d("ERROR", e.getMessage());
      } catch (IllegalAccessException e) {
         Log.d("ERROR", e.getMessage());
      }
      return dpd;
   }

   public void mSetExpireDate(int month, int year) {
      // Writes MM/YY: month 3 and a year ending in 07 give "03/07".
      if(mExpirationTv != null)
         mExpirationTv.setText(new StringBuilder().append(mFormatDateField(month)).append("/").append(mFormatDateField(year % 100)).toString());
   }

   @Override
   protected void toggleError(View v, boolean error) {
      // After the parent's handling, the matching field turns light red or super light blue and
      // its own error label is shown or hidden. Views other than these three fields only affect
      // the shared icon.
      super.toggleError(v, error);
      if(v.equals(mAccountEditText)) {
         if(error){
            ((EditText)v).setTextColor(getResources().getColor(R.color.light_red));
            mAccountErrorTv.setVisibility(View.VISIBLE);
         }else {
            ((EditText) v).setTextColor(getResources().getColor(R.color.super_light_blue));
            mAccountErrorTv.setVisibility(View.GONE);
         }
      } else if(v.equals(mExpirationTv)) {
         if(error){
            ((TextView)v).setTextColor(getResources().getColor(R.color.light_red));
            mExpiryErrorTv.setVisibility(View.VISIBLE);
         }   else{
            ((TextView)v).setTextColor(getResources().getColor(R.color.super_light_blue));
            mExpiryErrorTv.setVisibility(View.GONE);
         }
      } else if(v.equals(mCvvEditText)){
         if(error) {
            ((EditText)v).setTextColor(getResources().getColor(R.color.light_red));
            mCvvErrorTv.setVisibility(View.VISIBLE);
         }else {
            ((EditText) v).setTextColor(getResources().getColor(R.color.super_light_blue));
            mCvvErrorTv.setVisibility(View.GONE);
         }
      }

      // The shared error icon follows only this call, so a passing field hides it even if another
      // field is still in error.
      if(error) {
         mErrorIv.setVisibility(View.VISIBLE);
      } else {
         mErrorIv.setVisibility(View.GONE);
      }
   }

   /**
    * Pads to two digits: 7 becomes "07" and 12 stays "12". Values of 100 or more are passed
    * through unchanged.
    */
   public String mFormatDateField(int value) {
      StringBuilder sb = new StringBuilder();
      if (value < 10) {
         sb.append("0");
      }
      sb.append(value);
      return sb.toString();
   }
}
