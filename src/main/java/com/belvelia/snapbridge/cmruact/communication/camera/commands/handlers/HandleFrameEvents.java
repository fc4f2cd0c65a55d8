/*
 * Processes a 0x4016 code-list response for a ResultCommand. 0x4002 codes whose value lies outside
 * the 0x10000000 top-bits group are queued as cmd.results, and 0x4005 codes notify sessions that a
 * store was removed. FrameSender then requests the first queued entry. The command stays open
 * while a request was sent and closes otherwise, including for any other data type.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ResultCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeList;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.CodeValue;

import java.util.ArrayList;
import java.util.Iterator;

final class HandleFrameEvents implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        // Starts true, so packets of any other data type end the command.
        boolean complete = true;
        ResponsePacket response = (ResponsePacket) payload;
        ResultCommand cmd = (ResultCommand) activeCommand;
        if (0x4016 == response.dataType) {
            CodeList list = (CodeList) response.payload;
            Iterator<CodeValue> iter = list.codeValues.iterator();
            ArrayList<CodeValue> codeList = new ArrayList<>();
            while (iter.hasNext()) {
                CodeValue entry = iter.next();
                if (0x4002 == entry.code) {
                    // For example, 0x10000001 & 0xF8000000 = 0x10000000, so it is skipped, while
                    // 0x00010001 masks to 0 and is queued.
                    if ((entry.value & 0xF8000000) != 0x10000000) {
                        codeList.add(entry);
                    }
                } else if (0x4005 == entry.code) {
                    Integer value = entry.value;
                    processor.notifySessions(CameraEventType.NKL_NOTIFY_STORE_REMOVED, value);
                }
            }
            // Overwrites any earlier results list with this batch.
            cmd.results = codeList;
            FrameSender sender = new FrameSender();
            // Negated because sendNextFrame returns true when it sent a request. An empty codeList
            // therefore completes the command immediately.
            complete = !FrameSender.sendNextFrame(processor, cmd);
        }
        if (complete) {
            activeCommand.state = 0;
        }
        return complete;
    }
}
