/*
 * Requests image data with 37899 for the item at the current offset, passing the command's stored
 * count as the second argument, and moves state to 2. It does not reload the list from the input,
 * so it depends on items and count set by an earlier step.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

/**
 * 現在のアイテムと count を指定してコマンド 37899 を送信する
 */
final class RequestImageDataAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object input) {
        ItemsCommand itemCommand = (ItemsCommand) command;
        // 範囲内の場合、個々のアイテムを取得する
        ValueHolder item = null;
        if (itemCommand.offset < itemCommand.items.size()) {
            item = itemCommand.items.get(itemCommand.offset);
        }
        // When the offset is out of range nothing is sent and the state is left as it was, yet
        // false is still returned, so the command stays open.
        if (item != null) {
            int requestId = commandProcessor.connection.sendCommandWithData(37899, item.value, itemCommand.count, 0, 0, null);
            command.result = 37899;
            command.progress = requestId;
            command.state = 2; // 次の状態へ進める
        }
        // コマンドが完了していないことを示す
        return false;
    }
}
