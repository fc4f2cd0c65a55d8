/*
 * Stores a response's data value in the command's info.code, then picks one of two routes. If the
 * code 0xD101 is allowed in processor.timers, it sends 0x1015 with that parameter; otherwise it
 * clears info.active and defers to runPropertyHandler. Both routes set result 0x1015 and state 2.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ShootingValueHandler implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectInfoCommand cmd =
                (com.belvelia.snapbridge.cmruact.communication.camera.commands.ObjectInfoCommand) command;
        // A null payload leaves info.code untouched rather than writing 0.
        if (payload != null) {
            int value = com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                    .readDataValue((com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) payload);
            cmd.info.code = value;
        }
        // (short) -12031 has the same 16 bits as 0xD101, the parameter sent in this branch.
        if (com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                .isInAllowedList(processor.timers, (short) -12031)) {
            int progress = processor.connection.sendCommandWithData(0x1015, 0xD101, 0, 0, 0, null);
            command.result = 0x1015;
            command.progress = progress;
            command.state = 2;
            return false;
        }
        // info.active is cleared only on the fallback route. The send route leaves it as it was.
        cmd.info.active = false;
        command.result = 0x1015;
        command.state = 2;
        return com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                .runPropertyHandler(processor, command);
    }
}
