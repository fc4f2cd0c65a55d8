/*
 * Reports end-transfer result 1 to the session located by param1, then resets the command state to
 * 0 and returns true. Beyond the lookup, it leaves the processor and d untouched.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class EndTransferOneHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        CameraSession s = p.findSession(c.param1);
        // When no session matches, nothing is reported, but the reset still happens.
        if (null != s) {
            s.listener.onResponse(CameraEventType.NKL_RES_END_TRANSFER, 1, null);
        }
        c.state = 0;
        return true;
    }
}
