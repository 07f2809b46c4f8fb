/*
 * A favorite list record that also carries a distance, parsed from the "d" key after the base
 * fields; a missing or non-numeric value gives 0.0.
 */
package evvero.mobile.modules.favorite.service;

public class FavoriteNearbyListServiceOutput extends FavoriteListServiceOutput {
    /**
     * A fixed serialVersionUID keeps serialized records readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -8885265546469171885L;
    public double distance;

    @Override
    public void populateData() {
        super.populateData();
        try {
            distance = Double.parseDouble(hashData.get("d"));
        } catch (Exception e) {
            distance = 0.0;
        }
    }
}
