/*
 * Shows one banner or native ad in containers supplied by the caller, and picks the ad source from
 * the order strings given at construction. loadAds is the entry point: it polls for a network
 * every reload_delay ms, then starts an adaptive banner if an adaptive unit id was given, or else
 * the source named by first_ad_order, or else a native ad. Each inner class wraps one ad view,
 * shows its own container and hides the others, and its listener moves to the next source when a
 * load fails. When a load succeeds, priority and the order pair decide whether the other sources
 * are paused. The inner objects read and replace the outer fields (ids, sizes, containers and the
 * current instances), and the host calls pause and resume from its lifecycle.
 */
package evvero.mobile.modules.sdmob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import evvero.mobile.core.InternetManager;
import evvero.mobile.core.SDPreferences;

public class AdService {
    /**
     * Prefix for every log tag; Debug adds "_" plus the inner class tag when one is given.
     */
    private static String TAG_GLOBAL = "AdService";
    /**
     * Gates all Debug output; Debug logs nothing while it is false.
     */
    private static boolean show_debug = true;
    /**
     * Milliseconds waited both while polling for a network and before each delayed retry after a
     * failure.
     */
    private static int reload_delay = 2000;
    /**
     * The four order values are compared with equals against first_ad_order, second_ad_order and
     * priority, so the strings passed in must match them exactly.
     */
    public static String adaptive_order = "ADAPTIVE";
    public static String admob_order = "ADMOB";
    public static String adx_order = "ADX";
    public static String native_order = "NATIVE";

    /**
     * first_ad_order picks the first small banner when there is no adaptive id, second_ad_order
     * picks the fallback after that banner fails, and priority decides whose success pauses the
     * rest. equals is called on all three, so none may be null.
     */
    private String first_ad_order = "";
    private String second_ad_order = "";
    private String priority = "";

    /**
     * Built by each NativeAd constructor and shared, so the latest NativeAd's loader is the one
     * any later loadAd uses.
     */
    private AdLoader adLoader;
    /**
     * Set only by the first constructor; the other constructors leave NativeId and templateView
     * null, so every native branch is skipped for them.
     */
    private String NativeId;
    private TemplateView templateView;

    private String AdxId;
    private AdSize AdxSize;
    private ViewGroup AdxView;

    private String AdmobId;
    private AdSize AdmobSize;
    private ViewGroup AdmobView;

    /**
     * Set only by the adaptive constructors; while it is non-null, every loadAds call starts an
     * adaptive banner first.
     */
    private String AdaptiveId;
    private ViewGroup AdaptiveView;


    /**
     * The current instance of each source; listeners replace these references when they fall back,
     * and pause walks all four.
     */
    private AdaptiveBanner adaptiveBanner;
    private AdmobSmallBanner admobSmallBanner;
    private AdxSmallBanner adxSmallBanner;
    private NativeAd nativeAd;

    /**
     * Handler for the offline polling in loadAds; it is created on the calling thread, which must
     * have a Looper.
     */
    private Handler handler;
    private Context context;
    /**
     * Cast from context, so the context passed in must be an Activity; the banners use it to read
     * display metrics.
     */
    private Activity activity;
    private InternetManager internetManager;
    /**
     * When true, each listener stores its success or failure through the static saveResult method
     * of the same name.
     */
    private boolean saveResult;
    private View[] obstructionViews;

    /**
     * Full form with a native template; internetManager is a new field at this point, so the null
     * check always creates it.
     */
    public AdService(Context context, boolean saveResult, String NativeId, TemplateView templateView,
                     String AdmobId, AdSize AdmobSize, ViewGroup AdmobView,
                     String AdxId, AdSize AdxSize, ViewGroup AdxView,
                     String first_ad_order, String second_ad_order, String priority) {
        this.context = context;
        this.activity = (Activity) context;
        this.saveResult = saveResult;
        this.NativeId = NativeId;
        this.templateView = templateView;
        this.AdmobId = AdmobId;
        this.AdmobSize = AdmobSize;
        this.AdmobView = AdmobView;
        this.AdxId = AdxId;
        this.AdxSize = AdxSize;
        this.AdxView = AdxView;
        this.first_ad_order = first_ad_order;
        this.second_ad_order = second_ad_order;
        this.priority = priority;

        if (internetManager == null) {
            internetManager = new InternetManager(context);
        }
    }

    /**
     * Banner-only form; with no NativeId, each failure chain that would go to native ends in a
     * delayed loadAds retry instead.
     */
    public AdService(Context context, boolean saveResult, String AdmobId, AdSize AdmobSize, ViewGroup AdmobView,
                     String AdxId, AdSize AdxSize, ViewGroup AdxView,
                     String first_ad_order, String second_ad_order, String priority) {
        this.context = context;
        this.activity = (Activity) context;
        this.saveResult = saveResult;
        this.AdmobId = AdmobId;
        this.AdmobSize = AdmobSize;
        this.AdmobView = AdmobView;
        this.AdxId = AdxId;
        this.AdxSize = AdxSize;
        this.AdxView = AdxView;
        this.first_ad_order = first_ad_order;
        this.second_ad_order = second_ad_order;
        this.priority = priority;

        if (internetManager == null) {
            internetManager = new InternetManager(context);
        }
    }

    /**
     * Adaptive form; the fourth argument is not stored. If priority is ADAPTIVE, AdaptiveView and
     * AdxView must be non-null, because the adaptive success handler uses both without checks.
     */
    public AdService(Context context, boolean saveResult, String AdaptiveId,
                     String unusedId, ViewGroup AdaptiveView,
                     String AdmobId, AdSize AdmobSize, ViewGroup AdmobView,
                     String AdxId, AdSize AdxSize, ViewGroup AdxView,
                     String first_ad_order, String second_ad_order, String priority) {
        this.context = context;
        this.activity = (Activity) context;
        this.saveResult = saveResult;
        this.AdaptiveId = AdaptiveId;
        this.AdaptiveView = AdaptiveView;
        this.AdmobId = AdmobId;
        this.AdmobSize = AdmobSize;
        this.AdmobView = AdmobView;
        this.AdxId = AdxId;
        this.AdxSize = AdxSize;
        this.AdxView = AdxView;
        this.first_ad_order = first_ad_order;
        this.second_ad_order = second_ad_order;
        this.priority = priority;
        if (internetManager == null) {
            internetManager = new InternetManager(context);
        }
    }

    /**
     * Same as the adaptive form, and it also keeps the given array of views.
     */
    public AdService(Context context, boolean saveResult, String AdaptiveId,
                     String unusedId, ViewGroup AdaptiveView,
                     String AdmobId, AdSize AdmobSize, ViewGroup AdmobView,
                     String AdxId, AdSize AdxSize, ViewGroup AdxView,
                     String first_ad_order, String second_ad_order, String priority, View[] obstructionViews) {
        this.context = context;
        this.activity = (Activity) context;
        this.saveResult = saveResult;
        this.AdaptiveId = AdaptiveId;
        this.AdaptiveView = AdaptiveView;
        this.AdmobId = AdmobId;
        this.AdmobSize = AdmobSize;
        this.AdmobView = AdmobView;
        this.AdxId = AdxId;
        this.AdxSize = AdxSize;
        this.AdxView = AdxView;
        this.first_ad_order = first_ad_order;
        this.second_ad_order = second_ad_order;
        this.priority = priority;
        this.obstructionViews = obstructionViews;
        if (internetManager == null) {
            internetManager = new InternetManager(context);
        }
    }

    /**
     * Branch order decides the source. For example, with AdaptiveId null, first_ad_order "ADX" and
     * AdxId set, an AdxSmallBanner starts. With "ADMOB" but AdmobId null, neither banner branch
     * matches and native is tried. If no branch matches, nothing loads and no retry is scheduled.
     */
    public void loadAds() {
        if (internetManager.isNetworkAvailable()) {
            if (AdaptiveId != null) {
                Debug("", "loadAds adaptive: " + AdaptiveId);
                adaptiveBanner = new AdaptiveBanner();
                adaptiveBanner.loadAd();
            } else if (first_ad_order.equals(admob_order) && AdmobId != null) {
                Debug("", "loadAds admob " + AdmobId);
                admobSmallBanner = new AdmobSmallBanner();
                admobSmallBanner.loadAd();
            } else if (first_ad_order.equals(adx_order) && AdxId != null) {
                Debug("", "loadAds adx " + AdxId);
                adxSmallBanner = new AdxSmallBanner();
                adxSmallBanner.loadAd();
            } else if (NativeId != null) {
                Debug("", "loadAds native " + NativeId);
                nativeAd = new NativeAd();
                nativeAd.loadAd();
            }
        } else {
            // While offline, this re-runs loadAds every reload_delay ms with no limit; pause does
            // not cancel these posted checks.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAds();
                }
            }, reload_delay);
        }
    }

    /**
     * Each inner pause acts only once through its isRunning flag, and clearing that flag makes any
     * pending reload runnable skip its loadAds call.
     */
    public void pause() {
        Debug("", "pause");
        if (nativeAd != null) {
            nativeAd.pause();
        }
        if (admobSmallBanner != null) {
            admobSmallBanner.pause();
        }
        if (adxSmallBanner != null) {
            adxSmallBanner.pause();
        }
        if (adaptiveBanner != null) {
            adaptiveBanner.pause();
        }
    }

    /**
     * Does not resume the paused objects. The earlier banner views are destroyed, loadAds builds
     * fresh instances, and their loadAd replaces the earlier views in each container.
     */
    public void resume() {
        Debug("", "resume");
        if (admobSmallBanner != null) {
            // The nested class's private view is reachable from here; destroying it before the
            // reference is dropped frees that ad view before loadAds attaches a new one.
            admobSmallBanner.adview.destroy();
            admobSmallBanner = null;
        }
        if (adxSmallBanner != null) {
            adxSmallBanner.adview2.destroy();
            adxSmallBanner = null;
        }
        if (adaptiveBanner != null) {
            adaptiveBanner.adview.destroy();
            adaptiveBanner = null;
        }
        // nativeAd is not cleared above; it is replaced only if loadAds or a later fallback builds
        // a new NativeAd.
        loadAds();
    }

    /**
     * For example, tag "" logs under "AdService" and tag "ADX" under "AdService_ADX"; a null tag
     * would throw on length().
     */
    public static void Debug(String tag, String message) {
        tag = (tag.length() > 0) ? "_" + tag : tag;
        if (show_debug) Log.d(TAG_GLOBAL + tag, message);
    }

    /**
     * Stores one combined string, such as "BB adx failed", in a single preference slot, so each
     * result overwrites the previous one.
     */
    public static void saveResult(String type, String status) {
        String adStatus = type + " " + status;
        SDPreferences.getInstance().setBBAdStatus(adStatus);
    }

    /**
     * Wraps a native ad rendered into templateView. Its loader is stored in the outer adLoader,
     * and its isRunning flag stops delayed retries after a pause.
     */
    private class NativeAd {
        private String TAG = "Native";
        private boolean isRunning = true;
        private Handler handler;

        private NativeAd() {
            // The loaded ad is drawn into templateView with default styles, so templateView must
            // be non-null whenever a native ad can load.
            adLoader = new AdLoader.Builder(context, NativeId)
                    .forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                            templateView.setStyles(styles);
                            templateView.setNativeAd(nativeAd);
                            Debug(TAG, "adLoader -> onNativeAdLoaded");
                        }
                    })
                    .withAdListener(adListener).build();
        }

        /**
         * Shows the template and hides both banner containers before the request is sent, so the
         * template is visible while it waits for the ad.
         */
        public void loadAd() {
            isRunning = true;
            if (adLoader != null) {
                if (templateView != null) {
                    templateView.setVisibility(View.VISIBLE);
                }
                if (AdmobView != null) {
                    AdmobView.setVisibility(View.GONE);
                }
                if (AdxView != null) {
                    AdxView.setVisibility(View.GONE);
                }

                adLoader.loadAd(new AdRequest.Builder().build());
            }
        }

        /**
         * Hides the template and releases its native ad; templateView must be non-null here.
         */
        public void pause() {
            if (isRunning) {
                isRunning = false;
                templateView.setVisibility(View.GONE);
                templateView.destroyNativeAd();
            }
        }

        /**
         * Re-enters loadAds after the delay only if this instance has not been paused meanwhile.
         */
        private void reload(int reload_delay) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRunning) {
                        loadAds();
                    }
                }
            }, reload_delay);
        }

        /**
         * Success only records the result; the template already became visible in loadAd.
         */
        private AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Debug(TAG, "onAdLoaded");
                if (saveResult) {
                    saveResult("BB native", "success");
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Debug(TAG, "onAdFailedToLoad -> error message:" + adError.getMessage());
                if (saveResult) {
                    saveResult("BB native", "failed");
                }
                // Native failure goes back through the first_ad_order choice after reload_delay,
                // the same as loadAds without the adaptive branch, unless paused.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isRunning) {
                            return;
                        }
                        // If first_ad_order is "ADMOB" but AdmobId is null while NativeId is set,
                        // a new NativeAd is built each time, so a native ad that keeps failing is
                        // retried every reload_delay ms until paused.
                        if (first_ad_order.equals(admob_order) && AdmobId != null) {
                            Debug("", "loadAds " + AdmobId);
                            admobSmallBanner = new AdmobSmallBanner();
                            admobSmallBanner.loadAd();
                        } else if (first_ad_order.equals(adx_order) && AdxId != null) {
                            Debug("", "loadAds " + AdxId);
                            adxSmallBanner = new AdxSmallBanner();
                            adxSmallBanner.loadAd();
                        } else if (NativeId != null) {
                            Debug("", "loadAds " + NativeId);
                            nativeAd = new NativeAd();
                            nativeAd.loadAd();
                        } else {
                            reload(reload_delay);
                        }
                    }
                }, reload_delay);
            }

            @Override
            public void onAdOpened() {
                Debug(TAG, "onAdOpened");
            }

            @Override
            public void onAdClicked() {
                Debug(TAG, "onAdClicked");
            }

            @Override
            public void onAdClosed() {
            }
        };
    }

    /**
     * Wraps an ad manager banner view that is placed in AdxView. It is built once per instance and
     * reused by each loadAd until resume destroys it.
     */
    private class AdxSmallBanner {
        private String TAG = "ADX";
        private AdManagerAdView adview2;
        private AdManagerAdRequest adRequest2;
        private Handler handler;
        private boolean isRunning = true;

        private AdxSmallBanner() {
            Debug(TAG, "adx new init");
            adview2 = new AdManagerAdView(context);
            adview2.setVisibility(View.VISIBLE);
            adview2.setAdSizes(AdxSize);
            adview2.setAdUnitId(AdxId);
            adview2.setAdListener(adListener);
            // The request is built once and sent again on every loadAd of this instance.
            adRequest2 = new AdManagerAdRequest.Builder().build();
        }

        /**
         * If AdxView is null, the ad still loads but is never attached, and the other containers
         * keep their visibility.
         */
        public void loadAd() {
            isRunning = true;
            if (AdxView != null) {
                if (templateView != null) {
                    templateView.setVisibility(View.GONE);
                }
                AdxView.setVisibility(View.VISIBLE);
                if (AdmobView != null) {
                    AdmobView.setVisibility(View.GONE);
                }
                // Clearing the container first keeps only this instance's view in it, replacing
                // the view of any earlier instance.
                AdxView.removeAllViews();
                AdxView.addView(adview2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            adview2.loadAd(adRequest2);
        }

        /**
         * Hides only the ad view; AdxView keeps its visibility until another source changes it.
         */
        public void pause() {
            if (isRunning) {
                isRunning = false;
                adview2.pause();
                adview2.setVisibility(View.GONE);
            }
        }

        /**
         * Delayed loadAds that starts again from the adaptive or first-order choice, unless this
         * instance was paused.
         */
        private void reload(int reload_delay) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRunning) {
                        loadAds();
                    }
                }
            }, reload_delay);
        }

        /**
         * Pauses the other sources only when ADX is the priority, or when the order is ADX then
         * ADMOB. For example, with priority "ADAPTIVE", first "ADMOB" and second "ADX", neither
         * condition holds and every container keeps the visibility set by the loadAd calls. Both
         * branches call AdmobView without a null check, so AdmobView must be set when they run.
         */
        private AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Debug(TAG, "onAdLoaded");
                if (saveResult) {
                    saveResult("BB adx", "success");
                }
                if (priority.equals(adx_order)) {
                    if (admobSmallBanner != null) {
                        admobSmallBanner.pause();
                    }
                    if (nativeAd != null) {
                        nativeAd.pause();
                    }
                    AdxView.setVisibility(View.VISIBLE);
                    AdmobView.setVisibility(View.GONE);
                    if (templateView != null) {
                        templateView.setVisibility(View.GONE);
                    }
                } else if (first_ad_order.equals(adx_order) && second_ad_order.equals(admob_order)) {
                    if (admobSmallBanner != null) {
                        admobSmallBanner.pause();
                    }
                    if (nativeAd != null) {
                        nativeAd.pause();
                    }
                    AdxView.setVisibility(View.VISIBLE);
                    AdmobView.setVisibility(View.GONE);
                    if (templateView != null) {
                        templateView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Debug(TAG, "onAdFailedToLoad -> error message:" + adError.getMessage());
                if (saveResult) {
                    saveResult("BB adx", "failed");
                }
                if (second_ad_order.equals(admob_order) && AdmobId != null) {
                    admobSmallBanner = new AdmobSmallBanner();
                    admobSmallBanner.loadAd();
                } else if (NativeId != null) {
                    nativeAd = new NativeAd();
                    nativeAd.loadAd();
                } else {
                    reload(reload_delay);
                }
            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        };
    }

    /**
     * Wraps a standard banner view placed in AdmobView, with the same load, pause and fallback
     * shape as the ADX wrapper but with the roles swapped.
     */
    private class AdmobSmallBanner {
        private String TAG = "Admob";
        private AdView adview;
        private AdRequest adRequest;
        private Handler handler;
        private boolean isRunning = true;

        private AdmobSmallBanner() {
            Debug(TAG, "admob new init");
            adview = new AdView(context);
            adview.setVisibility(View.VISIBLE);
            adview.setAdSize(AdmobSize);
            adview.setAdUnitId(AdmobId);
            adview.setAdListener(adListener);
            adRequest = new AdRequest.Builder().build();
        }

        /**
         * If AdmobView is null, the ad loads without being attached and no container visibility
         * changes.
         */
        public void loadAd() {
            isRunning = true;
            if (AdmobView != null) {
                if (templateView != null) {
                    templateView.setVisibility(View.GONE);
                }
                AdmobView.setVisibility(View.VISIBLE);
                if (AdxView != null) {
                    AdxView.setVisibility(View.GONE);
                }
                // Reference comparison: only the exact AdSize.BANNER instance passed in triggers
                // the resize, and an equal size built separately skips it.
                if (AdmobSize == AdSize.BANNER) {
                    Display display = activity.getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);

                    float density = outMetrics.density;
                    // A 50 dp height in pixels; at density 2.75 this gives (int) 137.5 = 137 px.
                    int height = (int) (50.0f * density);
                    // Full width and fixed height, centred; these are LinearLayout params set on
                    // the container itself.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            height);
                    lp.gravity = Gravity.CENTER;
                    AdmobView.setLayoutParams(lp);
                }
                AdmobView.removeAllViews();
                AdmobView.addView(adview);
            }
            adview.loadAd(adRequest);
        }

        /**
         * Pauses and hides the view while leaving AdmobView visible; isRunning also blocks this
         * instance's pending reload.
         */
        public void pause() {
            if (isRunning) {
                isRunning = false;
                adview.pause();
                adview.setVisibility(View.GONE);
            }
        }

        private void reload(int reload_delay) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRunning) {
                        loadAds();
                    }
                }
            }, reload_delay);
        }

        /**
         * A later success can still pause a source that is already showing; the last source to
         * load under a matching rule is the one left visible.
         */
        private AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Debug(TAG, "onAdLoaded");
                if (saveResult) {
                    saveResult("BB admob", "success");
                }
                // Mirrors the ADX success rule: ADMOB priority, or the order ADMOB then ADX,
                // pauses ADX and native and shows AdmobView. AdxView is used without a null check
                // in both branches.
                if (priority.equals(admob_order)) {
                    if (adxSmallBanner != null) {
                        adxSmallBanner.pause();
                    }
                    if (nativeAd != null) {
                        nativeAd.pause();
                    }
                    AdmobView.setVisibility(View.VISIBLE);
                    AdxView.setVisibility(View.GONE);
                    if (templateView != null) {
                        templateView.setVisibility(View.GONE);
                    }
                } else if (first_ad_order.equals(admob_order) && second_ad_order.equals(adx_order)) {
                    if (adxSmallBanner != null) {
                        adxSmallBanner.pause();
                    }
                    if (nativeAd != null) {
                        nativeAd.pause();
                    }
                    AdmobView.setVisibility(View.VISIBLE);
                    AdxView.setVisibility(View.GONE);
                    if (templateView != null) {
                        templateView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Debug(TAG, "onAdFailedToLoad -> error message:" + adError.getMessage());
                if (saveResult) {
                    saveResult("BB admob", "failed");
                }
                if (second_ad_order.equals(adx_order) && AdxId != null) {
                    adxSmallBanner = new AdxSmallBanner();
                    adxSmallBanner.loadAd();
                } else if (NativeId != null) {
                    nativeAd = new NativeAd();
                    nativeAd.loadAd();
                } else {
                    reload(reload_delay);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        };
    }

    /**
     * Wraps a full-width anchored adaptive banner placed in AdaptiveView. It is used whenever
     * AdaptiveId is set, ahead of both order strings.
     */
    private class AdaptiveBanner {
        private Handler handler;
        private String TAG = "Adaptive";
        private boolean isRunning = true;
        private AdView adview;
        private AdRequest adRequest;

        private AdaptiveBanner() {
            Debug(TAG, "adaptive new init");
            adview = new AdView(context);
            adview.setVisibility(View.VISIBLE);
            // The size is fixed when the instance is built, so a later rotation is reflected only
            // when a new instance is built, for example through resume.
            AdSize adSize = getAdSize();
            adview.setAdSize(adSize);
            adview.setAdUnitId(AdaptiveId);
            adview.setAdListener(adListener);
            adRequest = new AdRequest.Builder().build();
        }

        /**
         * Converts the screen width from pixels to dp. For example, 1080 px at density 2.625 gives
         * 411.4, truncated to 411 dp, which then sets the banner height for the current
         * orientation.
         */
        private AdSize getAdSize() {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // Screen width converted to dp for the anchored adaptive banner
            float density = outMetrics.density;
            float adWidthPixels = outMetrics.widthPixels;
            int adWidth = (int) (adWidthPixels / density);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        }

        /**
         * Hides the template and AdxView and shows AdaptiveView; with no AdaptiveView the ad still
         * loads but is not attached.
         */
        public void loadAd() {
            isRunning = true;
            if (AdaptiveView != null) {
                if (templateView != null) {
                    templateView.setVisibility(View.GONE);
                }
                if (AdxView != null) {
                    AdxView.setVisibility(View.GONE);
                }
                AdaptiveView.setVisibility(View.VISIBLE);
                AdaptiveView.removeAllViews();
                AdaptiveView.addView(adview);
            }
            adview.loadAd(adRequest);
        }

        /**
         * Same idempotent pause as the other banners; once isRunning is false, this instance's
         * reload runnable does nothing.
         */
        public void pause() {
            if (isRunning) {
                isRunning = false;
                adview.pause();
                adview.setVisibility(View.GONE);
            }
        }

        private void reload(int reload_delay) {
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isRunning) {
                        loadAds();
                    }
                }
            }, reload_delay);
        }

        private AdListener adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                Debug(TAG, "onAdLoaded");
                if (saveResult) {
                    saveResult("BB adaptive", "success");
                }
                // Other sources are paused only when priority is ADAPTIVE; otherwise this success
                // only records the result.
                if (priority.equals(adaptive_order)) {
                    if (admobSmallBanner != null) {
                        admobSmallBanner.pause();
                    }
                    if (adxSmallBanner != null) {
                        adxSmallBanner.pause();
                    }
                    if (nativeAd != null) {
                        nativeAd.pause();
                    }
                    AdaptiveView.setVisibility(View.VISIBLE);
                    AdxView.setVisibility(View.GONE);
                    if (templateView != null) {
                        templateView.setVisibility(View.GONE);
                    }
                }
            }

            // Tries admob when first_ad_order is ADMOB, else ADX when second_ad_order is ADX, else
            // a delayed loadAds. For example, with first "ADX" and second "ADMOB", neither banner
            // branch matches, and since AdaptiveId is still set, loadAds starts another adaptive
            // banner after 2000 ms.
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Debug(TAG, "onAdFailedToLoad -> error message:" + adError.getMessage());
                if (saveResult) {
                    saveResult("BB adaptive", "failed");
                }
                if (first_ad_order.equals(admob_order) && AdmobId != null) {
                    admobSmallBanner = new AdmobSmallBanner();
                    admobSmallBanner.loadAd();
                } else if (second_ad_order.equals(adx_order) && AdxId != null) {
                    adxSmallBanner = new AdxSmallBanner();
                    adxSmallBanner.loadAd();
                } else {
                    reload(reload_delay);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }
        };
    }
}
