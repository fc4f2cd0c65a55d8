/*
 * Stores the item and index from an ItemState in the command, then picks the next operation for
 * that item. When the camera lists 37899 as supported and the index is nonzero, it sends 37899
 * with arguments 2 and 257 and sets state 1. Otherwise it sends 4105 and sets state 2. Both paths
 * return false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ItemState;

final class ImageStateHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        int send;
        ItemState itemState = (ItemState) object;
        ItemIndexCommand itemIndexCommand = (ItemIndexCommand) command;
        // These assignments must come before the sends, which read target.value.
        itemIndexCommand.target = itemState.item;
        itemIndexCommand.index = itemState.index;
        // (short) -27637 is operation 37899 as an unsigned 16-bit code
        if (ResultCodeUtils.isInSupportedList(commandProcessor.timers, (short) -27637) && itemIndexCommand.index != 0) {
            send = commandProcessor.connection.sendCommandWithData(37899, itemIndexCommand.target.value, 2, 257, 0, null);
            command.result = 37899;
            command.progress = send;
            command.state = 1;
            return false;
        }
        send = commandProcessor.connection.sendCommandWithData(4105, itemIndexCommand.target.value, 0, 0, 0, null);
        command.result = 4105;
        command.progress = send;
        command.state = 2;
        return false;
    }
}
