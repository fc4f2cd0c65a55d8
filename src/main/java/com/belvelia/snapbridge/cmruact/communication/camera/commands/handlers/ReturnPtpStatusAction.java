/*
 * Ends a direct PTP command by reporting NKL_RES_DIRECT_PTP_COMMAND with the fixed value 2 and no
 * transaction to the session found by param1. It then sets state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

/**
 * PTP ステータス返答
 * NKL_RES_DIRECT_PTP_COMMAND を値 2 で通知してコマンドを完了する
 */
final class ReturnPtpStatusAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputData) {
        CameraSession session = commandProcessor.findSession(command.param1);
        // The input is ignored entirely, so the value 2 is reported whatever arrived; with no
        // session the command still completes.
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_DIRECT_PTP_COMMAND, 2, null);
        }
        command.state = 0; // 完了した状態に遷移する
        // コマンドが完了していることを示す
        return true;
    }
}
