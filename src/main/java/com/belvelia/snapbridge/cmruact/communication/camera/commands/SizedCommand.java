/*
 * Command variant adding a mode, a long address and a length, plus a private status; all four
 * start at zero.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class SizedCommand extends Command {

    public int mode;
    public long address;
    private int status = 0;
    public int length = 0;

    public SizedCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
