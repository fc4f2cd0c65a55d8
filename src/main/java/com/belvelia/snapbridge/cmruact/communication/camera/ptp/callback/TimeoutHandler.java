/*
 * Reports a timeout through the session callback with code 41091, then queues a new PtpRequest
 * built with 263 on the sender's queue. For transaction codes 259, 260, 265 and 266, the report
 * carries the format and handle of the state machine's session entry, and it is skipped when that
 * entry is null. Other codes report the transaction's own code and id.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import android.util.Log;

/**
 * トランザクションタイムアウト処理.
 */
public final class TimeoutHandler implements PtpStateMachine.ResponseHandler {
    @Override
    public final void onResponse(CameraSession sess) {
        if (sess.callback != null) {
            // タイムアウト発生時のコールバック通知
            if (sess.currentTransaction.code == 259
                    || sess.currentTransaction.code == 260
                    || sess.currentTransaction.code == 265
                    || sess.currentTransaction.code == 266){
                final ObjectCacheEntry e = sess.state.session;
                if (e != null) {
                    sess.callback.onResponse(
                            e.format,
                            41091,
                            CameraSession.sessionId,
                            e.handle,
                            0, 0, null);

                }
            }else {
                sess.callback.onResponse(
                        sess.currentTransaction.code,
                        41091,
                        CameraSession.sessionId,
                        sess.currentTransaction.transactionId,
                        0, 0, null);
            }

        }
        // The request is queued even when no callback is set. An interrupt while waiting on the
        // queue restores the thread's interrupt flag.
        try {
            sess.sender.
                    queue.
                    put(
                            new PtpRequest(
                                    263
                            )
                    );
        } catch (InterruptedException t) {
            Log.e("TimeoutHandler", Log.getStackTraceString(t));
            Thread.currentThread().interrupt();
        }
    }
}
