/*
 * Holds a card number and expiry month and year in memory; each setter returns this, so calls
 * chain, as in new TempCreditCardDetails().setCardNumber(n).setExpMonth(m).setExpYear(y).
 */
package models;

public class TempCreditCardDetails extends BaseModel{
	
	private String cardNumber;
	private int expYear;
	private int expMonth;
	public String getCardNumber() { 
		return cardNumber;
	}
	public TempCreditCardDetails setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
		return this;
	}
	public int getExpYear() {
		return expYear;
	}
	public TempCreditCardDetails setExpYear(int expYear) {
		this.expYear = expYear;
		return this;
	}
	public int getExpMonth() {
		return expMonth;
	}
	public TempCreditCardDetails setExpMonth( int expMonth) {
		this.expMonth = expMonth;
		return this;
	}

}
