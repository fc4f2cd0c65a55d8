/*
 * On disconnect, cancels the periodic, monitor and info timers and sets the processor state to 0.
 * It then broadcasts NKL_NOTIFY_DISCONNECT with null data via notifySessions and resets the
 * command state to 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class DisconnectHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command c, Object d) {
        p.timers.cancelPeriodic();
        p.timers.cancelMonitor();
        p.timers.cancelInfo();
        p.state = 0;
        // The event goes through notifySessions instead of to one session found by param1.
        p.notifySessions(CameraEventType.NKL_NOTIFY_DISCONNECT, null);
        c.state = 0;
        return true;
    }
}
