/*
 * Serializable key and value strings, with only the default constructor.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

public final class TextPair implements Serializable {
    String key;
    String value;
}
