/*
 * Reacts to a live-view start reply. A nonzero value read from the response ends the command after
 * NKL_RES_START_LIVE_VIEW with value 104 is reported to the session found by param1. A zero value,
 * or no response at all, sends request 37377 and moves state to 8, keeping the command open.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

/**
 * ライブビュー開始応答の処理
 * 応答値が 0 以外なら NKL_RES_START_LIVE_VIEW (104) を通知して完了し、
 * 0 ならコマンド 37377 を送信する
 */
final class StartLiveViewAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputData) {
        // 応答値を確認する (応答がなければ 0 とみなす)
        if ((inputData != null ? ResultCodeUtils.readDataValue((ResponsePacket) inputData) : 0) != 0) {
            // イベント 104 を送信して終了する
            CameraSession session = commandProcessor.findSession(command.param1);
            // On this nonzero path the state is not changed before returning true, and with no
            // session nothing is reported.
            if (session != null) {
                session.listener.onResponse(CameraEventType.NKL_RES_START_LIVE_VIEW, 104, null);
            }
            // コマンドの完了を示す
            return true;
        }

        // コマンド 37377 を送信する
        int requestId = commandProcessor.connection.sendCommandWithData(37377, 0, 0, 0, 0, null);
        command.result = 37377;
        command.progress = requestId;
        command.state = 8; // 次の状態へ進める
        // コマンドが完了していないことを示す
        return false;
    }
}
