/*
 * Finishes a directory-list command by reporting result 2 with no data to the session found
 * through cmd.param1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;

final class DirectoryListEmptyHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        CameraSession session = p.findSession(cmd.param1);
        // If no session matches param1, the notification is skipped, but the command is still set
        // to state 0 and the interceptor returns true.
        if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_GET_DIRECTORY_LIST, 2, null);
        cmd.state = 0;
        return true;
    }
}
