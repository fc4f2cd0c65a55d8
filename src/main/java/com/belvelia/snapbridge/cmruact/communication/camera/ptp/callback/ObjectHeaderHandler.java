/*
 * Reads the request the Dispatcher last took from its queue and reports its code and transaction
 * id with the current session id; with no callback set, it does nothing.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

/**
 * 現在の要求のコードに対して、結果コード 41090 をコールバックへ通知する。
 */
public final class ObjectHeaderHandler implements PtpStateMachine.ResponseHandler {
    @Override
    public void onResponse(final CameraSession session) {
        if(session.callback != null) {
            session.callback.onResponse(session.currentTransaction.code,
                    41090,
                    CameraSession.sessionId,
                    session.currentTransaction.transactionId,
                    0,
                    0,
                    null);
        }
    }
}
