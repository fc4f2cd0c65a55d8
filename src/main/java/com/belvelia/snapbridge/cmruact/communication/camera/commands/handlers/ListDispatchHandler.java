/*
 * Rebuilds a ResultListCommand's queue from a response of data type 16406, then starts the
 * requests for it. Each CodeValue is sorted by code: 16386 entries join the new queue unless
 * filtered by their value, 16397 marks the command done, 16389 sends NKL_NOTIFY_STORE_REMOVED with
 * its value, and other codes are dropped. The new list replaces results wholesale before
 * ObjectListDispatcher sends the first request.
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

final class ListDispatchHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        final ResponsePacket responsePacket = (ResponsePacket)o;
        final ResultListCommand resultListCommand = (ResultListCommand)command;
        // Starts as true, so a packet of any other data type closes the command with state 0
        // without sending anything.
        boolean dispatch = true;
        if (16406 == responsePacket.dataType) {
            final Iterator<CodeValue> iterator = ((CodeList)responsePacket.payload).codeValues.iterator();
            final ArrayList<CodeValue> list = new ArrayList<CodeValue>();
            while (iterator.hasNext()) {
                final CodeValue codeValue = iterator.next();
                if (16386 == codeValue.code) {
                    // Drops values whose top five bits are exactly 00010: 0x10000005 masks to
                    // 0x10000000 and is skipped, while 0x18000001 masks to 0x18000000 and is kept.
                    if ((codeValue.value & 0xF8000000) == 0x10000000) {
                        continue;
                    }
                    list.add(codeValue);
                }
                else if (16397 == codeValue.code) {
                    resultListCommand.done = true;
                }
                else {
                    if (16389 != codeValue.code) {
                        continue;
                    }
                    final Integer value = codeValue.value;
                    commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_STORE_REMOVED, value);
                }
            }
            resultListCommand.results = list;
            dispatch = new ObjectListDispatcher().dispatch(commandProcessor, resultListCommand);
        }
        if (dispatch) {
            command.state = 0;
        }
        return dispatch;
    }
}
