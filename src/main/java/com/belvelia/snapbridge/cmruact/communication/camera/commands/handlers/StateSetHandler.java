/*
 * Sets processor.state to 2, then sends code 4097 with all-zero arguments and leaves the command
 * at state 1 with the send's return value as progress.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class StateSetHandler implements CommandInterceptor {
  @Override
  public final boolean intercept(
      final CommandProcessor processor, final Command command, final Object data) {
    // SessionSetupHandler sets processor.state to 3 and InitResultHandler sets it to 0.
    processor.state = 2;
    final int sentResult =
        processor.connection.sendCommandWithData(
            4097, 0, 0, 0, 0, null);
    command.result = 4097;
    command.progress = sentResult;
    command.state = 1;
    return false;
  }
}
