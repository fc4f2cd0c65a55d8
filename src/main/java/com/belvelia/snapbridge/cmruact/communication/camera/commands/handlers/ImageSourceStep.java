/*
 * Starts the image-setting sequence by storing the ImageInfo passed as data on the ObjectCommand.
 * Later steps such as ImageQualityStep3 and ImageSizeStep3 read their values from that info. The
 * step then sends imageSource as property 53828 with opcode 38149, or falls back to
 * runPropertyHandler.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ImageInfo;

final class ImageSourceStep implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command command, Object data) {
        // The casts throw ClassCastException if data is not an ImageInfo or the command is not an
        // ObjectCommand. A null data is stored as a null info, and the direct-send branch then
        // throws NullPointerException when it reads imageSource.
        ImageInfo responseInfo = (ImageInfo) data;
        ObjectCommand cmd = (ObjectCommand) command;
        cmd.info = responseInfo;
        // Send the property directly when supported, otherwise fall back to the property handler
        if (ResultCodeUtils.isInSupportedList(processor.timers, (short) -27387)) {
            int result = processor.connection.sendCommandWithData(38149, 53828, 0, 0, 0, Integer.valueOf(cmd.info.imageSource));
            command.result = 38149;
            command.progress = result;
            command.state = 1;
            return false;
        }
        // Both branches record state 1, so the step counter is the same whichever path ran; only
        // the direct send also sets progress.
        command.result = 38149;
        command.state = 1;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }
}
