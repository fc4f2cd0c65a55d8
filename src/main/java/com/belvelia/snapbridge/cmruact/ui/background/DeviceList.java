/*
 * Serializable device list held as parallel name, id and type arrays, with a count and an active
 * flag.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

public final class DeviceList implements Serializable {
    public String[] names;
    public String[] ids;
    public String[] types;
    int count;
    boolean active;
}
