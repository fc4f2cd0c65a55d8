/*
 * Table-dispatched callback that takes the service, two states, a message and a packet, and
 * returns an int.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

public interface CommandHandler {
    int handle(LSBackgroundService context, ServiceState state, ServiceState nextState, Message msg, Object packet);
}
