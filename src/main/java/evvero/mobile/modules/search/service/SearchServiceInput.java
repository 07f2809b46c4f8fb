/*
 * Carries the parameters of a search request: keyword, category flag and max-search flag. getURL
 * builds the request address from them plus the inherited country code and API version.
 */
package evvero.mobile.modules.search.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class SearchServiceInput extends SDHttpServiceInput{
	public String	keyword;	
	public boolean	showCategory;		
	
	public boolean maxSearch;
	
	
	public SearchServiceInput() {
		super();
	}			
	
	public SearchServiceInput(String countryCode, String q, boolean showCategory){
		super(countryCode);			
		this.keyword = q;
		this.showCategory = showCategory;
		// maxSearch starts false here, and getURL reads it only when called, so callers may change
		// it after construction.
		maxSearch = false;
	}
	
	@Override
	public String getURL() {		
		return URLFactory.createURLSearchList(countryCode, keyword, showCategory, apiVersion, maxSearch);
	}
}
