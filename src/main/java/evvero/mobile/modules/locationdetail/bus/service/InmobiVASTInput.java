package evvero.mobile.modules.locationdetail.bus.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class InmobiVASTInput extends SDHttpServiceInput {
	
	public String plid;
	public String ua;
	public String ip;
	public String gpid;
	
	/**
	 * Constructor without parameters
	 */
	public InmobiVASTInput() {
		super();
	}
	
	/**
	 * Constructor having parameter:
	 * 
	 * plid, ua, ip, gpid
	 * 
	 * @param plid
	 * @param ua
	 * @param ip
	 * @param gpid
	 */
	public InmobiVASTInput(String plid, String ua, String ip, String gpid) {
		super();
		this.plid = plid;
		this.ua = ua;
		this.ip = ip;
		this.gpid = gpid;
	}
	
	@Override
	public String getURL() {
		// Fields are read at call time, so values set after the no-arg constructor are used; unset
		// fields are passed as null.
		return URLFactory.createInmobiVASTApiURL(plid, ua, ip, gpid);
	}
}
