/*
 * Command variant with the same extra fields as DelayCommand: a long timeout starting at zero and
 * an enabled switch starting false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class TimeCommand extends Command {

    public long timeout = 0;
    public boolean enabled = false;

    public TimeCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
