/*
 * Serializable holder for three public int counters, with no logic.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import java.io.Serializable;

public final class ProgressCounts implements Serializable {
    public int firstCount;
    public int secondCount;
    public int thirdCount;
}
