package com.pelvarix.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.vpon.ads.VponMediaView;
import com.vpon.ads.VponNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class to create {#link UnifiedNativeAdMapper} for pass to publisher view
 */
final class VponUnifiedNativeAdMapper extends UnifiedNativeAdMapper {
    private static final String LT = "VponNativeAdMapper";
    /**
     * These keys are shared with PelvarixAdapter, which fills the URL map and receives the drawable
     * map with them.
     */
    static final String KEY_COVER_IMAGE = "_vpon_cover_image";
    static final String KEY_ICON = "_vpon_icon";

    /**
     * A class to create a {#link com.google.android.gms.ads.formats.NativeAd.Image} maps from VponNativeAd provide
     */
    private class VponNativeMappingImage extends NativeAd.Image {

        private Drawable drawable;
        private Uri uri;

        VponNativeMappingImage(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        @Override
        public Drawable getDrawable() {
            return drawable;
        }

        @Override
        public double getScale() {
            // A fixed scale of 1.0 means the drawable is used at its own density.
            return 1.0;
        }

        @Override
        public Uri getUri() {
            return uri;
        }
    }

    private final VponNativeAd nativeAd;

    private VponMediaView vponMediaView = null;

    @Override
    public void trackViews(View containerView,
                           Map<String, View> clickableAssetViews,
                           Map<String, View> nonClickableAssetViews) {
        // The superclass runs first, then the container is registered so the Vpon SDK tracks
        // interaction itself.
        super.trackViews(containerView, clickableAssetViews, nonClickableAssetViews);
        Log.d(LT, "trackViews invoked!!");
        // Let the Vpon native ad track user interaction with the container view.
        nativeAd.registerViewForInteraction(containerView);
    }

    /**
     * {#link VponUnifiedNativeAdMapper} constructor
     *
     * @param context         The context
     * @param nativeAd        A nativeAd object
     * @param nativeAdData    A nativeAdData object
     * @param drawableHashMap To provide an icon drawables
     */
    VponUnifiedNativeAdMapper(Context context, final VponNativeAd nativeAd, final VponNativeAd.NativeAdData nativeAdData, HashMap<String, Drawable> drawableHashMap) {
        this.nativeAd = nativeAd;
        setHeadline(nativeAdData.getTitle());
        setBody(nativeAdData.getBody());
        setCallToAction(nativeAdData.getCallToAction());

        // Star rating is optional and is set only when the ad supplies one.
        if (nativeAdData.getRating() != null) {
            setStarRating(nativeAdData.getRating().getValue());
        }

        // Clicks and impressions are left to the Vpon SDK through registerViewForInteraction in
        // trackViews.
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);

        VponMediaView vponMediaView = new VponMediaView(context);
        vponMediaView.setNativeAd(nativeAd, nativeAdData);
        setMediaView(vponMediaView);

        // With a null map, neither the icon nor the images list is set.
        if (drawableHashMap != null) {
            // Set VponNativeMappingImage to earch Image for return publisher method

            NativeAd.Image iconImage = new VponNativeMappingImage(drawableHashMap.get(VponUnifiedNativeAdMapper.KEY_ICON), Uri.parse(nativeAdData.getIcon().getUrl()));
            setIcon(iconImage);

            // A drawable is null if the map lacks its key; the URI is still set.
            NativeAd.Image imageMedia = new VponNativeMappingImage(drawableHashMap.get(VponUnifiedNativeAdMapper.KEY_COVER_IMAGE), Uri.parse(nativeAdData.getCoverImage().getUrl()));

            List<NativeAd.Image> images = new ArrayList<>();
            // The images list holds the icon first, then the cover.
            images.add(iconImage);
            images.add(imageMedia);

            setImages(images);
        }
    }

    /**
     * Using url, gets the Mime Type of the image response.
     */
    public static String getMimeType(String url) {
        // Returns "" when the extension has no known MIME type, for example "a/b.png" gives
        // "image/png" and "a/b" gives "".
        String type = "";
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
            if (type == null) {
                return "";
            }
        }
        return type;
    }
}
