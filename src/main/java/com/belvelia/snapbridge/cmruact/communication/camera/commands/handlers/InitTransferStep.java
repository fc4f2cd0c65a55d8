/*
 * Begins a transfer from an ItemListState: the list and count are stored on the ItemsCommand and
 * the item at offset is requested. The request uses the same choice between 0x940B and 0x1009 that
 * ImageTransferStep makes for later items.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ItemListState;

final class InitTransferStep implements CommandInterceptor {
    InitTransferStep() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        ItemListState state = (ItemListState) event;
        ItemsCommand batch = (ItemsCommand) cmd;
        batch.items = state.items;
        batch.count = state.count;
        // Nothing to fetch, meaning an empty list or an offset at or past size, ends the command
        // with NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER and state 0.
        if (batch.items.isEmpty() || batch.offset >= batch.items.size()) {
            env.notifySessions(CameraEventType.NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER, null);
            cmd.state = 0;
            return true;
        }
        ValueHolder item = batch.items.get(batch.offset);
        // A count of 0 forces the 0x1009 path even when 0x940B is supported. For example, count 1
        // with 0x940B listed sends 0x940B with arguments 2 and 257 and sets state 1.
        if (ResultCodeUtils.isInSupportedList(env.timers, (short) 0x940B)
                && (batch.count != 0)) {
            int seq = env.connection.sendCommandWithData(0x940B, item.value, 2, 257, 0, null);
            cmd.result = 0x940B;
            cmd.progress = seq;
            cmd.state = 1;
        } else {
            int seq = env.connection.sendCommandWithData(0x1009, item.value, 0, 0, 0, null);
            cmd.result = 0x1009;
            cmd.progress = seq;
            cmd.state = 2;
        }
        return false;
    }
}
