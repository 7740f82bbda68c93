/*
 * Error details from a server reply: message text and an integer reason taken from "code", with
 * setters that return the model for chaining.
 */
package models;

import org.json.JSONObject;

public final class FailureModel extends BaseModel {

	private String message;
	private int reason;
	
	public String getMessage() {
		return message;
	}
	public FailureModel setMessage(String message) {
		this.message = message;
		return this;
	}
	public int getReason() {
		return reason;
	}
	public FailureModel setReason(int reason) {
		this.reason = reason;
		return this;
	}
	
	
	public FailureModel() {
		super();
	}
	
	/**
	 * Dereferences error directly, so a null argument throws NullPointerException; missing keys
	 * give an empty message and reason 0.
	 */
	public static FailureModel fromJSON(JSONObject error) {
		FailureModel f = new FailureModel();

		f.message = error.optString("message");
		f.reason = error.optInt("code");

		return f;
	}
}
