/*
 * Full-screen banner subclass that keeps all the base class behaviour.
 */
package evvero.mobile.modules.sdmob;

public class OfferFullScreenBanner extends FullScreenBanner {

    public OfferFullScreenBanner(SdMobHelper.SdMobUnit sdMobUnit) {
        super(sdMobUnit);
    }
}
