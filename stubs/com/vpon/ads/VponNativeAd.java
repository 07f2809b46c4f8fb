/*
 * Stand-in for the Vpon ad SDK (com.vpon.ads), written for this project: a native ad. loadAd()
 * answers on the main looper: the native listener gets the placeholder's NativeAdData (title "Ad",
 * icon and cover image URLs of the stand-in) and the ad listener onAdLoaded; on failure (see
 * VponStandIn.setFailure) onAdFailedToLoad. DownloadImagesTask turns image URLs into drawables:
 * http(s) URLs are downloaded on a background thread, the stand-in's own URLs become plain coloured
 * placeholders; the result comes on the main looper.
 */
package com.vpon.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads answer on the main looper with the same fixed placeholder assets every time and make no
 * network request, unlike the Vpon SDK, which fetches a served ad from its ad server; here a load
 * fails only for an empty license key or through the VponStandIn test hook.
 */
public class VponNativeAd {

    /** Scheme of the stand-in's own image URLs, which need no download. */
    static final String STANDIN_SCHEME = "vpon-standin://";

    private final String licenseKey;
    private VponAdListener adListener;
    private OnNativeAdLoadedListener nativeAdLoadedListener;
    private boolean destroyed;

    public VponNativeAd(Context context, String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public void setAdListener(VponAdListener adListener) {
        this.adListener = adListener;
    }

    public VponNativeAd withNativeAdLoadedListener(OnNativeAdLoadedListener listener) {
        this.nativeAdLoadedListener = listener;
        return this;
    }

    public void loadAd(VponAdRequest request) {
        VponStandIn.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) return;
                int error = VponStandIn.loadErrorCode(licenseKey);
                if (error >= 0) {
                    if (adListener != null) adListener.onAdFailedToLoad(error);
                    return;
                }
                if (nativeAdLoadedListener != null) nativeAdLoadedListener.onNativeAdLoaded(new NativeAdData());
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    /** A tap on the registered view opens the advertiser's page outside the app. */
    public void registerViewForInteraction(View view) {
        // Unlike the Vpon SDK, which opens the ad's landing page on a tap, this stub opens nothing
        // and only reports onAdLeftApplication.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) adListener.onAdLeftApplication();
            }
        });
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        nativeAdLoadedListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData nativeAdData);
    }

    public interface ImageDownloadListener {
        void onDownloadSuccess(HashMap<String, Drawable> drawables);

        void onDownloadFailed();
    }

    /** The assets of the placeholder ad. */
    public static class NativeAdData {

        NativeAdData() {
        }

        public String getTitle() {
            return "Ad";
        }

        public String getBody() {
            return "Placeholder ad";
        }

        public String getCallToAction() {
            return "Open";
        }

        public Rating getRating() {
            return new Rating(5.0);
        }

        public Image getIcon() {
            return new Image(STANDIN_SCHEME + "icon.png");
        }

        public Image getCoverImage() {
            return new Image(STANDIN_SCHEME + "cover.png");
        }

        public static class Rating {
            private final double value;

            Rating(double value) {
                this.value = value;
            }

            public double getValue() {
                return value;
            }
        }

        public static class Image {
            private final String url;

            Image(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }
    }

    public static class DownloadImagesTask {

        private final ImageDownloadListener listener;

        public DownloadImagesTask(ImageDownloadListener listener) {
            this.listener = listener;
        }

        public void execute(final HashMap<String, String> urls) {
            boolean download = false;
            for (String url : urls.values()) {
                download |= url != null && url.startsWith("http");
            }
            if (download) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        deliver(resolve(urls));
                    }
                }, "VponDownloadImages").start();
            } else {
                deliver(resolve(urls));
            }
        }

        /** The drawables by key, or null when one image could not be had. */
        private static HashMap<String, Drawable> resolve(HashMap<String, String> urls) {
            HashMap<String, Drawable> drawables = new HashMap<>();
            for (Map.Entry<String, String> e : urls.entrySet()) {
                Drawable d = load(e.getValue());
                if (d == null) return null;
                drawables.put(e.getKey(), d);
            }
            return drawables;
        }

        private static Drawable load(String url) {
            if (url == null) return null;
            if (url.startsWith(STANDIN_SCHEME)) return new ColorDrawable(VponStandIn.PLACEHOLDER_COLOR);
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    return bitmap == null ? null : new BitmapDrawable(null, bitmap);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                return null;
            }
        }

        private void deliver(final HashMap<String, Drawable> drawables) {
            VponStandIn.post(new Runnable() {
                @Override
                public void run() {
                    if (drawables != null) {
                        listener.onDownloadSuccess(drawables);
                    } else {
                        listener.onDownloadFailed();
                    }
                }
            });
        }
    }
}
