package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;

/**
 * Sends operation 4103 for the held value and sets state 1. The first argument comes from
 * ResultCodeUtils.toSlotFlag and the second is fixed at -1.
 */
final class ImageRequestHandler2 implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object object) {
        ValueHolder valueHolder = (ValueHolder) object;
        int send = commandProcessor.connection.sendCommandWithData(4103, ResultCodeUtils.toSlotFlag(valueHolder.value), -1, valueHolder.value, 0, null);
        command.result = 4103;
        command.progress = send;
        command.state = 1;
        return false;
    }
}
