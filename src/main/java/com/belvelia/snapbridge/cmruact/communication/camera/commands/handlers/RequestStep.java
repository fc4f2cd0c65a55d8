/*
 * Requests the item at the current offset with code 0x102 and zero arguments, records the code and
 * sequence number, moves the command to state 3 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemsCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

final class RequestStep implements CommandInterceptor {
    RequestStep() {
    }

    @Override
    public boolean intercept(CommandProcessor env, Command cmd, Object event) {
        ItemsCommand batch = (ItemsCommand) cmd;
        // Unlike ReadyCheckStep, this step does not check for an empty list or an exhausted
        // offset, so offset must be valid on entry.
        ValueHolder item = batch.items.get(batch.offset);
        int seq = env.connection.sendCommandWithData(0x102, item.value, 0, 0, 0, null);
        cmd.result = 0x102;
        cmd.progress = seq;
        cmd.state = 3;
        return false;
    }
}
