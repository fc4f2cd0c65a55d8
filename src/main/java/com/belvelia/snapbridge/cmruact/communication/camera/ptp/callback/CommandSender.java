/*
 * Sends the current transaction's next operation once a response arrives, choosing between a plain
 * operation built from its fields and the prepared payload of its attached data.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;

public final class CommandSender implements PtpStateMachine.ResponseHandler {
    @Override // com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.PtpStateMachine.ResponseHandler
    public final void onResponse(CameraSession transaction) {
        if (!transaction.currentTransaction.hasData) {
            transaction.state.sendOperation(transaction.currentTransaction.transactionId, transaction.currentTransaction.code, transaction.currentTransaction.param1, transaction.currentTransaction.param2, transaction.currentTransaction.param3, transaction.transport);
            return;
        }
        // Data-bearing transactions hold a Transaction whose response is sent directly over the
        // transport, bypassing the state's operation builder.
        transaction.transport.sendOperation(((Transaction) transaction.currentTransaction.data).response);
    }
}
