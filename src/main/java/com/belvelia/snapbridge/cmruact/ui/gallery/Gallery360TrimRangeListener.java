/*
 * Applies range bar changes to the activity. It pauses playback if running, stores the bound of
 * the thumb being dragged and enables export when the range is not the whole clip. For user
 * changes it also moves the play position out of the part that will not be exported.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import org.florescu.android.rangeseekbar.RangeSeekBar;

final class Gallery360TrimRangeListener
implements RangeSeekBar.OnRangeSeekBarChangeListener
{
	final GS4_3Gallery360TrimmingActivity activity;

    Gallery360TrimRangeListener(final GS4_3Gallery360TrimmingActivity trimmingActivity)
    {
        super();
        activity = trimmingActivity;
    }

    @Override
    public final void onRangeSeekBarValuesChanged(final RangeSeekBar rangeSeekBar, final Object minValue, final Object maxValue, final boolean isfromUser) {
        final Integer selectMin = (Integer)minValue;
        final Integer selectMax = (Integer)maxValue;
            if(!activity.returnToCaller){
                activity.setReturnToCaller(true);
            }
            // playState 0 means playing; pausing also clears the range-end messages 10 and 11.
            if(activity.playState == 0){
                activity.processNextRequest();
                activity.uiHandler.removeMessages(10);
                activity.uiHandler.removeMessages(11);
            }
            // Only the pressed thumb's value is taken, so a change with no thumb pressed leaves
            // both bounds unchanged.
            final int thumb = rangeSeekBar.getPressedThumb();
            if (thumb == RangeSeekBar.MAX_THUMB) {
                activity.selectedMax = selectMax.intValue();
            } else if (thumb == RangeSeekBar.MIN_THUMB) {
                activity.selectedMin = selectMin.intValue();
            }

            activity.actionMenuItem.setEnabled(activity.initPlayer());
            if (isfromUser) {
                switch(activity.trimMode){
                    // Case 0 is modeNone: a position outside the range is pulled to the nearer
                    // bound and seeked; a position inside stays put.
                    case 0:
                        if(activity.currentPosition < activity.selectedMin){
                            activity.currentPosition = activity.selectedMin;
                        }else if (activity.selectedMax < activity.currentPosition) {
                            activity.currentPosition = activity.selectedMax;
                        }else{
                            return;
                        }
                        activity.seekAndUpdate(activity.currentPosition);
                        break;
                    default:
                        // Cut mode: a position strictly inside the range snaps to the nearer edge,
                        // e.g. range 2000–6000 has midpoint 4000, so position 3500 goes to 2000
                        // and 4500 to 6000.
                        if(activity.selectedMin < activity.currentPosition && activity.currentPosition < activity.selectedMax){
                            if(activity.currentPosition <= (activity.selectedMax-activity.selectedMin)/2 + activity.selectedMin){
                                activity.currentPosition = activity.selectedMin;
                            }else{
                                activity.currentPosition = activity.selectedMax;
                            }
                                activity.seekAndUpdate(activity.currentPosition);
                        }
                        break;
                }
            }
    }
}
