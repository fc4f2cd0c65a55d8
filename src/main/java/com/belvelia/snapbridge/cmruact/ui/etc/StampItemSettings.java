/*
 * Serializable settings for one stamp item, created by StampSlot with normal style, middle size,
 * white color, right-bottom placement and index 0.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.content.res.Resources;

import com.belvelia.snapbridge.sb360170.R;

import java.io.Serializable;

public final class StampItemSettings implements Serializable {
    public FontStyle style;
    public SizeType size;
    public ColorType color;
    public Placement place;

    public String text;

    public int index;

    StampItemSettings(Resources res){
        super();

        // Initialize
        this.style = FontStyle.STYLE_NORMAL;
        this.size = SizeType.SIZE_MIDDLE;
        this.color = ColorType.COLOR_WHITE;
        this.place = Placement.PLACE_RIGHT_BOTTOM;

        // The "%s " format appends one space after the localized photo-by string.
        this.text = String.format(
                "%s ",
                res.getString(R.string.IDS_UI_CP37_PHOTO_BY));

        this.index = 0;

        return;
    }
}
