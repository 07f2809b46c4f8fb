package evvero.mobile.modules.businessfinder.service;

import evvero.mobile.modules.businessfindersubdirectory.service.BusinessFinderSubYellowBarServiceInput;

/**
 * The yellow-bar request of the directory: the entries under menu menuID (0 for the top level).
 * It is the request BusinessFinderSubYellowBarServiceInput already builds, under the name the
 * directory code uses.
 */
public class BusinessFinderYellowBarServiceInput extends BusinessFinderSubYellowBarServiceInput {

    public BusinessFinderYellowBarServiceInput(String countryCode, int menuID) {
        super(countryCode, menuID);
    }
}
