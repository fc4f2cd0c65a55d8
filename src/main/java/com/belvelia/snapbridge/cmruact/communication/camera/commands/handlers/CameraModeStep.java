/*
 * Chooses the next request from whether the processor reports a busy state. When it does not, the
 * step requests property 61457 or else 20490, whichever the allowed list contains first. If
 * neither is allowed, it sets state 6 and falls back to runPropertyHandler. When the processor is
 * busy, the busy and ready flags of the processor's frameState pick one of two requests. If both
 * flags are set, it moves the processor to state 6 without sending anything.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CameraSettings;

/**
 * When the processor is not busy, requests property 61457 or 20490 (whichever is allowed first);
 * otherwise picks the next request from the camera settings.
 *
 */
final class CameraModeStep implements CommandInterceptor
{

    @Override
    public final boolean intercept(final CommandProcessor processor, final Command command, final Object context)
    {
        ResultCodeUtils.isInSupportedList(processor.timers, (short) -28155);

        if (!processor.isBusyState())
        {
            // (short) -4079 is the 16-bit form of 61457 (65536 - 4079), the code requested in this
            // branch.
            if (ResultCodeUtils.isInAllowedList(processor.timers, (short) -4079))
            {
                final int transactionId = processor.connection.sendCommandWithData(4117, 61457, 0, 0, 0, null);
                command.result = 4117;
                command.progress = transactionId;
                command.state = 5;
            } else
            {
                if (ResultCodeUtils.isInAllowedList(processor.timers, (short) 20490))
                {
                    final int transactionId = processor.connection.sendCommandWithData(4117, 20490, 0, 0, 0, null);
                    command.result = 4117;
                    command.progress = transactionId;
                    command.state = 6;
                } else
                {
                    command.result = 4117;
                    command.state = 6;

                    return ResultCodeUtils.runPropertyHandler(processor, command);
                }
            }
            // Both request branches return false to wait for a reply; only the fallback with
            // neither property allowed returns the handler's result.
            return false;
        } else
        {
            final CameraSettings cameraSettings = processor.timers.frameState;

            // Maps the two flags to a case. busy false gives 1; busy true with ready false gives
            // 2; busy and ready both true give 3, which falls to default.
            switch (cameraSettings.busy ? (cameraSettings.ready ? 3 : 2) : 1)
            {
            case 1:
            {
                final int transactionId = processor.connection.sendCommandWithData(37383, -1, 0, 0, 0, null);
                command.result = 37383;
                command.progress = transactionId;
                command.state = 3;
                break;
            }

            case 2:
            {
                final int transactionId = processor.connection.sendCommandWithData(37057, 0, 0, 0, 0, null);
                command.result = 37057;
                command.progress = transactionId;
                command.state = 1;
                break;
            }

            default:
                // No request needed, move the processor on directly
                processor.state = 6;
                command.state = 2;
                break;
            }
        }

        return false;
    }

}
