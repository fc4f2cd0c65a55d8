/*
 * Completes a release command by putting the processor into state 3 and reporting the reply's
 * response code as mapped by ResultCodeUtils.mapResponseIndex.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class ModeThreeReleaseWithValueHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        p.state = 3;
        CameraSession session = p.findSession(cmd.param1);
        // d must be a non-null ResponsePacket here. The processor has already moved to state 3
        // before this cast and callback, even if no session is found.
        if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, ResultCodeUtils.mapResponseIndex(((com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) d).responseCode), null);
        cmd.state = 0;
        return true;
    }
}
