/*
 * Decides what follows a response by its response code. Ordinary codes fall through to the
 * live-view poll schedule, and code 8217 may re-arm the periodic timer. A few listed codes end the
 * exchange by sending 37379 and waiting in step 11. It returns true only when nothing more was
 * started, and sets state 0 in that case.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimeCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class CommandResponseHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        boolean finished = false;
        boolean sendEnd = false;
        final int responseCode = ((ResponsePacket)o).responseCode;
        switch (responseCode) {
            default: {
                new LiveViewPoller();
                // checkPoll returns true when it started another step, so the command is finished
                // only when no poll step was due.
                finished = !LiveViewPoller.checkPoll(commandProcessor, command);
                break;
            }
            case 8217: {
                final TimeCommand timeCommand = (TimeCommand)command;
                // retry if this response arrived within 5 seconds of the time request
                if (5000L > System.currentTimeMillis() - timeCommand.timeout) {
                    // Re-arming the timer leaves both sendEnd and finished false, so the command
                    // returns false with its state unchanged.
                    commandProcessor.timers.startPeriodic(commandProcessor);
                    break;
                }
                sendEnd = true;
                break;
            }
            case 40962:
            case 40972:
            case 40974:
            case 41472: {
                sendEnd = true;
                break;
            }
        }
        // This is the same request that CommandErrorHandler sends: code 37379, with the request id
        // in progress and the command in step 11.
        if (sendEnd) {
            final int requestId = commandProcessor.connection.sendCommandWithData(37379, 0, 0, 0, 0, null);
            command.result = 37379;
            command.progress = requestId;
            command.state = 11;
        }
        if (finished) {
            command.state = 0;
        }
        return finished;
    }
}
