package evvero.mobile.modules.sdmob;

/**
 * Base of the small and full screen banners: holds the ad unit the banner loads. The field is not
 * final because a banner may switch to a fallback unit (AdManagerSmallBanner).
 */
public class SDBanner {

    public SdMobHelper.SdMobUnit unit;

    public SDBanner(SdMobHelper.SdMobUnit unit) {
        this.unit = unit;
    }
}
