/*
 * Loads the item list and count delivered as input into the items command. When the command's
 * offset still points inside that list, it sends request 37899 for that item with a second
 * argument of 1, records the request in the command and moves state to 3. The command is never
 * completed here.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ItemListState;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

/**
 * 画像転送開始
 * 受信したアイテムリストを設定し、現在のアイテムに対してコマンド 37899 を送信する
 */
final class BeginImageTransferAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object input) {
        // アイテムリストと count をコマンドに設定する
        ItemListState ctx = (ItemListState) input;
        ItemsCommand itemCommand = (ItemsCommand) command;
        itemCommand.items = ctx.items;
        itemCommand.count = ctx.count;

        // 範囲内の場合、個々のアイテムを取得する
        ValueHolder item = null;
        // An offset equal to or past the size, such as offset 3 with 3 items, skips the send and
        // leaves the state untouched instead of letting get throw.
        if (itemCommand.offset < itemCommand.items.size()) {
            item = itemCommand.items.get(itemCommand.offset);
        }
        if (item != null) {
            int requestId = commandProcessor.connection.sendCommandWithData(37899, item.value, 1, 0, 0, null);
            command.result = 37899;
            command.progress = requestId;
            command.state = 3; // 次の状態へ進める
        }
        // コマンドが完了していないことを示す
        return false;
    }
}
