package evvero.mobile.gis.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import evvero.mobile.gis.GeoPoint;

/**
 * A view drawn over a MapView, added with MapView.addLayer. The map calls onUpdate after it
 * moves or zooms and mapLayerClicked when it is tapped.
 */
public class MapViewLayer extends View {

    /** The map this layer is on; set by MapView.addLayer. */
    protected MapView mapView;

    public MapViewLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The map's centre or level changed.
     */
    protected void onUpdate() {
    }

    /**
     * The map was tapped at geoPoint, which is pixelPoint on screen.
     */
    protected void onMapLayerClicked(GeoPoint geoPoint, Point pixelPoint) {
    }

    public void mapLayerClicked(GeoPoint geoPoint, Point pixelPoint) {
        onMapLayerClicked(geoPoint, pixelPoint);
    }
}
