/*
 * Closes an image transfer by broadcasting the complete-image-transfer notification with no
 * payload when a session matches the command's param1. It then resets the state to 0 and reports
 * the command as finished.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * 画像転送完了シグナル
 * セッションがあれば完了通知を送信し、コマンド状態をクリアする
 */
final class CompleteImageTransferAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputData) {
        // The found session is used only as a presence check; the notification goes out through
        // the processor to all sessions.
        if (commandProcessor.findSession(command.param1) != null) {
            commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_COMPLETE_IMAGE_TRANSFER, null);
        }
        command.state = 0;
        return true;
    }
}
