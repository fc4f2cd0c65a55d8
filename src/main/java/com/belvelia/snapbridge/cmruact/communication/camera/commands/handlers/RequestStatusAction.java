/*
 * Sends request 257 with all-zero arguments, stores 257 and the request id in the command, sets
 * state 3 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * コマンド 257 を送信する
 */
final class RequestStatusAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputData) {
        // No item list is read and the command is not cast, so this step works on any Command
        // type.
        int requestId = commandProcessor.connection.sendCommandWithData(257, 0, 0, 0, 0, null);
        command.result = 257;
        command.progress = requestId;
        command.state = 3; // 次の状態へ進める
        // コマンドが完了していることを示す
        return true;
    }
}
