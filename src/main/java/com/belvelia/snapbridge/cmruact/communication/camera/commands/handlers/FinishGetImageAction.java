/*
 * Ends a get-image command by reporting NKL_RES_GET_IMAGE with value 11 and no payload to the
 * listener of the session found by the command's param1. It then clears the state to 0 and reports
 * completion.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

/**
 * GetImage 完了（イベント 11）
 * 完了イベント (NKL_RES_GET_IMAGE, 11) を送信する
 */
final class FinishGetImageAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputData) {
        CameraSession session = commandProcessor.findSession(command.param1);
        // With no matching session the response is dropped, yet the command still completes below.
        if (session != null) {
            session.listener.onResponse(CameraEventType.NKL_RES_GET_IMAGE, 11, null);
        }
        command.state = 0; // 完了状態へ
        // コマンドが完了していることを示す
        return true;
    }
}
