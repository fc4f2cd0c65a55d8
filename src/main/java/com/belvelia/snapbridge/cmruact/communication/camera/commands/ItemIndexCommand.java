/*
 * Command variant pointing at one ValueHolder by index, with an enabled switch; target starts
 * null, index at zero and enabled false until set.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class ItemIndexCommand extends Command {

    public ValueHolder target = null;
    public int index = 0;
    public boolean enabled = false;

    public ItemIndexCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
