/*
 * Command variant pointing at one ValueHolder item with an index and an enabled switch; item
 * starts null, index at zero and enabled false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class ValueCommand extends Command {

    public int index = 0;
    public boolean enabled = false;
    public ValueHolder         item;

    public ValueCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
