/*
 * Runs the timed and repeated work of one of two activities, chosen by which constructor ran:
 * GS2_2MGallery360MoviePreviewActivity through handle360 or MediaPlayerActivity through
 * handlePlayer. The activities post numbered, often delayed, messages, and the same number means
 * different things in each switch, so a code only makes sense for the activity that built this
 * handler.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.os.Handler;
import android.os.Message;

import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;

final class PlaybackHandler
        extends Handler
{
    /**
     * Exactly one of owner and activity is non-null; handleMessage tests owner.
     */
    final GS2_2MGallery360MoviePreviewActivity owner;
    final MediaPlayerActivity activity;

    PlaybackHandler(GS2_2MGallery360MoviePreviewActivity activity)
    {
        owner = activity;
        this.activity = null;
    }

    PlaybackHandler(MediaPlayerActivity activity) {
        this.owner = null;
        this.activity = activity;
    }

    /**
     * Each owner sends its own codes: the 360 movie preview those of handle360, MediaPlayerActivity
     * and its editors those of handlePlayer.
     */
    @Override
    public final void handleMessage(Message message)
    {
        if (owner != null) {
            handle360(message);
        } else {
            handlePlayer(message);
        }
    }

    /**
     * Reads and writes the activity's package-visible fields and calls its methods directly.
     */
    private void handle360(Message message)
    {
        switch (message.what)
        {
            // Progress tick: copies the player position into position, refreshes bars and labels,
            // and reposts itself every 1000 ms; once position reaches duration it stops reposting
            // without any other call.
            case 0:
                owner.position = owner.mediaPlayer.getCurrentPosition();
                if (owner.position < owner.duration) {
                    if (owner.position > owner.duration)
                        owner.position = owner.duration;
                    owner.updateProgress(owner.position);
                    owner.playHandler.sendEmptyMessageDelayed(0, 1000L);
                }
                break;
            case 10:
                owner.pausePlayback();
                break;
            case 2:
                owner.playHandler.removeMessages(0);
                break;
            case 7:
                owner.seekBackward();
                break;
            case 8:
                owner.seekForward();
                break;
            case 6:
                owner.jumpToNextHighlight();
                break;
            case 5:
                owner.jumpToPreviousHighlight();
                break;
            case 9:
                owner.setForegroundDispatch(false);
                break;
            // Prepared: sets duration and the bar max. While renderer.duration is 0 it reposts
            // itself every 200 ms, and the end-time labels are filled once it is non-zero; each
            // pass also draws the tags, once, and seeks to position.
            case 4:
                owner.duration = owner.mediaPlayer.getDuration();
                owner.setSeekBarsMax(owner.duration);
                if (owner.renderer != null)
                {
                    if (owner.renderer.duration != 0L)
                    {
                        owner.endTime.setText(GS2_2MGallery360MoviePreviewActivity.formatTime(owner.duration));
                        owner.endTimeHmd.setText(GS2_2MGallery360MoviePreviewActivity.formatTime(owner.duration));
                    } else
                    {
                        owner.playHandler.sendEmptyMessageDelayed(4, 200L);
                    }
                    if (owner.seekStep == 0.0D)
                        owner.seekStep = 1000L * (long) MediaFileUtil.findGimbalIndex(owner.mediaPath) / owner.duration;
                    owner.drawHighlightTags();
                    owner.seekTo(owner.position);
                }
                return;
            // Stops the tick and shows 0 without changing position.
            case 3:
                owner.playHandler.removeMessages(0);
                owner.updateProgress(0);
                break;
            case 1:
        }
    }

    /**
     * Dispatches uiHandler message codes to the activity. Codes 2 and 3 stop the progress tick, and 3
     * also rewinds to 0. Code 1 and unknown codes are ignored. Codes 5, 6, 8 and 9 repost themselves
     * from the called method, so removing them ends a held-button repeat.
     */
    private void handlePlayer(Message msg) {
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
