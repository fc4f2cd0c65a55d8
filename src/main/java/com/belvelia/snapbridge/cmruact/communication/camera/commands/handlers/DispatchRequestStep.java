/*
 * Interceptor that casts the command to ListCommand and lets StepRunner send its next queued
 * entry. When nothing was sent it resets the command's state to 0, and it returns StepRunner's
 * answer to the processor unchanged.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ListCommand;

/**
 * ListCommand を受け取って次の要素のリクエストをディスパッチするインターセプター。
 */
final class DispatchRequestStep implements CommandInterceptor {

    @Override
    public final boolean intercept(com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor, Command methodCommand, Object context) {
        // Any command that is not a ListCommand fails here with ClassCastException.
        ListCommand command = (ListCommand)methodCommand;
        new StepRunner();
        boolean isContinue = StepRunner.run(processor, command);

        if (isContinue) {
            // これ以上実施は無い場合は処理終了状態へ遷移
            command.state = 0;
        }

        return isContinue;
    }
}
