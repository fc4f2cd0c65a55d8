/*
 * Writes the image-quality setting with opcode 38149 and property 53830. It sends directly when
 * ResultCodeUtils.isInSupportedList finds the short value -27387 in processor.timers; otherwise it
 * hands the command to ResultCodeUtils.runPropertyHandler. The value comes from cmd.info, the
 * field ImageSourceStep assigns.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectCommand;

final class ImageQualityStep3 implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27387)) {
            // The cast requires an ObjectCommand with a non-null info. imageQuality is passed as
            // the payload as it is, without boxing.
            int result = processor.connection.sendCommandWithData(38149, 53830, 0, 0, 0, ((ObjectCommand) command).info.imageQuality);
            command.result = 38149;
            command.progress = result;
            command.state = 3;
            return false;
        }
        // Both paths record result 38149 and state 3, but only the direct send records progress;
        // here the return value is whatever the property handler returns.
        command.result = 38149;
        command.state = 3;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
