/*
 * Serializable enabled flag and int status, both set by the constructor; count starts at 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

public final class StatusFlag implements Serializable {
    boolean enabled;
    int status;
    int count;

    public StatusFlag(boolean enabled, int status) {
        this.enabled = enabled;
        this.status = status;
    }
}
