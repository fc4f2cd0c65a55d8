/*
 * Runs a new ResponseMatchHandler and then a new TimeoutHandler on the same session, in that
 * order, for each response.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

/**
 * トランザクション応答ハンドラをチェインする.
 * 応答ハンドラ、タイムアウトハンドラの順に実行されます。
 */
public final class HandlerChain implements PtpStateMachine.ResponseHandler {
    @Override
    public final void onResponse(CameraSession s) {
        new ResponseMatchHandler().onResponse(s);
        new TimeoutHandler().onResponse(s);
    }
}
