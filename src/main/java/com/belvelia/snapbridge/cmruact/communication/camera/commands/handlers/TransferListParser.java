/*
 * Converts a transfer-list response into a ListResult for the command's session. A response of
 * data type 16410 carries a ContainerInfo. Its entries become ResultEntry objects in the same
 * order, and its header fields fill the ListResult, which is reported with code 1. Any other data
 * type is reported as code 2 with no payload. Both branches set state 0 and return true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ContainerInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ListResult;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ResultEntry;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.ValueEntry;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

import java.util.ArrayList;

final class TransferListParser implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        ResponsePacket responsePacket = (ResponsePacket) object;
        if (16410 == responsePacket.dataType) {
            // An empty entry list still yields a code-1 report carrying an empty list.
            ContainerInfo containerInfo = (ContainerInfo) responsePacket.payload;
            ArrayList<ResultEntry> arrayList = new ArrayList<>();
            for (ValueEntry valueEntry : containerInfo.entries) {
                ResultEntry resultEntry = new ResultEntry();
                // Each entry's id is wrapped in a new ValueHolder, and its code is copied as
                // offsetX.
                resultEntry.result = new ValueHolder(valueEntry.id);
                resultEntry.offsetX = valueEntry.code;
                // Translate the camera's entry flag into the reported entry state
                byte flag = valueEntry.flag;
                // Mapping: 0 and 8 give 0, 1 gives 2, 2 gives 1, and every other value, negative
                // bytes included, gives 3. For example, flag 5 becomes 3.
                if (flag != 8) {
                    switch (flag) {
                        case 0:
                            resultEntry.offsetY = 0;
                            break;
                        case 1:
                            resultEntry.offsetY = 2;
                            break;
                        case 2:
                            resultEntry.offsetY = 1;
                            break;
                        default:
                            resultEntry.offsetY = 3;
                            break;
                    }
                } else {
                    resultEntry.offsetY = 0;
                }
                arrayList.add(resultEntry);
            }
            ListResult listResult = new ListResult();
            // success is true only for container type 1. Any other type, such as 0, still produces
            // a code-1 report, but with success false.
            listResult.success = 1 == containerInfo.type;
            listResult.errorCode = containerInfo.version;
            listResult.retryCount = containerInfo.count;
            listResult.message = containerInfo.name;
            listResult.entries = arrayList;
            CameraSession session2 = commandProcessor.findSession(command.param1);
            if (session2 != null) {
                session2.listener.onResponse(CameraEventType.NKL_RES_GET_TRANSFER_LIST, 1, listResult);
            }
        } else {
            // The payload is not read for non-16410 responses.
            CameraSession session3 = commandProcessor.findSession(command.param1);
            if (session3 != null) {
                session3.listener.onResponse(CameraEventType.NKL_RES_GET_TRANSFER_LIST, 2, null);
            }
        }
        command.state = 0;
        return true;
    }
}
