/*
 * Stores the response value as the heartbeat mode. It then reads property 53504 through operation
 * 4117 if code -12032 is in the allowed list; otherwise it sets the heartbeat area to 65537 and
 * runs the property handler at once. Either way the command ends with result 4117 and state 6.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

// store the mode value and read property 53504 if allowed
final class ExposureValueUpdate implements CommandInterceptor {

    @Override
    public final boolean intercept(CommandProcessor processor, Command cmd, Object result) {
        int state;
        ResponsePacket pkt = (ResponsePacket) result;
        int data = ResultCodeUtils.readDataValue(pkt);
        processor.timers.heartbeat.mode = data;

        if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -12032)) {
            int session = processor.connection.sendCommandWithData(4117, 53504, 0, 0, 0, null);
            cmd.result = 4117;
            cmd.progress = session;
            state = 6;
        } else {
            // Only this branch, where no 53504 read is sent, writes the fixed area 65537.
            processor.timers.heartbeat.area = 65537;

            cmd.result = 4117;
            cmd.state = 6;

            return ResultCodeUtils.runPropertyHandler(processor, cmd);
        }

        cmd.state = state;

        return false;
    }
}
