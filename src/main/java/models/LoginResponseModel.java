/*
 * Empty response model for login; it carries no fields.
 */
package models;

public final class LoginResponseModel extends BaseModel {

	public LoginResponseModel() {
		super();
	}
}
