/*
 * Turns a camera list reply into a manual transfer list. If arg1 is 262145, the ValueHolder items
 * in obj are queued and the result is 0. Otherwise the result is 2 for 262147 and 1 for any other
 * code.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

import java.util.ArrayList;
import java.util.List;

final class CameraListResultHandler implements ResultHandler {
    CameraListResultHandler() {
    }

    public final int handle(LSBackgroundService lSBackgroundService, ServiceState serviceState, ServiceState serviceState2, Message message, Object obj) {
        int result = 0;
        if (message != null) {
            if (262145 == message.arg1) {
                if (obj != null) {
                    List<ValueHolder> list = new ArrayList<>();
                    // A non-null obj that is not a List still leads to addManualTransferList, with
                    // an empty list.
                    if (obj instanceof List) {
                        for (Object item : (ArrayList<?>) obj) {
                            if (item instanceof ValueHolder) {
                                list.add((ValueHolder) item);
                            }
                        }
                    }
                    lSBackgroundService.ptpManager.addManualTransferList(list, 0);
                }
                result = 0;
            } else {
                result = 262147 == message.arg1 ? 2 : 1;
            }
            // Posted for every non-null message, whatever the result; a null message returns 0 and
            // posts nothing.
            lSBackgroundService.postToHandler(131074, 0, 0, Integer.valueOf(0));
        }
        return result;
    }
}
