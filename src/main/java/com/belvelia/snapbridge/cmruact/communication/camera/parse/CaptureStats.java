/*
 * Form limits or a value list. Only WideSection fills the High fields, which take each value's
 * upper 8 bytes.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.parse;

import java.util.ArrayList;

public final class CaptureStats {
    public long minimum;
    public long minimumHigh;
    public long maximum;
    public long maximumHigh;
    public long step;
    public long stepHigh;
    public ArrayList<Long> values;
    public ArrayList<Long> valuesHigh;
}
