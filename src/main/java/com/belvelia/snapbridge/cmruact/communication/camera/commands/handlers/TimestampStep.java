/*
 * Records the current time in the DelayCommand's timeout before sending 37064, so that
 * LiveViewWaitStep can tell how long ago the request went out when it receives 8217. The command
 * is left in state 10 and false is returned.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DelayCommand;

final class TimestampStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        DelayCommand delayCmd = (DelayCommand) cmd;
        delayCmd.timeout = System.currentTimeMillis();
        int deviceRes = p.connection.sendCommandWithData(37064, 0, 0, 0, 0, null);
        cmd.result = 37064;
        cmd.state = 10;
        cmd.progress = deviceRes;
        return false;
    }
}
