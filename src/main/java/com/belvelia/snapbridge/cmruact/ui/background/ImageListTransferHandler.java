/*
 * Sets the second state to 5, stores the filtered image list with arg1 on the PTP manager, then
 * queues code 262148 with no payload. The list is stored before the event is queued.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets the transfer list and requests it from the camera.
 */
final class ImageListTransferHandler implements CommandHandler {

    @SuppressWarnings("unchecked")
    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        ps.state = 5;

        List<ValueHolder> filterList = new ArrayList<>();

        // Only ValueHolder elements are kept. A null or non-list payload leaves the list empty,
        // and that empty list is still passed on.
        if (obj instanceof List) {
            ArrayList<Object> inputList = (ArrayList<Object>) obj;
            int listSize = inputList.size();

            for (int i = 0; i < listSize; i++) {
                Object objValue = inputList.get(i);
                if (objValue instanceof ValueHolder) {
                    filterList.add((ValueHolder) objValue);
                }
            }
        }

        service.ptpManager.addManualTransferList(filterList, msg.arg1);
        service.ptpManager.putEvent(262148, null);

        return 0;
    }
}
