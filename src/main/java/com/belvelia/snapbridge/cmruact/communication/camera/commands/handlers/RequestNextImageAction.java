/*
 * Loads the item list and count from the input into the items command, then decides by the current
 * offset. If an item remains, it sends request 37897 for it, moves state to 1 and keeps the
 * command open. Once the offset reaches the list's end, it sets state 0 and reports completion.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ItemListState;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

/**
 * 受信したアイテムリストを設定し、未処理のアイテムがあればコマンド 37897 を送信し、
 * なければコマンドを完了する
 */
final class RequestNextImageAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object input) {
        ItemListState state = (ItemListState) input;
        ItemsCommand itemsCommand = (ItemsCommand) command;
        itemsCommand.items = state.items;
        itemsCommand.count = state.count;
        itemsCommand.items = itemsCommand.items;
        itemsCommand.count = state.count;

        // Completion is the default, so only a successful send turns it off; an empty list with
        // offset 0 skips the send and returns true.
        boolean shouldCompleteCommand = true;
        if (itemsCommand.offset < itemsCommand.items.size()) {
            ValueHolder item = itemsCommand.items.get(itemsCommand.offset);
            // The item's value is the only argument that varies; the other arguments of 37897 are
            // fixed at 0.
            int requestId = commandProcessor.connection.sendCommandWithData(37897, item.value, 0, 0, 0, null);
            command.result = 37897;
            command.progress = requestId;
            command.state = 1; // 次の状態へ
            shouldCompleteCommand = false;
        } else {
            // 完了
            command.state = 0; // 状態0にする
        }
        return shouldCompleteCommand;
    }
}
