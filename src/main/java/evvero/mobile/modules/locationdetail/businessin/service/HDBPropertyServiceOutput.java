/*
 * Copies the "transaction", "developer" and "hdb" values from the parsed response map into public
 * fields.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import evvero.mobile.service.SDDataOutput;

public class HDBPropertyServiceOutput extends SDDataOutput {
    public String transaction, developer, hdb;

    @Override
    public void populateData() {
        super.populateData();

        this.transaction = hashData.get("transaction");
        this.developer = hashData.get("developer");
        this.hdb = hashData.get("hdb");
    }
}
