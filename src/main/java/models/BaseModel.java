/*
 * Empty abstract parent shared by the package's model classes.
 */
package models;

abstract class BaseModel {
	public BaseModel() {
		super();
	}
}
