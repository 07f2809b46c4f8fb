package evvero.mobile.modules.businessdetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import evvero.mobile.modules.map.WebViewActivity;

/**
 * A web page linked from a business's ad label, shown in the app's web view: "offer_url" (a Uri)
 * is the page and "offer_title" (the business name) the title. "data" is the business.
 */
public class BusinessOfferWebPageActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebViewActivity reads "url" and "title", so the offer extras are passed on under those
        // names before it starts.
        Intent intent = getIntent();
        Uri url = intent.getParcelableExtra("offer_url");
        if (url != null)
            intent.putExtra("url", url.toString());
        intent.putExtra("title", intent.getStringExtra("offer_title"));
        super.onCreate(savedInstanceState);
    }
}
