/*
 * Captures the raw body, content type and status code of an OAuth client response as plain fields.
 * On request it parses the stored body as JSON and returns its nested "response" object.
 */
package models;

import org.apache.oltu.oauth2.client.response.OAuthClientResponse;
import org.apache.oltu.oauth2.client.validator.ResourceValidator;
import org.apache.oltu.oauth2.common.exception.OAuthProblemException;
import org.json.JSONException;
import org.json.JSONObject;

public class BudLightResponseOAuthModel extends OAuthClientResponse {

	public BudLightResponseOAuthModel() {
		super();
		validator = new ResourceValidator();
	}

	private int mApiCode;
	/**
	 * Returns null when the body is not valid JSON or has no "response" object; a parse error is
	 * only printed.
	 */
	public JSONObject getResponseJSON() {
		JSONObject jo = null;
		
		try {
			jo = new JSONObject(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONObject joResponse = null;
		if (jo != null) {
			joResponse = jo.optJSONObject("response");
		}
		return joResponse;
	}
	
	public int getApiCode() {
		return mApiCode;
	}
	
	@Override
	protected void setBody(String content) throws OAuthProblemException {
			// Stores the content unchecked, so any parsing waits until getResponseJSON is called.
			body = content;	
	}

	@Override
	protected void setContentType(String type) {
		contentType = type;
		
	}

	@Override
	protected void setResponseCode(int code) {
		responseCode = code;		
	}
}
