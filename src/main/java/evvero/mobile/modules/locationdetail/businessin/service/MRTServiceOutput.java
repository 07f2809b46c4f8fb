/*
 * Turns one parsed response row into a place's names, address parts, ids, coordinates and category
 * id. Each value is read in its own try block, so a failure sets only that field to "" (and to 0.0
 * for coordinates) and parsing goes on. The coordinates are kept twice, once as the raw text in x
 * and y and once parsed as Double.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import java.util.HashMap;

import evvero.mobile.service.SDDataOutput;

public class MRTServiceOutput extends SDDataOutput {

    public String place_name, local_place_name, block, streetname, postal, lid, pid, aid, x, y, category_id;
    public Double longitude, latitude;

    public MRTServiceOutput() {
    }

    public MRTServiceOutput(HashMap<String, String> data) {
        super(data);
    }

    @Override
    public void populateData() {
        super.populateData();

        try {
            this.place_name = this.hashData.get("place_name");
        } catch (Exception ex) {
            this.place_name = "";
        }
        try {
            this.local_place_name = this.hashData.get("local_place_name");
        } catch (Exception ex) {
            this.local_place_name = "";
        }

        try {
            this.block = this.hashData.get("block");
        } catch (Exception ex) {
            this.block = "";
        }
        try {
            this.streetname = this.hashData.get("streetname");
        } catch (Exception ex) {
            this.streetname = "";
        }
        try {
            this.postal = this.hashData.get("postal");
        } catch (Exception ex) {
            this.postal = "";
        }
        // The response keys "link_id", "vm_place_id" and "vm_address_id" are stored under the
        // shorter names lid, pid and aid.
        try {
            this.lid = this.hashData.get("link_id");
        } catch (Exception ex) {
            this.lid = "";
        }
        try {
            this.pid = this.hashData.get("vm_place_id");
        } catch (Exception ex) {
            this.pid = "";
        }
        try {
            this.aid = this.hashData.get("vm_address_id");
        } catch (Exception ex) {
            this.aid = "";
        }

        // If parsing fails, x is reset to "" along with longitude, so the raw text and the number
        // never disagree; for example, "abc" gives "" and 0.0.
        try {
            this.x = this.hashData.get("long");
            this.longitude = Double.parseDouble(this.x);
        } catch (Exception ex) {
            this.x = "";
            this.longitude = 0.0;
        }

        try {
            this.y = this.hashData.get("lat");
            this.latitude = Double.parseDouble(this.y);
        } catch (Exception ex) {
            this.y = "";
            this.latitude = 0.0;
        }

        // A missing key makes contains throw on null, and the catch sets category_id to "". When
        // both brackets appear anywhere in the value, only the first and last characters are
        // removed, so "[3,7]" becomes "3,7".
        try {
            String category_id_hashmap = this.hashData.get("vm_place_category_id");
            String category_id_temp = "";

            // strip surrounding brackets, e.g. "[12]" -> "12"
            if (category_id_hashmap.contains("[") && category_id_hashmap.contains("]")) {
                category_id_temp = category_id_hashmap.substring(1,category_id_hashmap.length()-1);
            } else {
                category_id_temp = category_id_hashmap;
            }

            this.category_id = category_id_temp;
        } catch (Exception ex) {
            this.category_id = "";
        }

    }
}
