/*
 * Mutable holder for one integer state that the event handlers overwrite.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

public final class ServiceState {
    int state;
}
