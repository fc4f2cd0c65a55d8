/*
 * Broadcasts the save-image-transfer notification with Boolean.FALSE, without looking up any
 * session, then completes the command with state 0.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * 保存無効化通知
 * 通知を Boolean.FALSE として通知する
 */
final class NotifyDisableSaveAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object input) {
        // The save steps send this same event with Boolean.TRUE after dispatching data, so the
        // Boolean payload is what tells the two cases apart for listeners.
        commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_SAVE_IMAGE_TRANSFER, Boolean.FALSE);
        command.state = 0; // 完了 (0) にする
        // コマンドが完了していることを示す
        return true;
    }
}
