/*
 * Carries the message from a parsed answer. fromJSON is the only way to set it, since there is no
 * setter.
 */
package models;

import org.json.JSONObject;

/**
 * Model class for the answer to a password reset: the instructions for the e-mailed temporary
 * password.
 */
public class ResetPasswordResponseModel extends BaseModel {
	private String message;

	public String getMessage() {
		return message;
	}

	public static ResetPasswordResponseModel fromJSON(JSONObject jo) {
		ResetPasswordResponseModel result = new ResetPasswordResponseModel();
		// optString yields an empty string for a missing key, so the message is never null.
		result.message = jo.optString("message");
		return result;
	}
}
