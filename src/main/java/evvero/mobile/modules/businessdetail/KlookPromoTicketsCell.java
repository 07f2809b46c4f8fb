/*
 * List cell that shows an affiliate ticket widget inside a WebView, with an optional pair of
 * medium-rectangle ad containers, and a button that opens an affiliate redirect page. The widget
 * constructor builds the widget markup and a loader script that injects the widget's external
 * script asynchronously; onPopulateViewHolder loads both into the WebView when type is 0. An
 * AdService is created only when type is 0, counter is 3 and deployBanner is false, after which
 * the listener is told through onDeployBanner. pause and resume forward to that AdService, so the
 * hosting screen can pass its lifecycle through them.
 */
package evvero.mobile.modules.businessdetail;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.sd.SdMob;

public class KlookPromoTicketsCell extends SdRecyclerViewItem<KlookPromoTicketsCell.ViewHolder> {

  private final Context context;
  private int type;
  /**
   * Count passed in by the creator; only the value 3 allows the ad block to be built.
   */
  private int counter;
  private String HTML, JS;
  private String URL;
  private String ticket_title;
  private String data_actids;
  public OnListener onlistener;
  private String promo_code, promo_title, promo_desc, promo_redeem, promo_use;
  /**
   * When true, no ad service is created even if counter is 3.
   */
  private boolean deployBanner;
  /**
   * Set only by the widget constructor and cleared on the first bind, so the first load bypasses
   * the WebView cache and later binds read from cache only.
   */
  private boolean firstLoad = false;
  private RelativeLayout sdMobContainer, adxContainer;
  private AdService adService;
  private int promoContentHeight = 0;

  /**
   * Promo-code constructor. It stores the promo texts and the redirect URL; promo_redeem and
   * promo_use must be non-null because equals is called on them.
   */
  public KlookPromoTicketsCell(Context con, int klooktype, int size, boolean deploybnr, String code, String title, String desc, String redeem, String use, String actids,
                               String aid, String aff_adid, String k_site, String tickettitle, boolean horzline, KlookPromoTicketsCell.OnListener onlisten) {

    context = con;
    type = klooktype;
    counter = size;
    deployBanner = deploybnr;
    data_actids = actids;
    onlistener = onlisten;
    promo_code = code;
    promo_title = title;
    promo_desc = desc;
    promo_redeem = redeem;
    promo_use = use;

    // Only the exact literal YYYY-MM-DD is replaced: for example a redeem value of "YYYY-MM-DD"
    // becomes today's date in the default locale, while any other text is kept unchanged.
    if (promo_redeem.equals("YYYY-MM-DD"))
      promo_redeem = todayDate();
    if (promo_use.equals("YYYY-MM-DD"))
      promo_use = todayDate();
    ticket_title = tickettitle;
    // Redirect target opened by the ticket button, formed by concatenating the aid, aff_adid and
    // k_site query parameters.
    URL = "https://affiliate.klook.com/redirect?aid=" + aid + "&aff_adid=" + aff_adid + "&k_site=" + k_site;
  }

  /**
   * Widget constructor. It marks the cell for one uncached first load and builds the markup and
   * script that the WebView renders.
   */
  public KlookPromoTicketsCell(Context con, int klooktype, int size, boolean deploybnr, String wid, String adid, String actids, String aid, String aff_adid, String k_site, String tickettitle, KlookPromoTicketsCell.OnListener onlisten) {

    context = con;
    type = klooktype;
    counter = size;
    deployBanner = deploybnr;
    data_actids = actids;
    onlistener = onlisten;
    firstLoad = true;

    // Each inserted value passes through htmlText, which escapes characters such as quotes and
    // angle brackets. Width, height, product type and currency are fixed in the markup.
    HTML = "<div style=\"width:100%;\" align=\"center\"><ins class=\"klk-aff-widget\" data-wid=\"" + htmlText(wid) + "\" data-adid=\"" + htmlText(adid) + "\" data-actids=\"" + htmlText(actids) + "\" data-prod=\"single_act\" data-price=\"false\" data-lang=\"\" data-width=\"300\"" +
      " data-height=\"250\" data-currency=\"SGD\"><a href=\"//www.klook.com/\">" + htmlText(tickettitle) + "</a></ins></div>";

    // The loader creates an async script element pointing at the affiliate init script and inserts
    // it before the first script element on the page. Because this block is the only script in the
    // loaded page, that first element is the loader itself.
    JS = "<script type=\"text/javascript\">" +
      "(function (d, sc, u) { " +
      "var s = d.createElement(sc), " +
      "p = d.getElementsByTagName(sc)[0]; " +
      "s.type = \"text/javascript\"; " +
      "s.async = true; " +
      "s.src = u; " +
      "p.parentNode.insertBefore(s, p); " +
      "})( " +
      "document, " +
      "\"script\", " +
      "\"https://affiliate.klook.com/widget/fetch-iframe-init.js\" ); " +
      "</script>";

    URL = "https://affiliate.klook.com/redirect?aid=" + aid + "&aff_adid=" + aff_adid + "&k_site=" + k_site;
  }

  /**
   * Does nothing until a bind has created an ad service.
   */
  public void pause() {
    if (adService != null) {
      adService.pause();
    }
  }

  public void resume() {
    if (adService != null) {
      adService.resume();
    }
  }

  /**
   * Current date formatted as yyyy-MM-dd, used to replace the placeholder dates.
   */
  private String todayDate() {
    return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
  }

  /**
   * String.valueOf turns null into the text "null" instead of throwing, and htmlEncode then
   * escapes markup characters.
   */
  private static String htmlText(String value) {
    return TextUtils.htmlEncode(String.valueOf(value));
  }

  @Override
  protected void onPopulateViewHolder(KlookPromoTicketsCell.ViewHolder holder) {

    // convert dp to pixels
    int heightInPixels = 250;
    // Converts 250 dp to pixels; at density 2.0 this gives 500 px.
    heightInPixels = (int) (heightInPixels * context.getResources().getDisplayMetrics().density);

    int mTwentyTwoDP = 20;
    mTwentyTwoDP = (int) (mTwentyTwoDP * context.getResources().getDisplayMetrics().density);

    int mBottomDivPX = 0;
    if (counter == 3)
      mBottomDivPX = (int) (mBottomDivPX * context.getResources().getDisplayMetrics().density);

    if (type == 0) {
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, heightInPixels);
      lp.weight = 1.0f;
      lp.topMargin = 6;
      lp.bottomMargin = 3;
      holder.vertLine.setVisibility(View.GONE);

      // The ad container is hidden at the start of every type-0 bind and is shown again only when
      // the ad conditions below hold.
      holder.layout_banner_container.setVisibility(View.GONE);

      if (counter == 3) {
        if (!deployBanner) {
          holder.layout_banner_container.setVisibility(View.VISIBLE);

          // The containers are taken from the holder being bound, so the ads render into this row.
          sdMobContainer = holder.mSdMobView;
          adxContainer = holder.mADXView;

          // An existing service is paused before it is replaced by a new one tied to this holder's
          // containers.
          if (adService != null) {
            adService.pause();
            adService = new AdService(context, true,
              SdMob.ad_bnr_more_info_page.id,
              AdSize.MEDIUM_RECTANGLE, sdMobContainer,
              SdMob.ad_manager_bus_timing_1.id,
              AdSize.MEDIUM_RECTANGLE, adxContainer,
              AdService.admob_order,
              AdService.adx_order,
              AdService.admob_order);

            adService.loadAds();
          } else {
            adService = new AdService(context, true,
              SdMob.ad_bnr_more_info_page.id,
              AdSize.MEDIUM_RECTANGLE, sdMobContainer,
              SdMob.ad_manager_bus_timing_1.id,
              AdSize.MEDIUM_RECTANGLE, adxContainer,
              AdService.admob_order,
              AdService.adx_order,
              AdService.admob_order);

            adService.loadAds();
          }

          // The listener is notified only once an ad service exists, and only if one was supplied.
          if (adService != null)
            if (onlistener != null)
              onlistener.onDeployBanner(true);
        }
      }
    }

    holder.promoticketsLayout.setVisibility(View.VISIBLE);

    if (type == 0) {
      holder.content.setVisibility(View.VISIBLE);
      // JavaScript must be enabled for the loader script to run; DOM storage is also turned on for
      // the page.
      holder.content.getSettings().setDomStorageEnabled(true);
      File cacheDirectory = context.getCacheDir();
      if (!cacheDirectory.exists())
        cacheDirectory.mkdirs();
      holder.content.getSettings().setAllowFileAccess(true);
      holder.content.getSettings().setJavaScriptEnabled(true);

      // Returning true cancels every navigation the page starts, so links inside the widget never
      // load in this WebView; the ticket button is the way to the redirect page.
      holder.content.setWebViewClient(new WebViewClient() {
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
          return true;
        }
      });

      // On later binds LOAD_CACHE_ONLY makes a recycled row show cached content and fetch nothing
      // from the network.
      if (firstLoad) {
        holder.content.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        firstLoad = false;
      } else
        holder.content.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);

      // The widget markup comes before the loader script, so the ins element already exists in the
      // document when the script is inserted.
      holder.content.loadData(HTML + JS, "text/html", "UTF-8");

      holder.buttonTicketNew.setOnClickListener(new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Opens the redirect URL in the app's WebView screen and passes the activity ids along
          // with it.
          SDActivityHelper.startActivityWebViewURL(context, URL, data_actids);
        }
      });

      holder.buttonTicketNew.setVisibility(View.VISIBLE);
      holder.buttonTicketNew.post(new Runnable() {
        @Override
        public void run() {
          float h = 250;
          float density = context.getResources().getDisplayMetrics().densityDpi;
          // Runs after the button is laid out. It divides 250 by densityDpi/160; for example, at
          // 320 dpi the scale is 2 and h becomes 125.
          float scale = density / 160f;
          h = h / scale;

          LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) h);
          lp.bottomMargin = 3;
          lp.topMargin = 6;
        }
      });
    }
  }

  /**
   * Puts the promo code on the system clipboard as plain text labelled Promo Code, replacing the
   * previous clip.
   */
  private void copyToClipboard(String promocode) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText("Promo Code", promocode);
    clipboard.setPrimaryClip(clip);
  }

  @Override
  protected int getViewId() {
    return R.layout.cell_klookpromotickets;
  }

  /**
   * Callbacks to the hosting screen; of these, only onDeployBanner is invoked in this class.
   */
  public interface OnListener {
    void onPromoClick();

    void onCopyCode();

    void onDeployBanner(boolean deployed);
  }

  /**
   * Holds every view of the cell layout, looked up once. The ad container is hidden at creation,
   * so it stays hidden until a bind decides to show ads.
   */
  public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
    private final LinearLayout promoticketsLayout, promoContent, buttons;
    private final WebView content;
    private final Button buttonPromo, buttonTicket, buttonTicketNew;
    private final TextView promoTitle, promoDesc, promoCode, promoRedeem, promoUse;
    private final RelativeLayout vertLine, horzLine;
    private final Button buttonCopyCode;
    private final LinearLayout layout_banner_container;
    private final RelativeLayout mSdMobView, mADXView;

    public ViewHolder(View root) {
      super(root);
      promoticketsLayout = (LinearLayout) root.findViewById(R.id.promoticketsLayout);
      content = (WebView) root.findViewById(R.id.content);
      buttonPromo = (Button) root.findViewById(R.id.buttonPromo);
      buttonTicket = (Button) root.findViewById(R.id.buttonTicket);
      buttonTicketNew = (Button) root.findViewById(R.id.buttonTicketNew);
      buttons = (LinearLayout) root.findViewById(R.id.buttons);
      promoContent = (LinearLayout) root.findViewById(R.id.promoContent);
      promoTitle = (TextView) root.findViewById(R.id.promoTitle);
      promoDesc = (TextView) root.findViewById(R.id.promoDesc);
      vertLine = (RelativeLayout) root.findViewById(R.id.vertLine);
      horzLine = (RelativeLayout) root.findViewById(R.id.horzLine);

      promoCode = (TextView) root.findViewById(R.id.promoCode);
      promoRedeem = (TextView) root.findViewById(R.id.promoRedeem);
      promoUse = (TextView) root.findViewById(R.id.promoUse);

      buttonCopyCode = (Button) root.findViewById(R.id.buttonCopyCode);

      layout_banner_container = (LinearLayout) root.findViewById(R.id.layout_banner_container);
      layout_banner_container.setVisibility(View.GONE);

      mSdMobView = (RelativeLayout) root.findViewById(R.id.view_sdmob_250);
      mADXView = (RelativeLayout) root.findViewById(R.id.view_adx_250);
    }
  }
}
