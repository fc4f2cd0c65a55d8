/*
 * Handles a release response by its code. Any code other than 8217 sets the processor to state 3
 * and reports NKL_RES_EXECUTE_RELEASE, with the code mapped through mapResponseIndex, to the
 * matching session. It then resets the command to state 0 and returns true. Code 8217 instead
 * starts the periodic timer and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class ReleaseHandler2 implements CommandInterceptor {
    ReleaseHandler2() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        ResponsePacket packet = (ResponsePacket) responsePacket;
        if (packet.responseCode != 8217) {
            processor.state = 3;
            CameraSession session = processor.findSession(command.param1);
            if (null != session) {
                session.listener.onResponse(
                        CameraEventType.NKL_RES_EXECUTE_RELEASE,
                        ResultCodeUtils.mapResponseIndex(packet.responseCode), null);
            }
            command.state = 0;
            return true;
        } else {
            // Nothing on the command is changed on this path; only the periodic timer is started.
            processor.timers.startPeriodic(processor);
            return false;
        }
    }
}
