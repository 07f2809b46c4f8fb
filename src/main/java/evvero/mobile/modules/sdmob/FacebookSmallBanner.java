package evvero.mobile.modules.sdmob;

/**
 * Small banner for type 2 (Facebook) units. Like FacebookFullScreenBanner it only keeps the unit;
 * everything else comes from SmallBanner, so it gives no view and reports no result.
 */
public class FacebookSmallBanner extends SmallBanner {

    public FacebookSmallBanner(SdMobHelper.SdMobUnit sdMobUnit) {
        super(sdMobUnit);
    }
}
