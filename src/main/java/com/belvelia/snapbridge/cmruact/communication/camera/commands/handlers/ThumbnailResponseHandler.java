/*
 * Inspects a reply of data type 16402 that holds a DeviceInfo, and sets valueCommand.enabled for
 * large thumbnails. For four listed object formats it reports NKL_RES_GET_THUMBNAIL with status 11
 * to the session found from param1. For any other format it sends a follow-up request chosen by
 * valueCommand.index and returns false. The index and item it reads are the ones CopyRequestStep
 * stores.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ValueCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceInfo;

final class ThumbnailResponseHandler
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        ValueCommand valueCommand = (ValueCommand) command;
        ResponsePacket packet = (ResponsePacket) arg;
        // Any other data type returns true at once without touching command.state.
        if (16402 == packet.dataType) {
            DeviceInfo deviceInfo = (DeviceInfo) packet.payload;
            // check target size
            if (deviceInfo.thumbPixWidth > 700 || deviceInfo.thumbPixHeight > 700) {
                valueCommand.enabled = true;
            }

            // these formats are reported as a failure instead of being requested
            if (12289 != deviceInfo.objectFormat && 12290 != deviceInfo.objectFormat &&
                    12294 != deviceInfo.objectFormat && 12296 != deviceInfo.objectFormat) {
                int d;
                int cmr;
                // Index 0 sends 0x100A and moves to state 3. Any other index sends 0x90C4 and
                // moves to state 2. Both use the item's value as the first parameter.
                if (valueCommand.index == 0) {
                    cmr = 0x100A;
                    d = processor.connection.sendCommandWithData(cmr, valueCommand.item.value,
                            0, 0, 0, null);
                    command.result = cmr;
                    command.progress = d;
                    command.state = 3;
                } else {
                    cmr = 0x90C4;
                    d = processor.connection.sendCommandWithData(cmr, valueCommand.item.value,
                            0, 0, 0, null);
                    command.result = cmr;
                    command.progress = d;
                    command.state = 2;
                }
                return false;
            }

            // This report path does not change command.state before returning true.
            CameraSession record = processor.findSession(command.param1);
            if (record != null) {
                record.listener.onResponse(CameraEventType.NKL_RES_GET_THUMBNAIL,
                        11, null);
            }
        }
        return true;
    }

}
