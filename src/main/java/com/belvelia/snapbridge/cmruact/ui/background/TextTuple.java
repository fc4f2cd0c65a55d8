/*
 * Serializable key and value strings, the same fields as TextPair.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

public final class TextTuple implements Serializable {
    String key;
    String value;
}
