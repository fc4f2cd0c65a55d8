/*
 * Completes session setup. Short values from the response payload are merged into the
 * DeviceCapabilities in processor.timers.sessionGuard, the field EventSettingsHandler fills from a
 * 16400 packet. A ResultPayload is built from those capabilities, the monitor and info timers are
 * started, and processor.state is set to 3. Finally NKL_RES_INIT with code 1 and that payload goes
 * to the listener of the session matching param1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ResultPayload;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceCapabilities;

import java.util.ArrayList;

final class SessionSetupHandler implements CommandInterceptor {
  @Override
  public final boolean intercept(
      final CommandProcessor processor, final Command command, final Object data) {
    final DeviceCapabilities capabilities = processor.timers.sessionGuard;
    // A null data or a payload that is not an ArrayList skips the merge. Non-Short elements are
    // dropped, so a payload of (short) 5, a string and (short) 7 adds 5 and 7.
    if (data != null) {
      final ResponsePacket result = (ResponsePacket) data;
      if (result.payload instanceof ArrayList) {
        final ArrayList<Object> arrayList = (ArrayList<Object>) result.payload;
        final ArrayList<Short> shorts = new ArrayList<Short>();
        for (final Object obj : arrayList) {
          if (obj instanceof Short) {
            shorts.add((Short) obj);
          }
        }
        // A list with no Short elements leaves devicePropertiesSupported unchanged.
        if (shorts.size() != 0) {
          capabilities.devicePropertiesSupported.addAll(shorts);
        }
      }
    }
    final ResultPayload payload = new ResultPayload();
    payload.label = capabilities.manufacturer;
    payload.model = capabilities.model;
    payload.version = capabilities.deviceVersion;
    // The label ends up holding the serial number.
    payload.label = capabilities.serialNumber;
    processor.timers.startMonitor(processor);
    processor.timers.startInfo(processor);
    processor.state = 3;
    final CameraSession cmruActSession = processor.findSession(command.param1);
    if (cmruActSession != null) {
      cmruActSession.listener.onResponse(CameraEventType.NKL_RES_INIT, 1, payload);
    }
    command.state = 0;
    return true;
  }
}
