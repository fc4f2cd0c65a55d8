/*
 * Sends one of two codes chosen by a Boolean payload, 37057 when true and 0x9206 when false. It
 * records the code and the returned transaction value on the command, sets state 1 and returns
 * false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class CaptureModeHandler implements CommandInterceptor {
    CaptureModeHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        int trans;
        int cmd;
        // The payload must be a non-null Boolean; unboxing null throws a NullPointerException.
        if ((Boolean) responsePacket) {
            trans = processor.connection.sendCommandWithData(
                    37057, 0, 0, 0, 0, null);
            cmd = 37057;
        } else {
            trans = processor.connection.sendCommandWithData(
                    0x9206, 0, 0, 0, 0, null);
            cmd = 0x9206;
        }
        command.result = cmd;
        command.progress = trans;
        command.state = 1;
        return false;
    }
}
