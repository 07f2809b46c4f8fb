/*
 * Reads a registration response from the hashData that the base populateData fills, taking the
 * server id and whether status equals "1".
 */
package evvero.mobile.modules.notification.service;

import evvero.mobile.service.SDDataOutput;

public class RegisterTokenServiceOutput extends SDDataOutput {

    public String serverId;
    public boolean isSuccess;

    @Override
    public void populateData() {

        super.populateData();

        try
        {
            this.serverId = hashData.get("id");
        }
        catch (Exception ex)
        {
            // If reading the id throws, serverId becomes empty rather than null.
            this.serverId = "";
        }

        this.isSuccess = hashData.get("status").equals("1");
    }
}
