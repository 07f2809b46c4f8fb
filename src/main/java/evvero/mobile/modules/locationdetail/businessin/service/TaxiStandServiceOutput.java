package evvero.mobile.modules.locationdetail.businessin.service;

import java.util.HashMap;

import evvero.mobile.service.SDDataOutput;

/**
 * Parsed taxi stand counts and the range string.
 */
public class TaxiStandServiceOutput extends SDDataOutput {

	public String taxi_available;
	public String taxi_nearby;
	public String taxi_range;
	public String taxi_range_available;
	public String taxi_range_nearby;
	
	public TaxiStandServiceOutput() {
	}

	public TaxiStandServiceOutput(HashMap<String, String> argData) {
		super(argData);		
	}
	
	@Override
	public void populateData() {
		super.populateData();
		// Each lookup falls back to a default if it throws or the key is missing (HashMap.get
		// returns null for a missing key rather than throwing).
		try {
			taxi_range = this.hashData.get("taxi_range");
			if (taxi_range == null) taxi_range = "50,200";
		} catch (Exception e) {
			taxi_range = "50,200";
		}
		try{
			taxi_available = this.hashData.get("ts_count");
			if (taxi_available == null) taxi_available = "0";
		}catch(Exception e){
			taxi_available = "0";
		}
		try{
			taxi_nearby = this.hashData.get("tn_count");
			if (taxi_nearby == null) taxi_nearby = "0";
		}catch(Exception e){
			taxi_nearby = "0";
		}
	}
	
	// Splits taxi_range ("available,nearby") into its two range values
	public void getTaxiAvailable(){
		// Needs populateData first. "50,200" gives available "50" and nearby "200". Fewer than two
		// parts or a null range throws.
		String[] taxiRange = taxi_range.split(",");
		
		taxi_range_available = taxiRange[0];
		taxi_range_nearby = taxiRange[1];
	}

}
