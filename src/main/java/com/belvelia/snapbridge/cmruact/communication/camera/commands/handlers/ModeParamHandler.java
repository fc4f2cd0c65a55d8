/*
 * Copies the two fields of an IndexPair payload onto the ParamStepState command, then sends code
 * 0x9016 with the pair's second value placed according to its first value. A first value of 0 puts
 * it in the first argument, and 1 puts it in the second. Any other first value returns true
 * without sending or changing the command's state.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ParamStepState;
import com.belvelia.snapbridge.cmruact.communication.camera.records.IndexPair;
import com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.CameraSession;

final class ModeParamHandler implements CommandInterceptor {
    ModeParamHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        IndexPair pair = (IndexPair) responsePacket;
        ParamStepState ps = (ParamStepState) command;
        // Saved before branching, so the command keeps the pair even when nothing is sent.
        ps.first = pair.first;
        ps.second = pair.second;
        CameraSession conn = processor.connection;
        CameraSession active = conn;
        int cmd;
        // Example: pair (0, 5) sends 0x9016 with arguments 5, 0; pair (1, 5) sends 0, 5; pair (2,
        // 5) sends nothing and returns true.
        if (0 == pair.first) {
            cmd = conn.sendCommandWithData(
                    0x9016, pair.second, 0, 0, 0, null);
        } else {
            if (1 != pair.first) {
                return true;
            }
            cmd = active.sendCommandWithData(
                    0x9016, 0, pair.second, 0, 0, null);
        }
        command.result = 0x9016;
        command.progress = cmd;
        command.state = 1;
        return false;
    }
}
