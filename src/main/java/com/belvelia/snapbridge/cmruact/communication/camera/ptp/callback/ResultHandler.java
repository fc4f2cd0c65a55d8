/*
 * Hands the current transaction's first parameter to the session's markObjectReady, so
 * currentTransaction must be set before this runs.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

/**
 * 現在のトランザクションの第1パラメータをセッションへ通知する.
 */
public final class ResultHandler implements PtpStateMachine.ResponseHandler {
    @Override
    public final void onResponse(CameraSession sess) {
        sess.markObjectReady(sess.currentTransaction.param1);
    }
}
