/*
 * Sends request 4105 for the item at the command's current offset and stores 4105 and the returned
 * request id in the command. It then moves state to 2, leaving the command open for the reply.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

/**
 * 現在のアイテムに対してコマンド 4105 を送信する
 */
final class RequestCurrentImageInfoAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object input) {
        ItemsCommand itemsCommand = (ItemsCommand) command;
        // 現在のアイテムを取得する
        ValueHolder item = itemsCommand.items.get(itemsCommand.offset);
        int requestId = commandProcessor.connection.sendCommandWithData(4105, item.value, 0, 0, 0, null);
        command.result = 4105;
        command.progress = requestId;
        command.state = 2; // 次の状態へ進める
        // コマンドが完了していないことを示す
        return false;
    }
}
