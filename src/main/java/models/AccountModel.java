/*
 * Wraps a stored card token as an account entry, copying its last four digits and deciding once,
 * at construction, whether the card has expired. Expiry is found by comparing the current time
 * with a calendar built from the token's expiry month and year. A separate Builder gathers brand,
 * digits and flags through chained calls.
 */
package models;

import java.util.Calendar;

public class AccountModel extends BaseModel {

    public boolean isDefault = false;

    public boolean hasExpired = false;

    public String lastFourDigits;

    public AccountModel(CreditCardTokenModel mCreditCardModel) {
        super();
        this.mCreditCardModel = mCreditCardModel;
        // String.valueOf on a null digits string yields the text "null" rather than a null field.
        lastFourDigits = String.valueOf(mCreditCardModel.getLastFourDigits());
        // Only day, month and year are overwritten on a copy of the current time, so the hour and
        // minute of the expiry instant stay those of now.
        Calendar expdate = Calendar.getInstance();
        expdate.set(Calendar.DATE, 31);
        expdate.set(Calendar.MONTH, mCreditCardModel.getExpiryMonth());
        expdate.set(Calendar.YEAR, mCreditCardModel.getExpiryYear());
        // Expired only when the present moment is strictly after that computed instant; an equal
        // instant counts as not expired.
        if (Calendar.getInstance().after(expdate)) {
            this.hasExpired = true;
        } else {
            this.hasExpired = false;
        }
    }


    private CreditCardTokenModel mCreditCardModel;

    public CreditCardTokenModel getmCreditCardModel() {
        return mCreditCardModel;
    }

    public void setmCreditCardModel(CreditCardTokenModel mCreditCardModel) {
        this.mCreditCardModel = mCreditCardModel;
    }


    /**
     * Brand and last-four digits are fixed at creation, while each flag setter returns this same
     * builder so calls can be chained.
     */
    public static class Builder {
        private final String accountBrand;
        private final String lastFourDigits;
        private boolean isDefault = false;
        private boolean hasExpired = false;
        private CreditCardTokenModel mCreditCardTokenModel;

        public Builder(String accountBrand, String lastFourDigits) {
            this.accountBrand = accountBrand;
            this.lastFourDigits = lastFourDigits;
        }

        public Builder isDefault(boolean isDefault) {
            this.isDefault = isDefault;
            return this;
        }

        public Builder hasExpired(boolean hasExpired) {
            this.hasExpired = hasExpired;
            return this;
        }

    }
}
