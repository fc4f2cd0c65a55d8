/*
 * Resets the processor's state to 0 and ends the command, reporting NKL_RES_INIT with the packet's
 * response code mapped by ResultCodeUtils.mapResponseIndex.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;

final class InitResultHandler implements CommandInterceptor {
  @Override
  public final boolean intercept(
      final CommandProcessor processor, final Command command, final Object data) {
    // The reset happens before the session lookup, so it applies even when no session matches
    // param1.
    processor.state = 0;
    final CameraSession cameraSession = processor.findSession(command.param1);
    if (cameraSession != null) {
      // data is cast to ResponsePacket only inside this branch, so without a session it is never
      // read.
      cameraSession.listener.onResponse(
          CameraEventType.NKL_RES_INIT,
          ResultCodeUtils.mapResponseIndex(((ResponsePacket) data).responseCode),
          null);
    }
    command.state = 0;
    return true;
  }
}
