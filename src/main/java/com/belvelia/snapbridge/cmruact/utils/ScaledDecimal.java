/*
 * Holds two BigDecimal values and converts each to and from an int that holds the value times
 * 1000; values read or written as doubles are rounded half up to 8 decimal places.
 */
package com.belvelia.snapbridge.cmruact.utils;

import java.math.BigDecimal;

public final class ScaledDecimal {

    /**
     * Dividing by 1000 always terminates, so the unscaled divide calls can't throw: 12345 becomes
     * 12.345.
     */
    private static final BigDecimal SCALE = BigDecimal.valueOf(1000).setScale(8);

    public BigDecimal primary;
    public BigDecimal secondary;

    public ScaledDecimal() {
        resetPrimary();
        secondary = BigDecimal.valueOf(0);
    }

    public ScaledDecimal(int primaryScaled, int secondaryScaled) {
        primary = BigDecimal.valueOf(primaryScaled).setScale(8).divide(SCALE);
        setSecondaryScaled(secondaryScaled);
    }

    public final void resetPrimary() {
        BigDecimal primaryNew = BigDecimal.valueOf(0);
        primary = primaryNew;
    }

    public final void setPrimary(double x) {
        BigDecimal primaryNew = BigDecimal.valueOf(x);
        // Rounds to 8 places, half up, so 0.1234567891 becomes 0.12345679.
        primaryNew = primaryNew.setScale(8, BigDecimal.ROUND_HALF_UP);
        primary = primaryNew;
    }

    public final void setSecondary(double x) {
        BigDecimal secondaryNew = BigDecimal.valueOf(x);
        secondaryNew = secondaryNew.setScale(8, BigDecimal.ROUND_HALF_UP);
        secondary = secondaryNew;
    }

    public final double getPrimary() {
        return primary.setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public final void setSecondaryScaled(int x) {
        secondary = BigDecimal.valueOf(x).setScale(8).divide(SCALE);
    }

    public final int getPrimaryScaled() {
        // Rounds half up after scaling: 1.2345 gives 1234.5 and then 1235.
        return primary.multiply(SCALE).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public final double getSecondary() {
        return secondary.setScale(8, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public final int getSecondaryScaled() {
        return secondary.multiply(SCALE).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }
}
