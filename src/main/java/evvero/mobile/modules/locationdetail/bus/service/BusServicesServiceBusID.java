/*
 * Fetches bus services for a country, a category and one bus id, with the URL built from all three
 * arguments. Its Output class reads the same short keys into the same fields as the general bus
 * services lookup.
 */
package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDDataOutput;
import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusServicesServiceBusID extends SDHttpService<BusServicesServiceBusID.Output> {
	
	public static class Output extends SDDataOutput {
		
		public String name;
		public String type;
		public String busNumber;
		public String startA;
		public String endA;
		public String startB;
		public String endB;
		public String time1;
		public String time2;
		public String time3;
		public String category;
		
		@Override
		public void populateData() {
			// Base population runs first, then each field takes the hashData entry under its key,
			// for example name from "v" and category from "c".
			super.populateData();
			
			this.name = hashData.get("v");
			this.type = hashData.get("t");
			this.busNumber = hashData.get("o");
			this.startA = hashData.get("s1");
			this.endA = hashData.get("e1");
			this.startB = hashData.get("s2");
			this.endB = hashData.get("e2");
			this.time1 = hashData.get("t1");
			this.time2 = hashData.get("t2");
			this.time3 = hashData.get("t3");
			this.category = hashData.get("c");
		}
	}	
	
	public BusServicesServiceBusID(final String countryCode, final String selected_category_id, final String busID) {
		// The URL is produced lazily from the captured arguments each time getURL is called, not
		// stored at construction.
		super(new SDHttpServiceInput() {
			
			@Override
			public String getURL() {
				
				return URLFactory.createURLBusServicesBusID(countryCode, selected_category_id, busID);
			}
		}, BusServicesServiceBusID.Output.class);
	}	

}
