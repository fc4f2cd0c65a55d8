/*
 * Picks the next request without looking at the payload. It sends 0x1015 with parameter 0xF011 and
 * state 12 if that code is allowed; failing that, it sends with 0x500A and state 13. If neither is
 * allowed, it sets state 13 and returns whatever runPropertyHandler returns. Both send branches
 * return false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class StepCommandHandler implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        // (short) -4079 and 20490 share their 16 bits with 0xF011 and 0x500A, so each check tests
        // the code sent in its own branch. The first match wins.
        if (com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                .isInAllowedList(processor.timers, (short) -4079)) {
            int progress = processor.connection.sendCommandWithData(0x1015, 0xF011, 0, 0, 0, null);
            command.result = 0x1015;
            command.progress = progress;
            command.state = 12;
        } else if (com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                .isInAllowedList(processor.timers, (short) 20490)) {
            int progress = processor.connection.sendCommandWithData(0x1015, 0x500A, 0, 0, 0, null);
            command.result = 0x1015;
            command.progress = progress;
            command.state = 13;
        } else {
            command.result = 0x1015;
            command.state = 13;
            return com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                    .runPropertyHandler(processor, command);
        }
        return false;
    }
}
