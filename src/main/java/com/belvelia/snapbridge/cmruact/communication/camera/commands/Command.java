/*
 * Base holder for one camera operation: two integer parameters and the Operation to run, plus
 * state, progress and result counters that start at zero and stay publicly writable.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public class Command {

    public int param1;
    public int param2;
    public Operation commandCode;
    public int state;
    public int progress;
    public int result;

    public Command(int param1, int param2, Operation operation) {
        this.param1         = param1;
        this.param2         = param2;
        this.commandCode    = operation;
        state               = 0;
        progress            = 0;
        result              = 0;
    }
}
