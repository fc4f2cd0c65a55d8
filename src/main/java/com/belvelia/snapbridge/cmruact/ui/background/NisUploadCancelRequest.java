/*
 * Cancels the upload handler's task with cancel(true) when one exists and is not already
 * cancelled, and sets the state to 2 in every case.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmru.communication.server.nis.func.UploadResponseHandler;

final class NisUploadCancelRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event, Object arg0, int arg1) {
        UploadResponseHandler handler = service.nisClient.nisApi.uploadHandler;
        if (handler.uploadTask != null && !handler.uploadTask.isCancelled()) {
            handler.uploadTask.cancel(true);
        }
        state.state = 2;
        return false;
    }
}
