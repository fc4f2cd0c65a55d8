/*
 * Command variant adding an int index and a long time value, both zero until a caller sets them.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class TimestampCommand extends Command {

    public int index = 0;
    public long time;

    public TimestampCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
