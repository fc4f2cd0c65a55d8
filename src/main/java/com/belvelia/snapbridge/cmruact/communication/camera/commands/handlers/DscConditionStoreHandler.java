/*
 * Completes the condition request by copying the reply's data value into the command's info object
 * and reporting that object to the session with result 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class DscConditionStoreHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object d) {
        // The cast requires the command to be an ObjectInfoCommand; any other Command type throws
        // ClassCastException here.
        com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectInfoCommand idxCmd = (com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectInfoCommand) cmd;
        // With null data, the previous info.code is left as it is and is still reported.
        if (d != null) idxCmd.info.code = ResultCodeUtils.readDataValue((ResponsePacket) d);
        CameraSession session = p.findSession(cmd.param1);
        if (session != null) session.listener.onResponse(CameraEventType.NKL_RES_GET_DSC_CONDITION, 1, idxCmd.info);
        cmd.state = 0;
        return true;
    }
}
