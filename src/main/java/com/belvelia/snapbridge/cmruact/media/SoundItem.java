/*
 * Serializable record for one sound choice. Only name is set by the constructor, and checked
 * starts false.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.net.Uri;
import android.widget.RadioButton;

import java.io.Serializable;

public final class SoundItem implements Serializable {
    public String name;
    public boolean checked;
    /**
     * SoundAdapter sets this to the radio button of the row that last displayed the item.
     */
    public RadioButton radioButton;
    private Uri uri;
    private long duration;

    public SoundItem(String name) {
        this.uri = null;
        this.name = null;
        this.checked = false;
        this.name = name;
        this.uri = null;
        this.duration = 0;
        this.checked = false;
    }
}
