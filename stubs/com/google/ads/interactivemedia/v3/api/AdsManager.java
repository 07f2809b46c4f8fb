/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project:
 * plays the loaded ad, a blank placeholder of PLAY_MS. Events go to the event listeners on the main
 * looper in the SDK's order: init() gives LOADED; start() shows the placeholder over the ad
 * container and gives CONTENT_PAUSE_REQUESTED and STARTED, then, when it has played, COMPLETED,
 * CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED. A tap on it gives CLICKED. The app's
 * VideoAdPlayer is not driven, as there is no media to play.
 */
package com.google.ads.interactivemedia.v3.api;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

    /** How long the placeholder ad plays. */
    public static final long PLAY_MS = 5000;

    private final AdDisplayContainer container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final Ad ad = new Ad(new UniversalAdId[]{new UniversalAdId("standin-placeholder", "stand-in")});
    private View placeholder;
    private boolean playing;

    AdsManager(AdDisplayContainer container) {
        this.container = container;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init(AdsRenderingSettings settings) {
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (playing) return;
        playing = true;
        ViewGroup parent = container.getAdContainer();
        if (parent != null) {
            TextView view = new TextView(parent.getContext());
            view.setText("Video ad");
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xFF5C6BC0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fire(AdEvent.AdEventType.CLICKED);
                }
            });
            parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            placeholder = view;
        }
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        fire(AdEvent.AdEventType.STARTED);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stop();
                fire(AdEvent.AdEventType.COMPLETED);
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
            }
        }, PLAY_MS);
    }

    public Ad getCurrentAd() {
        return playing ? ad : null;
    }

    /** Drops the ad that is playing, without further events. */
    public void discardAdBreak() {
        handler.removeCallbacksAndMessages(null);
        stop();
    }

    public void destroy() {
        discardAdBreak();
        errorListeners.clear();
        eventListeners.clear();
    }

    private void stop() {
        playing = false;
        if (placeholder != null && placeholder.getParent() instanceof ViewGroup) {
            ((ViewGroup) placeholder.getParent()).removeView(placeholder);
        }
        placeholder = null;
    }

    private void fire(final AdEvent.AdEventType type) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdEvent event = new AdEvent(type);
                for (AdEvent.AdEventListener l : new ArrayList<>(eventListeners)) {
                    l.onAdEvent(event);
                }
            }
        });
    }
}
