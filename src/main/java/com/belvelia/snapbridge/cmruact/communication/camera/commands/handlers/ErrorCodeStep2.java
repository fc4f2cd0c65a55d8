/*
 * Optionally stores a flag mapped from the reply in arg. When ResultCodeUtils.isInAllowedList
 * accepts -12132 for processor.timers, it sends code 0x1015 with parameter 53404 and returns
 * false. Otherwise it clears info.pending and returns whatever runPropertyHandler returns. Both
 * paths leave state 6 and result 0x1015.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.IndexedListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class ErrorCodeStep2
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        IndexedListCommand indexedListCommand = (IndexedListCommand) command;
        // A null arg skips the flag update, so info.flag keeps its earlier value.
        if (arg != null) {
            //get value
            int value = ResultCodeUtils.readDataValue((ResponsePacket) arg);

            int flag = ResultCodeUtils.mapFlagCode(value);
            indexedListCommand.info.flag = flag;
        }

        // 53404 and the short -12132 are the same 16 bits (53404 − 65536 = −12132), so the
        // allow-list check and the sent parameter use one value.
        int cmrPropCode = 53404;
        boolean allowed = ResultCodeUtils.isInAllowedList(processor.timers, (short) -12132);
        if (allowed) {
            int d = processor.connection.sendCommandWithData(0x1015, cmrPropCode, 0, 0, 0, null);
            command.result = 0x1015;
            command.progress = d;
            command.state = 6;
            return false;
        }

        indexedListCommand.info.pending = false;
        command.result = 0x1015;
        command.state = 6;
        return ResultCodeUtils.runPropertyHandler(processor, command);
    }

}
