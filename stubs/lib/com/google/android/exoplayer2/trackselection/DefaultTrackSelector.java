// Stand-in for ExoPlayer 2, whose called API no registry serves: a plain player that draws no video.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
