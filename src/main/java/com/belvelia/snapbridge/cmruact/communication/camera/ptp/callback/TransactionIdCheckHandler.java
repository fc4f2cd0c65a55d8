/*
 * Requires currentResult.data to be non-null; sendCommand stamps the request id into that part
 * when its flag is set, and on a mismatch state.transport keeps its previous value.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

/**
 * 受信結果のトランザクションIDが現在の要求と一致する場合に受信結果を登録する。
 */
public final class TransactionIdCheckHandler implements PtpStateMachine.ResponseHandler {
    @Override
    public void onResponse(final CameraSession session) {
        if(session.currentResult.data.transactionId == session.currentTransaction.transactionId) {
            session.state.transport = session.currentResult;
        } else {
            // トランザクションIDが一致しない
            new StringBuilder("TransactionIDが異なる")
            .append(String.format(" 0x%08X -> 0x%08X", session.currentTransaction.transactionId, session.currentResult.data.transactionId));
        }
    }
}
