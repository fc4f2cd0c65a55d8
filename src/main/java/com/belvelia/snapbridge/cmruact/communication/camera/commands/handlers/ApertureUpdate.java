/*
 * Stores the value read from the response as the heartbeat area. It then sends operation 38152
 * when code -27384 is in the supported list; otherwise it zeroes the heartbeat value and runs the
 * property handler directly. Both paths leave result 38152 and state 7 on the command.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

// store the area value and send operation 38152 if supported
final class ApertureUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        int session;
        int state;
        // With no response the stored area keeps its previous value.
        if (result != null) {
            ResponsePacket pkt = (ResponsePacket) result;
            int data = ResultCodeUtils.readDataValue(pkt);
            processor.timers.heartbeat.area = data;
        }

        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27384)) {
            session = processor.connection.sendCommandWithData(38152, 0, 0, 0, 0, null);
            cmd.result = 38152;
            cmd.progress = session;
            state = 7;
        } else {
            // The value is reset to 0 here, since no 38152 request is sent on this branch.
            processor.timers.heartbeat.value = 0;

            cmd.result = 38152;
            cmd.state = 7;

            return ResultCodeUtils.runPropertyHandler(processor, cmd);
        }

        cmd.state = state;

        // The request has been sent, so the method returns false and the command stays in state 7.
        return false;
    }
}
