/*
 * Shows a location's or business's photo full screen. The thumbnail extra is drawn at once; then,
 * if the data extra yields a photo URL at screen size, the fetched photo replaces it.
 * mImageService holds the fetch and is cleared when it succeeds or fails, so onDestroy aborts only
 * a fetch still pending. The back button and a tap on the photo both finish with a fade.
 */
package evvero.mobile.modules.imagepreview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import evvero.mobile.R;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.SDHttpImageService;

/**
 * The photo of a list row, full screen. It shows the row's "thumbnail" (a Bitmap) at once and
 * replaces it with the photo of "data" fetched at screen size; a row without a photo address keeps
 * the thumbnail. A tap on the photo or the back button closes it.
 */
public class LocationBusinessImagePreviewActivity extends SDActivity {

    private SDHttpImageService mImageService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the inflated layout uses the style.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_business_image_preview);

        final ImageView image = findViewById(R.id.imageViewPreview);
        TextView title = findViewById(R.id.TitleBar);
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.BackButtonWhite).setOnClickListener(close);
        image.setOnClickListener(close);

        Intent intent = getIntent();
        // Without a thumbnail the view stays empty until the photo arrives.
        Bitmap thumbnail = intent.getParcelableExtra("thumbnail");
        if (thumbnail != null)
            image.setImageBitmap(thumbnail);

        LocationBusinessServiceOutput data = intent.getParcelableExtra("data");
        // Without data there is no title and no fetch; only the thumbnail, if any, is shown.
        if (data == null)
            return;
        title.setText(data.venue);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Asks for the photo at the display's pixel size; a null URL keeps the thumbnail.
        String url = data.generateImageURL(this, metrics.widthPixels, metrics.heightPixels);
        if (url == null)
            return;
        mImageService = new SDHttpImageService(url, metrics.widthPixels, metrics.heightPixels) {
            @Override
            public void onSuccess(Bitmap result) {
                // Cleared so onDestroy finds nothing left to abort.
                mImageService = null;
                image.setImageBitmap(result);
            }

            @Override
            public void onFailed(Exception ex) {
                mImageService = null;
            }
        };
        mImageService.executeAsync();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so both close paths fade in place of the default animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        if (mImageService != null) {
            mImageService.abort();
            mImageService = null;
        }
        super.onDestroy();
    }
}
