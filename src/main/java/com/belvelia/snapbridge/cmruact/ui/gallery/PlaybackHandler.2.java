package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.os.Handler;
import android.os.Message;

/**
 * Dispatches uiHandler message codes to the activity. Codes 2 and 3 stop the progress tick, and 3
 * also rewinds to 0. Code 1 and unknown codes are ignored.
 */
final class PlaybackHandler extends Handler
{
    final MediaPlayerActivity activity;
    PlaybackHandler(MediaPlayerActivity activity) {
        this.activity = activity;
    }
    /**
     * Codes 5, 6, 8 and 9 repost themselves from the called method, so removing them ends a
     * held-button repeat.
     */
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.updateProgress();
                return;
            case 1:
                return;
            case 2:
                activity.uiHandler.removeMessages(0);
                return;
            case 3:
                activity.uiHandler.removeMessages(0);
                activity.seekAndUpdate(0);
                return;
            case 4:
                activity.onUpdateTick();
                return;
            case 5:
                activity.seekBackward();
                return;
            case 6:
                activity.seekForward();
                return;
            case 7:
                activity.onTimerTick();
                return;
            case 8:
                activity.jumpToPreviousTag();
                return;
            case 9:
                activity.seekToNextTag();
                return;
            case 10:
                activity.resetToEnd();
                return;
            case 11:
                activity.onControlsHideTimeout();
                return;
            default:
                return;
        }
    }
}
