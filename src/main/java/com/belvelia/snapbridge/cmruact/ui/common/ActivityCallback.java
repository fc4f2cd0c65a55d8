/*
 * Declares a pair of open and close notifications for implementers.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

public interface ActivityCallback {

    void onOpen();

    void onClose();
}
