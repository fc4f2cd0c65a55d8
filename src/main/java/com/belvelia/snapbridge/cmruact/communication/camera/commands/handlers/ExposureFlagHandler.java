/*
 * Sets the command's info.active to whether the response's data value equals 1, then picks the
 * next step. If ResultCodeUtils lists the code in processor.timers, the handler sends command
 * 0x9508. Otherwise it zeroes info.status and hands off to runPropertyHandler. Both paths set
 * result 0x9508 and state 3.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ExposureFlagHandler implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectInfoCommand cmd =
                (com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectInfoCommand) command;

        // A null payload skips this update and leaves info.active as it was. Any value other than
        // 1, such as 0 or 2, makes it false.
        if (payload != null) {
            int value = com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                    .readDataValue((com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) payload);
            cmd.info.active = (value == 1);
        }

        // (short) -27384 has the same 16 bits as 0x9508, so this tests for the very code that the
        // next line sends. That branch returns false after storing the send's return value in
        // progress.
        if (com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                .isInSupportedList(processor.timers, (short) -27384)) {
            int progress = processor.connection.sendCommandWithData(0x9508, 0, 0, 0, 0, null);
            command.result = 0x9508;
            command.progress = progress;
            command.state = 3;
            return false;
        }

        cmd.info.status = 0;
        command.result = 0x9508;
        command.state = 3;
        return com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                .runPropertyHandler(processor, command);
    }
}
