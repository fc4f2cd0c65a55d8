/*
 * Records the current wall-clock time in the processor's timers and then sends request 37383 with
 * -1 as its first argument. The opcode goes into result and the send return value into progress,
 * and the command waits at state 4 with false returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.TimerController;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class TimestampStateHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        long currentTimeMillis = System.currentTimeMillis();
        TimerController timers = commandProcessor.timers;
        // The time is stored only when the processor has timers; the request is sent either way.
        if (timers != null) {
            timers.timestamp = currentTimeMillis;
        }
        int send = commandProcessor.connection.sendCommandWithData(37383, -1, 0, 0, 0, null);
        command.result = 37383;
        command.progress = send;
        command.state = 4;
        return false;
    }
}
