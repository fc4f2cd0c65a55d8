/*
 * Range-checked item-info request: if the offset lies inside the item list, it sends 4105 for that
 * item, records the request and moves state to 4. Otherwise nothing is sent and the state is
 * unchanged. Either way the command stays open.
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
final class RequestImageInfoAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object input) {
        ItemsCommand itemsCommand = (ItemsCommand) command;
        // 範囲内の場合、個々のアイテムを取得する
        ValueHolder item = null;
        if (itemsCommand.offset < itemsCommand.items.size()) {
            item = itemsCommand.items.get(itemsCommand.offset);
        }
        // Item is null here only when the range check failed or the list itself holds a null entry
        // at that position.
        if (item != null) {
            int requestId = commandProcessor.connection.sendCommandWithData(4105, item.value, 0, 0, 0, null);
            command.result = 4105;
            command.progress = requestId;
            command.state = 4; // 次の状態へ進める
        }
        // コマンドが完了していないことを示す
        return false;
    }
}
