package evvero.mobile.service.countrylist;

/**
 * One selectable country / region: its code (e.g. "sg") and display name.
 */
public class CountryListServiceOutput {
    public String countryCode;
    public String countryName;
}
