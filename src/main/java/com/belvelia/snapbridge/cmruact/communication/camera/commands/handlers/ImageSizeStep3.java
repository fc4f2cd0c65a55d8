/*
 * Writes the image-size setting with opcode 38149 and property 53834. The value is sent directly
 * when the short value -27387 is in processor.timers' supported list; otherwise the command goes
 * to ResultCodeUtils.runPropertyHandler. The size is read from cmd.info, the same field
 * ImageSourceStep fills.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectCommand;

final class ImageSizeStep3 implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27387)) {
            ObjectCommand cmd = (ObjectCommand) command;
            // The cast requires an ObjectCommand with non-null info. imageSize is boxed with
            // Integer.valueOf because the payload argument takes an object.
            int result = processor.connection.sendCommandWithData(38149, 53834, 0, 0, 0, Integer.valueOf(cmd.info.imageSize));
            command.result = 38149;
            command.progress = result;
            command.state = 4;
            return false;
        }
        // The fallback records result 38149 and state 4 but no progress, and it returns the
        // property handler's verdict instead of false.
        command.result = 38149;
        command.state = 4;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
