/*
 * Terminal step that resets the command's state to 0 and returns true, so the processor treats the
 * command as complete without any send or notification.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * コマンド完了
 * コマンド状態を 0 にして完了する
 */
final class FinishAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputData) {
        // コマンド状態を 0 にする
        command.state = 0;
        // コマンドが完了していることを示す
        return true;
    }
}
