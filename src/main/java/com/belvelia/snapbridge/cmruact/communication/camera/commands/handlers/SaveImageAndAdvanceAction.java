/*
 * Handles one received image: it wraps the packet's byte payload in a RawDataBlock, passes it with
 * the current item and count to the matching session's camera info, and broadcasts a save
 * notification. It then advances the offset. After the last item, it broadcasts the
 * complete-image-transfer event and finishes with state 0. Otherwise it requests the next item
 * through 37899 (state 1) or 4105 (state 2), depending on a support check and the count.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

/**
 * 画像保存と次送り
 * チャンクを保存し、次のハンドルがあれば取得し、なければ完了イベントを送信する
 */
final class SaveImageAndAdvanceAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputData) {
        ItemsCommand itemCommand = (ItemsCommand) command;
        byte[] receivedBytes = (byte[]) ((ResponsePacket) inputData).payload;
        RawDataBlock block = new RawDataBlock(receivedBytes);

        int requestId = -1;
        int nextState = 0;
        boolean shouldCompleteCommand;

        // 受信データを現在のアイテムとして保存する
        ValueHolder currentHandle = itemCommand.items.get(itemCommand.offset);
        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            session.cameraInfo.dispatch(block, currentHandle, itemCommand.count);
            // 保存イベントを通知する
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_SAVE_IMAGE_TRANSFER, Boolean.TRUE);
        }

        // 次のハンドルがあれば次へ進め、なければ最後の画像として終了する
        itemCommand.offset++;
        // With 3 items, saving the item at offset 2 raises the offset to 3 and ends the command
        // here; the completion event goes out even when no session matched.
        if (itemCommand.offset >= itemCommand.items.size()) {
            // 全画像の処理完了イベントを送信
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER, null);
            command.state = 0;
            return true;
        }

        // ハンドルの取得
        ValueHolder handle = itemCommand.items.get(itemCommand.offset);

        // The 37899 path needs isInSupportedList to accept code -27637 for the processor's timers
        // and a nonzero count; a count of 0 always takes the 4105 path.
        if (ResultCodeUtils.isInSupportedList(commandProcessor.timers, (short) -27637) && itemCommand.count != 0) {
            // コマンド 37899 を送信する
            requestId = commandProcessor.connection.sendCommandWithData(37899, handle.value, 2, 257, 0, null);
            command.result = 37899;
            nextState = 1;
        } else {
            // コマンド 4105 を送信する
            requestId = commandProcessor.connection.sendCommandWithData(4105, handle.value, 0, 0, 0, null);
            command.result = 4105;
            nextState = 2;
        }
        command.progress = requestId;
        command.state = nextState;

        shouldCompleteCommand = false;
        return shouldCompleteCommand;
    }
}
