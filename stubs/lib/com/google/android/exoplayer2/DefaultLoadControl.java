// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2) at the API the app calls, which no registry
// serves: a plain player that keeps its source and its state and draws no video.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
