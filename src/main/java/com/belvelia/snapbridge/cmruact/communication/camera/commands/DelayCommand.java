/*
 * Command variant adding a long timeout and an enabled switch, starting at zero and false, for
 * callers to set after construction.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class DelayCommand extends Command {

    public long timeout = 0;
    public boolean enabled = false;

    public DelayCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
