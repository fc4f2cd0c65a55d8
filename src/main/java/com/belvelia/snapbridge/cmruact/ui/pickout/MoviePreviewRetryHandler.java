/*
 * Sends camera commands through the activity's commandSender for message codes 1, 2 and 3. Each
 * code uses the current object or stream handle, records a commandState and reposts the same code,
 * after 3050 ms for codes 1 and 3 and 5050 ms for code 2. Clearing the activity's retryHandler
 * field stops the reposting.
 */
package com.belvelia.snapbridge.cmruact.ui.pickout;

import android.os.Handler;
import android.os.Message;

final class MoviePreviewRetryHandler extends Handler {
   final CW2_3PickOutImgTransMoviePreviewActivity outer;

   MoviePreviewRetryHandler(CW2_3PickOutImgTransMoviePreviewActivity activity) {
      this.outer = activity;
   }

   // Each request is sent again after a delay for as long as the retry handler is set
   public final void handleMessage(Message message) {
      switch(message.what) {
      case 1:
         int[] objectParams = new int[]{this.outer.objectHandle};
         // Only message 1 passes a 40-byte buffer to sendCommand; messages 2 and 3 pass null.
         byte[] buffer = new byte[40];
         this.outer.commandSender.sendCommand((short)-27131, 1, objectParams, buffer);
         this.outer.commandState = 1;
         if(this.outer.retryHandler != null) {
            this.outer.retryHandler.sendEmptyMessageDelayed(1, 3050L);
         }
         break;
      case 2:
         // Message 2 sends the object handle followed by a fixed second parameter, 38001.
         int[] objectCodeParams = new int[]{this.outer.objectHandle, 38001};
         this.outer.commandSender.sendCommand((short)-27135, 1, objectCodeParams, null);
         this.outer.commandState = 3;
         if(this.outer.retryHandler != null) {
            this.outer.retryHandler.sendEmptyMessageDelayed(2, 5050L);
         }
         break;
      case 3:
         int[] streamParams = new int[]{this.outer.streamHandle};
         this.outer.commandSender.sendCommand((short)-27132, 1, streamParams, null);
         this.outer.commandState = 6;
         if(this.outer.retryHandler != null) {
            this.outer.retryHandler.sendEmptyMessageDelayed(3, 3050L);
         }
         break;
      // Any other message code is ignored and not reposted.
      default:
         break;
      }

   }
}
