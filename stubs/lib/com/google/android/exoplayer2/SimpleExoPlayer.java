// Stand-in for ExoPlayer 2, whose called API no registry serves: a plain player that draws no video.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public class SimpleExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;
    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;

    /**
     * Ready at once here; ExoPlayer first buffers and becomes ready only after loading media.
     */
    public void prepare(MediaSource mediaSource) {
        playbackState = STATE_READY;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void stop() {
        playbackState = STATE_IDLE;
    }

    public void release() {
        playbackState = STATE_IDLE;
    }
}
