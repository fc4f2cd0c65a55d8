/*
 * Handles an event by setting the given state to 7 and returning false, with no other effect.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class AbortAction implements EventHandler {
    AbortAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        serviceState.state = 7;
        return false;
    }
}
