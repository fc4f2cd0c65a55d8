/*
 * Command variant holding a list of ValueHolder items plus offset and count integers, all unset at
 * construction: items is null and both integers are zero.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

import java.util.List;

public final class ItemsCommand extends Command {

    public List<ValueHolder> items = null;
    public int               offset = 0;
    public int               count  = 0;

    public ItemsCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
