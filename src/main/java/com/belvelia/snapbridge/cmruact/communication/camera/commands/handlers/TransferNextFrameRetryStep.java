/*
 * Stores one received data block for the current item and requests the next item with code 0x1008.
 * The payload bytes are wrapped in a RawDataBlock and dispatched, with the item and batch count,
 * to the cameraInfo of the session in param1, and offset then advances. The command either ends
 * with the complete-transfer notification or waits in state 1 for the next item.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class TransferNextFrameRetryStep implements CommandInterceptor {
    TransferNextFrameRetryStep() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        ItemsCommand batch = (ItemsCommand) cmd;
        ResponsePacket resp = (ResponsePacket) event;
        RawDataBlock data = new RawDataBlock((byte[]) resp.payload);

        // The item is read before offset is incremented, so the data is paired with the item that
        // was requested.
        ValueHolder item = batch.items.get(batch.offset);
        CameraSession session = env.findSession(cmd.param1);
        // A missing session skips the dispatch and the save notification, yet the batch still
        // moves on.
        if (session != null) {
            session.cameraInfo.dispatch(data, item, batch.count);
            env.notifySessions(CameraEventType.NKL_NOTIFY_SAVE_IMAGE_TRANSFER, Boolean.TRUE);
        }

        batch.offset++;
        // For 2 items, data at offset 1 raises offset to 2 and ends the command here.
        if (batch.offset >= batch.items.size()) {
            env.notifySessions(CameraEventType.NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER, null);
            cmd.state = 0;
            return true;
        }

        ValueHolder next = batch.items.get(batch.offset);
        // Unlike ImageTransferStep there is no choice of code: the next item always goes out as
        // 0x1008, keeping state 1.
        int seq = env.connection.sendCommandWithData(0x1008, next.value, 0, 0, 0, null);
        cmd.result = 0x1008;
        cmd.progress = seq;
        cmd.state = 1;
        return false;
    }
}
