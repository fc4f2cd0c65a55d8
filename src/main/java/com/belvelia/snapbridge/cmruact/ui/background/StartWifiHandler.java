/*
 * Ignores its arguments, posts 33816579 with arg1 set to 1 and no payload, and returns false.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

/**
 * Posts message 33816579 with arg1=1.
 */
final class StartWifiHandler implements EventHandler {

    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState ss, int event, Object param1, int param2) {
        service.postToHandler(33816579, 1, 0, null);
        return false;
    }
}
