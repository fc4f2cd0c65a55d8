/*
 * Pairs with GetPartialObjectHandler, which files entries by transaction id. It locks the same
 * monitor as markObjectReady and CloseHandler, and when no entry matches, the current entry is
 * left unchanged.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

/**
 * 保留中リストから現在のトランザクションIDに一致するエントリを検索し、
 * 見つかった場合は現在のエントリとして設定して保留中リストから削除する。
 */
public final class ResponseMatchHandler implements PtpStateMachine.ResponseHandler {
    @Override
    public void onResponse(final CameraSession session) {
        int index = session.currentTransaction.transactionId;
        synchronized(session.state.pendingTransactions){
            final ObjectCacheEntry e = session.state.pendingTransactions.get(index);
            if(e != null) {
                // トランザクションIDに合致するエントリを現在のエントリにする
                session.state.session = e;
                // 保留中リストから削除
                session.state.pendingTransactions.remove(index);
            }
        }
    }
}//end of ResponseMatchHandler
