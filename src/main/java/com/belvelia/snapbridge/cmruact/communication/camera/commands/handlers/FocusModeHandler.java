/*
 * Sends code 0x9207 with one of two arguments, chosen by the TimestampCommand's index. An index of
 * 1 sends 0xFFFFFFFF and sets next state 8; any other index sends 0xFFFFFFFE and sets next state
 * 9. The code and the transaction value are stored on the command, and false is returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimestampCommand;

final class FocusModeHandler implements CommandInterceptor {
    FocusModeHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        TimestampCommand ts = (TimestampCommand) command;
        int trans;
        int nextState;
        // The timestamp handlers set index 1 when no response packet arrived, so that case takes
        // this branch. As int literals, 0xFFFFFFFF and 0xFFFFFFFE are -1 and -2.
        if (1 == ts.index) {
            trans = processor.connection.sendCommandWithData(
                    0x9207, 0xFFFFFFFF, 0, 0, 0, null);
            command.result = 0x9207;
            command.progress = trans;
            nextState = 8;
        } else {
            trans = processor.connection.sendCommandWithData(
                    0x9207, 0xFFFFFFFE, 0, 0, 0, null);
            command.result = 0x9207;
            command.progress = trans;
            nextState = 9;
        }
        command.state = nextState;
        return false;
    }
}
