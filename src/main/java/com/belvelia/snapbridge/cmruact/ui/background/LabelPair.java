/*
 * Serializable key/value string pair whose fields are set only by the constructor.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

public final class LabelPair implements Serializable {
    String key;
    String value;

    public LabelPair(String k, String v) {
        this.key = k;
        this.value = v;
    }
}
