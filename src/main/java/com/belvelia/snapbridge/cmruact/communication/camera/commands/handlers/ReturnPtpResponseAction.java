/*
 * Ends a direct PTP command by reporting the received packet's response code together with its
 * payload, read as a Transaction, to the session found by param1. The state then becomes 0 and the
 * command completes.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;

/**
 * PTP 応答返答
 * 応答コードとトランザクションを通知してコマンドを完了する
 */
final class ReturnPtpResponseAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object input) {
        // A null input returns true at once, so the command ends without any notification and
        // without its state being reset.
        if (input == null) {
            return true;
        }
        ResponsePacket receivedPacket = (ResponsePacket) input;
        // The payload must be a Transaction; any other type throws ClassCastException here, before
        // any listener is called.
        Transaction resultTransaction = (Transaction) receivedPacket.payload;

        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_DIRECT_PTP_COMMAND, receivedPacket.responseCode, resultTransaction);
        }

        command.state = 0; // 完了した状態に遷移する

        return true;
    }
}
