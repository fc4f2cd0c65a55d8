/*
 * Re-sends the current transaction by putting it back on the sender's queue, counting attempts in
 * the state machine's lastCode. Once the count passes five, it reports code 41091 for that
 * transaction through the session callback instead.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import android.util.Log;

/**
 * トランザクションリトライ処理.
 */
public final class RetryHandler implements PtpStateMachine.ResponseHandler {
    @Override
    public final void onResponse(CameraSession sess) {
        try {
            // 再送処理実行
            final PtpStateMachine pSm
                    = sess.state;
            // The count rises before the test, so with lastCode starting at 0, calls one to five
            // re-queue and the sixth reports failure.
            pSm.lastCode++;
            if ( pSm.lastCode <= 5 ){
                // リトライ実行
                sess.sender.queue.put(sess.currentTransaction);
            } else {
                // NGにて終了
                sess.callback.onResponse(sess.currentTransaction.code, 41091,
                        CameraSession.sessionId,
                        sess.currentTransaction.transactionId,
                        0, 0, null);
            }

        } catch (InterruptedException t) {
            Log.getStackTraceString(t);
            Thread.currentThread().interrupt();
        }
    }
}
