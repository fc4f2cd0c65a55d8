/*
 * Checks the data value of a response and either reports it or moves on to a request. A nonzero
 * value goes to the session listener as NKL_RES_START_LIVE_VIEW with code 101. A zero or absent
 * value leads to sending 0x1015 with the first allowed parameter, 0xF001 before 0x500E; if neither
 * is allowed, runPropertyHandler is used instead.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class LiveViewStartHandler2 implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        // A null payload leaves value at 0, so it is handled like a zero reading and falls through
        // to the request step.
        int value = 0;
        if (payload != null) {
            value = com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils.readDataValue(
                    (com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) payload);
        }
        if (value != 0) {
            com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                    processor.findSession(command.param1);
            if (session != null) {
                session.listener.onResponse(
                        com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_START_LIVE_VIEW,
                        101, value);
            }
            // This path returns true without changing command.state, result or progress. If there
            // is no session, the value is simply not reported.
            return true;
        }

        // (short) -4095 and 20494 have the same 16 bits as 0xF001 and 0x500E, the parameters sent
        // below. The earlier check wins when both are allowed, which gives state 4 rather than 5.
        if (com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                .isInAllowedList(processor.timers, (short) -4095)) {
            int progress = processor.connection.sendCommandWithData(0x1015, 0xF001, 0, 0, 0, null);
            command.result = 0x1015;
            command.progress = progress;
            command.state = 4;
        } else if (com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                .isInAllowedList(processor.timers, (short) 20494)) {
            int progress = processor.connection.sendCommandWithData(0x1015, 0x500E, 0, 0, 0, null);
            command.result = 0x1015;
            command.progress = progress;
            command.state = 5;
        } else {
            // Only this fallback needs the command to be a SizedCommand. Any other type throws
            // ClassCastException here.
            com.belvelia.snapbridge.cmruact.communication.camera.commands.SizedCommand cmd =
                    (com.belvelia.snapbridge.cmruact.communication.camera.commands.SizedCommand) command;
            cmd.mode = 1;
            command.result = 0x1015;
            command.state = 5;
            return com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                    .runPropertyHandler(processor, command);
        }
        return false;
    }
}
