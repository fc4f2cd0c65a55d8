/*
 * Callback with the same parameters and int result as CommandHandler.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.os.Message;

public interface ResultHandler {
    int handle(LSBackgroundService context, ServiceState state, ServiceState nextState, Message msg, Object packet);
}
