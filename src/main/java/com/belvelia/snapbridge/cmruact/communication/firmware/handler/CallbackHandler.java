/*
 * Base for handlers that receive HttpRequestTask outcomes and report a firmware result code, with
 * any update entries, to a ResultListener. The listener is held through a weak reference, so once
 * it has been collected, results are dropped without notice.
 */
package com.belvelia.snapbridge.cmruact.communication.firmware.handler;

import com.belvelia.snapbridge.cmruact.communication.firmware.model.FirmwareInfo;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

import java.lang.ref.WeakReference;

/**
 * HTTPリクエスト成功時のコールバック継承元
 */
public abstract class CallbackHandler implements HttpRequestTask.ResponseListener {
    /**
     * FirmwareClientが公開しているFirmwareUpdateServer APIの実行結果
     */
    public enum ResultCode {
        /** API実行成功 **/
        NKL_SUCCESS,

        /** API実行失敗（Firmware Endpointからエラーが返ってきている） **/
        NKL_ERROR_API,

        /** Update情報の解析失敗 **/
        NKL_ERROR_RESPONSE_PARSE,

        /** 通信エラー **/
        NKL_ERROR_NETWORK_ACCESS
    }

    /**
     * FirmwareClientが公開しているFirmwareUpdateServer APIの実行タスクの返却値受け取り
     */
    public interface ResultListener {
        /**
         * As XmlResponseHandler calls it, update is null for every code except NKL_SUCCESS, where
         * it may be a zero-length array.
         */
        void onResult(ResultCode code, FirmwareInfo[] update);
    }

    public HttpRequestTask task;
    final WeakReference<ResultListener> listener;
    CallbackHandler(final ResultListener listener) {
        this.listener = new WeakReference<>(listener);
    }
}
