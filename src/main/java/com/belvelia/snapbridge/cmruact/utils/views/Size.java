/*
 * Holds a mutable width and height pair; setProductSize(3, 4, 5) stores 12 by 5, multiplying only
 * the width.
 */
package com.belvelia.snapbridge.cmruact.utils.views;

public final class Size {
    public int width = 0;
    public int height = 0;

    public final void reset() {
        this.width = 0;
        this.height = 0;
    }

    public final void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * w * mul
     */
    public final void setProductSize(int w, int mul, int h) {
        this.width = w * mul;
        this.height = h;
    }
}
