/*
 * Draws point-of-interest icons on the map at zoom levels above 10 and highlights the one the user
 * taps. Map updates and category changes schedule a download through a Handler with a 350 ms
 * delay. The download runs a POILayerService for the map's current tile, replaces mLastResult with
 * the response items and requests a redraw. It can also replay a click that was saved earlier.
 * draw and onMapLayerClicked both walk mLastResult and convert each item's geo coordinates to
 * screen pixels through mapView. Category "0" turns the layer off: nothing is downloaded and the
 * current results are cleared.
 */
package evvero.mobile.modules.map.layers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.ArrayList;

import evvero.mobile.core.MathTools;
import evvero.mobile.core.PointF64;
import evvero.mobile.core.RowCol;
import evvero.mobile.core.SDLogger;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.gis.GeoPoint;
import evvero.mobile.gis.maps.MapViewLayer;
import evvero.mobile.service.SDHttpServiceOutput;

public class POILayer extends MapViewLayer {
    POILayerService mService = null;
    private final int minLevel = 10;
    private final int maxLevel = 12;
    public Bitmap POIIcon = null;

    /**
     * Items from the latest successful download. The list is replaced as a whole on each success
     * and emptied when the category becomes "0"; the reference itself never changes.
     */
    final ArrayList<POILayerServiceOutput> mLastResult = new ArrayList<POILayerServiceOutput>();
    /**
     * Scratch point reused for each item's geo-to-pixel conversion; it is reassigned to whatever
     * geoToPixelX returns.
     */
    PointF64        currentPixel = new PointF64();
    /**
     * The smallest icon box, 15 passed through UIHelper.toPixel. Its width is also the tap radius,
     * and half its width and height set the offset for every icon size, including the mid and big
     * boxes.
     */
    RectF           POIIconRect = null;
    RectF           POIIconRectMid = null;
    RectF           POIIconRectBig = null;

    /**
     * Destination rects are reset from their icon rect and offset for each item, so draw allocates
     * nothing per item.
     */
    RectF           dest = null;
    RectF           destMid = null;
    RectF           destBig = null;

    RectF           strokeRect = null;
    /**
     * Set to 1 when the zoom-in button exists and is disabled, and to 0 when it is enabled. It
     * keeps its last value when there is no button.
     */
    private int     zoomInDisabled = 0;
    Paint           paint;
    Paint           strokePaint;
    /**
     * The item hit by the last tap. draw matches it against each item by lid to decide where to
     * stroke the highlight.
     */
    POILayerServiceOutput tappedData = null;
    public boolean  isPOIClicked = false;
    /**
     * When this is set and LayerClickPoint is not null, the next successful download replays a map
     * click at that point against the fresh results.
     */
    public boolean doLayerClick = false;

    public Handler downloadPOIHandler;
    private POILayer mPOILayer;
    public GeoPoint LayerClickPoint;
    public Point LayerPixelPoint;

    /**
     * Category id sent with each request; "0" means no downloads.
     */
    public String selected_cat_id = "0";

    public POILayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Clears the will-not-draw flag so that draw runs for this view.
        setWillNotDraw(false);

        mPOILayer = this;
        downloadPOIHandler = new Handler();

        paint = new Paint();
        paint.setColor(Color.rgb(200, 0, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        POIIcon = BitmapFactory.decodeResource(context.getResources(), evvero.mobile.R.drawable.poi_taxi_black);
        POIIconRect = new RectF(0, 0, UIHelper.toPixel(15), UIHelper.toPixel(15));
        dest = new RectF(POIIconRect);

        POIIconRectMid = new RectF(0, 0, UIHelper.toPixel(20), UIHelper.toPixel(20));
        destMid = new RectF(POIIconRectMid);

        POIIconRectBig = new RectF(0, 0, UIHelper.toPixel(25), UIHelper.toPixel(25));
        destBig = new RectF(POIIconRectBig);

        strokePaint = new Paint();
        strokePaint.setFilterBitmap(false);
        strokePaint.setDither(false);
        strokePaint.setAntiAlias(false);
        strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
        // Orange-red 5-pixel outline drawn around the highlighted icon.
        strokePaint.setStrokeWidth(5);
        strokePaint.setColor(Color.rgb(249, 50, 0));
        strokeRect = new RectF(POIIconRect);
    }

    public POILayer(Context context) {
        this(context, null, 0);
    }

    public POILayer(Context context, int defStyle) {
        this(context, null, defStyle);
    }

    @Override
    protected void onUpdate() {
        // Each update cancels any pending download and reschedules it 350 ms later. A burst of
        // updates therefore yields one request, sent once no update has arrived for 350 ms.
        if (mapView.getCurrentLevelOrdinal() > 10 && !selected_cat_id.equals("0")){
            downloadPOIHandler.removeCallbacks(downloadPOIRunner);
            downloadPOIHandler.postDelayed(downloadPOIRunner, 350);
        }

        // Redraws on every update so existing icons follow the map, even when no download is
        // scheduled.
        this.invalidate();
    }

    public void changePOILayerCategory(String cat_id){
        selected_cat_id = cat_id;

        // With a non-"0" category at level 10 or below, nothing is scheduled and the previous
        // results stay in place.
        if (mapView.getCurrentLevelOrdinal() > 10 && !selected_cat_id.equals("0")){
            downloadPOIHandler.removeCallbacks(downloadPOIRunner);
            downloadPOIHandler.postDelayed(downloadPOIRunner, 350);
        } else if (selected_cat_id.equals("0")) {
            downloadPOIHandler.removeCallbacks(downloadPOIRunner);
            if (mService != null) {
                mService.abort();
                mService = null;
            }
            mLastResult.clear();
        }

        this.invalidate();

    }

    /**
     * Hook for a hit icon. The flag set here makes draw stroke the icon matching tappedData.
     */
    protected void onPOIIconClicked(POILayerServiceOutput clickedPOIIcon){
        isPOIClicked = true;
    }

    @Override
    protected void onMapLayerClicked(GeoPoint geoPoint, Point pixelPoint) {
        super.onMapLayerClicked(geoPoint, pixelPoint);
        // The flag is reset before hit testing, so a tap that misses every icon removes the
        // highlight the next time draw runs.
        isPOIClicked = false;

        if (POIIcon != null && mapView.getCurrentLevelOrdinal() > 10)
        {
            SDLogger.debug("POILayer geoLocation:"+geoPoint.latitude+","+geoPoint.longitude);
            SDLogger.debug("POILayer pixelLocation:"+pixelPoint.x+","+pixelPoint.y);
            // The first item within one small-icon width of the tap wins, so list order decides
            // between overlapping icons. For example, with a width of 15 px, a tap 10 px from an
            // icon's point hits and one 16 px away misses.
            for (POILayerServiceOutput item : mLastResult)
            {
                currentPixel.x = item.x;
                currentPixel.y = item.y;
                currentPixel = mapView.geoToPixelX(currentPixel);

                double dist = MathTools.computeDistance(currentPixel.x, currentPixel.y, pixelPoint.x, pixelPoint.y);

                if (dist < POIIconRect.width() )
                {
                    tappedData = item;
                    onPOIIconClicked(item);
                    break;
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        int level = mapView.getCurrentLevelOrdinal();

        if (mapView.getZoomInButton() != null) {
            if (mapView.getZoomInButton().isEnabled() == true) {
                zoomInDisabled = 0;
            } else {
                zoomInDisabled = 1;
            }
        }
        // Icons are drawn only above level 10, matching the download and tap thresholds.
        if (POIIcon != null && level > 10)
        {
            for (POILayerServiceOutput item : mLastResult) {
                currentPixel.x = item.x;
                currentPixel.y = item.y;

                currentPixel = mapView.geoToPixelX(currentPixel);
                // Size choice: level 12 or higher with zoom-in enabled gives the 20 box, and level
                // 12 or higher with zoom-in disabled gives the 25 box. Level 11 falls to the 15
                // box.
                if (level >= 12 && zoomInDisabled < 1) {
                    destMid.set(POIIconRectMid);

                    // The top-left corner is the item's pixel minus half the 15 box. The 20 and 25
                    // boxes therefore extend further right and down from that corner.
                    destMid.offset((float) (currentPixel.x) - POIIconRect.width() / 2, (float) (currentPixel.y) - POIIconRect.height() / 2);
                    canvas.drawBitmap(POIIcon, null, destMid, paint);

                    // Only the item whose lid equals tappedData's lid gets the outline, and only
                    // while isPOIClicked is true.
                    if (isPOIClicked){
                        if (tappedData != null && tappedData.lid == item.lid){
                            strokeRect.set(POIIconRectMid);
                            strokeRect.offset((float) (currentPixel.x) - POIIconRect.width() / 2, (float) (currentPixel.y) - POIIconRect.height() / 2);

                            canvas.drawRect(strokeRect, strokePaint);
                        }
                    }
                } else if (level >= 12 && zoomInDisabled > 0) {
                    destBig.set(POIIconRectBig);
                    destBig.offset((float) currentPixel.x - POIIconRect.width() / 2, (float) (currentPixel.y) - POIIconRect.height() / 2);

                    canvas.drawBitmap(POIIcon, null, destBig, paint);
                    if (isPOIClicked){
                        if (tappedData != null && tappedData.lid == item.lid){
                            strokeRect.set(POIIconRectBig);
                            strokeRect.offset((float) (currentPixel.x) - POIIconRect.width() / 2, (float) (currentPixel.y) - POIIconRect.height() / 2);

                            canvas.drawRect(strokeRect, strokePaint);
                        }
                    }
                } else {
                    dest.set(POIIconRect);
                    dest.offset((float) currentPixel.x - POIIconRect.width() / 2, (float) (currentPixel.y) - POIIconRect.height() / 2);

                    canvas.drawBitmap(POIIcon, null, dest, paint);
                    if (isPOIClicked){
                        if (tappedData != null && tappedData.lid == item.lid){
                            strokeRect.set(POIIconRect);
                            strokeRect.offset((float) currentPixel.x - POIIconRect.width() / 2, (float) (currentPixel.y) - POIIconRect.height() / 2);

                            canvas.drawRect(strokeRect, strokePaint);
                        }
                    }
                }

            }
        }
        // Icons are painted before super.draw, so anything the base class draws appears above
        // them.
        super.draw(canvas);
    }

    public Runnable downloadPOIRunner = new Runnable() {
        @Override
        public void run() {
            downloadPOIService();
        }
    };

    /**
     * Only one request runs at a time, because any earlier request is aborted first. Row and
     * column come from mapView.geoToRowCol, the level sent is the current level plus one, and 10
     * is passed as the distance.
     */
    public void downloadPOIService() {
        if (mService != null) {
            mService.abort();
            mService = null;
        }
        RowCol target = mapView.geoToRowCol();
        mService = new POILayerService(target.row, target.col, mapView.getCurrentLevelOrdinal() + 1, 10, selected_cat_id, "beta", "APP_KEY_PLACEHOLDER") {
            @Override
            public void onSuccess(SDHttpServiceOutput<POILayerServiceOutput> result) {
                super.onSuccess(result);
                mLastResult.clear();
                // The result's childs replace the whole list. postInvalidate can be called from a
                // non-UI thread.
                mLastResult.addAll(result.childs);
                postInvalidate();

                // A saved click runs once: the flag is cleared, and the geo point is turned into
                // fresh pixels because the map may have moved since the click was saved.
                if (mPOILayer.LayerClickPoint != null && mPOILayer.doLayerClick){
                    mPOILayer.doLayerClick = false;
                    // geoToPixel takes longitude first, then latitude.
                    mPOILayer.LayerPixelPoint = POILayer.this.mapView.geoToPixel(mPOILayer.LayerClickPoint.longitude, mPOILayer.LayerClickPoint.latitude).toPoint();
                    mPOILayer.mapLayerClicked(mPOILayer.LayerClickPoint, mPOILayer.LayerPixelPoint);
                }
            }
        };
        mService.executeAsync();
    }
}
