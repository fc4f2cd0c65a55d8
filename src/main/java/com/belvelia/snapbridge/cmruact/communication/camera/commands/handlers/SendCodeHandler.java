/*
 * Sends command 4103 with d as its second argument and 12289 as its third, stores 4103 and the
 * send's return value in the command, then sets state 1 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class SendCodeHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        // d must be a non-null Integer: null throws NullPointerException on unboxing, and any
        // other type throws ClassCastException.
        int r = p.connection.sendCommandWithData(4103, (Integer)d, 12289, 0, 0, null);
        c.result = 4103;
        c.progress = r;
        c.state = 1;

        return false;
    }
}
