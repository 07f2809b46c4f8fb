/*
 * Shows a web page passed in by the launching Intent inside an in-app WebView, under a title bar.
 * The "url" extra is required and "title" is optional, and the back button simply finishes the
 * activity. Links tapped inside the page keep loading in the same WebView, and the loading overlay
 * is hidden once a page finishes.
 */
package evvero.mobile.modules.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import evvero.mobile.R;
import evvero.mobile.modules.SDActivity;

public class WebViewActivity extends SDActivity {

    private WebView webView;
    private LinearLayout progressBar;
    private ImageButton BackButtonWhite;
    private TextView TitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the style is already part of the theme when the window
        // is built; force false keeps any attribute the theme already sets.
        getTheme().applyStyle(evvero.mobile.R.style.OptOutEdgeToEdgeEnforcement, /* force */ false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        BackButtonWhite = (ImageButton) findViewById(R.id.BackButtonWhite);
        TitleBar= (TextView) findViewById(R.id.TitleBar);
        webView= (WebView) findViewById(R.id.webviewLayout);
        progressBar = (LinearLayout) findViewById(R.id.progressBar);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        // Without a url there is nothing to show, so the activity closes itself.
        if(url == null){
            finish();
        }

        // A missing title clears the text instead of leaving whatever the layout put there.
        if(title != null){
            TitleBar.setText(title);
        }else{
            TitleBar.setText("");
        }

        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // A wide viewport together with overview mode lays pages out at their own width and opens
        // them zoomed out to fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading here and returning true keeps every navigation, to any host, inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("WorkManager", "onPageStarted:"+url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("WorkManager", "onPageFinished:"+url);
                // The overlay is hidden on the first finished load and is never shown again for
                // later navigations.
                progressBar.setVisibility(View.GONE);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(WebViewActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoadResource (WebView view, String url) {
                // Only resources whose URL contains "blogs" are logged, which keeps the log short.
                if(url.contains("blogs")){
                    Log.d("WorkManager", "onLoadResource:"+url);
                }
            }
        });

        webView.loadUrl(url);
    }
}
