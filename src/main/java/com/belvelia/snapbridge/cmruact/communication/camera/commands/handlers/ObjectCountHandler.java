/*
 * Sends code 37064 with all-zero arguments, ignoring data, and leaves the command at state 6 with
 * the send's return value as progress.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ObjectCountHandler implements CommandInterceptor {
  @Override
  public final boolean intercept(
      final CommandProcessor processor, final Command command, final Object data) {
    final int progress =
        processor.connection.sendCommandWithData(
            37064, 0, 0, 0, 0, null);
    command.result = 37064;
    command.progress = progress;
    // In CommandTableE this handler appears only at code 43, column 6.
    command.state = 6;
    return false;
  }
}
