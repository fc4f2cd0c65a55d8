/*
 * Completes the command without sending a request or notifying anyone. The state goes to 0 and the
 * true return value tells the processor the command is finished.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * コマンド完了（戻り値なし）
 * コマンド状態を 0 にして完了する
 * notify は送信しない
 */
final class FinishWithoutResultAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object input) {
        // コマンド状態を 0 にする
        command.state = 0;
        // コマンドが完了していることを示す
        return true;
    }
}
