/*
 * Response holder for the traffic camera image link call. populateData runs the base population
 * first, then copies the "img" entry of the inherited string map into imageURL. CREATOR is built
 * with this class, so SDOutput's creator is tied to this type.
 */
package evvero.mobile.modules.locationdetail.trafficcam.service;

import java.util.HashMap;

import evvero.mobile.service.SDDataOutput;
import evvero.mobile.service.SDOutput;

public class TrafficCameraImageLinkServiceOutput extends SDDataOutput {

	private static final long serialVersionUID = -5523335460308457120L;

	public static final SDOutput.Creator<TrafficCameraImageLinkServiceOutput> CREATOR = new SDOutput.Creator<TrafficCameraImageLinkServiceOutput>(
			TrafficCameraImageLinkServiceOutput.class);

	public String imageURL;

	public TrafficCameraImageLinkServiceOutput() {
		super();
	}

	public TrafficCameraImageLinkServiceOutput(HashMap<String, String> hashData) {
		super(hashData);
	}

	@Override
	public void populateData() {
		super.populateData();

		this.imageURL = this.hashData.get("img");
	}
}
