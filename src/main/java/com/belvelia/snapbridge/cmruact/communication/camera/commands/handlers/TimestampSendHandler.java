/*
 * Stamps a ParamStepState command with the current time, then issues one request on the
 * processor's connection and records the outcome in the command.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ParamStepState;

final class TimestampSendHandler
implements CommandInterceptor {

    // Records when the request goes out, then sends operation 0x90C8 without parameters.
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object extra) {
        ((ParamStepState)command).timestamp = System.currentTimeMillis();
        // The timestamp above is taken before this call, so it precedes the request even if the
        // send blocks.
        int requestResult = processor.connection.sendCommandWithData(0x90C8, 0, 0, 0, 0, null);
        // result receives the operation code and progress the value the send returned; the method
        // returns false in every case.
        command.result = 0x90C8;
        command.progress = requestResult;
        command.state = 6;
        return false;
    }
}
