/*
 * Completes session opening. It merges the Short items of a list payload into the cached
 * DeviceCapabilities' supported properties, then starts the monitor and info timers and sets
 * processor state 3. It reports NKL_RES_OPEN_SESSION with code 1 to the matching session and
 * returns true with the command at state 0. A null packet skips only the merge.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceCapabilities;

import java.util.ArrayList;
import java.util.List;

final class SessionOpenHandler implements CommandInterceptor {
    SessionOpenHandler() {
    }

    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object responsePacket) {
        DeviceCapabilities sessionGuard = processor.timers.sessionGuard;
        if (responsePacket != null) {
            ResponsePacket packet = (ResponsePacket) responsePacket;
            // Items are gathered into a temporary list first, so non-Short entries are dropped; a
            // payload that is not a List adds nothing.
            ArrayList<Short> temp = new ArrayList<>();
            if (packet.payload instanceof List) {
                // Example: a list holding two Shorts and one String adds the two Shorts.
                for (Object item : (ArrayList<?>) packet.payload) {
                    if (item instanceof Short) {
                        temp.add((Short) item);
                    }
                }
            }
            // Relies on sessionGuard having been set earlier, as ParamsSetupHandler does for a
            // 16400 data packet.
            sessionGuard.devicePropertiesSupported.addAll(temp);
        }
        // The timers start before the listener is notified, so they are already running when the
        // open is reported.
        processor.timers.startMonitor(processor);
        processor.timers.startInfo(processor);
        processor.state = 3;
        CameraSession session = processor.findSession(command.param1);
        if (null != session) {
            session.listener.onResponse(
                    CameraEventType.NKL_RES_OPEN_SESSION, 1, null);
        }
        command.state = 0;
        return true;
    }
}
