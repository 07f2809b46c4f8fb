/*
 * Stand-in for the Google IMA SDK (com.google.ads.interactivemedia.v3), written for this project: a
 * playback position and duration in ms.
 */
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    @Override
    public String toString() {
        return "VideoProgressUpdate[" + currentTimeMs + "/" + durationMs + "]";
    }
}
