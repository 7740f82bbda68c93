/*
 * Parses the result of a delivery-area check into an address and one of four type codes. A
 * non-empty server message is kept, and apiCode is set to 1 to flag it. mockJSON produces a random
 * open-area address for testing.
 */
package models;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliverableToAreaModel extends BaseModel {

	/**
	 * Type codes read from "type"; an absent field parses as 0, which is TYPE_OPEN.
	 */
	public static final int TYPE_OPEN = 0;
	public static final int TYPE_CLOSED = 1;
	public static final int TYPE_OUTOFBOUNDS = 2;
	public static final int TYPE_COULD_NOT_DETECT_ADDRESS = 3;

	private String address;
	private int type;

	public String getAddress() {
		return address;
	}

	public DeliverableToAreaModel setAddress(String address) {
		this.address = address;
		return this;
	}

	public int getType() {
		return type;
	}

	public DeliverableToAreaModel setType(int type) {
		this.type = type;
		return this;
	}

	public static final DeliverableToAreaModel fromJSON(final JSONObject jo) {
		DeliverableToAreaModel m = new DeliverableToAreaModel();
		if (jo != null) {
			m.setMessage(jo.optString("message"));
			// optString gives "" for an absent key, so apiCode becomes 1 only for a non-empty
			// message and otherwise stays 0.
			if (jo.optString("message") != null && !jo.optString("message").equals("")) {
				m.setApiCode(1);
			}
			m.setAddress(jo.optString("address")).setType(jo.optInt("type"));
		}
		return m;
	}

	public static final JSONObject mockJSON() {
		JSONObject mock = new JSONObject();
		try {
			// nextInt(324) plus 11 gives street numbers from 11 to 334.
			mock.put("address", (new Random().nextInt(324) + 11) + " Mock Street D.C. ");
			mock.put("type", TYPE_OPEN);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mock;
	}

	private int apiCode;

	public int getApiCode() {
		return apiCode;
	}

	public void setApiCode(int code) {
		this.apiCode = code;
	}

	private String message;

	public DeliverableToAreaModel() {
		super();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
