/*
 * Copies an ItemState's item, index and done flag into the ItemIndexCommand, then sends code 4104
 * for the item's value and records the send on the command.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ItemState;

final class DataTypeHandler implements CommandInterceptor {
  @Override
  public final boolean intercept(
      final CommandProcessor processor, final Command cmd, final Object data) {
    final ItemState target = (ItemState) data;
    final ItemIndexCommand indexCmd = (ItemIndexCommand) cmd;
    // target must be set before the send below, which reads indexCmd.target.value. If data is not
    // an ItemState or cmd is not an ItemIndexCommand, the casts throw ClassCastException.
    indexCmd.target = target.item;
    indexCmd.index = target.index;
    indexCmd.enabled = target.done;
    final int sentResult =
        processor.connection.sendCommandWithData(
            4104,
            indexCmd.target.value,
            0,
            0,
            0,
            null);
    cmd.result = 4104;
    cmd.progress = sentResult;
    cmd.state = 1;
    return false;
  }
}
