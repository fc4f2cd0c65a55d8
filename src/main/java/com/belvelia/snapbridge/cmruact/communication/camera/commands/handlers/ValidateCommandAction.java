/*
 * Asks PendingRequestStarter to start the next pending request for this item command. If one was
 * started, the command stays open; if not, the state is reset to 0 and the command completes.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemCommand;

/**
 * 次のリクエストの開始
 * リクエストを開始できなければコマンドを完了する
 */
final class ValidateCommandAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object input) {
        ItemCommand itemCommand = (ItemCommand) command;

        new PendingRequestStarter();
        // 保留リクエストの確認
        boolean isStarted = PendingRequestStarter.startNextRequest(commandProcessor, itemCommand);

        // The return value is the inverse of isStarted, so true means no request was started and
        // the processor may finish the command.
        if (!isStarted) {
            // 完了状態に遷移する
            itemCommand.state = 0;
        }
        // 開始されなかった場合はコマンドの完了を示す
        return !isStarted;
    }
}
