/*
 * Serializable holder with the same four fields as CameraOptions: lock, level, enabled, visible.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

public final class CameraSettings implements Serializable {
    boolean locked;
    int level;
    public boolean enabled;
    public boolean visible;
}
