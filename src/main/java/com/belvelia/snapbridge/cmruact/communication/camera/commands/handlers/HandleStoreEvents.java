/*
 * Processes a 0x4016 code-list response for a ResultListCommand. 0x4002 codes outside the
 * 0x10000000 top-bits group are queued, 0x400D sets the command's done flag, and 0x4005 notifies
 * sessions that a store was removed. ObjectSender then requests the first queued object. If
 * nothing is queued, the command closes, and when done was set the processor also moves to state
 * 3.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeList;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeValue;

import java.util.ArrayList;
import java.util.Iterator;

final class HandleStoreEvents implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        // Starts true, so packets that are not 0x4016 close the command.
        boolean complete = true;
        ResponsePacket response = (ResponsePacket) payload;
        ResultListCommand listCmd = (ResultListCommand) activeCommand;
        if (0x4016 == response.dataType) {
            CodeList list = (CodeList) response.payload;
            Iterator<CodeValue> iter = list.codeValues.iterator();
            ArrayList<CodeValue> codeList = new ArrayList<>();
            while (iter.hasNext()) {
                CodeValue entry = iter.next();
                if (0x4002 == entry.code) {
                    // The mask keeps the top five bits; only values whose top bits differ from
                    // 0x10000000 are queued.
                    if ((entry.value & 0xF8000000) != 0x10000000) {
                        codeList.add(entry);
                    }
                } else if (0x400D == entry.code) {
                    // The flag persists on the command and is read by ObjectSender only once the
                    // queue is empty.
                    listCmd.done = true;
                } else if (0x4005 == entry.code) {
                    Integer value = entry.value;
                    processor.notifySessions(CameraEventType.NKL_NOTIFY_STORE_REMOVED, value);
                }
            }
            // Any previous results list is replaced by this batch.
            listCmd.results = codeList;
            ObjectSender sender = new ObjectSender();
            // sendNextObject returns true for completion, so its result is used without negation.
            complete = ObjectSender.sendNextObject(processor, listCmd);
        }
        if (complete) {
            activeCommand.state = 0;
        }
        return complete;
    }
}
