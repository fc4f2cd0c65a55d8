/*
 * Ends a direct PTP command by passing the received packet's response code, with no transaction,
 * to the listener of the session found by param1. It then sets state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

/**
 * PTP 応答返答
 * 応答コードのみを通知してコマンドを完了する
 */
final class ReturnPtpDataAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object receivedPacket) {
        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            // The input is cast to ResponsePacket only inside this branch, so it is not read at
            // all when no session matches.
            session.listener.onResponse(CameraEventType.NKL_RES_DIRECT_PTP_COMMAND, ((ResponsePacket) receivedPacket).responseCode, null);
        }
        command.state = 0; // 完了した状態に遷移する
        // コマンドが完了していることを示す
        return true;
    }
}
