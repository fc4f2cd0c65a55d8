/*
 * Queues toast runnables and shows them one at a time on the main thread of the given context.
 * Nothing is posted until start sets ready; each showNext call cancels the toast on screen, then
 * posts and removes only the head of the queue. The displayed toast is held in a static field, so
 * every instance cancels the same toast. MessageMap holds the text for each NotificationMessage
 * code.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.SparseArray;
import android.widget.Toast;

import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ToastNotifier {

    private static Toast currentToast;
    /**
     * Synchronized so it can be changed from several threads; null when constructed with a null
     * context.
     */
    List<ToastRunnable> queue;
    boolean ready = false;
    private final int toastMode = 1;
    MessageMap messageTable;
    Context context;
    private Handler handler;

    public ToastNotifier(Context context) {
        this.context = context;
        // With a null context the table, handler and queue stay null, and showNext then does
        // nothing.
        if (context != null) {
            this.messageTable = new MessageMap(context);
            this.handler = new Handler(context.getMainLooper());
            this.queue = Collections.synchronizedList(new ArrayList<>(1));
        }

    }

    /**
     * Hides the last shown toast, if any, and forgets it so a second call does nothing.
     */
    private static void cancelCurrentToast() {
        Toast toast = currentToast;
        if (toast != null) {
            toast.cancel();
            currentToast = null;
        }
    }

    final void showNext() {
        if (this.queue == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("displayToast listSize=");
        sb.append(this.queue.size());
        if (this.handler == null) {
            return;
        }
        // The previous toast is cancelled even when not ready or when the queue is empty.
        cancelCurrentToast();
        if (this.ready && this.queue.size() > 0) {
            Handler handler = this.handler;
            List<ToastRunnable> list = this.queue;
            // The toast is shown on the main looper thread, while the queue removal happens on the
            // caller's thread.
            handler.post(list.get(0));
            this.queue.remove(0);
        }
    }

    /**
     * Sets ready and shows the first queued toast; later toasts wait for further showNext calls.
     */
    public final void start() {
        this.ready = true;
        showNext();
    }

    public enum NotificationMessage {
        MESSAGE_CAMERA_DISCONNECT(0),
        MESSAGE_CAMERA_CONNECT(1),
        MESSAGE_CAMERA_BATTERY(2),
        MESSAGE_CAMERA_BATTERY_LOW(3),
        MESSAGE_OUT_OF_SPACE(4),
        MESSAGE_STORAGE_SHORTAGE(5),
        MESSAGE_AUTO_TRANSFER_TIME_PASS(6),
        MESSAGE_MANUAL_TRANSFER_ALL_COMP(7),
        MESSAGE_NOT_YET_READ(8),
        MESSAGE_ENTER_TIME_ZONE(9),
        MESSAGE_GET_OUT_OF_TIME_ZONE(10),
        MESSAGE_MANUAL_TRANSFER_ALLSUCCESS_COMP(11),
        MESSAGE_TRANSFER_NO_PERMISSION(12);

        /**
         * Integer key used by MessageMap; for each constant it equals the ordinal, 0 to 12.
         */
        int code = 0;

        private NotificationMessage(int i) {
            this.code = i;
        }
    }

    final class MessageMap extends SparseArray<String[]> {

        /**
         * Entries are keyed by code; the battery and manual-transfer-complete entries hold two
         * strings, the others one.
         */
        public MessageMap(Context context) {
            Resources resources = context.getResources();
            put(NotificationMessage.MESSAGE_CAMERA_DISCONNECT.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_DISCONNECT)});
            put(NotificationMessage.MESSAGE_CAMERA_CONNECT.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_CONNECT)});
            put(NotificationMessage.MESSAGE_CAMERA_BATTERY.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_BATTERY_CRITICAL), resources.getString(R.string.IDS_NOTIFICATION_BATTERY_REMAINING)});
            put(NotificationMessage.MESSAGE_CAMERA_BATTERY_LOW.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_STOP_LINK_BECAUSE_OF_LOW_BATTERY)});
            put(NotificationMessage.MESSAGE_OUT_OF_SPACE.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_NIS_CAPACITY_CRITICAL)});
            put(NotificationMessage.MESSAGE_STORAGE_SHORTAGE.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_SMARTPHONE_CAPACITY_CRITICAL)});
            put(NotificationMessage.MESSAGE_AUTO_TRANSFER_TIME_PASS.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_PROGRESS_OF_TRANSPORT_IMG)});
            put(NotificationMessage.MESSAGE_MANUAL_TRANSFER_ALL_COMP.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_NUM_OF_IMG_RECIEVED), resources.getString(R.string.IDS_NOTIFICATION_NUM_OF_IMG_FAILED_TO_RECIEVE)});
            put(NotificationMessage.MESSAGE_NOT_YET_READ.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_INFOMATION_FROM_NIKON)});
            put(NotificationMessage.MESSAGE_ENTER_TIME_ZONE.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_ENABLE_CREDIT_WITH_TIME_SETTING)});
            put(NotificationMessage.MESSAGE_GET_OUT_OF_TIME_ZONE.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_DISABLE_CREDIT_WITH_TIME_SETTING)});
            put(NotificationMessage.MESSAGE_MANUAL_TRANSFER_ALLSUCCESS_COMP.code, new String[]{resources.getString(R.string.IDS_NOTIFICATION_NUM_OF_IMG_RECIEVED)});
            put(NotificationMessage.MESSAGE_TRANSFER_NO_PERMISSION.code, new String[]{resources.getString(R.string.AM_6133)});
        }
    }

    final class ToastRunnable implements Runnable {

        private Context context;
        private String text;

        public ToastRunnable(Context context, String text) {
            this.context = context;
            this.text = text;
        }

        public final void run() {
            // Duration 1 is Toast.LENGTH_LONG; storing the toast lets cancelCurrentToast hide it
            // before the next one.
            ToastNotifier.currentToast = Toast.makeText(this.context, this.text, 1);
            ToastNotifier.currentToast.show();
        }
    }
}
