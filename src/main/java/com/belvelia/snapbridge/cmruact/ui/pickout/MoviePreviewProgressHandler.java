/*
 * Drives the movie preview's position display by reading and writing the outer activity's fields
 * directly. Each what-0 message syncs the seek bar and position text with playback, then reacts to
 * the play state. Unless the state is 5, 6 or 7, it posts itself again after 500 ms. It shares
 * seeking, seekQueued and shownPosition with MoviePreviewSeekListener.
 */
package com.belvelia.snapbridge.cmruact.ui.pickout;

import android.os.Handler;
import android.os.Message;

final class MoviePreviewProgressHandler extends Handler {
   final CW2_3PickOutImgTransMoviePreviewActivity outer;

   MoviePreviewProgressHandler(CW2_3PickOutImgTransMoviePreviewActivity activity) {
      this.outer = activity;
   }

   public final void handleMessage(Message message) {
      if(message.what == 0) {
         // While seeking, or without a valid position or duration, the shown position is derived
         // from the seek bar percent and capped at duration. For example, progress 40 with
         // duration 2000 gives 2000*40/100 = 800.
         if(this.outer.seeking || this.outer.currentPosition < 0 || this.outer.duration <= 0) {
            this.outer.shownPosition = this.outer.seekBar.getProgress();
            this.outer.shownPosition = this.outer.duration * this.outer.shownPosition / 100;
            if(this.outer.shownPosition > this.outer.duration) {
               this.outer.shownPosition = this.outer.duration;
            }
         } else {
            this.outer.shownPosition = this.outer.currentPosition;
            if(this.outer.seekBar != null) {
               // This branch only runs with duration > 0, so it never divides by zero; position
               // 500 of 2000 sets progress 25.
               this.outer.seekBar.setProgress(this.outer.shownPosition * 100 / this.outer.duration);
            }
         }

         this.outer.positionText.setText(CW2_3PickOutImgTransMoviePreviewActivity.access$1500(this.outer.shownPosition));
         if(this.outer.shownPosition == 0 && this.outer.playState == 0) {
            this.outer.onStartPosition();
         }

         // State 7 resets the display to 0 and ends the loop without reposting.
         if(this.outer.playState == 7) {
            CW2_3PickOutImgTransMoviePreviewActivity.access$800(this.outer, 0);
            this.outer.shownPosition = 0;
         } else {
            // States 5 and 6 are the ones the seek listener requests on release. Each clears
            // seekQueued and ends the loop: 5 restarts playback, and 6 passes the shown position
            // to access$800.
            if(this.outer.playState == 5) {
               this.outer.seekQueued = false;
               this.outer.restartPlayback();
               return;
            }

            if(this.outer.playState == 6) {
               this.outer.seekQueued = false;
               CW2_3PickOutImgTransMoviePreviewActivity.access$800(this.outer, this.outer.shownPosition);
               return;
            }

            if(this.outer.currentPosition >= this.outer.duration) {
               // endReached makes the end handling run once in state 0, until the position drops
               // below duration and resets the flag.
               if(!this.outer.endReached && this.outer.playState == 0) {
                  this.outer.endReached = true;
                  CW2_3PickOutImgTransMoviePreviewActivity.access$100(this.outer, 1);
                  this.outer.stopPlayback();
                  if(this.outer.autoReplay) {
                     CW2_3PickOutImgTransMoviePreviewActivity.access$200(this.outer, this.outer.autoReplay);
                  }
               }
            } else {
               this.outer.endReached = false;
            }

            this.outer.progressHandler.sendEmptyMessageDelayed(0, 500L);
         }
      }

   }
}
