/*
 * Search result object built from a string map; populateData reads the saved name and fills in a
 * missing category ID.
 */
package evvero.mobile.modules.search.service;

import java.util.HashMap;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;

public class SearchServiceOutput extends LocationBusinessServiceOutput{
	private static final long serialVersionUID = -7851926050435391871L;
	
	public String saveName;	
	public int favID;	
	
	public SearchServiceOutput () { 
		
	}
	
	public SearchServiceOutput (HashMap <String, String> hashData ){
		super(hashData);
	}
	
	public void populateData() {			
		super.populateData();
		
		this.saveName 	= hashData.get("svName");		
		// A category ID of -1 or 0 after the base populate is replaced by the parsed "id" entry,
		// which is then written back under "cat" so map readers agree. If "id" is missing or not
		// numeric, the exception is swallowed and the ID stays unchanged.
		if (categoryID == -1 || categoryID == 0) {
			try {			
				this.categoryID = Integer.parseInt(hashData.get("id"));
				hashData.put("cat", "" + categoryID);
			} catch (Exception ex) {
				// hope never happen
			}
		}
	}
}
