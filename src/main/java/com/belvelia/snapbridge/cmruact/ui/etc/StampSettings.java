/*
 * Serializable stamp state: the active item type, four placements, a comment, one preview per item
 * type and a slot array for each of the two custom types. The constructor fills all of these with
 * defaults; currentItems resolves the slot array of the active type, and swapPlacement uses it to
 * move a paired slot's item out of an area it shares with the given slot.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.content.res.Resources;

import com.belvelia.snapbridge.sb360170.R;

import java.io.Serializable;

public final class StampSettings implements Serializable {

    public int position;
    public ItemType activeType; // INFO, LOGO, DATE, COMMENT, SAMPLE1, SAMPLE2

    public Placement[] places;
    public String comment;

    public CreditPreview[] previews; // indexed by ItemType

    public int typeIndex;

    public StampSlot[] custom1Items;
    public StampSlot[] custom2Items;

    StampSettings(Resources res) {
        super();

        // Initialize
        this.position = 0;

        this.typeIndex = 0;
        this.activeType = ItemType.TYPE_INFO;

        this.places = new Placement[4];
        for (int i = 0; i < this.places.length; i++) {
            this.places[i] = Placement.PLACE_RIGHT_BOTTOM;
        }
        this.comment = String.format(
                "%s ",
                res.getString(R.string.IDS_UI_CP37_PHOTO_BY));
        {
            // Cut to the stamp_comment_length resource in chars, e.g. a limit of 10 keeps the
            // first 10 of a 14-char text.
            int max_count = res.getInteger(R.integer.stamp_comment_length);
            if (this.comment.length() > max_count) {
                this.comment = this.comment.substring(0, max_count);
            }
        }

        this.position = 0;

        // Each custom array has SetNumber.getNoneIndex() entries, any index equal to
        // SETNUM_NONE.index stays null, and every other entry gets its own StampSlot, so the two
        // types never share slot objects.
        this.custom1Items = new StampSlot[SetNumber.getNoneIndex()];
        for (int i = 0; i < SetNumber.getNoneIndex(); i++) {
            if (i == SetNumber.SETNUM_NONE.index) {
                continue;
            }
            StampSlot slot = new StampSlot(res);
            this.custom1Items[i] = slot;
        }

        this.custom2Items = new StampSlot[SetNumber.getNoneIndex()];
        for (int i = 0; i < SetNumber.getNoneIndex(); i++) {
            if (i == SetNumber.SETNUM_NONE.index) {
                continue;
            }
            StampSlot slot = new StampSlot(res);
            this.custom2Items[i] = slot;
        }

        // Stored at each type's own index for previewOf.
        this.previews = new CreditPreview[6];
        this.previews[ItemType.TYPE_INFO.index] = CreditPreview.PREVIEW_INFO;
        this.previews[ItemType.TYPE_COMMENT.index] = CreditPreview.PREVIEW_COMMENT;
        this.previews[ItemType.TYPE_LOGO.index] = CreditPreview.PREVIEW_LOGO;
        this.previews[ItemType.TYPE_DATE.index] = CreditPreview.PREVIEW_DATE;
        this.previews[ItemType.TYPE_CUSTOM1.index] = CreditPreview.PREVIEW_SAMPLE1;
        this.previews[ItemType.TYPE_CUSTOM2.index] = CreditPreview.PREVIEW_SAMPLE2;

        return;
    }

    /**
     * Only the two custom types have slot arrays; other types give null, so currentItems callers
     * must handle null.
     */
    private StampSlot[] itemsOf(ItemType type) {
        StampSlot[] items = null;
        if (type.equals(ItemType.TYPE_CUSTOM1)) {
            items = this.custom1Items;
        } else if (type.equals(ItemType.TYPE_CUSTOM2)) {
            items = this.custom2Items;
        }
        return items;
    }

    public final StampSlot[] currentItems() {
        StampSlot[] items = null;

        items = this.itemsOf(this.activeType);

        return items;
    }

    /**
     * Indexes by type.index alone; an index of 6 or more throws ArrayIndexOutOfBoundsException.
     */
    public final CreditPreview previewOf(ItemType type) {
        CreditPreview preview = null;
        preview = this.previews[type.index];
        return preview;
    }

    /**
     * Returns false with nothing changed unless the active type is custom, the slot is not
     * SETNUM_NONE and has a toggle() partner, both slots exist and are enabled, and both current
     * items share an area. Only the partner's item moves: CENTER or UP sends it to BOTTOM, BOTTOM
     * sends it to UP, and any other shared area leaves it in place yet still returns true.
     */
    public final boolean swapPlacement(SetNumber ignoredSlot){
        if(this.activeType == null) {
            return false;
        }

        if(this.activeType.isCustom() == false){
            return false;
        }

        if(ignoredSlot == SetNumber.SETNUM_NONE){
            return false;
        }

        StampSlot slotA = this.currentItems()[ignoredSlot.index];
        StampSlot slotB = null;
        {
            if (ignoredSlot.toggle() != null) {
                slotB = this.currentItems()[ignoredSlot.toggle().index];
            }
        }

        if ((slotA == null) || (slotB == null)) {
            return false;
        }

        if ((slotA.enabled != true) || (slotB.enabled != true)) {
            return false;
        }

        StampItemSettings settingsA = slotA.currentItem();
        StampItemSettings settingsB = slotB.currentItem();

        Placement placeA = settingsA.place;
        Placement placeB = settingsB.place;
        if(placeA.area.equals(placeB.area) == false){
            return false;
        }

        // Move the paired item away from the area shared with this one
        if ((placeA.area == Placement.PlaceArea.PLACE_CENTER)
                || (placeA.area == Placement.PlaceArea.PLACE_UP)) {
            placeB = Placement.fromArea(Placement.PlaceArea.PLACE_BOTTOM);
        } else if (placeA.area == Placement.PlaceArea.PLACE_BOTTOM) {
            placeB = Placement.fromArea(Placement.PlaceArea.PLACE_UP);
        }

        {
            // toggle() is non-null here because slotB was found through it, so this is the same
            // slot as slotB.
            StampSlot tempSlot = this.currentItems()[ignoredSlot.toggle().index];
            StampItemSettings tempSettings = tempSlot.currentItem();
            tempSettings.place = placeB;
        }

        return true;
    }
}
