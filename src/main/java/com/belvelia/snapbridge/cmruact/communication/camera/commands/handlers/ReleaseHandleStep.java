/*
 * Finishes a batch command by passing the value of the item at the current offset to
 * connection.markObjectReady, then sets state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

final class ReleaseHandleStep implements CommandInterceptor {
    ReleaseHandleStep() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        ItemsCommand batch = (ItemsCommand) cmd;
        // No bounds check is made here, so offset must still index an item when this step runs.
        ValueHolder item = batch.items.get(batch.offset);
        env.connection.markObjectReady(item.value);
        cmd.state = 0;
        return true;
    }
}
