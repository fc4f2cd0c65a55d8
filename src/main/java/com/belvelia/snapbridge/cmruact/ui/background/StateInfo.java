/*
 * Plain holder of a connected flag, a width and a height.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

public final class StateInfo {
    boolean connected;
    int width;
    int height;
}
