/*
 * Forwards seek bar events to its MediaPlayerActivity: only user drags seek, touch start cancels
 * pending playback messages, and touch end restarts progress updates when playing.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener
{

    final MediaPlayerActivity activity;
    SeekBarListener(MediaPlayerActivity activity) {
        this.activity = activity;
    }
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            activity.onSeekChanged(progress, fromUser);
        }
    }
    public final void onStartTrackingTouch(SeekBar seekBar) {
        activity.cancelPendingMessages();
    }
    public final void onStopTrackingTouch(SeekBar seekBar) {
        activity.resumePlaybackUpdates();
    }
}
