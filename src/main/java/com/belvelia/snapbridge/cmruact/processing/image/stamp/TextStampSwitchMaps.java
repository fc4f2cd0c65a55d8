/*
 * Builds lookup tables that turn ImageOptions color, size, anchor and font style keys, and
 * TextStamp line positions, into the case numbers TextStamp switches on. Each table is sized by
 * its type's values() count and indexed by key minus 1, and is filled once during class
 * initialization. A slot left unassigned stays 0 and falls to the default branch, while a key of 0
 * or beyond the count throws ArrayIndexOutOfBoundsException.
 */
package com.belvelia.snapbridge.cmruact.processing.image.stamp;

import com.belvelia.snapbridge.cmruact.cells.ImageOptions;

/**
 * switch文で使用するキーとcase番号の対応表
 */
final class TextStampSwitchMaps {
    /**
     * Color key to case 1 to 5: white, black, blue, darkGray, brown.
     */
    static final int[] colorMap;
    /**
     * Same size numbering as BitmapOverlaySwitchMaps.sizeMap: large 1, medium 2, small 3.
     */
    static final int[] sizeMap;
    /**
     * Anchor key to case 1 to 7; computeOrigin lists its cases out of numeric order but by these
     * numbers.
     */
    static final int[] anchorMap;
    /**
     * Line position to case; singleLine's case 1 has no branch in calculateMultipleLine and so
     * gets no shift.
     */
    static final int[] linePositionMap;
    /**
     * Font style to case; normal is 1, and only bold 2 and italic 3 change the typeface.
     */
    static final int[] styleMap;

    static {
        colorMap = new int[ImageOptions.TextColor.values().length];
        // A constant that cannot be resolved raises NoSuchFieldError, which is swallowed so the
        // rest of the table is still filled.
        try {
            colorMap[ImageOptions.TextColor.white - 1] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            colorMap[ImageOptions.TextColor.black - 1] = 2;
        } catch (NoSuchFieldError noSuchFieldError2) {
        }
        try {
            colorMap[ImageOptions.TextColor.blue - 1] = 3;
        } catch (NoSuchFieldError noSuchFieldError3) {
        }
        try {
            colorMap[ImageOptions.TextColor.darkGray - 1] = 4;
        } catch (NoSuchFieldError noSuchFieldError4) {
        }
        try {
            colorMap[ImageOptions.TextColor.brown - 1] = 5;
        } catch (NoSuchFieldError noSuchFieldError5) {
        }
        sizeMap = new int[ImageOptions.Size.values().length];
        try {
            sizeMap[ImageOptions.Size.large - 1] = 1;
        } catch (NoSuchFieldError noSuchFieldError6) {
        }
        try {
            sizeMap[ImageOptions.Size.medium - 1] = 2;
        } catch (NoSuchFieldError noSuchFieldError7) {
        }
        try {
            sizeMap[ImageOptions.Size.small - 1] = 3;
        } catch (NoSuchFieldError noSuchFieldError8) {
        }
        anchorMap = new int[ImageOptions.Anchor.values().length];
        try {
            anchorMap[ImageOptions.Anchor.topLeft - 1] = 1;
        } catch (NoSuchFieldError noSuchFieldError9) {
        }
        try {
            anchorMap[ImageOptions.Anchor.topRight - 1] = 2;
        } catch (NoSuchFieldError noSuchFieldError10) {
        }
        try {
            anchorMap[ImageOptions.Anchor.center - 1] = 3;
        } catch (NoSuchFieldError noSuchFieldError11) {
        }
        try {
            anchorMap[ImageOptions.Anchor.bottomLeft - 1] = 4;
        } catch (NoSuchFieldError noSuchFieldError12) {
        }
        try {
            anchorMap[ImageOptions.Anchor.bottomRight - 1] = 5;
        } catch (NoSuchFieldError noSuchFieldError13) {
        }
        try {
            anchorMap[ImageOptions.Anchor.topCenter - 1] = 6;
        } catch (NoSuchFieldError noSuchFieldError14) {
        }
        try {
            anchorMap[ImageOptions.Anchor.bottomCenter - 1] = 7;
        } catch (NoSuchFieldError noSuchFieldError15) {
        }
        // LinePosition.values() returns its three constants, so this table has three slots.
        linePositionMap = new int[TextStamp.LinePosition.values().length];
        try {
            linePositionMap[TextStamp.LinePosition.singleLine - 1] = 1;
        } catch (NoSuchFieldError noSuchFieldError16) {
        }
        try {
            linePositionMap[TextStamp.LinePosition.topLine - 1] = 2;
        } catch (NoSuchFieldError noSuchFieldError17) {
        }
        try {
            linePositionMap[TextStamp.LinePosition.bottomLine - 1] = 3;
        } catch (NoSuchFieldError noSuchFieldError18) {
        }
        styleMap = new int[ImageOptions.FontStyle.values().length];
        try {
            styleMap[ImageOptions.FontStyle.normal - 1] = 1;
        } catch (NoSuchFieldError noSuchFieldError19) {
        }
        try {
            styleMap[ImageOptions.FontStyle.bold - 1] = 2;
        } catch (NoSuchFieldError noSuchFieldError20) {
        }
        try {
            styleMap[ImageOptions.FontStyle.italic - 1] = 3;
        } catch (NoSuchFieldError noSuchFieldError21) {
        }
    }
}
