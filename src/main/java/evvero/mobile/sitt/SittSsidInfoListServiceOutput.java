/*
 * Collects the server nodes parsed from the response in listServerNode. addNewServerNode skips
 * null nodes but keeps duplicates and insertion order.
 */
package evvero.mobile.sitt;

import java.util.ArrayList;

import evvero.mobile.service.SDDataOutput;

public class SittSsidInfoListServiceOutput extends SDDataOutput {
	private static final long serialVersionUID = 6289371302793633554L;
	public ArrayList<SittServerNode> listServerNode = new ArrayList<SittServerNode>();
	
	@Override
	public void populateData() {
		super.populateData();
	}
	
	public void addNewServerNode(SittServerNode serverNode){
		if (serverNode != null){
			listServerNode.add(serverNode);
		}
	}

}
