/*
 * Shows a web page inside a screen whose white back button closes it. The page is loaded in
 * onResume rather than onCreate, so it loads again each time the screen comes back to the
 * foreground.
 */
package evvero.mobile.modules.locationdetail;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import evvero.mobile.R;
import evvero.mobile.modules.SDActivity;

public class SGWallmapsDetailActivity extends SDActivity {

    private ImageButton BackButtonWhite;
    private WebView webView_sg_wallmaps_detail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The style is applied to the theme before super.onCreate and setContentView, so the
        // window and the inflated layout are built with it.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sg_wallmaps);

        BackButtonWhite = (ImageButton)findViewById(R.id.BackButtonWhite);
        webView_sg_wallmaps_detail = (WebView)findViewById(R.id.webView_sg_wallmaps_detail);

        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SGWallmapsDetailActivity.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because this runs in onResume, returning to this screen from another one reloads the
        // page from the start.
        webView_sg_wallmaps_detail.loadUrl("https://www.mapsite.example/wall-map/");

        webView_sg_wallmaps_detail.getSettings().setDefaultTextEncodingName("utf-8");
        webView_sg_wallmaps_detail.getSettings().setJavaScriptEnabled(true);
    }
}
