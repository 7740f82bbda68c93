/*
 * Empty model for one search result; it carries no fields.
 */
package models;

public class SearchResultModel extends BaseModel {

	public SearchResultModel() {
		super();
	}
}
