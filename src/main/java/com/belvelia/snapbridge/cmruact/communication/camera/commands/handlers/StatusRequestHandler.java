/*
 * Sends code 4098 with 1 as its first argument and zeros after it, ignoring data. It leaves the
 * command at state 3 with the send's return value as progress, and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class StatusRequestHandler implements CommandInterceptor {
  @Override
  public final boolean intercept(
      final CommandProcessor processor, final Command command, final Object data) {
    final int progress =
        processor.connection.sendCommandWithData(
            4098, 1, 0, 0, 0, null);
    command.result = 4098;
    command.progress = progress;
    command.state = 3;
    return false;
  }
}
