/*
 * Every public factory method funnels into one private builder, url. Some call it directly (for
 * html, text or no output format); others go through the xml, gant, friend and place helpers,
 * which fix the mode, act or output and pass the remaining arguments on as alternating name, value
 * pairs. url starts from the current static server value and appends mode, act and output
 * unencoded. It then appends each pair in the order given, passing each value through encode. The
 * two static fields are the only shared state: setServer changes the base of every URL built
 * afterwards, while googleMaps is only stored and handed back.
 */
package evvero.mobile.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the app's server URLs: {@code <server>/api/?mode=<mode>&act=<act>[&output=<format>]} and
 * then each parameter under its name, URL-encoded (null as empty, booleans as 1/0). The server
 * comes from the system property "evvero.server", so a run can point the app at another host;
 * Google Maps' Street View URLs likewise start at the system property "evvero.googlemaps".
 */
public class URLFactory {
    private static String server = System.getProperty("evvero.server", "https://www.mapguide.example");
    /**
     * Nothing in this class appends to this base; it is only stored by setGoogleMaps and returned
     * by getGoogleMaps, so callers build the Street View URLs themselves.
     */
    private static String googleMaps = System.getProperty("evvero.googlemaps", "https://maps.googleapis.com");

    /**
     * Takes effect for every URL built after the call, across all factory methods, since url reads
     * the field on each build. A null server makes new StringBuilder(server) in url throw
     * NullPointerException on the next build.
     */
    public static void setServer(String server) {
        URLFactory.server = server;
    }

    /**
     * Changes only what getGoogleMaps returns; no URL built by this class depends on it.
     */
    public static void setGoogleMaps(String googleMaps) {
        URLFactory.googleMaps = googleMaps;
    }

    /** The base of the Google Maps URLs (Street View metadata and images) the code writes out. */
    public static String getGoogleMaps() {
        return googleMaps;
    }

    /** The server base every URL is built on, for the few URLs the code writes out itself. */
    public static String getServer() {
        // Reflects the latest setServer call, or the startup value if none was made.
        return server;
    }

    /**
     * Encodes one query value in the application/x-www-form-urlencoded form with UTF-8 bytes, so a
     * value can never end its own parameter or start another: "Orchard Rd & 1" becomes
     * "Orchard+Rd+%26+1". Null becomes the empty string, so a null argument still produces its
     * name followed by an empty value rather than dropping the parameter.
     */
    public static String encode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; wrapping in an unchecked exception keeps encode and every caller free of a
            // throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** output null leaves out the output parameter; params are name, value pairs. */
    private static String url(String mode, String act, String output, Object... params) {
        // mode, act and output are appended without encoding, so they must already be query-safe;
        // every caller here passes fixed lowercase literals. Example: createURLFriendStatus("u1",
        // "u2", "sg", 3) yields
        // <server>/api/?mode=friend&act=status&output=xml&country=sg&uid=u1&friend_uid=u2&api_version=3.
        StringBuilder url = new StringBuilder(server).append("/api/?mode=").append(mode).append("&act=").append(act);
        if (output != null) url.append("&output=").append(output);
        // Walks the pairs two at a time, keeping their order in the URL; the i + 1 bound means an
        // odd count silently drops the last name, and an empty array leaves only mode, act and
        // output.
        for (int i = 0; i + 1 < params.length; i += 2) {
            Object value = params[i + 1];
            // Booleans are turned into 1 or 0 before toString, so true is sent as 1 rather than
            // the word true.
            if (value instanceof Boolean) value = (Boolean) value ? "1" : "0";
            // Names are appended raw; values go through toString and then encode, so an int 5
            // gives 5, a double 103.85 gives 103.85, and a null Long or String gives an empty
            // value.
            url.append('&').append(params[i]).append('=').append(encode(value == null ? null : value.toString()));
        }
        return url.toString();
    }

    private static String xml(String mode, String act, Object... params) {
        // Fixes output to xml; every xml-format endpoint below goes through here.
        return url(mode, act, "xml", params);
    }

    private static String gant(String act, Object... params) {
        // Analytics calls use mode gant and carry no output parameter. Example:
        // createGantBusinessMain("Top Deals", 2) gives
        // <server>/api/?mode=gant&act=business_main&title=Top+Deals&index=2.
        return url("gant", act, null, params);
    }

    // Analytics

    public static String createGantOthersSplash() { return gant("others_splash"); }
    /**
     * With no pairs the URL ends right after act, e.g. ...&act=others_search.
     */
    public static String createGantOthersSearch() { return gant("others_search"); }
    /**
     * Open and click events share the tab parameter and differ only in act.
     */
    public static String createGantSearchTabsOpen(String tab) { return gant("search_tabs_open", "tab", tab); }
    public static String createGantSearchTabsClick(String tab) { return gant("search_tabs_click", "tab", tab); }
    public static String createGantBusinessCall(String companyID) { return gant("business_call", "company_id", companyID); }
    public static String createGantBusinessCategory(String venue, String category) { return gant("business_category", "venue", venue, "category", category); }
    /**
     * index is an int, so it is written in decimal, with a leading minus sign for negatives.
     */
    public static String createGantBusinessMain(String title, int index) { return gant("business_main", "title", title, "index", index); }
    public static String createGantBusinessInBuilding(String building) { return gant("business_in_building", "building", building); }
    public static String createGantBuildingDirectoryMain(String venue) { return gant("building_directory_main", "venue", venue); }
    public static String createGantBuildingDirectoryClickOnCategory(String building, String category, String venue) {
        return gant("building_directory_click_on_category", "building", building, "category", category, "venue", venue);
    }
    public static String createGantBusNotification(String filename) { return gant("bus_notification", "filename", filename); }
    public static String createGantPlaceBusStop(String busStopId) { return gant("place_bus_stop", "bus_stop_id", busStopId); }
    /**
     * date is sent exactly as the caller formatted it, only URL-encoded; no date formatting
     * happens here.
     */
    public static String createGantRewardedAds(String date) { return gant("rewarded_ads", "date", date); }
    public static String createGantRewardedAdsWatchShortcut(String date) { return gant("rewarded_ads_watch_shortcut", "date", date); }
    public static String createGantNearbyMain(String category) { return gant("nearby_main", "category", category); }
    public static String createGantNearbyCategory() { return gant("nearby_category"); }
    public static String createGantTrafficMain() { return gant("traffic_main"); }
    public static String createGantDirectionsClickOnBus() { return gant("directions_click_on_bus"); }
    public static String createGantDirectionsClickOnDrive() { return gant("directions_click_on_drive"); }
    public static String createGantDirectionsClickOnMrt() { return gant("directions_click_on_mrt"); }
    public static String createGantDirectionsClickOnTaxi() { return gant("directions_click_on_taxi"); }
    public static String createGantEvveroAI(String tag) { return gant("evvero_ai", "tag", tag); }
    /**
     * Takes the same tag parameter as evvero_ai and differs only in act.
     */
    public static String createGantEvveroAI_Limit(String tag) { return gant("evvero_ai_limit", "tag", tag); }

    // Notification, feedback, geofencing

    public static String createURLRegisterToken(String countryCode, String token, String serverId) {
        // The token is encoded like any value, so characters such as : or / in it arrive as %3A or
        // %2F.
        return xml("notification", "register_token", "country", countryCode, "token", token, "server_id", serverId);
    }

    public static String createURLYourFeedback(String countryCode, String message, String note, String uid, String email) {
        // Free text in message and note is encoded, so line breaks and & cannot split the query; a
        // null note or email still appears as note= or email=.
        return xml("feedback", "send", "country", countryCode, "message", message, "note", note, "uid", uid, "email", email);
    }

    public static String createURLGeofencingDetector(String countryCode, double longitude, double latitude, boolean debug) {
        // Coordinates are written with Double.toString, longitude first, so 103.8198 stays
        // 103.8198, and debug true becomes debug=1.
        return xml("geofencing", "detect", "country", countryCode, "longitude", longitude, "latitude", latitude, "debug", debug);
    }

    // Share

    /** A short link to what the outlet code names; ids are joined with commas. */
    public static String createURLShareSmsLink(String countryCode, int type, String outlet, String[] ids, String longitude, String latitude, String directoryType) {
        // The ids are joined before encoding, so {"12", "34"} becomes 12,34 and is sent as
        // ids=12%2C34. An empty array gives ids=, and a null array throws NullPointerException
        // from String.join before any URL is built. longitude and latitude arrive as strings here
        // and are sent unchanged apart from encoding.
        return xml("share", "link", "country", countryCode, "type", type, "outlet", outlet, "ids", String.join(",", ids),
                "longitude", longitude, "latitude", latitude, "directory_type", directoryType);
    }

    // Friends

    public static String createURLFriendAdd(String uid, String friendUID, String countryCode, int apiVersion) { return friend("add", uid, friendUID, countryCode, apiVersion); }
    public static String createURLFriendApprove(String uid, String friendUID, String countryCode, int apiVersion) { return friend("approve", uid, friendUID, countryCode, apiVersion); }
    public static String createURLFriendDelete(String uid, String friendUID, String countryCode, int apiVersion) { return friend("delete", uid, friendUID, countryCode, apiVersion); }
    public static String createURLFriendReject(String uid, String friendUID, String countryCode, int apiVersion) { return friend("reject", uid, friendUID, countryCode, apiVersion); }
    public static String createURLFriendStatus(String uid, String friendUID, String countryCode, int apiVersion) { return friend("status", uid, friendUID, countryCode, apiVersion); }

    private static String friend(String act, String uid, String friendUID, String countryCode, int apiVersion) {
        // Parameter order is country, uid, friend_uid, api_version, regardless of the argument
        // order of the public methods.
        return xml("friend", act, "country", countryCode, "uid", uid, "friend_uid", friendUID, "api_version", apiVersion);
    }

    public static String createURLFriendList(String uid, String countryCode, String search, boolean random, int start, int limit, int apiVersion) {
        // random is a boolean and is sent as 1 or 0; a null search is sent as search= rather than
        // omitted.
        return xml("friend", "list", "country", countryCode, "uid", uid, "search", search, "random", random, "start", start, "limit", limit, "api_version", apiVersion);
    }

    public static String createURLFriendSuggestedList(String uid, String countryCode, String search, int start, int limit, int apiVersion) {
        // Same start, limit paging pair as the full list, but without the random flag.
        return xml("friend", "suggested_list", "country", countryCode, "uid", uid, "search", search, "start", start, "limit", limit, "api_version", apiVersion);
    }

    public static String createURLFriendPendingList(String uid, String countryCode, int apiVersion) {
        return xml("friend", "pending_list", "country", countryCode, "uid", uid, "api_version", apiVersion);
    }

    public static String createURLFriendRequestList(String uid, String countryCode, int apiVersion) {
        // Pending and request lists take identical parameters and differ only in act.
        return xml("friend", "request_list", "country", countryCode, "uid", uid, "api_version", apiVersion);
    }

    // Tips

    public static String createURLLocationBusinessTipsList(String countryCode, int type, String dataID, int start, int limit, int apiVersion) {
        // type and data_id select what the tips belong to; start and limit page through them.
        return xml("tips", "list", "country", countryCode, "type", type, "data_id", dataID, "start", start, "limit", limit, "api_version", apiVersion);
    }

    public static String createURLPostTips(String countryCode, String dataID, String message, String uid, String imageURL, int dataType, int apiVersion) {
        // message and image_url are each encoded whole, so a full image URL survives as a single
        // value.
        return xml("tips", "post", "country", countryCode, "data_id", dataID, "message", message, "uid", uid, "image_url", imageURL, "data_type", dataType, "api_version", apiVersion);
    }

    public static String createURLBusinessFBLink(String countryCode, int stateID, int companyPlaceID, int locationAddressID, int apiVersion) {
        return xml("fblink", "business", "country", countryCode, "state_id", stateID, "company_place_id", companyPlaceID, "location_address_id", locationAddressID, "api_version", apiVersion);
    }

    public static String createURLLocationFBLink(String countryCode, int stateID, int companyPlaceID, int locationAddressID, int apiVersion) {
        // Identical parameters to createURLBusinessFBLink; only act differs, location instead of
        // business.
        return xml("fblink", "location", "country", countryCode, "state_id", stateID, "company_place_id", companyPlaceID, "location_address_id", locationAddressID, "api_version", apiVersion);
    }

    // Business

    public static String createURLBusinessDetail(String countryCode, String uid, int companyID, int locationID, int apiVersion) {
        return xml("business", "detail", "country", countryCode, "uid", uid, "company_id", companyID, "location_id", locationID, "api_version", apiVersion);
    }

    public static String createURLBusinessDetail(String countryCode, String uid, int companyID, int locationID, int apiVersion, String offerId) {
        // Unlike the five-argument overload, this one always adds offer_id at the end, so a null
        // offerId gives offer_id= instead of leaving the parameter out.
        return xml("business", "detail", "country", countryCode, "uid", uid, "company_id", companyID, "location_id", locationID, "api_version", apiVersion, "offer_id", offerId);
    }

    public static String createURLBusinessAboutUs(String countryCode, int companyID, int apiVersion) {
        // Goes to url directly because the output is html, not xml.
        return url("business", "about_us", "html", "country", countryCode, "company_id", companyID, "api_version", apiVersion);
    }

    public static String createURLBusinessBranchList(String countryCode, int companyID, int start, int limit, int apiVersion, double longitude, double latitude, String promoId) {
        // longitude and latitude follow api_version, and a null promoId is still sent as
        // promo_id=.
        return xml("business", "branch_list", "country", countryCode, "company_id", companyID, "start", start, "limit", limit, "api_version", apiVersion,
                "longitude", longitude, "latitude", latitude, "promo_id", promoId);
    }

    public static String createURLSimilarBusinessList(String countryCode, int stateID, int companyID, int limit, int apiVersion) {
        return xml("business", "similar_list", "country", countryCode, "state_id", stateID, "company_id", companyID, "limit", limit, "api_version", apiVersion);
    }

    public static String createURLDealingWithList(String countryCode, int companyID, int locationID, int apiVersion) {
        return xml("business", "dealing_with_list", "country", countryCode, "company_id", companyID, "location_id", locationID, "api_version", apiVersion);
    }

    public static String createURLBusinessListing(String countryCode, int type, int categoryID, int stateID, int start, int limit) {
        // Unlike most business lists here, no api_version is sent.
        return xml("business", "listing", "country", countryCode, "type", type, "category_id", categoryID, "state_id", stateID, "start", start, "limit", limit);
    }

    public static String createURLBusinessImageList(String countryCode, int companyID, int locationID) {
        return xml("business", "image_list", "country", countryCode, "company_id", companyID, "location_id", locationID);
    }

    /** The Klook ticket page of a company; from names the screen that opened it. */
    public static String createURLKlookPage(String countryCode, int companyID, String from) {
        // Output is html, so the result is a page URL rather than xml data.
        return url("klook", "page", "html", "country", countryCode, "company_id", companyID, "from", from);
    }

    public static String createURLOfferVote(String countryCode, int companyID, String promoId, String uid, int vote) {
        // vote is sent as a plain int; no range check is made here.
        return xml("offer", "vote", "country", countryCode, "company_id", companyID, "promo_id", promoId, "uid", uid, "vote", vote);
    }

    public static String createURLSendSmsOffer(String countryCode, int companyID, int locationID, String offerId, String contact) {
        return xml("offer", "send_sms", "country", countryCode, "company_id", companyID, "location_id", locationID, "offer_id", offerId, "contact", contact);
    }

    public static String createURLSendEmailOffer(String countryCode, int companyID, int locationID, String offerId, String contact) {
        // SMS and email offers share every parameter and differ only in act; contact is encoded,
        // so an @ in an address is sent as %40.
        return xml("offer", "send_email", "country", countryCode, "company_id", companyID, "location_id", locationID, "offer_id", offerId, "contact", contact);
    }

    /**
     * full is a boolean, so these URLs end in full=1 or full=0.
     */
    public static String createURLKlookList(boolean full) { return xml("klook", "list", "full", full); }
    public static String createURLChopeList(boolean full) { return xml("chope", "list", "full", full); }

    // Locations and buildings

    public static String createURLLocationDetail(String countryCode, int placeID, int addressID, int apiVersion) {
        return xml("location", "detail", "country", countryCode, "place_id", placeID, "address_id", addressID, "api_version", apiVersion);
    }

    public static String createURLBusinessInList(String countryCode, int placeID, int addressID, int start, int limit, String search, int apiVersion) {
        // Three overloads share act list: this one adds search, the next two add about_us (1 or 0)
        // instead, and the last also puts category_id before api_version.
        return xml("businessin", "list", "country", countryCode, "place_id", placeID, "address_id", addressID, "start", start, "limit", limit, "search", search, "api_version", apiVersion);
    }

    public static String createURLBusinessInList(String countryCode, int placeID, int addressID, int start, int limit, boolean aboutUs, int apiVersion) {
        return xml("businessin", "list", "country", countryCode, "place_id", placeID, "address_id", addressID, "start", start, "limit", limit, "about_us", aboutUs, "api_version", apiVersion);
    }

    public static String createURLBusinessInList(String countryCode, int placeID, int addressID, int start, int limit, boolean aboutUs, int categoryID, int apiVersion) {
        return xml("businessin", "list", "country", countryCode, "place_id", placeID, "address_id", addressID, "start", start, "limit", limit, "about_us", aboutUs, "category_id", categoryID, "api_version", apiVersion);
    }

    public static String createURLERPDetail(String countryCode, String erpID, String zone, int apiVersion) {
        // erp_id and zone are strings sent as given, apart from encoding.
        return xml("erp", "detail", "country", countryCode, "erp_id", erpID, "zone", zone, "api_version", apiVersion);
    }

    public static String createURLBusinessInCategoryList(String countryCode, int placeID, int addressID, int start, int limit, int apiVersion) {
        // Shares the paging parameters of the businessin list but has no search or about_us.
        return xml("businessin", "category_list", "country", countryCode, "place_id", placeID, "address_id", addressID, "start", start, "limit", limit, "api_version", apiVersion);
    }

    public static String createURLCarParkRate(String countryCode, int placeID, int addressID) {
        // An html page, so built through url rather than xml.
        return url("location", "carpark_rate", "html", "country", countryCode, "place_id", placeID, "address_id", addressID);
    }

    /**
     * These three differ only in act; the place helper supplies country, place_id and address_id.
     */
    public static String createURLHDBProperty(String countryCode, int placeID, int addressID) { return place("hdb_property", countryCode, placeID, addressID); }
    public static String createURLMRT(String countryCode, int placeID, int addressID) { return place("mrt", countryCode, placeID, addressID); }
    public static String createURLPrayerTime(String countryCode, int placeID, int addressID) { return place("prayer_time", countryCode, placeID, addressID); }

    private static String place(String act, String countryCode, int placeID, int addressID) {
        // Shared by the three location lookups above; taxi_stand and image_slider add more pairs,
        // so they build their own.
        return xml("location", act, "country", countryCode, "place_id", placeID, "address_id", addressID);
    }

    public static String createURLTaxiStand(String countryCode, int placeID, int addressID, int categoryID) {
        return xml("location", "taxi_stand", "country", countryCode, "place_id", placeID, "address_id", addressID, "category_id", categoryID);
    }

    public static String createURLLocationImageSlider(String countryCode, int placeID, int addressID, int limit, int start) {
        // limit is appended before start here, the reverse of the other paged calls, since pairs
        // keep their argument order.
        return xml("location", "image_slider", "country", countryCode, "place_id", placeID, "address_id", addressID, "limit", limit, "start", start);
    }

    // Traffic cameras

    public static String createURLTrafficCameraImageLink(String countryCode, int placeID, int addressID, int apiVersion) {
        return xml("traffic", "image_link", "country", countryCode, "place_id", placeID, "address_id", addressID, "api_version", apiVersion);
    }

    public static String createURLTrafficCamera(String type, String title, String countryCode) {
        // country is written first although it is the last argument, because the pairs list fixes
        // the order.
        return url("traffic", "camera", "html", "country", countryCode, "type", type, "title", title);
    }

    /**
     * output=text with no parameters: <server>/api/?mode=traffic&act=data&output=text.
     */
    public static String createURLTrafficCameraData() { return url("traffic", "data", "text"); }

    public static String createURLTrafficCameraImage(int id, int width, int height, Long time) {
        // No output parameter; time is a boxed Long, so null gives time= while 0 gives time=0.
        return url("traffic", "image", null, "id", id, "width", width, "height", height, "time", time);
    }

    // Images

    public static String createURLMapImage(boolean offer, double longitude, double latitude, int width, int height, int zoom) {
        // offer is sent as 1 or 0 ahead of the coordinates; zoom is the last pair.
        return url("map", "image", null, "offer", offer, "longitude", longitude, "latitude", latitude, "width", width, "height", height, "zoom", zoom);
    }

    public static String createURLResizeImage(String imageURL, int width, int height) {
        // The source image URL is encoded as one value, so its own ?, & and = become %3F, %26 and
        // %3D and cannot mix with width and height.
        return url("image", "resize", null, "url", imageURL, "width", width, "height", height);
    }

    public static String createURLResizeImage(String imageURL, int width, int height, int crop, int quality) {
        // Same as the three-argument form, with crop and quality appended after height.
        return url("image", "resize", null, "url", imageURL, "width", width, "height", height, "crop", crop, "quality", quality);
    }

    public static String createURLSiteBanner(String countryCode, String banner, int width, int height) {
        return url("image", "site_banner", null, "country", countryCode, "banner", banner, "width", width, "height", height);
    }

    // Search, nearby, directories, bus, map layers, ads

    public static String createURLSearchList(String countryCode, String keyword, boolean showCategory, int apiVersion, boolean maxSearch) {
        // Two booleans become 1 or 0: show_category and max_search.
        return xml("search", "list", "country", countryCode, "keyword", keyword, "show_category", showCategory, "api_version", apiVersion, "max_search", maxSearch);
    }

    public static String createURLNearbyCategoryList(String countryCode, int version) {
        return xml("nearby", "category_list", "country", countryCode, "version", version);
    }

    public static String createURLNearbyList(String countryCode, int type, double longitude, double latitude, int distance, int start, int limit, String category, int nocache) {
        // distance, start and limit are ints; nocache is an int, not a boolean, so it is sent as
        // the caller's number.
        return xml("nearby", "list", "country", countryCode, "type", type, "longitude", longitude, "latitude", latitude, "distance", distance,
                "start", start, "limit", limit, "category", category, "nocache", nocache);
    }

    public static String createURLBusinessFinderGenreList(String countryCode, int categoryID, int version) {
        // Genre and industry lists send a version number; the yellow bar list does not.
        return xml("businessfinder", "genre_list", "country", countryCode, "category_id", categoryID, "version", version);
    }

    public static String createURLBusinessFinderIndustryList(String countryCode, int menuID, int categoryID, int version) {
        return xml("businessfinder", "industry_list", "country", countryCode, "menu_id", menuID, "category_id", categoryID, "version", version);
    }

    public static String createURLBusinessFinderYellowBarList(String countryCode, int menuID) {
        return xml("businessfinder", "yellow_bar_list", "country", countryCode, "menu_id", menuID);
    }

    public static String createURLBusServices(String countryCode, String categoryID) {
        // Bus ids and category ids are strings here, sent as given after encoding.
        return xml("bus", "services", "country", countryCode, "category_id", categoryID);
    }

    public static String createURLBusServicesBusID(String countryCode, String categoryID, String busID) {
        return xml("bus", "services_bus", "country", countryCode, "category_id", categoryID, "bus_id", busID);
    }

    public static String createURLBusList(String countryCode, String busStopID) {
        return xml("bus", "list", "country", countryCode, "bus_stop_id", busStopID);
    }

    public static String createURLBusArrival(String countryCode, String busStopID) {
        return xml("bus", "arrival", "country", countryCode, "bus_stop_id", busStopID);
    }

    public static String createURLBusArrival(String countryCode, String busStopID, String busID) {
        // Adds bus_id to the stop arrival query; the two-argument overload leaves it out entirely.
        return xml("bus", "arrival", "country", countryCode, "bus_stop_id", busStopID, "bus_id", busID);
    }

    public static String createURLBusRoute(String countryCode, String busID) {
        return xml("bus", "route", "country", countryCode, "bus_id", busID);
    }

    public static String createURLPOILayer(int row, int col, int level, int dist, String category, boolean details) {
        // No country parameter; row, col, level and dist are ints sent as given, and details
        // becomes 1 or 0.
        return xml("poi", "layer", "row", row, "col", col, "level", level, "dist", dist, "category", category, "details", details);
    }

    public static String createURLBuildingVector(String countryCode, double longitude, double latitude) {
        return xml("building", "vector", "country", countryCode, "longitude", longitude, "latitude", latitude);
    }

    public static String createInmobiVASTApiURL(String plid, String ua, String ip, String gpid) {
        // No country parameter; a user agent string is encoded whole, spaces as + and slashes as
        // %2F.
        return xml("inmobi", "vast", "plid", plid, "ua", ua, "ip", ip, "gpid", gpid);
    }

    // Directions and current location

    public static String createURLDirectionOverview(String area, double startLongitude, double startLatitude, int startPlaceID, int startAddressID,
                                                    double endLongitude, double endLatitude, int endPlaceID, int endAddressID, String date, String time) {
        // Uses area instead of country. Each endpoint contributes longitude, latitude, place_id
        // and address_id with a start_ or end_ prefix, and date and time are strings sent as the
        // caller formatted them.
        return xml("direction", "overview", "area", area, "start_longitude", startLongitude, "start_latitude", startLatitude,
                "start_place_id", startPlaceID, "start_address_id", startAddressID, "end_longitude", endLongitude, "end_latitude", endLatitude,
                "end_place_id", endPlaceID, "end_address_id", endAddressID, "date", date, "time", time);
    }

    public static String createURLDirectionDetail(String area, double startLongitude, double startLatitude, int startPlaceID, int startAddressID,
                                                  double endLongitude, double endLatitude, int endPlaceID, int endAddressID, String date, String time,
                                                  String routeType, String transportMode) {
        // Same pairs as the overview call in the same order, followed by route_type and
        // transport_mode.
        return xml("direction", "detail", "area", area, "start_longitude", startLongitude, "start_latitude", startLatitude,
                "start_place_id", startPlaceID, "start_address_id", startAddressID, "end_longitude", endLongitude, "end_latitude", endLatitude,
                "end_place_id", endPlaceID, "end_address_id", endAddressID, "date", date, "time", time,
                "route_type", routeType, "transport_mode", transportMode);
    }

    public static String createURLCurrentLocation(double longitude, double latitude) {
        // Only the two coordinates, with no country or api_version.
        return xml("location", "current", "longitude", longitude, "latitude", latitude);
    }

    // Favorites

    public static String createURLFavoriteList(String countryCode, String uid, int type, int start, int limit, int apiVersion) {
        return xml("favorite", "list", "country", countryCode, "uid", uid, "type", type, "start", start, "limit", limit, "api_version", apiVersion);
    }

    public static String createURLFavoriteRouteList(String countryCode, String uid, int apiVersion) {
        return xml("favorite", "route_list", "country", countryCode, "uid", uid, "api_version", apiVersion);
    }

    public static String createURLFavoriteUserTipsService(String countryCode, String uid, int start, int limit, int apiVersion) {
        return xml("favorite", "user_tips", "country", countryCode, "uid", uid, "start", start, "limit", limit, "api_version", apiVersion);
    }

    public static String createURLFavoriteNearbyListService(String countryCode, String uid, int distance, int type, double longitude, double latitude, int apiVersion) {
        return xml("favorite", "nearby_list", "country", countryCode, "uid", uid, "distance", distance, "type", type, "longitude", longitude, "latitude", latitude, "api_version", apiVersion);
    }

    public static String createURLFavoriteBusinessSave(String countryCode, String companyID, String uid, String name, int apiVersion) {
        // company_id is a string in the favorite calls, unlike the int used by the business calls,
        // so a null id is sent as company_id=.
        return xml("favorite", "business_save", "country", countryCode, "company_id", companyID, "uid", uid, "name", name, "api_version", apiVersion);
    }

    public static String createURLFavoriteBusinessDelete(String countryCode, String companyID, String uid, int apiVersion) {
        return xml("favorite", "business_delete", "country", countryCode, "company_id", companyID, "uid", uid, "api_version", apiVersion);
    }

    public static String createURLFavoriteBusinessStatus(String countryCode, String companyID, String uid, int apiVersion) {
        return xml("favorite", "business_status", "country", countryCode, "company_id", companyID, "uid", uid, "api_version", apiVersion);
    }

    public static String createURLFavoriteLocationSave(String countryCode, String placeID, String addressID, String uid, String name, int apiVersion) {
        // name is encoded, so a saved name with spaces or & stays one value.
        return xml("favorite", "location_save", "country", countryCode, "place_id", placeID, "address_id", addressID, "uid", uid, "name", name, "api_version", apiVersion);
    }

    public static String createURLFavoriteLocationDelete(String countryCode, String placeID, String addressID, String uid, int apiVersion) {
        return xml("favorite", "location_delete", "country", countryCode, "place_id", placeID, "address_id", addressID, "uid", uid, "api_version", apiVersion);
    }

    public static String createURLFavoriteLocationStatus(String countryCode, String placeID, String addressID, String uid, int apiVersion) {
        // Save, delete and status for locations share place_id, address_id and uid; only save adds
        // name.
        return xml("favorite", "location_status", "country", countryCode, "place_id", placeID, "address_id", addressID, "uid", uid, "api_version", apiVersion);
    }
}
