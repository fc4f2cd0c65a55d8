package com.belvelia.snapbridge.cmruact.ui.background;

/**
 * Posts a follow-up message to the service handler.
 */
final class RetryCheckHandler implements EventHandler {

    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState ss, int event, Object param1, int param2) {
        // android.R.string.copyUrl serves only as an int message code, with arg1 set to 1.
        service.postToHandler(android.R.string.copyUrl, 1, 0, null);
        return false;
    }
}
