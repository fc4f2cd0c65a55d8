/*
 * Reads the current zoom from the response and computes a target by moving it step × 100 in the
 * given direction. It then checks the target against minValue and maxValue stored on the same
 * command. An in-range target is sent with request 37918, and the command waits in state 5. An
 * out-of-range target is reported to the session with the value 2, and the command ends with state
 * 0 and true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ParamStepState;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

/**
 * Applies the requested increase/decrease to the current zoom value and requests it if it stays within
 * the limits, otherwise reports {@link CameraEventType#NKL_RES_CHANGE_ZOOM_RATIO} and finishes the command.
 *
 */
final class ZoomRatioStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        final ParamStepState paramCommand = (ParamStepState)command;

        final ResponsePacket response = (ResponsePacket)context;
        final int currentZoom = ResultCodeUtils.readDataValue(response);
        paramCommand.currentValue = currentZoom;

        // For example, step 3 gives an offset of 300; with currentValue 500, direction 0 gives 200
        // and direction 1 gives 800.
        final int offset = (paramCommand.step * 1) * 100;
        // When direction is neither 0 nor 1, the target stays minValue, which passes the range
        // check whenever minValue ≤ maxValue.
        int requestedZoom = paramCommand.minValue;

        if (0 == paramCommand.direction)
        {// zoom out
            requestedZoom = paramCommand.currentValue - offset;
        } else
        {
            if (1 == paramCommand.direction)
            {// zoom in

                requestedZoom = paramCommand.currentValue + offset;
            }
        }

        // Both bounds are inclusive: with maxValue 800, a target of 800 is sent and 801 is
        // reported.
        if ((requestedZoom < paramCommand.minValue) || (requestedZoom > paramCommand.maxValue))
        {
            // Out of range: report to the session
            final CameraSession session = processor.findSession(command.param1);

            if (null != session)
            {
                session.listener.onResponse(CameraEventType.NKL_RES_CHANGE_ZOOM_RATIO, 2, null);
            }

            paramCommand.state = 0;
            return true;
        }

        final int transactionId = processor.connection.sendCommandWithData(37918, requestedZoom, 0, 0, 0, null);

        command.result = 37918;
        command.progress = transactionId;
        command.state = 5;

        return false;
    }

}
