/*
 * Runs when a session ends. It closes the output streams of the current cache entry and of every
 * pending entry, and releases the transport if it is still open. It then reports status -15871 and
 * sets the shared transaction counter back to -1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

import android.util.Log;

import java.io.IOException;

/**
 * セッションの終了時の処理。
 *
 * <li>一時キャッシュのクローズ
 * <li>トランスポート開放
 * <li>切断の通知
 */
public final class CloseHandler implements PtpStateMachine.ResponseHandler {
    @Override
    public void onResponse(final CameraSession session) {
        if(session.state != null) {
            // 一時キャッシュをクローズ/クリア
            if(session.state.session != null && session.state.session.output != null){
                try {
                    session.state.session.output.close();
                }catch(final IOException e){
                    Log.getStackTraceString(e);
                }
                session.state.session.output = null;
            }

            // Pending entries stay in the map with output set to null; the lock matches the one
            // used by markObjectReady and ResponseMatchHandler.
            synchronized(session.state.pendingTransactions){
                for (final ObjectCacheEntry e : session.state.pendingTransactions.values()) {
                    if(e != null && e.output != null){
                        try{
                            e.output.close();
                        }catch(final IOException ioe){
                            Log.getStackTraceString(ioe);
                        }
                        e.output = null;
                    }
                }
            }
        }
        if (session.transport != null && session.transport.isOpen()) {
            // トランスポートを開放
            session.transport.release();
        }
        
        if(session.callback != null) {
            session.callback.onStatus(-15871);
        }
        // Until a later 0x1002 request, every transaction id handed out is -1.
        session.clearTransactionId();
    }
}
