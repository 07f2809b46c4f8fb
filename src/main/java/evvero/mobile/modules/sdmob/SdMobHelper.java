package evvero.mobile.modules.sdmob;

import android.content.Context;

/**
 * Hands out the ad unit to use for a placement. The units themselves are the constants in
 * evvero.mobile.sd.SdMob; each caller passes the constant it wants and gets back the unit to load.
 */
public class SdMobHelper {

    private static SdMobHelper instance;

    /**
     * One helper serves the whole app. The context is taken for the callers' form; the unit table
     * is static, so nothing is read from it.
     */
    public static synchronized SdMobHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SdMobHelper();
        }
        return instance;
    }

    /**
     * Returns the unit to load for the given placement. No unit table is downloaded
     * (SdMobServiceInput has no service), so the placement's own unit is the answer.
     */
    public SdMobUnit getSdMobUnit(SdMobUnit defaultUnit) {
        return defaultUnit;
    }

    /**
     * One ad unit: type 1 = AdMob, 2 = Facebook, 3 = Ad Manager; name is the label used in logs and
     * name checks; id is the ad unit id sent to the network.
     */
    public static class SdMobUnit {
        public int type;
        public String name;
        public String id;

        public SdMobUnit(int type, String name, String id) {
            this.type = type;
            this.name = name;
            this.id = id;
        }
    }
}
