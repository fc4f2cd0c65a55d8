/*
 * Implements the response handler with an empty body, leaving session state untouched.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.ptp.callback;

/**
 * 何もしないハンドラ。
 */
public final class NoOpHandler implements PtpStateMachine.ResponseHandler {
    @Override
    public void onResponse(final CameraSession ignored) {
    }
}
