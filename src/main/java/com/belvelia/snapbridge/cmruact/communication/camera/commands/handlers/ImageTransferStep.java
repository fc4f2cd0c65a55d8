/*
 * Consumes one received data block and moves the batch on to its next item. The payload bytes are
 * wrapped in a RawDataBlock and handed, with the current item and the batch count, to the
 * session's cameraInfo, after which offset advances. Past the end the transfer is reported
 * complete; otherwise the next item is requested with either 0x940B or 0x1009.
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

final class ImageTransferStep implements CommandInterceptor {
    ImageTransferStep() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        ItemsCommand batch = (ItemsCommand) cmd;
        ResponsePacket resp = (ResponsePacket) event;
        RawDataBlock data = new RawDataBlock((byte[]) resp.payload);

        // offset still points at the item this data belongs to; it is advanced only after
        // dispatch.
        ValueHolder item = batch.items.get(batch.offset);
        CameraSession session = env.findSession(cmd.param1);
        // Without a session for param1 the data is not dispatched and no save notification goes
        // out, but the batch still advances.
        if (session != null) {
            session.cameraInfo.dispatch(data, item, batch.count);
            env.notifySessions(CameraEventType.NKL_NOTIFY_SAVE_IMAGE_TRANSFER, Boolean.TRUE);
        }

        batch.offset++;
        // With 3 items, data received at offset 2 makes offset 3, which ends the command here.
        if ((batch.offset) >= batch.items.size()) {
            env.notifySessions(CameraEventType.NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER, null);
            cmd.state = 0;
            return true;
        }

        ValueHolder next = batch.items.get(batch.offset);
        // 0x940B with arguments 2 and 257 is used only when it is in the supported list and count
        // is non-zero; otherwise 0x1009 is sent with zero arguments. The two paths leave the
        // command in different states, 1 and 2.
        if (ResultCodeUtils.isInSupportedList(env.timers, (short) 0x940B)
                && (batch.count != 0)) {
            int seq = env.connection.sendCommandWithData(0x940B, next.value, 2, 257, 0, null);
            cmd.result = 0x940B;
            cmd.progress = seq;
            cmd.state = 1;
        } else {
            int seq = env.connection.sendCommandWithData(0x1009, next.value, 0, 0, 0, null);
            cmd.result = 0x1009;
            cmd.progress = seq;
            cmd.state = 2;
        }
        return false;
    }
}
