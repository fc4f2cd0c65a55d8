/*
 * Ends a command after sending NKL_NOTIFY_SAVE_IMAGE_TRANSFER with Boolean.FALSE through
 * notifySessions, the same outcome ReadyCheckStep gives when 0x9522 is unsupported for its listed
 * formats. The event is ignored and the command is left in state 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class SaveImageOffStep implements CommandInterceptor {
    SaveImageOffStep() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        env.notifySessions(CameraEventType.NKL_NOTIFY_SAVE_IMAGE_TRANSFER, Boolean.FALSE);
        cmd.state = 0;
        return true;
    }
}
