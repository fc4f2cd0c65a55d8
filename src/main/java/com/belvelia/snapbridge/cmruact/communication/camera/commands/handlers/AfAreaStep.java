package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Reports {@link CameraEventType#NKL_RES_CHANGE_AF_AREA} with the response's result to the session and finishes the command.
 *
 */
final class AfAreaStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        // Context is read only when a session exists. With no session, no event is sent and the
        // command still finishes.
        final CameraSession session = processor.findSession(command.param1);

        if (null != session)
        {
            // The raw response code is mapped through mapResponseIndex before it reaches the listener.
            session.listener.onResponse(CameraEventType.NKL_RES_CHANGE_AF_AREA, ResultCodeUtils.mapResponseIndex(((ResponsePacket)context).responseCode), null);
        }

        command.state = 0;
        return true;
    }

}
