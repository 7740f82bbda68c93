/*
 * Holds one message string, which fromJSON reads from the message key of the answer.
 */
package models;

import org.json.JSONObject;

/**
 * Model class for the answer to an e-mailed receipt.
 */
public class EmailReceiptResponseModel extends BaseModel {
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static EmailReceiptResponseModel fromJSON(JSONObject jo) {
		EmailReceiptResponseModel result = new EmailReceiptResponseModel();
		// optString gives an empty string, not null, when the key is missing, so a parsed model's
		// message is never null.
		result.message = jo.optString("message");
		return result;
	}
}
