/*
 * Holds one saved payment card token and converts it to and from JSON. The whole card list is
 * persisted as one JSON array string under a single StorageGlobal key: save writes the full form
 * of every card, and getCreditCardsFromStorage parses that string back through fromJSON. toJSON
 * has a second, minimal shape used when posting user data. jsonMock builds yet another shape with
 * different keys.
 */
package models;

import android.annotation.SuppressLint;

import global.StorageGlobal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class CreditCardTokenModel extends BaseModel {

	/**
	 * Single storage key under which save, clearCreditCards and getCreditCardsFromStorage keep the
	 * serialised card array.
	 */
	private static final String STAG_CREDITCARDS_ARRAY = "STAG_CREDITCARDS_ARRAY";

	private String tokenId;

	private String brand;

	/**
	 * Separate from expiryMonth and expiryYear: fromJSON and toJSON only touch the expiry pair, so
	 * these two hold values only when set through their own setters.
	 */
	private int expMonth;

	private int expYear;

	private String lastFourDigits;

	private int expiryMonth;

	private int expiryYear;

	private String fingerprint;

	private boolean isDeleted = false;

	public boolean isDefault = false;

	public int getExpMonth() {
		return expMonth;
	}

	public void setExpMonth(int expMonth) {
		this.expMonth = expMonth;
	}

	public int getExpYear() {
		return expYear;
	}

	public void setExpYear(int expYear) {
		this.expYear = expYear;
	}

	public CreditCardTokenModel() {
		super();
	}

	public String getTokenId() {
		return tokenId;
	}

	/**
	 * Missing string keys become "" through optString, and missing numbers become 0; the
	 * "deleteCard" key maps to the deleted flag.
	 */
	public static CreditCardTokenModel fromJSON(JSONObject jo) {
		CreditCardTokenModel result = new CreditCardTokenModel();
		result.setTokenId(jo.optString("tokenId"));
		result.setFingerprint(jo.optString("fingerprint"));
		result.setBrand(jo.optString("brand"));
		result.setLastFourDigits(jo.optString("lastFourDigits"));
		result.setExpiryYear(jo.optInt("expYear"));
		result.setExpiryMonth(jo.optInt("expMonth"));
		result.isDefault = jo.optBoolean("isDefault", false);
		result.setDeleted(jo.optBoolean("deleteCard", false));
		return result;
	}

	/**
	 * With false, writes the full record used for local storage. With true, writes only an
	 * identifier plus deleteCard: tokenId when non-empty, otherwise fingerprint when non-empty,
	 * otherwise no identifier. For example, a card with tokenId "" and fingerprint "f1" marked
	 * deleted gives {"fingerprint":"f1","deleteCard":true}.
	 */
	public JSONObject toJSON(boolean toPostToSaveUserData) {
		JSONObject result = new JSONObject();
		try {
			if (!toPostToSaveUserData) {
				result.accumulate("tokenId", tokenId);
			}
			if (toPostToSaveUserData == false) {
				result.accumulate("expMonth", expiryMonth);
				result.accumulate("brand", brand);
				result.accumulate("expYear", expiryYear);
				result.accumulate("lastFourDigits", lastFourDigits);
				result.accumulate("fingerprint", fingerprint);
				result.accumulate("isDefault", isDefault);
				if (this.isDeleted()) {
					result.accumulate("deleteCard", true);
				} else {
					result.accumulate("deleteCard", false);
				}
			} else {

				if (tokenId != null && !tokenId.equals("")) {
					result.accumulate("tokenId", tokenId);
				} else {
					if (fingerprint != null && !fingerprint.equals("")) {
						result.accumulate("fingerprint", fingerprint);
					}
				}
				if (this.isDeleted()) {
					result.accumulate("deleteCard", true);
				}else {
					result.accumulate("deleteCard", false);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Replaces the whole stored array, keeping list order; an empty list stores "[]".
	 */
	public static void save(List<CreditCardTokenModel> creditCardsArray) {
		JSONArray jaToSave = new JSONArray();
		for (int i = 0; i < creditCardsArray.size(); i++) {
			JSONObject jo = creditCardsArray.get(i).toJSON(false);
			jaToSave.put(jo);
		}
		StorageGlobal.setString(STAG_CREDITCARDS_ARRAY, jaToSave.toString());
	}

	/**
	 * getCreditCardsFromStorage treats a null saved string as no cards.
	 */
	public static void clearCreditCards() {
		StorageGlobal.setString(STAG_CREDITCARDS_ARRAY, null);
	}

	/**
	 * Returns an empty list when nothing is saved or the string is not a valid JSON array; entries
	 * that are not objects are skipped.
	 */
	public static List<CreditCardTokenModel> getCreditCardsFromStorage() {
		List<CreditCardTokenModel> creditCards = new ArrayList<CreditCardTokenModel>();
		String savedString = StorageGlobal.getStringFromKey(STAG_CREDITCARDS_ARRAY);
		try {
			if (savedString != null) {
				JSONArray jaCreditCards = new JSONArray(savedString);
				for (int i = 0; i < jaCreditCards.length(); i++) {
					JSONObject jo = jaCreditCards.optJSONObject(i);
					if (jo != null) {
						creditCards.add(fromJSON(jo));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return creditCards;
	}

	/**
	 * Uses keys that fromJSON does not read ("paymentToken", "expDate"); the expiry is joined as
	 * month slash year, so 7 and 30 give "7/30".
	 */
	public static JSONObject jsonMock(String token, int expiryMonth, int expiryYear, int lastFourDigits) {
		JSONObject result = new JSONObject();
		try {
			result.accumulate("paymentToken", token);
			result.accumulate("expDate", expiryMonth + "/" + expiryYear);
			result.accumulate("lastFourDigits", lastFourDigits);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike the other setters, returns this so calls can be chained.
	 */
	public CreditCardTokenModel setTokenId(String tokenId) {
		this.tokenId = tokenId;
		return this;
	}

	public String getLastFourDigits() {
		return lastFourDigits;
	}

	public void setLastFourDigits(String lastFourDigits) {
		this.lastFourDigits = lastFourDigits;
	}

	public int getExpiryMonth() {
		return expiryMonth;
	}

	public void setExpiryMonth(int expiryMonth) {
		this.expiryMonth = expiryMonth;
	}

	public int getExpiryYear() {
		return expiryYear;
	}

	public void setExpiryYear(int expiryYear) {
		this.expiryYear = expiryYear;
	}

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}
}
