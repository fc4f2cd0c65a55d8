/*
 * Adds an incoming image list to the PTP manager's manual transfer list without queuing any event.
 * It first resets the manual progress counters when the manager reports no pending event.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the received image list to the PTP manager.
 */
final class ImageListHandler implements CommandHandler {

    @SuppressWarnings("unchecked")
    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {

        // When takeEvent returns false the counters restart: first and second go to 0, and third
        // takes the current manual transfer count.
        if (!service.ptpManager.takeEvent()) {
            service.ptpManager.manualTransferCounts.firstCount = 0;
            service.ptpManager.manualTransferCounts.secondCount = 0;
            service.ptpManager.manualTransferCounts.thirdCount = service.ptpManager.getManualTransferCount();
        }

        List<ValueHolder> filterList = new ArrayList<>();

        // A null or non-list payload yields an empty list. Only ValueHolder items are kept, so a
        // three-item list with one string passes two entries on with arg1.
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

        return 0;
    }
}
