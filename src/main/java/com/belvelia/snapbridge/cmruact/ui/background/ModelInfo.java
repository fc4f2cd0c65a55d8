/*
 * Serializable description of a camera model: name, model, serial, firmware, address and port
 * strings plus a supported flag, all fixed at construction.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

public final class ModelInfo implements Serializable {
    final String name;
    public final String model;
    final String serial;
    public final String firmware;
    public final String address;
    public final String port;
    final boolean supported;
    /**
     * The only mutable field; the constructor does not set it, so it starts false.
     */
    public boolean online;

    public ModelInfo(String n, String mod, String ser, String fw, String ad, String p, boolean supp) {
        this.name = n;
        this.model = mod;
        this.serial = ser;
        this.firmware = fw;
        this.address = ad;
        this.port = p;
        this.supported = supp;
    }
}
