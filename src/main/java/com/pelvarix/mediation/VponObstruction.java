package com.pelvarix.mediation;

import com.vpon.pojo.VponObstructView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The friendly obstruction views of each Vpon unit id (license key), which PelvarixAdapter adds
 * to every request it makes for that unit.
 */
public class VponObstruction {

    private final Map<String, List<VponObstructView>> viewsByLicenseKey = new HashMap<>();

    /**
     * The views held for this unit id, or null when it has none.
     */
    public synchronized List<VponObstructView> getViewsByLicenseKey(String licenseKey) {
        return viewsByLicenseKey.get(licenseKey);
    }
}
