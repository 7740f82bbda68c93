/*
 * Empty response model for a password change; it carries no fields.
 */
package models;

public class ChangePasswordResponseModel extends BaseModel {

	public ChangePasswordResponseModel() {
		super();
	}
}
