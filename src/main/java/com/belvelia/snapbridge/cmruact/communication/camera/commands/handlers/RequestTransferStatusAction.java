/*
 * Picks the next request from the command's position in its item list. While items remain, it
 * sends 37897 for the current item and goes to state 1. Once all items are consumed, it sends
 * 37895 with zero arguments and goes to state 6. Both branches record the request id and keep the
 * command open.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

/**
 * 未処理のアイテムがあればコマンド 37897 を、なければコマンド 37895 を送信する
 */
final class RequestTransferStatusAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputData) {
        ItemsCommand itemsCommand = (ItemsCommand) command;
        int requestId;
        int nextState;
        // For example, 5 items with offset 5 takes the 37895 branch, while offset 4 would request
        // the last item.
        if (itemsCommand.offset < itemsCommand.items.size()) {
            // 現在のアイテムに対してコマンド 37897 を送信する
            ValueHolder item = itemsCommand.items.get(itemsCommand.offset);
            requestId = commandProcessor.connection.sendCommandWithData(37897, item.value, 0, 0, 0, null);
            command.result = 37897;
            nextState = 1;
        } else {
            // 全アイテム処理済みのためコマンド 37895 を送信する
            requestId = commandProcessor.connection.sendCommandWithData(37895, 0, 0, 0, 0, null);
            command.result = 37895;
            nextState = 6;
        }
        command.progress = requestId;
        command.state = nextState;
        return false;
    }
}
