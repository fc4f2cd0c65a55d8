package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;

public final class CommandSender implements PtpStateMachine.ResponseHandler {
    @Override // com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback.PtpStateMachine.ResponseHandler
    public final void onResponse(CameraSession transaction) {
        new StringBuilder("NkLSendCommand ").append(String.format("0x%08X 0x%04X 0x%08X 0x%08X 0x%08X", Integer.valueOf(transaction.currentTransaction.transactionId), Integer.valueOf(transaction.currentTransaction.code), Integer.valueOf(transaction.currentTransaction.param1), Integer.valueOf(transaction.currentTransaction.param2), Integer.valueOf(transaction.currentTransaction.param3)));
        if (!transaction.currentTransaction.hasData) {
            transaction.state.sendOperation(transaction.currentTransaction.transactionId, transaction.currentTransaction.code, transaction.currentTransaction.param1, transaction.currentTransaction.param2, transaction.currentTransaction.param3, transaction.transport);
            return;
        }
        transaction.transport.sendOperation(((Transaction) transaction.currentTransaction.data).response);
    }
}
