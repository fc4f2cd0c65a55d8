/*
 * Interceptor that ignores the processor and context, sets the given command's state to 0 and
 * always returns true. Its body is the same as the other ResetStateStep interceptors.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * コマンドの状態を0に戻すインターセプター。
 */
final class ResetStateStepThree implements CommandInterceptor {

    @Override
    public final boolean intercept(com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor, Command methodCommand, Object context) {
        methodCommand.state = 0;
        return true;
    }
}
