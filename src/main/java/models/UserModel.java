/*
 * Keeps the user's profile, mirrors most of it in StorageGlobal, and converts it to and from the
 * server's JSON. Each stored field has a storage key: its setter writes both the field and
 * storage, and its getter reloads the field from storage before returning it, so storage is the
 * source of truth. toJson reads everything through those getters. fromJSON writes some values
 * through setters and assigns others only to fields, which saveUser then persists. Credit cards
 * are stored separately through CreditCardTokenModel.
 */
package models;

import android.annotation.SuppressLint;

import global.BudLightApplication;
import global.StorageGlobal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for user related data
 */
@SuppressLint("SimpleDateFormat")
public class UserModel extends BaseModel{

	//region KEYS FOR STORAGE
	private static final String sMarketingOptInTag = "smarketingOptIn";
	/**
	 * Storage keys; renaming one leaves values saved under the old key unread.
	 */
	private static final String sCansTag = "sCansTag";
	private static final String sKlinkAccountTag = "sKlinkAccountTag";
	private static final String sEmailTag = "sEmailTag";
	private static final String sPasswordTag = "sPasswordTag";
	private static final String sFullnameTag = "sFullnameTag";
	private static final String sPhoneTag = "sPhoneTag";
	private static final String sDobMonthTag = "sDobMonthTag";
	private static final String sDobDayTag = "sDobDayTag";
	private static final String sDobYearTag = "sDobYearTag";

	private static final String sUDIDTag = "sUDIDTag";
	//endregion

	private boolean isNewUser = true;
	/** Cans or bottles*/
	private boolean cans = true;
	/** Klink or budlight account */
	private boolean isKlinkAccount = false;
	private String email;
	private String password;
	private String fullname;
	private String phone;
	/**
	 * -1 marks an unset date part; the getters replace it with the stored value.
	 */
	private int dobDay = -1;
	private int dobMonth = -1;
	private int dobYear = -1;
	/** Subscription to marketing newsletters */
	private boolean marketingOptIn = false;

	/** Unique user identifier sent to the server */
	private String openUDID;
	/** List of credit cards saved within the account */
	private List<CreditCardTokenModel> creditCards = new ArrayList<CreditCardTokenModel>();
	
	////--------------------------- PREFERENCES ACCESSORS --------------------////
	/**
	 * Indicates whether the user is new
	 */
	public boolean isNewUser() {
		return isNewUser;
	}
	
	public UserModel setNewUser( boolean newUser) {
		isNewUser = newUser;
		return this;
	}

	public String getEmail() {
		// Overwrites the field from storage on every call, so a value assigned straight to email
		// without a setter is lost here. The same holds for every getter that reads StorageGlobal.
		email = StorageGlobal.getStringFromKey(sEmailTag);
		return email;
	}
	public UserModel setEmail(String newEmail) {
		this.email = newEmail;
		StorageGlobal.setString(sEmailTag, newEmail);
		return this;
	}
	/** The password is kept in memory only, never in local storage. */
	public String getPassword() {
		return password;
	}
	public UserModel setPassword(String pwd) {
		this.password = pwd;
		return this;
	}
	public String getFullname() {
		fullname = StorageGlobal.getStringFromKey(sFullnameTag);
		return fullname;
	}
	public UserModel setFullname(String name) {
		this.fullname = name;
		StorageGlobal.setString(sFullnameTag, name);
		return this;
	}
	public String getPhone() {
		phone = StorageGlobal.getStringFromKey(sPhoneTag);
		return phone;
	}
	public UserModel setPhone(String phone) {
		this.phone = phone;
		StorageGlobal.setString(sPhoneTag, phone);
		return this;
	}
	public int getDobDay() {
		dobDay = StorageGlobal.getIntFromKey(sDobDayTag);
		return dobDay;
	}
	public UserModel setDobDay(int day) {
		this.dobDay = day;
		StorageGlobal.setInt(sDobDayTag, day);
		return this;
	}
	public int getDobMonth() {
		dobMonth = StorageGlobal.getIntFromKey(sDobMonthTag);
		return dobMonth;
	}
	public UserModel setDobMonth(int month) {
		this.dobMonth = month;
		StorageGlobal.setInt(sDobMonthTag, month);
		return this;
	}
	public int getDobYear() {
		dobYear = StorageGlobal.getIntFromKey(sDobYearTag);
		return dobYear;
	}
	public UserModel setDobYear(int year) {
		this.dobYear = year;
		StorageGlobal.setInt(sDobYearTag, year);
		return this;
	}
	public boolean isKlinkAccount() {
		isKlinkAccount = StorageGlobal.getBooleanFromKey(sKlinkAccountTag);
		return isKlinkAccount;
	}
	public UserModel setKlinkAccount(boolean isKlinkAccount) {
		this.isKlinkAccount = isKlinkAccount;
		StorageGlobal.setBoolean(sKlinkAccountTag, isKlinkAccount);
		return this;
	}
	
	public boolean isCans() {
		cans = StorageGlobal.getBooleanFromKey(sCansTag);
		return cans;
	}
	public UserModel setCans(boolean cans) {
		this.cans = cans;
		StorageGlobal.setBoolean(sCansTag, cans);
		return this;
	}
	public String getOpenUDID() {
		openUDID = StorageGlobal.getStringFromKey(sUDIDTag);
		return openUDID;
	}
	
	/**
	 * Writes storage and the field together; toJson relies on both when it generates an
	 * identifier.
	 */
	public void setOpenUDID(String udid) {
		StorageGlobal.setString(sUDIDTag, udid);
		this.openUDID = udid;
	}
	
	/**
	 * Removes data about user from any existing storage
	 */
	public void reset(){
		// Writes defaults through the setters so storage is overwritten, not just the fields:
		// strings become null and date parts -1.
		setKlinkAccount(false);
		isNewUser = true;
		setCans(true);
		setMarketingOptIn(true);
		setEmail(null);
		setPassword(null);
		setFullname(null);
		setPhone(null);
		setMarketingOptIn(false);
		dobDay = -1;
		dobMonth = -1;
		dobYear = -1;
		setDobDay(dobDay);
		setDobMonth(dobMonth);
		setDobYear(dobYear);
		setOpenUDID(null);
		// The list is replaced with a fresh empty one rather than left null, since toJson iterates
		// the card list.
		if(creditCards!=null){
			creditCards.clear();
			creditCards = null;
		}
		creditCards = new ArrayList<CreditCardTokenModel>();
		// Also clears the stored user under the global.user key and the stored credit cards.
		StorageGlobal.setString("global.user", null);
		CreditCardTokenModel.clearCreditCards();
	}
	
	public boolean isMarketingOptIn() {
		this.marketingOptIn = StorageGlobal.getBooleanFromKey(sMarketingOptInTag);
		return marketingOptIn;
	}
	public UserModel setMarketingOptIn(boolean marketingOptIn) {
		this.marketingOptIn = marketingOptIn;
		StorageGlobal.setBoolean(sMarketingOptInTag, marketingOptIn);
		return this;
	}
	////--------------------------- PREFERENCES ACCESSORS END--------------------////

	/**
	 * Generates JSON for server
	 */
	public JSONObject toJson(boolean toPostToSaveUserData){
		JSONObject result = new JSONObject();


		try {
			result.accumulate("fullName", getFullname());
			result.accumulate("password", getPassword());
			result.accumulate("email", getEmail());
			result.accumulate("username", getEmail());
			// Month is held zero-based, as Calendar.MONTH gives it in fromJSON, so it is shifted
			// by one: month 11, day 28, year 1990 becomes 12/28/1990.
			String birthday = (getDobMonth()+1)+"/"+getDobDay()+"/"+getDobYear();
			result.accumulate("birthday", birthday);

			// Booleans are sent as 1 or 0; containerType is 0 for cans and 1 for bottles, the same
			// mapping fromJSON reads back.
			if(isMarketingOptIn()){
				result.accumulate("newsEventsSubscription", 1);
			}else{
				result.accumulate("newsEventsSubscription", 0);
			}
			result.accumulate("phoneNumber", getPhone());
			if (isCans()) {
				result.accumulate("containerType", 0);
			}
			else {
				result.accumulate("containerType", 1);
			}
			// The first serialization generates a random UUID and persists it, so later calls send
			// the same identifier. The next line reads the field that getOpenUDID or setOpenUDID
			// has just set.
			if(getOpenUDID()==null){
				setOpenUDID(UUID.randomUUID().toString());
			}
			result.accumulate("openUDID", openUDID);
			
			if (isKlinkAccount()) {
				result.accumulate("klinkaccount", 1);
			}
			else {
				result.accumulate("klinkaccount", 0);
			}

			// Prefers the cards in storage over the in-memory list.
			creditCards = getCreditCards();

			JSONArray creditCardsArray = new JSONArray();
			CreditCardTokenModel defaultCard = null;
			// If several cards are flagged default, the last one in the list wins.
			for(CreditCardTokenModel c : creditCards){
				creditCardsArray.put(c.toJSON(toPostToSaveUserData));
				if(c.isDefault){
					defaultCard = c;
				}
			}


			// The tip percent sent is always 15, whatever the store's setting.
			result.accumulate("tipPercent", 15);
			result.put("creditCards", creditCardsArray);

			// defaultCard is left out when no card is default or its fingerprint is null or empty.
			if(defaultCard!=null && defaultCard.getFingerprint()!=null && !defaultCard.getFingerprint().equals("")){
				result.put("defaultCard", defaultCard.getFingerprint());
			}


		} catch (JSONException e) {
			// On a JSON error, the partly filled object is still returned.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Creates UserModel from server response
	 * @param response - server response
	 */
	public static UserModel fromJSON(JSONObject response){
		UserModel result = new UserModel();
		try {
			JSONObject userData;
			// Accepts either a response that wraps the user in data or the user object itself.
			if(response.optJSONObject("data") != null){
				userData = response.optJSONObject("data");
			}else{
				userData = response;
			}
			
			result.setFullname(userData.optString("fullName"));
			result.setEmail(userData.optString("email"));
			result.setPhone(userData.optString("phoneNumber"));
			// The flag is looked up in the user object first, then at the top level; any value
			// above 0 means true. When neither has it, the stored flag is left as it was.
			if (userData.has("klinkaccount")) {
				result.isKlinkAccount = userData.optInt("klinkaccount")<=0?false:true;
				 result.setKlinkAccount(result.isKlinkAccount);
			}
			else if(response.has("klinkaccount")) {
				result.isKlinkAccount = response.optInt("klinkaccount")<=0?false:true;
				 result.setKlinkAccount(result.isKlinkAccount);
			}
			// A missing password becomes an empty string, not null, because optString returns
			// empty for a missing key.
			result.password = userData.optString("password");
			result.setPassword(result.password);

			String dateSubstr = userData.optString("birthday");
			Calendar c = Calendar.getInstance();
			try{
				// Expects month/day/year: 12/28/1990 yields dobDay 28, dobMonth 11 and dobYear
				// 1990, since Calendar months start at 0.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				c.setTime(sdf.parse(dateSubstr));
			}catch (Exception e){
				e.printStackTrace();
			}
			// From here the date parts, openUDID, opt-in and container type go only to fields.
			// Because the getters reload from storage, they return the older stored values until
			// saveUser persists the dates, opt-in and container type.
			result.dobDay = c.get(Calendar.DATE);
			result.dobMonth = c.get(Calendar.MONTH);
			result.dobYear =  c.get(Calendar.YEAR);

			result.openUDID = userData.optString("openUDID");
			
			// Any nonzero subscription value, negatives included, counts as opted in; a missing
			// key reads as 0.
			if(userData.optInt("newsEventsSubscription" ) == 0 ){
				result.marketingOptIn = false;
			}else{
				result.marketingOptIn = true;
			}
			// Only 0, or a missing key, means cans.
			if (userData.optInt("containerType" )== 0) {
				result.cans = true;
			}
			else {
				result.cans = false;
			}
			  
			JSONArray creditCardsArray = userData.optJSONArray("creditCards");
			if(creditCardsArray!=null){
				for(int i=0; i<creditCardsArray.length(); i++){
					// getJSONObject throws if an entry is not an object. The outer catch then
					// returns the result with the cards read so far and skips saving them.
					result.creditCards.add(CreditCardTokenModel.fromJSON(creditCardsArray.getJSONObject(i)));
				}
			}

			// Hands the parsed cards to CreditCardTokenModel.save for storage.
			result.setCreditCards(result.creditCards);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		
		return result;
	}

	//region CC SUPPORT
	public List<CreditCardTokenModel> getCreditCards(){
		// Stored cards replace the in-memory list whenever storage returns a non-null list;
		// otherwise the in-memory list is returned, even if empty.
		List<CreditCardTokenModel> storedCards = CreditCardTokenModel.getCreditCardsFromStorage();

		if(storedCards!=null) {
			creditCards = storedCards;
		}

		return creditCards;
	}

	public void setCreditCards(List<CreditCardTokenModel> creditCards) {
		this.creditCards = creditCards;
		CreditCardTokenModel.save(creditCards);
	}
	//endregion

	public void saveUser(){
		// Pushes the current field values through their setters, writing them to storage. It must
		// run before any getter, which would otherwise overwrite the fields with the older stored
		// values.
		setFullname(fullname);
		setEmail(email);
		setPassword(password);
		setKlinkAccount(isKlinkAccount);
		setCans(cans);
		setDobYear(dobYear);
		setDobDay(dobDay);
		setDobMonth(dobMonth);
		setDobYear(dobYear);
		setMarketingOptIn(marketingOptIn);
		setPhone(phone);
		setCreditCards(creditCards);
	}


	/**
	 * Builds a sample user in the shape fromJSON reads, with ten sample cards, several sharing the
	 * same token.
	 */
	@Deprecated
	 public static JSONObject jsonMock(){
		JSONObject result = new JSONObject();
		try {
			result.accumulate("fullName", "Test User");
			result.accumulate("email", "testuser@mock.com");
			result.accumulate("phoneNumber", "(555) 222 5555");
			result.accumulate("password", "password");
			result.accumulate("klinkaccount", 0);
			result.accumulate("birthday", "12/28/1990");
			result.accumulate("openUDID", BudLightApplication.MOCK_OPEN_UDID);
			result.accumulate("containerType", 1);
			result.accumulate("newsEventsSubscription", 0);
			
			JSONArray array = new JSONArray();
			array.put(CreditCardTokenModel.jsonMock("token1", 3, 2017, 4141));
			array.put(CreditCardTokenModel.jsonMock("token2", 5, 2040, 4444));
			array.put(CreditCardTokenModel.jsonMock("token2", 12, 2014, 2141));
			array.put(CreditCardTokenModel.jsonMock("token4", 1, 2013, 5644));
			array.put(CreditCardTokenModel.jsonMock("token2", 12, 2014, 2141));
			array.put(CreditCardTokenModel.jsonMock("token4", 1, 2013, 5634));
			array.put(CreditCardTokenModel.jsonMock("token2", 12, 2014, 2144));
			array.put(CreditCardTokenModel.jsonMock("token4", 1, 2013, 5644));
			array.put(CreditCardTokenModel.jsonMock("token2", 12, 2014, 2142));
			array.put(CreditCardTokenModel.jsonMock("token4", 1, 2013, 5643));

			result.accumulate("creditCards", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
			
		return result;
	}
}
