/*
 * Forwards a caller-supplied Transaction as request 512. Up to the first five parameters of its
 * response are passed as separate arguments, together with the transaction type and the
 * transaction object itself. The request id is stored, state moves to 1 and the command stays
 * open.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;

/**
 * PTP コマンド送信
 * トランザクションのパラメータ (先頭 5 個まで) とタイプを指定してコマンド 512 を送信する
 */
final class SendPtpCommandAction implements CommandInterceptor {
    @Override
    public boolean intercept(CommandProcessor commandProcessor, Command command, Object inputTransaction) {
        Transaction request = (Transaction) inputTransaction;
        int[] params = request.response.params;
        // A null parameter array is replaced by an empty one and written back, so later readers of
        // the transaction find an array rather than null.
        if (params == null) {
            params = new int[0];
            request.response.setParams(params);
        }
        int paramCount = params.length;
        // Missing positions become 0 and parameters beyond five are dropped; for example, params
        // {7, 9} send 7, 9, 0, 0, 0.
        int p0 = paramCount > 0 ? params[0] : 0;
        int p1 = paramCount > 1 ? params[1] : 0;
        int p2 = paramCount > 2 ? params[2] : 0;
        int p3 = paramCount > 3 ? params[3] : 0;
        int p4 = paramCount > 4 ? params[4] : 0;

        int type = request.type;
        int requestId = commandProcessor.connection.sendCommand(512, p0, p1, p2, p3, p4, type, inputTransaction, true);
        command.result = 512;
        command.progress = requestId;
        command.state = 1; // 次の状態へ
        // コマンドが完了していないことを示す
        return false;
    }
}
