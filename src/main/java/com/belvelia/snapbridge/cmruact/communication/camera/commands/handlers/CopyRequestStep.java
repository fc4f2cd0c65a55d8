/*
 * Starts a request for one item. It copies index and item from the ItemPosition in arg onto the
 * ValueCommand, sends code 0x1008 with the item's value, leaves the command in state 1 and returns
 * false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ValueCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ItemPosition;

final class CopyRequestStep
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        ValueCommand valueCommand = (ValueCommand) command;
        ItemPosition position = (ItemPosition) arg;
        // ThumbnailResponseHandler reads valueCommand.index and item.value to choose and build its
        // request, so both are kept on the command here. A command that is not a ValueCommand, or
        // an arg that is not an ItemPosition, fails the casts above.
        valueCommand.index = position.index;
        valueCommand.item = position.item;
        int d = processor.connection.sendCommandWithData(0x1008,
                position.item.value, 0, 0, 0, null);
        command.result = 0x1008;
        command.progress = d;
        command.state = 1;
        return false;
    }

}
