/*
 * Reacts only to a ResponsePacket of data type 16400. It stores the payload as the processor's
 * DeviceCapabilities, then either sends code 38145 or, when ResultCodeUtils.isInSupportedList
 * rejects -27391, passes the command to ResultCodeUtils.runPropertyHandler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceCapabilities;

final class EventSettingsHandler implements CommandInterceptor {
  @Override
  public final boolean intercept(
      final CommandProcessor processor, final Command command, final Object data) {
    final ResponsePacket packet = (ResponsePacket) data;
    if (16400 == packet.dataType) {
      // SessionSetupHandler reads this same timers.sessionGuard field to build its init result.
      processor.timers.sessionGuard = (DeviceCapabilities) packet.payload;
      if (ResultCodeUtils.isInSupportedList(
          processor.timers, (short) -27391)) {
        final int nextCode = 38145;
        final int progress = processor.connection.sendCommandWithData(nextCode, 0, 0, 0, 0, null);
        command.result = nextCode;
        command.progress = progress;
        command.state = 2;
        return false;
      }
      // Both branches leave result 38145 and state 2. This one skips the send, so progress keeps
      // its earlier value.
      command.result = 38145;
      command.state = 2;
      return ResultCodeUtils.runPropertyHandler(processor, command);
    }
    // Packets of any other data type leave the command untouched.
    return false;
  }
}
