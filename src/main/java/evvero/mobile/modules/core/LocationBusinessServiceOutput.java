package evvero.mobile.modules.core;

import android.content.Context;

import java.util.HashMap;

import evvero.mobile.core.StringTools;
import evvero.mobile.service.SDDataOutput;
import evvero.mobile.service.URLFactory;

/**
 * One place, business, bus stop, bus route or directory entry, as the services, search history,
 * deep links and notifications describe it. populateData fills the fields from hashData; a
 * missing or bad number gives 0, a missing flag false and a missing text null. type and typeID
 * both hold the "t" entry (1 location, 2 business, 3 direction, 11 directory, 18 bus route,
 * 20160824 place without address).
 */
public class LocationBusinessServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = 3186502286409714121L;

    public static final Creator<LocationBusinessServiceOutput> CREATOR =
            new Creator<>(LocationBusinessServiceOutput.class);

    public String venue;
    public String address;
    public String unitNo;
    public String placeName;
    public String saveName;
    public String phoneNumber;
    public String imageURL;
    public String uniqueID;
    public String busStopId;
    public String busNumbers;
    public String directoryType;
    public String ZN;
    public String CN;
    public String distance;
    public String whatsapp;
    public String aboutUs;
    public String adsLabel;
    public String adOperatingHours;
    public String adPromotion;
    public String siteBanner;
    public String promoId;
    public String offer;
    public String offerImage;
    public String offerAbout;
    public int type;
    public int typeID;
    public int placeID;
    public int addressID;
    public int locationID;
    public int companyID;
    public int categoryID;
    public int branchTotal;
    public double longitude;
    public double latitude;
    public boolean isPremium;
    public boolean isSubmitMethodSms;

    /**
     * Distance from the map centre, negative while unknown; nothing here measures it, so it stays
     * unknown unless a caller sets it together with distanceFromMapCenterTxt.
     */
    public double distanceFromMapCenter = -1;
    public String distanceFromMapCenterTxt;

    public LocationBusinessServiceOutput() {
    }

    public LocationBusinessServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }

    @Override
    public void populateData() {
        super.populateData();

        venue = hashData.get("v");
        address = hashData.get("a");
        unitNo = hashData.get("unit_no");
        placeName = hashData.get("pcn");
        saveName = hashData.get("svName");
        phoneNumber = hashData.get("tel");
        imageURL = hashData.get("img");
        uniqueID = hashData.get("id");
        busStopId = hashData.get("bus_stop_id");
        busNumbers = hashData.get("o");
        directoryType = hashData.get("directory_type");
        ZN = hashData.get("zn");
        CN = hashData.get("cn");
        distance = hashData.get("d");
        whatsapp = hashData.get("whatsapp");
        aboutUs = hashData.get("about_us");
        adsLabel = hashData.get("ads_label");
        adOperatingHours = hashData.get("ad_operating_hours");
        adPromotion = hashData.get("ad_promotion");
        siteBanner = hashData.get("site_banner");
        promoId = hashData.get("promo_id");
        offer = hashData.get("offer");
        offerImage = hashData.get("offer_image");
        offerAbout = hashData.get("offer_about");

        type = StringTools.tryParseInt(hashData.get("t"), 0);
        typeID = type;
        placeID = StringTools.tryParseInt(hashData.get("pid"), 0);
        addressID = StringTools.tryParseInt(hashData.get("aid"), 0);
        locationID = StringTools.tryParseInt(hashData.get("lid"), 0);
        companyID = StringTools.tryParseInt(hashData.get("cid"), 0);
        categoryID = StringTools.tryParseInt(hashData.get("cat"), 0);
        branchTotal = StringTools.tryParseInt(hashData.get("ta"), 0);
        longitude = StringTools.tryParseDouble(hashData.get("x"), 0.0);
        latitude = StringTools.tryParseDouble(hashData.get("y"), 0.0);

        isPremium = isSet(hashData.get("ad"));
        isSubmitMethodSms = "sms".equalsIgnoreCase(hashData.get("submit_method"));
    }

    /** "1" or "true" (any case) is set; anything else, or no value, is not. */
    protected static boolean isSet(String value) {
        return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
    }

    /**
     * The photo resized to the given size, or null when there is none. Subclasses with offers or
     * banners pick among those first.
     */
    public String generateImageURL(Context context, int preferredWidth, int preferredHeight) {
        if (imageURL == null) return null;
        return URLFactory.createURLResizeImage(imageURL, preferredWidth, preferredHeight);
    }

    public String generateSiteBannerURL(int preferredWidth, int preferredHeight) {
        return URLFactory.createURLSiteBanner(countryCode, siteBanner, preferredWidth, preferredHeight);
    }
}
