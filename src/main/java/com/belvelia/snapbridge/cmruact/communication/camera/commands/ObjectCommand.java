/*
 * Command variant that, like DataCommand, carries an ImageInfo allocated with each instance, so
 * info is non-null from construction onward.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ImageInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

public final class ObjectCommand extends Command {

    public ImageInfo info = new ImageInfo();

    public ObjectCommand(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
