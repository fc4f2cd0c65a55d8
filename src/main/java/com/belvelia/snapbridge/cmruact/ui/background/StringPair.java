/*
 * Plain, non-serializable holder of a key string and a value string.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

public final class StringPair {
    String key;
    String value;
}
