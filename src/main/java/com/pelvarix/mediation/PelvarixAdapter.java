/*
 * Adapts AdMob mediation requests for banner, interstitial and native ads to the Vpon SDK. Each
 * request method reads a Vpon unit id, builds a VponAdRequest through
 * getVponAdRequestByMediationAdRequest, stores a new Vpon object in the matching field, attaches a
 * listener, and only then calls loadAd. For banners and interstitials, each Vpon event is reposted
 * on the main thread to the AdMob listener, and Vpon error codes pass through
 * mapVponErrorCodeToAdMopErrorCode. Native ads download their cover and icon images before
 * reporting a load, and wrap the result in a VponUnifiedNativeAdMapper. The pause, resume and
 * destroy methods forward to whichever Vpon objects the fields hold, and a static VponObstruction
 * shared by every instance supplies friendly-obstruction views per unit id.
 */
package com.pelvarix.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponBanner;
import com.vpon.ads.VponInterstitialAd;
import com.vpon.ads.VponNativeAd;
import com.vpon.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * A PelvarixAdapter delivers banner, interstitial and native ads served from Vpon.
 */
public class PelvarixAdapter implements
        MediationBannerAdapter, MediationInterstitialAdapter, CustomEventNative {

    /**
     * Log tag used for every message the adapter writes.
     */
    private static final String LT = "PELVARIX_ADAPTER(v5.1.10)";
    private static final String ADAPTER_VERSION = "v5.1.10";
    /**
     * Vpon banner object
     */
    private VponBanner vponBanner = null;
    /**
     * Vpon interstitial object
     */
    private VponInterstitialAd interstitialAd = null;
    /**
     * The parameter key for get publisher id set in server
     */
    private final static String AD_UNIT_KEY = "pubid";

    /**
     * The {@link AdSize} to match VponSDKBanner widget size of 320x50
     */
    public static final AdSize admobBannerSize = new AdSize(320, 50);

    /**
     * Map from AdSize(AdMob) to VponAdSize
     */
    @SuppressWarnings("deprecation")
    private VponAdSize getVponAdSizeByAdSize(AdSize adSize) {

        // AdMob's BANNER and the custom 320x50 admobBannerSize both map to Vpon's BANNER, so an
        // AdSize built as new AdSize(320, 50) matches at the first test.
        if (adSize.equals(AdSize.BANNER) || adSize.equals(admobBannerSize))
            return VponAdSize.BANNER;
        else if (adSize.equals(AdSize.SMART_BANNER))
            return VponAdSize.SMART_BANNER;
        else if (adSize.equals(AdSize.FULL_BANNER))
            return VponAdSize.IAB_BANNER;
        else if (adSize.equals(AdSize.MEDIUM_RECTANGLE))
            return VponAdSize.IAB_MRECT;
        else if (adSize.equals(AdSize.LEADERBOARD))
            return VponAdSize.IAB_LEADERBOARD;
        else {
            // 320x100 is not supported; fall back to smart banner.
            if (adSize.equals(AdSize.LARGE_BANNER)) {
                // LARGE_BANNER only adds a warning here; it then falls through to the smart banner
                // result below like any other unmatched size.
                Log.w(LT, "Vpon does't support AdSize.LARGE_BANNER(320x100)");
            }
        }

        // Any size not matched above, including LARGE_BANNER and custom sizes, is requested as a
        // smart banner.
        return VponAdSize.SMART_BANNER;
    }

    /**
     * Guard run before every request is built; it throws only when the parsed version is at or
     * below 4.9.9 in each component.
     */
    private void checkVersionValidation() {
        String adapterVersion = "5.1.10";
        // MAJOR.MINOR.PATCH
        String[] array = adapterVersion.split("\\.");
        // For "5.1.10" the split gives MAJOR 5, MINOR 1, PATCH 10, so MAJOR <= 4 is false and
        // nothing is thrown.
        int MAJOR = Integer.parseInt(array[0]);
        int MINOR = Integer.parseInt(array[1]);
        int PATCH = Integer.parseInt(array[2]);

        if ((MAJOR <= 4) && (MINOR <= 9) && (PATCH <= 9)) {
            throw new IllegalArgumentException("Current mediation adapter(" + ADAPTER_VERSION
                    + ") only support to v5.0.0 and above");
        }

    }

    /**
     * Gen VponAdRequest
     *
     * @param mediationAdRequest {@link MediationAdRequest} is from AdMob
     * @param context            The Context
     * @return VponAdRequest {@link VponAdRequest}
     */
    private VponAdRequest getVponAdRequestByMediationAdRequest(
            MediationAdRequest mediationAdRequest, Context context, Bundle serverParameters,
            String vponUnitId) {
        // Runs the version check first, so a failing check throws before any Vpon object is
        // loaded.
        checkVersionValidation();
        VponAdRequest.Builder builder = new VponAdRequest.Builder();
        // Set request birthday
        if (mediationAdRequest.getBirthday() != null) {
            // Birthday, keywords and location are copied only when AdMob supplied them, leaving
            // the Vpon builder's own defaults otherwise.
            builder.setBirthday(mediationAdRequest.getBirthday());
        }
        // Set request Keywords
        if (mediationAdRequest.getKeywords() != null) {
            builder.addKeywords(mediationAdRequest.getKeywords());
        }
        // Set request Location
        if (mediationAdRequest.getLocation() != null) {
            builder.setLocation(mediationAdRequest.getLocation());
        }

        // set the object for to child-directed
        builder.tagForChildDirectedTreatment(mediationAdRequest.taggedForChildDirectedTreatment());
        // For banners and interstitials this Bundle is the caller's AdMob extras, not the server
        // parameters. The content URL is applied only when the value under "contentURL" is a
        // String.
        if (serverParameters != null && serverParameters.get(AD_CONTENT_URL) instanceof String) {
            builder.setContentUrl((String) serverParameters.get(AD_CONTENT_URL));
        }
        if (serverParameters != null && serverParameters.get(AD_CONTENT_DATA) instanceof HashMap) {
            // Content data is applied only when the "contentData" value is a HashMap; the cast
            // assumes String keys and values.
            builder.setContentData((HashMap<String, String>) serverParameters.get(AD_CONTENT_DATA));
        }
        // Looks up views that the app registered for this unit id in the shared static
        // VponObstruction; a null result means no obstructions are added.
        List<VponObstructView> verificationViews = vponObstruction.getViewsByLicenseKey(vponUnitId);
        if (verificationViews != null) {
            for (VponObstructView verificationView : verificationViews) {
                builder.addFriendlyObstruction(verificationView.getObstructView(), verificationView.getPurpose(), verificationView.getDescription());
            }
        }
        // Vpon's own refresh is turned off, so a new ad appears only through a new call to one of
        // the request methods.
        builder.setAutoRefresh(false);
        return builder.build();
    }

    public static final String AD_CONTENT_URL = "contentURL";
    public static final String AD_CONTENT_DATA = "contentData";

    /**
     * Static, so one registry is shared by all adapter instances; apps reach it through
     * getVponObstruction to register views before a request is made.
     */
    private static VponObstruction vponObstruction = new VponObstruction();

    /**
     * Destroys each Vpon object that exists and nulls its field, so a second call does nothing and
     * getBannerView returns null afterwards.
     */
    @Override
    public void onDestroy() {
        Log.d(LT, "call onDestroy()");
        if (vponBanner != null) {
            vponBanner.destroy();
            vponBanner = null;
        }

        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }

        if (vponNativeAd != null) {
            vponNativeAd.destroy();
            vponNativeAd = null;
        }
    }

    /**
     * Only the banner and interstitial are paused; the native ad is not touched here.
     */
    @Override
    public void onPause() {
        Log.d(LT, "call onPause()");
        if (vponBanner != null)
            vponBanner.pause();

        if (interstitialAd != null) {
            interstitialAd.pause();
        }
    }

    @Override
    public void onResume() {
        Log.d(LT, "call onResume()");
        if (vponBanner != null)
            vponBanner.resume();

        if (interstitialAd != null) {
            interstitialAd.resume();
        }
    }

    /**
     * Reads the unit id from server parameters under "pubid"; without that key the request fails
     * with ERROR_CODE_INVALID_REQUEST.
     */
    @Override
    public void requestInterstitialAd(final Context context,
                                      final MediationInterstitialListener listener, Bundle serverParameters,
                                      MediationAdRequest mediationAdRequest, Bundle mediationAdmobExtras) {

        Log.d(LT, "enter requestInterstitialAd");
        // Only a weak reference to the caller's context is kept; the Vpon objects and the request
        // builder receive whatever it still refers to.
        final WeakReference<Context> contextWeakRef = new WeakReference<>(context);
        // A handler on the context's main looper, so every AdMob listener call below runs on the
        // main thread, whatever thread Vpon reports from.
        final Handler mainHandler = new Handler(context.getMainLooper());

        // create vpon object
        if (serverParameters.containsKey(AD_UNIT_KEY)) {

            String vponUnitID = serverParameters.getString(AD_UNIT_KEY);

            // get Vpon request
            VponAdRequest adRequest = getVponAdRequestByMediationAdRequest(mediationAdRequest,
                    contextWeakRef.get(), mediationAdmobExtras, vponUnitID);

            // Overwrites any interstitial the field already held; lifecycle calls then act only on
            // this newest object.
            interstitialAd = new VponInterstitialAd(contextWeakRef.get(), vponUnitID);
            interstitialAd.setAdListener(new VponAdListener() {
                @Override
                public void onAdClosed() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdClosed(PelvarixAdapter.this);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Vpon's numeric error is translated before AdMob sees it, so AdMob
                            // only receives its own error constants.
                            listener.onAdFailedToLoad(PelvarixAdapter.this,
                                    mapVponErrorCodeToAdMopErrorCode(errorCode));
                        }
                    });
                }

                @Override
                public void onAdLeftApplication() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdLeftApplication(PelvarixAdapter.this);
                        }
                    });
                }

                @Override
                public void onAdLoaded() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdLoaded(PelvarixAdapter.this);
                        }
                    });
                }

                @Override
                public void onAdOpened() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdOpened(PelvarixAdapter.this);
                        }
                    });
                }
            });
            // Loading starts only after the listener is attached, so the load result cannot arrive
            // before a listener is in place.
            interstitialAd.loadAd(adRequest);
        } else {
            // The missing-unit-id failure is posted through the handler too, so it reaches AdMob
            // asynchronously on the main thread like every other result.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(PelvarixAdapter.this,
                            AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            });

        }
    }

    /**
     * Shows only when an interstitial exists and reports isReady. Otherwise it just logs which of
     * the two conditions failed, and AdMob gets no callback.
     */
    @Override
    public void showInterstitial() {

        if (interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.show();
        } else {
            if (interstitialAd == null) {
                Log.e(LT, "interstitialAd == null");
            } else if (!interstitialAd.isReady()) {
                Log.e(LT,
                        "interstitialAd is not ready, Interstitial ad only be show one time.");
            }
        }
    }

    /**
     * Returns null before requestBannerAd has created a banner or after onDestroy, logging an
     * error in that case.
     */
    @Override
    public View getBannerView() {

        if (vponBanner == null) {
            Log.e(LT, "call getBannerView(), but vponBanner == null");
        }
        return vponBanner;
    }

    /**
     * Same flow as requestInterstitialAd, except that the AdMob size is first converted with
     * getVponAdSizeByAdSize.
     */
    @Override
    public void requestBannerAd(final Context context, final MediationBannerListener listener,
                                Bundle serverParameters, AdSize adSize,
                                MediationAdRequest mediationAdRequest, Bundle mediationAdmobExtras) {

        Log.d(LT, "enter requestBannerAd");
        final WeakReference<Context> contextWeakRef = new WeakReference<>(context);
        // Main-thread handler shared by all of this banner's callbacks.
        final Handler mainHandler = new Handler(context.getMainLooper());

        // create vpon object
        if (serverParameters.containsKey(AD_UNIT_KEY)) {

            // get VponAd Publisher ID

            String vponUnitID = serverParameters.getString(AD_UNIT_KEY);

            // Map from AdSize(AdMob) to VponAdSize
            VponAdSize vponAdSize = getVponAdSizeByAdSize(adSize);
            // get Vpon request
            final VponAdRequest adRequest = getVponAdRequestByMediationAdRequest(mediationAdRequest,
                    contextWeakRef.get(), mediationAdmobExtras, vponUnitID);
            // create vponbanner using vponUnitID and vponAdSize
            vponBanner = new VponBanner(contextWeakRef.get(), vponUnitID, vponAdSize);
            vponBanner.setAdListener(new VponAdListener() {
                @Override
                public void onAdClosed() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdClosed(PelvarixAdapter.this);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdFailedToLoad(PelvarixAdapter.this,
                                    mapVponErrorCodeToAdMopErrorCode(errorCode));
                        }
                    });
                }

                @Override
                public void onAdLeftApplication() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdLeftApplication(PelvarixAdapter.this);
                        }
                    });
                }

                @Override
                public void onAdLoaded() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdLoaded(PelvarixAdapter.this);
                        }
                    });
                }

                @Override
                public void onAdOpened() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onAdOpened(PelvarixAdapter.this);
                        }
                    });
                }
            });
            // The request was built before the banner was created; it is sent only after the
            // listener is attached.
            vponBanner.loadAd(adRequest);
        } else {

            // The missing "pubid" case is reported through the same posted path used for load
            // failures.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdFailedToLoad(PelvarixAdapter.this,
                            AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            });
        }
    }

    /**
     * Four Vpon codes map to AdMob codes one for one. Any other value, for example an unlisted
     * code, falls through and returns ERROR_CODE_INTERNAL_ERROR.
     */
    private int mapVponErrorCodeToAdMopErrorCode(int errorCode) {
        if (errorCode == VponAdRequest.VponErrorCode.NO_FILL.getErrorCode()) {
            return AdRequest.ERROR_CODE_NO_FILL;
        } else if (errorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
            return AdRequest.ERROR_CODE_NETWORK_ERROR;
        } else if (errorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
            return AdRequest.ERROR_CODE_INTERNAL_ERROR;
        } else if (errorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
            return AdRequest.ERROR_CODE_INVALID_REQUEST;
        }
        return AdRequest.ERROR_CODE_INTERNAL_ERROR;
    }

    /**
     * Holds the latest native ad so that onDestroy can release it; neither onPause nor onResume
     * uses it.
     */
    private VponNativeAd vponNativeAd = null;

    /**
     * Unlike the other formats, the unit id arrives as the serverParameter string, and the context
     * must be an Activity because the image callbacks check isFinishing and use runOnUiThread.
     */
    @Override
    public void requestNativeAd(final Context context, final CustomEventNativeListener customEventNativeListener, String vponUnitID, NativeMediationAdRequest nativeMediationAdRequest, Bundle serverParameters) {
        Log.d(LT, "enter requestNativeAd");
        final WeakReference<Context> contextWeakRef = new WeakReference<>(context);
        final Handler mainHandler = new Handler(context.getMainLooper());

        // create vpon object
        if (context instanceof Activity) {
            // This Activity reference is captured by the image download callbacks below.
            final Activity activity = (Activity) context;
            // The native ad is created with the strong context, while the mapper built later
            // receives the weakly referenced one.
            vponNativeAd = new VponNativeAd(context, vponUnitID);
            // This listener has no onAdLoaded override; success is reported only through the
            // native-loaded listener once the images have downloaded.
            vponNativeAd.setAdListener(new VponAdListener() {
                @Override
                public void onAdClosed() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdClosed();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(final int errorCode) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdFailedToLoad(mapVponErrorCodeToAdMopErrorCode(errorCode));
                        }
                    });
                }

                @Override
                public void onAdLeftApplication() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdLeftApplication();
                        }
                    });
                }

                @Override
                public void onAdOpened() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            customEventNativeListener.onAdOpened();
                        }
                    });
                }
            });

            // When Vpon delivers native data, the cover image and icon are downloaded first, and
            // AdMob hears onAdLoaded only afterwards.
            vponNativeAd.withNativeAdLoadedListener(new VponNativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(final VponNativeAd.NativeAdData nativeAdData) {
                    // The keys are the mapper's constants, so the drawable map returned by the
                    // download can be read back under the same names in VponUnifiedNativeAdMapper.
                    HashMap<String, String> imageUrlMap = new HashMap<>();
                    imageUrlMap.put(VponUnifiedNativeAdMapper.KEY_COVER_IMAGE, nativeAdData.getCoverImage().getUrl());
                    imageUrlMap.put(VponUnifiedNativeAdMapper.KEY_ICON, nativeAdData.getIcon().getUrl());
                    VponNativeAd.DownloadImagesTask downloadImagesTask = new VponNativeAd.DownloadImagesTask(new VponNativeAd.ImageDownloadListener() {
                        @Override
                        public void onDownloadSuccess(final HashMap<String, Drawable> iconHashMap) {
                            Log.d(LT, "Image onDownloadSuccess");
                            // If the activity is finishing, the result is dropped and AdMob
                            // receives no callback for this request.
                            if (!activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The mapper receives the downloaded drawables keyed by
                                        // KEY_ICON and KEY_COVER_IMAGE, together with the native
                                        // data used for the headline, body and media view.
                                        customEventNativeListener.onAdLoaded(new VponUnifiedNativeAdMapper(contextWeakRef.get(), vponNativeAd, nativeAdData, iconHashMap));
                                    }
                                });
                            }
                        }


                        @Override
                        public void onDownloadFailed() {
                            Log.d(LT, "Image onDownloadFailed");
                            if (!activity.isFinishing()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Any image download failure reaches AdMob as
                                        // ERROR_CODE_NETWORK_ERROR, even though the ad data itself
                                        // loaded.
                                        customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                                    }
                                });
                            }
                        }
                    });
                    // Starts the download with the two-entry URL map, for the cover image and the
                    // icon.
                    downloadImagesTask.execute(imageUrlMap);
                }
            });

            // get Vpon request
            VponAdRequest adRequest = getVponAdRequestByMediationAdRequest(nativeMediationAdRequest, context, serverParameters, vponUnitID);
            // Loading begins only after both listeners are attached. The native request uses the
            // real server parameters Bundle for content URL and data.
            vponNativeAd.loadAd(adRequest);
        } else {
            Log.e(LT, "context instanceof Activity is false");
            // This failure is delivered directly on the calling thread, not posted through the
            // main handler as in the banner and interstitial paths.
            customEventNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    /**
     * Gives apps the shared registry whose views getVponAdRequestByMediationAdRequest attaches to
     * each request, matched by unit id.
     */
    public static VponObstruction getVponObstruction() {
        return vponObstruction;
    }

}
