/*
 * One stamp slot holding an enabled flag, the selected StampType and one StampItemSettings per
 * ParamType index, created disabled with the photo-info type.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.content.res.Resources;

import java.io.Serializable;

public final class StampSlot implements Serializable {
    public boolean enabled;
    public StampType type;
    public StampItemSettings[] items; // indexed by ParamType

    StampSlot(Resources res) {
        super();

        // Initialize
        this.enabled = false;
        this.type = StampType.STAMP_PHOTO_INFO;

        this.items = new StampItemSettings[ParamType.getNoneIndex()];
        for (int i = 0; i < ParamType.getNoneIndex(); i++) {
            if (i == ParamType.PARAM_NONE.index) {
                continue;
            }
            StampItemSettings item = new StampItemSettings(res);
            this.items[i] = item;
        }
        return;
    }

    /**
     * Uses type.index directly as the position in items, so an index matching PARAM_NONE.index
     * yields null and one past the array end throws.
     */
    public final StampItemSettings currentItem() {
        StampItemSettings item = null;
        int index = this.type.index;
        item = this.items[index];
        return item;
    }
}
