/*
 * Holds an event id and its payload as package-private fields.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

public final class StepRunner {
    int eventId;
    Object eventData;
}
