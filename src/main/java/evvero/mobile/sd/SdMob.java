/*
 * Defines the app's ad units as shared constants that are all created when the class loads, with
 * nothing computed at run time. Each SdMobUnit is built from an int code, a short name and an id
 * string. Units with code 1 take a plain upper-case id. Units with code 3 take a path id that
 * starts with a slash, and all but one of those paths sit under /AD_MANAGER_NETWORK_CODE/. The
 * String constants at the end are bare ids, with no code or name attached.
 */
package evvero.mobile.sd;

import evvero.mobile.modules.sdmob.SdMobHelper;

public class SdMob {
    /**
     * Its name, int_splash, is reused unchanged by ad_int_homeicon further down, so the name alone
     * does not identify this unit.
     */
    public static final SdMobHelper.SdMobUnit ad_int_splash = new SdMobHelper.SdMobUnit(1, "int_splash", "ADMOB_AD_UNIT_ID_INT_SPLASH");

    public static final SdMobHelper.SdMobUnit rewarded_interstitial = new SdMobHelper.SdMobUnit(1, "rewarded_interstitial", "ADMOB_AD_UNIT_ID_REWARDED_INTERSTITIAL");
    public static final SdMobHelper.SdMobUnit rewarded = new SdMobHelper.SdMobUnit(1, "rewarded", "ADMOB_AD_UNIT_ID_REWARDED");

    /**
     * Has the same code and name as ad_int_splash and differs from it only in its id, which ends
     * in HOMEICON.
     */
    public static final SdMobHelper.SdMobUnit ad_int_homeicon = new SdMobHelper.SdMobUnit(1, "int_splash", "ADMOB_AD_UNIT_ID_INT_HOMEICON");
    /**
     * Shares its name, SDApp_An_Intersitial, with ad_manager_int_splash even though its path ends
     * in Intersitial_Homeicon, so the two units differ only in their path.
     */
    public static final SdMobHelper.SdMobUnit ad_manager_int_homeicon = new SdMobHelper.SdMobUnit(3, "SDApp_An_Intersitial", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Intersitial_Homeicon");

    public static final SdMobHelper.SdMobUnit ad_manager_int_splash = new SdMobHelper.SdMobUnit(3, "SDApp_An_Intersitial", "/AD_MANAGER_NETWORK_CODE/SDApp_An_Intersitial");
    /**
     * Both the name and the path end in _Test, and otherwise match ad_manager_int_splash.
     */
    public static final SdMobHelper.SdMobUnit ad_manager_int_new_splash = new SdMobHelper.SdMobUnit(3, "SDApp_An_Intersitial_Test", "/AD_MANAGER_NETWORK_CODE/SDApp_An_Intersitial_Test");

    public static final SdMobHelper.SdMobUnit ad_manager_int_offlinemap = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Intersitial_Offlinemaps", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Intersitial_Offlinemaps");
    /**
     * The name ends in BusTiming while the path ends in busstopback, so a unit's name and the last
     * segment of its path are not required to match.
     */
    public static final SdMobHelper.SdMobUnit ad_manager_int_bustiming = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Intersitial_BusTiming", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Intersitial_busstopback");
    public static final SdMobHelper.SdMobUnit ad_int_bustiming = new SdMobHelper.SdMobUnit(1, "int_bustiming", "ADMOB_AD_UNIT_ID_INT_BUSTIMING");

    public static final SdMobHelper.SdMobUnit ad_bnr_main_map = new SdMobHelper.SdMobUnit(1, "bnr_main_map", "ADMOB_AD_UNIT_ID_BNR_MAIN_MAP");
    public static final SdMobHelper.SdMobUnit ad_bnr_search_result = new SdMobHelper.SdMobUnit(1, "bnr_search_result", "ADMOB_AD_UNIT_ID_BNR_SEARCH_RESULT");
    /**
     * The only code-3 unit whose path does not start with /AD_MANAGER_NETWORK_CODE/; its name
     * simply repeats the field name.
     */
    public static final SdMobHelper.SdMobUnit ad_manager_test_banner = new SdMobHelper.SdMobUnit(3, "ad_manager_test_banner", "/6499/example/banner");
    public static final SdMobHelper.SdMobUnit ad_manager_search_result = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Search", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Search");
    public static final SdMobHelper.SdMobUnit ad_manager_map_bottom = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Map_Bottom_2020", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Map_Bottom_2020");
    public static final SdMobHelper.SdMobUnit ad_manager_bus_timing = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Bus_Timing", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Bus_Timing");
    public static final SdMobHelper.SdMobUnit ad_manager_bus_route = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Bus_Route", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Bus_Route");
    /**
     * Built from exactly the same code, name and path as ad_manager_map_bldg_directory below, so
     * the two constants hold equal values under different field names.
     */
    public static final SdMobHelper.SdMobUnit ad_manager_building_directory = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Map_Bldg_Directory", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Map_Bldg_Directory");

    public static final SdMobHelper.SdMobUnit ad_bnr_more_info_page = new SdMobHelper.SdMobUnit(1, "bnr_more_info_page", "ADMOB_AD_UNIT_ID_BNR_MORE_INFO_PAGE");

    public static final SdMobHelper.SdMobUnit ad_manager_direction = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Directions", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Directions");
    public static final SdMobHelper.SdMobUnit ad_bnr_direction = new SdMobHelper.SdMobUnit(1, "bnr_direction", "ADMOB_AD_UNIT_ID_BNR_DIRECTION");

    public static final SdMobHelper.SdMobUnit ad_manager_biz_profile = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Biz_Profile", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Biz_Profile");
    public static final SdMobHelper.SdMobUnit ad_bnr_biz_profile = new SdMobHelper.SdMobUnit(1, "bnr_biz_profile", "ADMOB_AD_UNIT_ID_BNR_BIZ_PROFILE");

    public static final SdMobHelper.SdMobUnit ad_manager_biz_directory = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Biz_Directory", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Biz_Directory");
    public static final SdMobHelper.SdMobUnit ad_manager_biz_category = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Biz_Category", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Biz_Category");

    public static final SdMobHelper.SdMobUnit ad_bnr_nearby = new SdMobHelper.SdMobUnit(1, "bnr_nearby", "ADMOB_AD_UNIT_ID_BNR_NEARBY");

    /**
     * Same arguments as ad_manager_building_directory above, so changing one of them without the
     * other makes the two diverge.
     */
    public static final SdMobHelper.SdMobUnit ad_manager_map_bldg_directory = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Map_Bldg_Directory", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Map_Bldg_Directory");

    public static final SdMobHelper.SdMobUnit ad_manager_traffic_camera = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Traffic_Camera", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Traffic_Camera");

    /**
     * The path suffix 300x250 appears only in the path, not in the name. The three bus-timing
     * units here differ from ad_manager_bus_timing in both name and path.
     */
    public static final SdMobHelper.SdMobUnit ad_manager_bus_timing_1 = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Bus_Timing_1", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Bus_Timing_1_300x250");
    public static final SdMobHelper.SdMobUnit ad_manager_bus_timing_or = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Bus_Timing_OR", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Bus_Timing_OR_400x300");
    /**
     * Reuses the name SDApp_Adr_Bus_Timing_OR from ad_manager_bus_timing_or, with a path that ends
     * in Inmobi_400x350 instead of OR_400x300.
     */
    public static final SdMobHelper.SdMobUnit ad_manager_bus_timing_inmobi = new SdMobHelper.SdMobUnit(3, "SDApp_Adr_Bus_Timing_OR", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_Bus_Timing_Inmobi_400x350");

    public static final SdMobHelper.SdMobUnit ad_bnr_bus_timing = new SdMobHelper.SdMobUnit(1, "bnr_bus_timing", "ADMOB_AD_UNIT_ID_BNR_BUS_TIMING");

    /**
     * This unit and the next use their own field names as the unit name rather than a name taken
     * from the path; their paths differ only in the 320x50 and 320x100 suffixes.
     */
    public static final SdMobHelper.SdMobUnit ad_manager_lastsmallbanner = new SdMobHelper.SdMobUnit(3, "ad_manager_lastsmallbanner", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_SDLastBanner_320x50");
    public static final SdMobHelper.SdMobUnit ad_manager_lastsquarebanner = new SdMobHelper.SdMobUnit(3, "ad_manager_lastsquarebanner", "/AD_MANAGER_NETWORK_CODE/SDApp_Adr_SDLastBanner_320x100");

    public static final SdMobHelper.SdMobUnit ad_manager_mcd = new SdMobHelper.SdMobUnit(3, "ad_manager_mcd", "/AD_MANAGER_NETWORK_CODE/McD_Ads_for_Mobile_app");

    /**
     * From here on the ids are plain Strings rather than SdMobUnit objects, so they carry no code
     * or name, and code that uses them gets the raw id string directly.
     */
    public static final String adaptive_ad_main_map = "ADMOB_AD_UNIT_ID_ADAPTIVE_MAIN_MAP";
    public static final String adaptive_ad_directions = "ADMOB_AD_UNIT_ID_ADAPTIVE_DIRECTIONS";
    public static final String native_ad_main_map = "ADMOB_AD_UNIT_ID_NATIVE_MAIN_MAP";
    public static final String native_ad_search_history = "ADMOB_AD_UNIT_ID_NATIVE_SEARCH_HISTORY";
    public static final String native_ad_businessinbuilding = "ADMOB_AD_UNIT_ID_NATIVE_BUSINESSINBUILDING";
    public static final String app_open_ad = "ADMOB_AD_UNIT_ID_APP_OPEN";
}
