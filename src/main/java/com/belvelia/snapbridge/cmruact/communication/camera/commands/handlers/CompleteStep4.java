/*
 * Ends a command unconditionally: the event is ignored, state is set to 0 and true is returned,
 * the same pair the other steps produce when a command is finished.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class CompleteStep4 implements CommandInterceptor {
    CompleteStep4() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        cmd.state = 0;
        return true;
    }
}
