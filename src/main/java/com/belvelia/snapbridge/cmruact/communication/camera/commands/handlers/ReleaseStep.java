/*
 * Continues a release only when the response code is 2 and property 53668 is allowed, by
 * requesting that property and waiting in state 4. In every other case, it reports
 * NKL_RES_EXECUTE_RELEASE to the session found by param1 and ends the command with state 0 and
 * true. The context must be a non-null ResponsePacket.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

/**
 * Requests property 53668 when the response code is 2 and the property is allowed, otherwise reports
 * {@link CameraEventType#NKL_RES_EXECUTE_RELEASE} to the session and finishes the command.
 *
 */
final class ReleaseStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final ResponsePacket response = (ResponsePacket)context;

        // (short) -11868 is 53668 read as unsigned 16 bits (65536 - 11868). Both conditions are
        // needed, so a code of 2 with the property not allowed also ends the command.
        if ((2 == response.responseCode) && ResultCodeUtils.isInAllowedList(processor.timers, (short) -11868))
        {
            final int transactionId = processor.connection.sendCommandWithData(4117, 53668, 0, 0, 0, null);
            command.result = 4117;
            command.progress = transactionId;
            command.state = 4;
        } else
        {
            // Fire command_release event
            final CameraSession session = processor.findSession(command.param1);

            if (null != session)
            {
                // The value reported is the constant 2 whatever the response code was, unlike
                // AfAreaStep, which passes the mapped code.
                session.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 2, null);
            }

            command.state = 0;
            return true;
        }

        return false;
    }

}
