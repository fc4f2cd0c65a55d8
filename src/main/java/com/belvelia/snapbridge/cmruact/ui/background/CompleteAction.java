/*
 * Handles an event by setting the given state to 10 and returning false, with no other effect.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class CompleteAction implements EventHandler {
    CompleteAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        serviceState.state = 10;
        return false;
    }
}
