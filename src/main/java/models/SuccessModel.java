/*
 * Wraps the message text of a server reply; fromJSON copies it, and mockJSON builds a sample reply
 * of the same shape.
 */
package models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class for successful server call
 */
public class SuccessModel extends BaseModel{

	private String message;
	public String getMessage() {
		return this.message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public SuccessModel(){
		// Keeps message non-null until a caller sets otherwise; optString in fromJSON likewise
		// gives an empty string when the key is missing.
		this.message = "";
	}

	public static SuccessModel fromJSON(JSONObject jo){
		SuccessModel result = new SuccessModel();
		result.message = jo.optString("message");
		return result;
	}

	static public JSONObject mockJSON(){
		JSONObject result = new JSONObject();
		try {
			result.put("message", "Device has been succesfully registered");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
