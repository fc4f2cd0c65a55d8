/*
 * Stops the 500 ms progress loop from overwriting the seek bar while the user drags it. On
 * release, it marks a seek and triggers one immediate progress update, which acts on the new play
 * state.
 */
package com.belvelia.snapbridge.cmruact.ui.pickout;

import android.widget.SeekBar;

final class MoviePreviewSeekListener implements SeekBar.OnSeekBarChangeListener {
   final CW2_3PickOutImgTransMoviePreviewActivity outer;

   MoviePreviewSeekListener(CW2_3PickOutImgTransMoviePreviewActivity activity) {
      this.outer = activity;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // A progress change removes pending progress messages unless a seek is already running.
      if(!this.outer.seeking) {
         this.outer.progressHandler.removeMessages(0);
      }

   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
      // Touching the bar removes pending progress messages unless a seek is already running,
      // pausing the loop for the drag.
      if(!this.outer.seeking) {
         this.outer.progressHandler.removeMessages(0);
      }

   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
      // A release during a running seek only sets seekQueued. Otherwise seeking is set, and
      // access$100 is called with 5 in play state 0 or with 6 in play state 1; the progress
      // handler then handles states 5 and 6.
      if(this.outer.seeking) {
         this.outer.seekQueued = true;
      } else {
         this.outer.seeking = true;
         if(this.outer.playState == 0) {
            CW2_3PickOutImgTransMoviePreviewActivity.access$100(this.outer, 5);
         }

         if(this.outer.playState == 1) {
            CW2_3PickOutImgTransMoviePreviewActivity.access$100(this.outer, 6);
         }

         this.outer.progressHandler.sendEmptyMessage(0);
      }

   }
}
