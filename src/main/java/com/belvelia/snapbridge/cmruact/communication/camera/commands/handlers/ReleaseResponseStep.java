/*
 * Routes the reply to a release by its 16-bit response code. Code 8193 reports
 * NKL_RES_EXECUTE_RELEASE with status 2, and code 41472 reports it with status 1; both then set
 * command.state to 0 and return true. Any other code starts the processor's periodic timer and
 * returns false, leaving command.state unchanged.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class ReleaseResponseStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        // Masking keeps only the low 16 bits. A code held as a sign-extended negative int, such as
        // -24064, becomes 41472 and still matches.
        int code = ((ResponsePacket) data).responseCode & 0xffff;
        if (code != 8193) {
            if (code != 41472) {
                // The processor itself is passed to startPeriodic. No listener is called on this
                // path, and command.state keeps its current value.
                processor.timers.startPeriodic(processor);
                return false;
            }
            // Code 41472 lands here and reports status 1, while 8193 below reports status 2.
            CameraSession cameraSession = processor.findSession(command.param1);
            if (cameraSession != null) {
                cameraSession.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 1, null);
            }
            command.state = 0;
            return true;
        }
        CameraSession cameraSession = processor.findSession(command.param1);
        if (cameraSession != null) {
            cameraSession.listener.onResponse(CameraEventType.NKL_RES_EXECUTE_RELEASE, 2, null);
        }
        command.state = 0;
        return true;
    }
}
