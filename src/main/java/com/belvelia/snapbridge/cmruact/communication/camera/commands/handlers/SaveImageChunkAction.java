/*
 * Saves the received byte payload for the item at the current offset through the matching
 * session's camera info and broadcasts a save notification with Boolean.TRUE. It then advances the
 * offset, sends request 37898 with zero arguments and moves to state 5. No end-of-list check is
 * made here, so the command stays open whatever the new offset is.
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

/**
 * チャンク保存
 * 受信データを現在のアイテムとして保存し、次のアイテムへ進めてコマンド 37898 を送信する
 */
final class SaveImageChunkAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputData) {
        // 受信バイトを保存する
        byte[] receivedBytes = (byte[]) ((ResponsePacket) inputData).payload;
        RawDataBlock block = new RawDataBlock(receivedBytes);
        ItemsCommand itemCommand = (ItemsCommand) command;
        CameraSession session = commandProcessor.findSession(command.param1);
        if (session != null) {
            // The item is read before the increment below, so the data is stored against the item
            // that was requested; a missing session skips both the save and the notification, but
            // the offset still advances.
            session.cameraInfo.dispatch(block, itemCommand.items.get(itemCommand.offset), itemCommand.count);
            // 保存イベントを通知する
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_SAVE_IMAGE_TRANSFER, Boolean.TRUE);
        }

        // 次のアイテムへ進めてコマンド 37898 を送信する
        itemCommand.offset++;
        int requestId = commandProcessor.connection.sendCommandWithData(37898, 0, 0, 0, 0, null);
        command.result = 37898;
        command.progress = requestId;
        command.state = 5; // 次の状態へ進める
        // コマンドが完了していないことを示す
        return false;
    }
}
