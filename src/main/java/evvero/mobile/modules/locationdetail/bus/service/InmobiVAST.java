/*
 * Plain HTTP service returning InmobiVASTOutput for a URL built from InmobiVASTInput.
 */
package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDHttpService;

public class InmobiVAST extends SDHttpService<InmobiVASTOutput> {

	public InmobiVAST(InmobiVASTInput input) {
		super(input, InmobiVASTOutput.class);
		
	}

}
