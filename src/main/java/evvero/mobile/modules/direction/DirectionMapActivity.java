/*
 * Builds one flat list of journey points from the route details passed in, then shows one point at
 * a time with its title, description, position count and a map image fetched for its coordinates.
 * onCreate fills mPoints in the list screen's order and clamps the requested index. The first
 * display and the previous and next buttons all go through showPoint, the only place mIndex
 * changes after onCreate. At most one map fetch is tracked in mMapService; each new point aborts
 * the fetch before it, and onDestroy aborts any fetch still running.
 */
package evvero.mobile.modules.direction;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.gis.GeoPoint;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.direction.service.DirectionDetailServiceOutput;
import evvero.mobile.service.SDHttpImageService;
import evvero.mobile.service.URLFactory;

/**
 * One route of a journey on the map, a point at a time. Extras: data (the route details as Gson
 * JSON), selectedRouteIndex, method (DirectionListActivityV2.METHOD_*) and stepIndex, the point
 * tapped in the list, numbered as the list numbers them: the start 0, then the steps, then (driving
 * and taxi) the car parks, then the end. The map shows the point; previous / next walk the route.
 */
public class DirectionMapActivity extends SDActivity {

    /**
     * Pixel size and zoom of the map image; the same width and height go both into the map URL and
     * to SDHttpImageService.
     */
    private static final int MAP_WIDTH = 640, MAP_HEIGHT = 480, MAP_ZOOM = 16;

    /**
     * Points in display order, filled once in onCreate and only read after that; empty when the
     * data extra is missing.
     */
    private final List<JourneyPointDetail> mPoints = new ArrayList<>();
    /**
     * Index of the point on screen; showPoint sets it only after a bounds check.
     */
    private int mIndex;

    private ImageView mMapImage;
    private TextView mTextTitle, mTextDetail, mTextCount;
    private Button mButtonPrevious, mButtonNext;
    private SDHttpImageService mMapService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the inflated layout uses the style;
        // force false keeps values the theme already sets.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, /* force */ false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction_map);

        mMapImage = findViewById(R.id.image_view_map);
        mTextTitle = findViewById(R.id.text_view_step_title);
        mTextDetail = findViewById(R.id.text_view_step_detail);
        mTextCount = findViewById(R.id.text_view_step_count);
        mButtonPrevious = findViewById(R.id.button_previous_step);
        mButtonNext = findViewById(R.id.button_next_step);
        ImageButton back = findViewById(R.id.BackButtonWhite);

        // A missing extra passes null to Gson, which returns null, so data is checked before use.
        DirectionDetailServiceOutput data = new Gson().fromJson(getIntent().getStringExtra("data"), DirectionDetailServiceOutput.class);
        int route = getIntent().getIntExtra("selectedRouteIndex", 0);
        // The default of bus and train means no car parks are added.
        int method = getIntent().getIntExtra("method", DirectionListActivityV2.METHOD_BUS_TRAIN);
        if (data != null) {
            if (data.start != null)
                mPoints.add(data.start);
            // An out-of-range route index adds no steps, so only the start, car parks and end
            // remain.
            if (route < data.arrayOfArrayOfPointDetail.size())
                mPoints.addAll(data.arrayOfArrayOfPointDetail.get(route));
            // Car parks are added only for driving and taxi, so the indexes line up with the
            // stepIndex the list sends.
            if (method == DirectionListActivityV2.METHOD_DRIVING || method == DirectionListActivityV2.METHOD_TAXI) {
                for (Carpark park : data.arrayOfCarpark) {
                    // A car park becomes a plain point with no description, so showPoint shows an
                    // empty detail line for it.
                    JourneyPointDetail point = new JourneyPointDetail(new HashMap<String, String>());
                    point.title = park.placeName;
                    point.longitude = park.longitude;
                    point.latitude = park.latitude;
                    mPoints.add(point);
                }
            }
            if (data.end != null)
                mPoints.add(data.end);
        }
        // Clamps stepIndex to 0..size-1, e.g. 9 with 5 points gives 4. With no points, size-1 is
        // -1 and max gives 0, which showPoint rejects, so nothing is filled in.
        mIndex = Math.max(0, Math.min(getIntent().getIntExtra("stepIndex", 0), mPoints.size() - 1));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Out-of-range indexes are ignored by showPoint, so a step past either end does
                // nothing.
                showPoint(mIndex - 1);
            }
        });
        mButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPoint(mIndex + 1);
            }
        });

        showPoint(mIndex);
    }

    @Override
    protected void onDestroy() {
        // Aborts a map fetch still in flight when the screen goes away.
        if (mMapService != null)
            mMapService.abort();
        super.onDestroy();
    }

    private void showPoint(int index) {
        // Rejects indexes outside the list, which covers the buttons at either end and an empty
        // list.
        if (index < 0 || index >= mPoints.size())
            return;
        mIndex = index;
        JourneyPointDetail point = mPoints.get(index);
        mTextTitle.setText(point.title);
        mTextDetail.setText(point.desc != null ? point.desc : "");
        // One-based count, e.g. index 2 of 7 points shows "3 / 7".
        mTextCount.setText((index + 1) + " / " + mPoints.size());
        mButtonPrevious.setEnabled(index > 0);
        mButtonNext.setEnabled(index < mPoints.size() - 1);

        // The old fetch is aborted and the image cleared first, so the map of the previous point
        // does not stay on screen for this one.
        if (mMapService != null)
            mMapService.abort();
        mMapService = null;
        mMapImage.setImageDrawable(null);
        // For coordinates GeoPoint.isValid rejects, the map stays empty and mMapService stays
        // null.
        if (!GeoPoint.isValid(point.longitude, point.latitude))
            return;
        mMapService = new SDHttpImageService(URLFactory.createURLMapImage(false, point.longitude, point.latitude, MAP_WIDTH, MAP_HEIGHT, MAP_ZOOM),
                MAP_WIDTH, MAP_HEIGHT) {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // Checked against the current service so a late result from a replaced fetch is
                // dropped, not drawn over the newer point.
                if (mMapService == this)
                    mMapImage.setImageBitmap(bitmap);
            }
        };
        mMapService.executeAsync();
    }
}
