/*
 * Applies range seek bar changes to the host: any running playback is stopped with its pending
 * messages, and only the pressed thumb's value is copied into selectedMin or selectedMax. The
 * action item is then re-enabled from initPlayer. For a user drag, a current position that no
 * longer fits the mode is moved and the player seeks there.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import org.florescu.android.rangeseekbar.RangeSeekBar;

final class GalleryTrimRangeListener
        implements RangeSeekBar.OnRangeSeekBarChangeListener {
    final GS4_3GalleryTrimmingActivity host;

    GalleryTrimRangeListener(GS4_3GalleryTrimmingActivity activity) {
        host = activity;
    }

    @Override
    public final void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue, boolean isSeekFromUser) {
        Integer trimMin = (Integer) minValue;
        Integer trimMax = (Integer) maxValue;

        // The first range change sets the host's return-to-caller flag.
        if (!host.returnToCaller) {
            host.setReturnToCaller(true);
        }
        if (host.playState == 0) {
            // Playing (playState 0) is stopped, and messages 10 and 11 are removed so no range-end
            // or controls timer acts on the old range.
            host.processNextRequest();
            host.uiHandler.removeMessages(10);
            host.uiHandler.removeMessages(11);
        }

        // Only the dragged thumb is copied, so the other bound keeps its stored value.
        int selectedThumbIndex = bar.getPressedThumb();
        if (selectedThumbIndex == RangeSeekBar.MAX_THUMB) {
            host.selectedMax = trimMax;
        } else if (selectedThumbIndex == RangeSeekBar.MIN_THUMB) {
            host.selectedMin = trimMin;
        }
        host.actionMenuItem.setEnabled((host.initPlayer()));
        if (isSeekFromUser) {
            // If current position is out of range after changing range of range seek bar
            if (host.mode == 0) {
                if (host.currentPosition < host.selectedMin) {
                    host.currentPosition = host.selectedMin;
                } else if (host.selectedMax < host.currentPosition) {
                    host.currentPosition = host.selectedMax;
                } else {
                    return;
                }
            } else {
                // Mode 1 moves a position inside the cut region to its nearer edge. Example: range
                // 2000 to 6000 and position 3500 give 3500 <= 2000 + 4000 / 2, so the position
                // becomes 2000.
                if (host.selectedMin < host.currentPosition && host.currentPosition < host.selectedMax) {
                    int temp = host.selectedMax - host.selectedMin;
                    if (host.currentPosition <= host.selectedMin + temp / 2) {
                        host.currentPosition = host.selectedMin;
                    } else {
                        host.currentPosition = host.selectedMax;
                    }
                } else {
                    return;
                }
            }
            host.seekAndUpdate(host.currentPosition);
        }
    }
}
