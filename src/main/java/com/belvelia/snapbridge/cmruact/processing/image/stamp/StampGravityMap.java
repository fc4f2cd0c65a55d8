/*
 * Maps each ImageOptions cell style key, minus 1, to the case number that StampRenderer.drawStamp
 * switches on, from 1 for details to 6 for overlay.
 */
package com.belvelia.snapbridge.cmruact.processing.image.stamp;

import com.belvelia.snapbridge.cmruact.cells.ImageOptions;

/**
 * switch文で使用する合成種別とcase番号の対応表
 */
public final class StampGravityMap {
    public static final int[] gravityMap;

    static {
        // Sized by the cell style count; a style left unassigned keeps 0 and makes drawStamp
        // return false, while a key outside 1 to that count throws on lookup.
        gravityMap = new int[ImageOptions.CellStyle.values().length];
        try {
            gravityMap[ImageOptions.CellStyle.details - 1] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            gravityMap[ImageOptions.CellStyle.caption - 1] = 2;
        } catch (NoSuchFieldError noSuchFieldError2) {
        }
        try {
            gravityMap[ImageOptions.CellStyle.title - 1] = 3;
        } catch (NoSuchFieldError noSuchFieldError3) {
        }
        try {
            gravityMap[ImageOptions.CellStyle.footer - 1] = 4;
        } catch (NoSuchFieldError noSuchFieldError4) {
        }
        try {
            gravityMap[ImageOptions.CellStyle.multiLineText - 1] = 5;
        } catch (NoSuchFieldError noSuchFieldError5) {
        }
        try {
            gravityMap[ImageOptions.CellStyle.overlay - 1] = 6;
        } catch (NoSuchFieldError noSuchFieldError6) {
        }
    }
}
