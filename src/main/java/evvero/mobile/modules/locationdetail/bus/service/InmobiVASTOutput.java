/*
 * Output type that adds nothing to SDDataOutput's base population.
 */
package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDDataOutput;

public class InmobiVASTOutput extends SDDataOutput {
	
	@Override
	public void populateData() {
		super.populateData();
	}
}
