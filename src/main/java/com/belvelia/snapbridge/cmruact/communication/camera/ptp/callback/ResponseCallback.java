package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

/**
 * レスポンスと状態を通知するコールバック。
 */
public interface ResponseCallback {
    /**
     * レスポンスの通知。
     * 
     * @param uuid コード
     * @param result 結果コード
     * @param sessionId セッションID
     * @param transactionId トランザクションID
     * @param resultFromGetSize 値1
     * @param sizeLeft 値2
     * @param info データ
     */
    public abstract void onResponse(final int uuid, int result, int sessionId, final int transactionId, final int resultFromGetSize, final int sizeLeft, final Object info);
    
    /**
     * 状態の通知
     * @param status 状態
     */
    public abstract void onStatus(final int status);
}
