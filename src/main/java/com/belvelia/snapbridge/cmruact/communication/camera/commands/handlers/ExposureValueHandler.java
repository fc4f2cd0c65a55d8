/*
 * Sends code 37058 with an Integer payload as its only argument. It records the code and the
 * returned transaction value on the command, sets state 1 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ExposureValueHandler implements CommandInterceptor {
    ExposureValueHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        // Unboxing requires a non-null Integer payload; null throws a NullPointerException.
        int code = (Integer) responsePacket;
        int trans = processor.connection.sendCommandWithData(
                37058, code, 0, 0, 0, null);
        command.result = 37058;
        command.progress = trans;
        command.state = 1;
        return false;
    }
}
