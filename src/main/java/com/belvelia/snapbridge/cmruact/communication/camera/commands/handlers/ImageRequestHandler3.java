/*
 * Handles a ResponsePacket of data type 16402 for an ItemIndexCommand. It picks the next request
 * from the command's index, the object format in the DeviceInfo payload, and whether
 * ResultCodeUtils.isInSupportedList accepts -27358. The result is a send of 258 (state 3) or 264
 * (state 2), or the command ends with NKL_RES_GET_IMAGE reported. Any other data type returns true
 * unchanged.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemIndexCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.DeviceInfo;

final class ImageRequestHandler3 implements CommandInterceptor {
  @Override
  public final boolean intercept(
      final CommandProcessor processor, final Command cmd, final Object data) {
    final ResponsePacket response = (ResponsePacket) data;
    switch (response.dataType) {
      case 16402:
        {
          final DeviceInfo deviceInfo = (DeviceInfo) response.payload;
          final ItemIndexCommand indexCmd = (ItemIndexCommand) cmd;
          final int enabled = indexCmd.enabled ? 1 : 0;
          // Index 0 with object format 14336 or 12288 skips this block; every other case enters
          // it.
          if (indexCmd.index != 0
              || (14336 != deviceInfo.objectFormat && 12288 != deviceInfo.objectFormat)) {
            if (indexCmd.index != 0) {
              // Index 16 sends 258 with true as the last argument, whether or not -27358 is
              // supported.
              if (16 == indexCmd.index) {
                final int progress =
                    processor.connection.sendCommandWithData(
                        258, indexCmd.target.value, enabled, 0, 0, true);
                cmd.result = 258;
                cmd.progress = progress;
                cmd.state = 3;
                return false;
              }
              if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27358)) {
                // Index 2 picks minor 1 and any other non-zero index picks 3; for example, index 5
                // sends 264 with value, 3, enabled.
                final int minor = 2 == indexCmd.index ? 1 : 3;
                final int progress2 =
                    processor.connection.sendCommandWithData(
                        264, indexCmd.target.value, minor, enabled, 0, null);
                cmd.result = 264;
                cmd.progress = progress2;
                cmd.state = 2;
                return false;
              }
            }
            // Reached for index 0 with another format, or for a non-zero index other than 16 when
            // -27358 is unsupported.
            final int progress3 =
                processor.connection.sendCommandWithData(
                    258, indexCmd.target.value, enabled, 0, 0, null);
            cmd.result = 258;
            cmd.progress = progress3;
            cmd.state = 3;
            return false;
          }
          // Index 0 with format 14336 or 12288 and no support ends the command with state 0. If a
          // session matches param1, its listener gets code 2.
          if (!ResultCodeUtils.isInSupportedList(processor.timers, (short) -27358)) {
            final CameraSession session = processor.findSession(cmd.param1);
            if (session != null) {
              session.listener.onResponse(CameraEventType.NKL_RES_GET_IMAGE, 2, null);
            }
            cmd.state = 0;
            return true;
          }
          // With support, 264 goes out with 0 in the minor position and enabled after it.
          final int progress4 =
              processor.connection.sendCommandWithData(
                  264, indexCmd.target.value, 0, enabled, 0, null);
          cmd.result = 264;
          cmd.progress = progress4;
          cmd.state = 2;
          return false;
        }
      default:
        {
          return true;
        }
    }
  }
}
