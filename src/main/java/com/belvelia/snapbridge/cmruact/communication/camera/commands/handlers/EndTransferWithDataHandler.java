/*
 * Reports an end-transfer result taken from the response packet to the session in param1, then
 * resets the command state to 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class EndTransferWithDataHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        CameraSession s = p.findSession(c.param1);
        if (null != s) {
            // The result is ResultCodeUtils.mapResponseIndex applied to the packet's responseCode.
            // d is cast only inside this branch, so it must be a ResponsePacket whenever a session
            // exists.
            s.listener.onResponse(CameraEventType.NKL_RES_END_TRANSFER,
                ResultCodeUtils.mapResponseIndex(((ResponsePacket)d).responseCode), null);
        }
        c.state = 0;
        return true;
    }
}
