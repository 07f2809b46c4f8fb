/*
 * Converts between positions and screen pixels with spherical Web-Mercator maths, in a world
 * square of 256 × 2^(level+1) pixels centred on the view's middle. Moving, zooming and resizing
 * all end in update(), which writes the centre back to SDBlackboard, calls onUpdate on each layer
 * and redraws. onDraw paints a tile grid and the pins itself, while layers are child views stacked
 * below the zoom column. Touches are split by the touch slop into drags, which move the centre,
 * and taps, which reach every layer with both the geographic and the pixel position.
 */
package evvero.mobile.gis.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.core.PointF64;
import evvero.mobile.core.RowCol;
import evvero.mobile.gis.GeoPoint;
import evvero.mobile.sd.SDBlackboard;

/**
 * The map: a Web-Mercator view of a centre point at one of the levels MIN_LEVEL..MAX_LEVEL, with
 * its layers (MapViewLayer) drawn over it, zoom buttons, and pins. The tile zoom of a level
 * ordinal is ordinal + 1 (256-pixel tiles), the level that POILayer sends with the tile row and
 * column of geoToRowCol. Dragging moves the map and a tap goes to every layer. The centre is the
 * app's current position (SDBlackboard.currentLongitude/currentLatitude).
 */
public class MapView extends FrameLayout {
    public static final int MIN_LEVEL = 0;
    public static final int MAX_LEVEL = 13;
    /**
     * At this level worldSize() is 256 × 2^12 = 1,048,576 pixels across.
     */
    private static final int DEFAULT_LEVEL = 11;
    private static final double TILE_SIZE = 256;

    /**
     * The starting centre is read once from SDBlackboard when the view is built. After that,
     * update() keeps SDBlackboard following the view.
     */
    private double centerLongitude = SDBlackboard.currentLongitude;
    private double centerLatitude = SDBlackboard.currentLatitude;
    private int level = DEFAULT_LEVEL;

    private final ArrayList<MapViewLayer> layers = new ArrayList<MapViewLayer>();
    private final ArrayList<GeoPoint> pins = new ArrayList<GeoPoint>();
    private final Button zoomInButton;
    private final Button zoomOutButton;
    private final Paint gridPaint = new Paint();
    private final Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the grid and pins would never be
        // painted.
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(238, 234, 226));
        density = context.getResources().getDisplayMetrics().density;
        // The platform's scaled slop, in pixels, that a finger must travel before a gesture counts
        // as a drag and not a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gridPaint.setColor(Color.rgb(214, 208, 196));
        gridPaint.setStrokeWidth(density);

        LinearLayout zoom = new LinearLayout(context);
        zoom.setOrientation(LinearLayout.VERTICAL);
        zoomInButton = new Button(context);
        zoomInButton.setText("+");
        zoomInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLevel(level + 1);
            }
        });
        zoomOutButton = new Button(context);
        zoomOutButton.setText("-");
        zoomOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLevel(level - 1);
            }
        });
        zoom.addView(zoomInButton);
        zoom.addView(zoomOutButton);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.CENTER_VERTICAL);
        params.setMargins(0, 0, Math.round(8 * density), 0);
        addView(zoom, params);
        // Sets the initial enabled state of both buttons for DEFAULT_LEVEL, because setLevel only
        // does this when the level changes.
        updateZoomButtons();
    }

    /**
     * Puts the layer over the map, under the zoom buttons.
     */
    public void addLayer(MapViewLayer layer) {
        layer.mapView = this;
        layers.add(layer);
        // The zoom column was added first as child 0. Inserting each layer at index layers.size()
        // - 1 keeps that column as the last child, drawn on top. For example, the first layer goes
        // in at 0 and the second at 1, while the column moves to 2.
        addView(layer, layers.size() - 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Lets the new layer load its data for the current centre and level at once.
        layer.onUpdate();
    }

    public int getCurrentLevelOrdinal() {
        return level;
    }

    /**
     * Changes the level, kept within MIN_LEVEL..MAX_LEVEL. Zooming in is disabled at MAX_LEVEL.
     */
    public void setLevel(int level) {
        level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level));
        // A request clamped back to the current level, such as pressing "-" at MIN_LEVEL, returns
        // here without updating the layers.
        if (level == this.level)
            return;
        this.level = level;
        updateZoomButtons();
        update();
    }

    public View getZoomInButton() {
        return zoomInButton;
    }

    public GeoPoint getCenter() {
        return new GeoPoint(centerLongitude, centerLatitude);
    }

    public void setCenter(double longitude, double latitude) {
        centerLongitude = longitude;
        centerLatitude = clampLatitude(latitude);
        update();
    }

    /**
     * The positions marked on the map (an empty list removes every pin).
     */
    public void setPins(List<GeoPoint> points) {
        pins.clear();
        pins.addAll(points);
        invalidate();
    }

    /**
     * Screen pixel of a position.
     */
    public PointF64 geoToPixel(double longitude, double latitude) {
        double size = worldSize();
        PointF64 pixel = new PointF64();
        // Both points are placed in world pixels and their difference is offset from the view's
        // centre. For example, the centre itself maps to (width/2, height/2).
        pixel.x = worldX(longitude, size) - worldX(centerLongitude, size) + getWidth() / 2.0;
        pixel.y = worldY(latitude, size) - worldY(centerLatitude, size) + getHeight() / 2.0;
        return pixel;
    }

    /**
     * Screen pixel of a position given as x = longitude, y = latitude.
     */
    public PointF64 geoToPixelX(PointF64 geo) {
        return geoToPixel(geo.x, geo.y);
    }

    /**
     * The tile (at zoom level ordinal + 1) that holds the centre of the map.
     */
    public RowCol geoToRowCol() {
        double size = worldSize();
        RowCol tile = new RowCol();
        // At level 0 the world is 512 pixels, so there are 2 × 2 tiles. Longitude 0 gives worldX
        // 256, so col 1, and latitude 0 gives worldY 256, so row 1.
        tile.row = (int) Math.floor(worldY(centerLatitude, size) / TILE_SIZE);
        tile.col = (int) Math.floor(worldX(centerLongitude, size) / TILE_SIZE);
        return tile;
    }

    public GeoPoint pixelToGeo(float x, float y) {
        double size = worldSize();
        double wx = worldX(centerLongitude, size) + x - getWidth() / 2.0;
        double wy = worldY(centerLatitude, size) + y - getHeight() / 2.0;
        double longitude = wx / size * 360 - 180;
        // This is the inverse of worldY. For example, wy = size/2 gives sinh(0) = 0, which is
        // latitude 0.
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new GeoPoint(longitude, latitude);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pixel mapping depends on getWidth and getHeight, so layers must recompute when the
        // size changes.
        update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double size = worldSize();
        int w = getWidth(), h = getHeight();
        double left = worldX(centerLongitude, size) - w / 2.0;
        double top = worldY(centerLatitude, size) - h / 2.0;
        // The first vertical line sits at the next multiple of 256 in world x. For example, left =
        // 1000 gives ceil(3.906) × 256 − 1000 = 24 pixels.
        for (double x = Math.ceil(left / TILE_SIZE) * TILE_SIZE - left; x < w; x += TILE_SIZE)
            canvas.drawLine((float) x, 0, (float) x, h, gridPaint);
        for (double y = Math.ceil(top / TILE_SIZE) * TILE_SIZE - top; y < h; y += TILE_SIZE)
            canvas.drawLine(0, (float) y, w, (float) y, gridPaint);

        for (GeoPoint pin : pins) {
            PointF64 p = geoToPixel(pin.longitude, pin.latitude);
            // The colour is set again for every pin because the white centre of the previous pin
            // leaves the paint white.
            pinPaint.setColor(Color.rgb(198, 40, 40));
            canvas.drawCircle((float) p.x, (float) p.y, 8 * density, pinPaint);
            pinPaint.setColor(Color.WHITE);
            canvas.drawCircle((float) p.x, (float) p.y, 3 * density, pinPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                // Returning true claims the gesture, so the MOVE and UP events come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)
                    dragging = true;
                if (dragging)
                    moveBy(lastX - event.getX(), lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    GeoPoint geoPoint = pixelToGeo(event.getX(), event.getY());
                    Point pixelPoint = new Point(Math.round(event.getX()), Math.round(event.getY()));
                    // The loop runs over a copy, so a layer that adds another layer from its
                    // callback does not disturb the iteration.
                    for (MapViewLayer layer : new ArrayList<MapViewLayer>(layers))
                        layer.mapLayerClicked(geoPoint, pixelPoint);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveBy(float dx, float dy) {
        GeoPoint center = pixelToGeo(getWidth() / 2f + dx, getHeight() / 2f + dy);
        // Wraps the longitude back into -180..180 after crossing the antimeridian. For example,
        // 190 gives (730 % 360) − 180 = -170.
        centerLongitude = ((center.longitude + 540) % 360) - 180;
        centerLatitude = clampLatitude(center.latitude);
        update();
    }

    private void update() {
        SDBlackboard.currentLongitude = centerLongitude;
        SDBlackboard.currentLatitude = centerLatitude;
        for (MapViewLayer layer : layers)
            layer.onUpdate();
        invalidate();
    }

    private void updateZoomButtons() {
        zoomInButton.setEnabled(level < MAX_LEVEL);
        zoomOutButton.setEnabled(level > MIN_LEVEL);
    }

    private double worldSize() {
        // One more than the level ordinal, because the tile zoom is ordinal + 1.
        return TILE_SIZE * Math.pow(2, level + 1);
    }

    private static double worldX(double longitude, double size) {
        return (longitude + 180) / 360 * size;
    }

    private static double worldY(double latitude, double size) {
        double sin = Math.sin(Math.toRadians(clampLatitude(latitude)));
        // This is the Mercator y, with 0 at the top clamp and size at the bottom. Latitude 0 gives
        // log(1) = 0, so 0.5 × size.
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    private static double clampLatitude(double latitude) {
        // Stops sin from reaching ±1, where the logarithm in worldY would be infinite. This is
        // about the latitude at which the Mercator world is square.
        return Math.max(-85.05, Math.min(85.05, latitude));
    }
}
