/*
 * Resets the command's state to 0 and returns true. It touches neither the processor, any session
 * listener nor the payload d, so it is the same ending as the reporting handlers but with no
 * callback.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ClearPendingHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        c.state = 0;
        return true;
    }
}
