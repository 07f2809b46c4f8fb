/*
 * Serializable holder of three public string fields, with an empty constructor and one that sets
 * all three.
 */
package evvero.mobile.modules.locationdetail.bus;

import java.io.Serializable;

public class BusCategoryData implements Serializable {

    public String version;
    public String cat;
    public String cn;

    public BusCategoryData() {
    }

    public BusCategoryData(String version, String cat, String cn) {
        this.version = version;
        this.cat = cat;
        this.cn = cn;
    }
}
