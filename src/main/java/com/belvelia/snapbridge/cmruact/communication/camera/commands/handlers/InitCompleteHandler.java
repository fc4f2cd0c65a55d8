/*
 * Ends the command by reporting NKL_RES_INIT with code 2 and no payload to the listener of the
 * session matching param1, ignoring data.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class InitCompleteHandler implements CommandInterceptor {
  @Override
  public final boolean intercept(
      final CommandProcessor processor, final Command command, final Object data) {
    // With no matching session nothing is reported, but the command still ends with state 0 and
    // true is returned.
    final CameraSession cameraSession = processor.findSession(command.param1);
    if (cameraSession != null) {
      cameraSession.listener.onResponse(CameraEventType.NKL_RES_INIT, 2, null);
    }
    command.state = 0;
    return true;
  }
}
