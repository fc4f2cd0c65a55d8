/*
 * Picks the request for the current item once its info response arrives, based on the batch count,
 * the item's objectFormat and whether 0x9522 is in the supported list. The outcome is a 0x108
 * request in state 2, a 0x102 request in state 3, or the end of the command.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ReadyCheckStep implements CommandInterceptor {
    ReadyCheckStep() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        ItemsCommand batch = (ItemsCommand) cmd;
        // An empty list or an exhausted offset ends the command with the complete-transfer
        // notification before the event is even read.
        if (batch.items.isEmpty() || batch.offset >= batch.items.size()) {
            env.notifySessions(CameraEventType.NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER, null);
            cmd.state = 0;
            return true;
        }
        ValueHolder item = batch.items.get(batch.offset);
        ResponsePacket resp = (ResponsePacket) event;
        if (16402 == resp.dataType) {
            DeviceInfo info = (DeviceInfo) resp.payload;
            int seq;
            // With count 0, only objectFormat 14336 or 12288 enters this branch. Count 0 with any
            // other format falls to the else branch and, since count is 0, sends 0x102.
            if ((batch.count == 0)
                    && ((14336 == info.objectFormat)
                    || (12288 == info.objectFormat))) {
                if (ResultCodeUtils.isInSupportedList(env.timers, (short) 0x9522)) {
                    seq = env.connection.sendCommandWithData(0x108, item.value, 0, 0, 0, null);
                    cmd.result = 0x108;
                    cmd.progress = seq;
                    cmd.state = 2;
                } else {
                    // Without 0x9522 support these two formats are not requested at all: sessions
                    // get NKL_NOTIFY_SAVE_IMAGE_TRANSFER with FALSE and the command ends.
                    env.notifySessions(CameraEventType.NKL_NOTIFY_SAVE_IMAGE_TRANSFER, Boolean.FALSE);
                    cmd.state = 0;
                    return true;
                }
            } else {
                if ((batch.count != 0)
                        && ResultCodeUtils.isInSupportedList(env.timers, (short) 0x9522)) {
                    // A count of 2 gives flag 1; any other non-zero count, such as 1 or 3, gives
                    // 3.
                    int flag = (batch.count == 2) ? ((short) 1) : 3;
                    seq = env.connection.sendCommandWithData(0x108, item.value, flag, 0, 0, null);
                    cmd.result = 0x108;
                    cmd.progress = seq;
                    cmd.state = 2;
                } else {
                    seq = env.connection.sendCommandWithData(0x102, item.value, 0, 0, 0, null);
                    cmd.result = 0x102;
                    cmd.progress = seq;
                    cmd.state = 3;
                }
            }
            return false;
        }
        return true;
    }
}
