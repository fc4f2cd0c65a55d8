/*
 * Sends request 37388 with argument 1084 and the time elapsed since the processor's timer
 * timestamp, in tenths of a second. It records the request id as progress, moves state to 1 and
 * leaves the command open.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.TimerController;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;

/**
 * 経過時間の通知
 * タイムスタンプからの経過時間 (100 ms 単位) を値 1084 と共にコマンド 37388 で送信する
 */
final class ReportElapsedTimeAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputData) {
        long currentTime = System.currentTimeMillis();
        int elapsed = 0;
        TimerController timeSlots = commandProcessor.timers;
        if (timeSlots != null) {
            long timestamp = timeSlots.timestamp;
            // Integer division truncates, so a timestamp 2,350 ms in the past gives 23; without a
            // timer controller the value sent stays 0.
            elapsed = (int)((currentTime - timestamp) / 100L);
        }

        int requestId = commandProcessor.connection.sendCommandWithData(37388, 1084, elapsed, 0, 0, null);
        command.result = 37388;
        command.progress = requestId;
        command.state = 1; // 次の状態へ進める
        // コマンドが完了していないことを示す
        return false;
    }
}
