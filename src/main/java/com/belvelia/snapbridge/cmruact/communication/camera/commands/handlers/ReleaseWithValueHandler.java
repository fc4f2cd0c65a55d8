/*
 * Finishes a release command by reporting the reply's response code, converted by
 * ResultCodeUtils.mapResponseIndex, with no data attached.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ReleaseWithValueHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        CameraSession session = p.findSession(cmd.param1);
        // d is cast to ResponsePacket without a null check, so this step expects a reply packet. A
        // missing session only skips the callback, and the command still ends at state 0.
        if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, ResultCodeUtils.mapResponseIndex(((com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) d).responseCode), null);
        cmd.state = 0;
        return true;
    }
}
