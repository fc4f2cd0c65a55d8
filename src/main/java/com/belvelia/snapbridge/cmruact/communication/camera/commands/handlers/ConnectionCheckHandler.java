/*
 * Checks whether operation 37066 is in the supported list kept on the processor's timers. If it
 * is, the operation is sent directly; if not, the command is tagged with it and passed on to the
 * shared property handler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/** Sends operation 37066 when it is supported, otherwise hands the command on. */
final class ConnectionCheckHandler implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor q, Command c, Object data) {
        // 37066 as a signed 16-bit operation code
        if (ResultCodeUtils.isInSupportedList(q.timers, (short) -28470)) {
            // Only this branch sends the operation and keeps the send's return value in progress.
            // It returns false with the command left in state 5.
            int result = q.connection.sendCommandWithData(37066, 0, 0, 0, 0, null);
            c.result = 37066;
            c.progress = result;
            c.state = 5;
            return false;
        }

        c.result = 37066;
        c.state = 5;
        // Both branches leave result 37066 and state 5 on the command, but here the return value
        // comes from the property handler.
        return ResultCodeUtils.runPropertyHandler(q, c);
    }
}
