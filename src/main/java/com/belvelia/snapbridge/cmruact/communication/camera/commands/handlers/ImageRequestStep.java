/*
 * Starts a transfer from a freshly received ItemListState: the item list and count are copied into
 * the ItemsCommand, and the item at the current offset is requested with code 0x1008. The command
 * then moves to state 1 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ItemListState;

final class ImageRequestStep implements CommandInterceptor {
    ImageRequestStep() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        ItemListState state = (ItemListState) event;
        ItemsCommand batch = (ItemsCommand) cmd;
        // The list and count are stored before the bounds check, so the command keeps them even
        // when it ends right away.
        batch.items = state.items;
        batch.count = state.count;
        // An empty list or an offset already at or past the end, for example offset 3 with 3
        // items, counts as a finished transfer. NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER goes out
        // through notifySessions and the command ends in state 0.
        if (batch.items.isEmpty() || batch.offset >= batch.items.size()) {
            env.notifySessions(CameraEventType.NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER, null);
            cmd.state = 0;
            return true;
        }
        ValueHolder item = batch.items.get(batch.offset);
        int seq = env.connection.sendCommandWithData(0x1008, item.value, 0, 0, 0, null);
        cmd.result = 0x1008;
        cmd.progress = seq;
        cmd.state = 1;
        return false;
    }
}
