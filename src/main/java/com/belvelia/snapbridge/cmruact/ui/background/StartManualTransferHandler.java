/*
 * Starts a manual transfer. It resets the manual counters when the PTP manager has no pending
 * event, then appends any ValueHolder items from the payload with arg1. Finally it sets both
 * states to 1 and queues event 262145. The list is added before the event is queued.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a manual transfer of the given images.
 */
final class StartManualTransferHandler implements CommandHandler {

    @SuppressWarnings("unchecked")
    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        if (!service.ptpManager.takeEvent()) {
            service.ptpManager.manualTransferCounts.firstCount = 0;
            service.ptpManager.manualTransferCounts.secondCount = 0;
            service.ptpManager.manualTransferCounts.thirdCount = service.ptpManager.getManualTransferCount();
        }

        // A null payload skips the add and leaves the manager's list as it was. A non-list payload
        // adds an empty list.
        if (obj != null) {
            List<ValueHolder> filterList = new ArrayList<>();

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
        }

        ss.state = 1;
        ps.state = 1;
        service.ptpManager.putEvent(262145, null);

        return 0;
    }
}
