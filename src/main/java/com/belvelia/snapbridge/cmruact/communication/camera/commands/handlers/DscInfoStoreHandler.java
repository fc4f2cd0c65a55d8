/*
 * Completes the info request by copying the reply's data value into the command's info object as
 * extendedValue and reporting that object to the session with result 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class DscInfoStoreHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        // The cast requires the command to be an IndexedListCommand; any other Command type throws
        // ClassCastException here.
        com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand idxCmd = (com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand) cmd;
        // With null data, extendedValue keeps whatever it held before, such as the 0 set on the
        // follow-up path, and is still reported.
        if (d != null) idxCmd.info.extendedValue = ResultCodeUtils.readDataValue((ResponsePacket) d);
        CameraSession session = p.findSession(cmd.param1);
        if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_GET_DSC_INFO, 1, idxCmd.info);
        cmd.state = 0;
        return true;
    }
}
