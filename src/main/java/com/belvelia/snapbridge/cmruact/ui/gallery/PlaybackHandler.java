package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.os.Handler;
import android.os.Message;

import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;

final class PlaybackHandler
        extends Handler
{
    final GS2_2MGallery360MoviePreviewActivity owner;

    PlaybackHandler(GS2_2MGallery360MoviePreviewActivity activity)
    {
        owner = activity;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // 0 is the progress tick, 4 the duration setup, 5 to 8 the held-button repeats, 9 the
        // auto-hide and 10 pause.
        switch (message.what)
        {
            // Ticks every 1000 ms and stops once the player reaches duration.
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
                        // The end time waits until the renderer knows its duration; message 4
                        // retries every 200 ms until then.
                        owner.playHandler.sendEmptyMessageDelayed(4, 200L);
                    }
                    if (owner.seekStep == 0.0D)
                        owner.seekStep = 1000L * (long) MediaFileUtil.findGimbalIndex(owner.mediaPath) / owner.duration;
                    owner.drawHighlightTags();
                    owner.seekTo(owner.position);
                }
                return;
            case 3:
                owner.playHandler.removeMessages(0);
                owner.updateProgress(0);
                break;
            case 1:
        }
    }
}
