/*
 * Collects search result models in insertion order; the getter returns the model's own list, so
 * callers see later additions.
 */
package models;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListModel extends BaseModel {

	private List<SearchResultModel> models = new ArrayList<SearchResultModel>();
	
	public void mAddSearchModel(SearchResultModel model){
		models.add(model);
	}
	
	public List<SearchResultModel> mGetSearchResults(){
		return models;
	}
	
}
