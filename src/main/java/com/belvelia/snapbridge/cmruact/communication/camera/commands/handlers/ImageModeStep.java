/*
 * Reads the packet's data value to set the static LiveViewTable.enabled flag and sends 4101,
 * choosing its second argument from that value. Every path ends in state 8 with result 4101 and
 * returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ImageModeStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        int deviceRes;
        if (arg != null) {
            switch (ResultCodeUtils.readDataValue((ResponsePacket) arg)) {
                case 0:
                    // A zero value sets the flag and sends 65537, and any other value clears it
                    // and sends 131073; ImageSizeStep later reads the flag to choose between the
                    // same two numbers.
                    LiveViewTable.enabled = true;
                    deviceRes = p.connection.sendCommandWithData(4101, 65537, 0, 0, 0, null);
                    break;
                default:
                    LiveViewTable.enabled = false;
                    deviceRes = p.connection.sendCommandWithData(4101, 131073, 0, 0, 0, null);
                    break;
            }
        } else {
            // A null arg leaves the flag as it was and sends 65537.
            deviceRes = p.connection.sendCommandWithData(4101, 65537, 0, 0, 0, null);
        }
        cmd.result = 4101;
        cmd.state = 8;
        cmd.progress = deviceRes;
        return false;
    }
}
