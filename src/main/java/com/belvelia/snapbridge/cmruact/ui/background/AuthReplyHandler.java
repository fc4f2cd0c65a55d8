/*
 * Opens the camera connection through the BLE manager and posts the returned code unchanged as
 * arg1 of the reply. Any nonzero result first sets the current transfer id to 1.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class AuthReplyHandler implements EventHandler {
    AuthReplyHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        // connectRoute 2 passes false here; every other route value passes true.
        boolean connectedByIp = 2 != bgSvc.connectRoute;
        int result = bgSvc.bleManager.openCameraConnection(connectedByIp, bgSvc);
        if (result != 0) {
            TransferController.setCurrentTransferId(1);
        }
        bgSvc.postToHandler(evtId | 16777216, result, 0, null);
        state.state = state.state;
        return false;
    }
}
