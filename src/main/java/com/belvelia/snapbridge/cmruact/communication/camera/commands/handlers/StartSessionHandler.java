/*
 * Starts a session, or cuts the start short when the processor is already in state 3. In that case
 * it stops both timers, reports 1 to the session listener and returns true, leaving the command's
 * state as it was. Otherwise it puts the processor in state 2, sends one of two operations and
 * returns false, so the command waits with its result and progress filled in.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceCapabilities;

/** Sends the first session operation, or reports a result of 1 when the processor is in state 3. */
final class StartSessionHandler implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor q, Command c, Object data) {
        boolean handled;
        // This branch does not touch c.state, unlike the close handler, which sets it to 0.
        if (3 == q.state) {
            q.timers.cancelMonitor();
            q.timers.cancelInfo();
            CameraSession session = q.findSession(c.param1);
            if (null != session) {
                session.listener.onResponse(CameraEventType.NKL_RES_OPEN_SESSION, 1, null);
            }
            handled = true;
        }
        else {
            // Example: with no capabilities, or a null operations list, the command gets result
            // 4097, parameter 0 and state 2. When a list is present it gets 4098, parameter 1 and
            // state 1.
            DeviceCapabilities deviceCaps = q.timers.sessionGuard;
            if (deviceCaps == null || deviceCaps.operationsSupported == null) {
                q.state = 2;
                int result = q.connection.sendCommandWithData(4097, 0, 0, 0, 0, null);
                c.result = 4097;
                c.progress = result;
                c.state = 2;
            }
            else {
                q.state = 2;
                int result = q.connection.sendCommandWithData(4098, 1, 0, 0, 0, null);
                c.result = 4098;
                c.progress = result;
                c.state = 1;
            }
            handled = false;
        }
        return handled;
    }
}
