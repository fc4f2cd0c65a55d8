/*
 * Sends 4101 with a second argument taken from the static LiveViewTable.enabled flag that
 * ImageModeStep sets, then leaves the command in state 15 and returns false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

final class ImageSizeStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor p, Command cmd, Object arg) {
        int propCode;
        // Enabled sends 131073, otherwise 65537; being static, the flag keeps its value from one
        // command to the next.
        if (LiveViewTable.enabled) {
            propCode = 131073;
        } else {
            propCode = 65537;
        }
        int deviceRes = p.connection.sendCommandWithData(4101, propCode, 0, 0, 0, null);
        cmd.result = 4101;
        cmd.state = 15;
        cmd.progress = deviceRes;
        return false;
    }
}
