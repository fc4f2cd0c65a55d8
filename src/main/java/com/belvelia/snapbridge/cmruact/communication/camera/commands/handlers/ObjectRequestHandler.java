/*
 * Moves the command to result 37066 and state 4. It sends 37066 when
 * ResultCodeUtils.isInSupportedList accepts -28470, and otherwise returns whatever
 * ResultCodeUtils.runPropertyHandler returns.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ObjectRequestHandler implements CommandInterceptor {
  @Override
  public final boolean intercept(
      final CommandProcessor processor, final Command command, final Object data) {
    if (ResultCodeUtils.isInSupportedList(
        processor.timers, (short) -28470)) {
      final int progress =
          processor.connection.sendCommandWithData(
              37066, 0, 0, 0, 0, null);
      command.result = 37066;
      command.progress = progress;
      command.state = 4;
      return false;
    }
    // This path sets the same result and state without a send, so progress is not updated.
    command.result = 37066;
    command.state = 4;
    return ResultCodeUtils.runPropertyHandler(processor, command);
  }
}
