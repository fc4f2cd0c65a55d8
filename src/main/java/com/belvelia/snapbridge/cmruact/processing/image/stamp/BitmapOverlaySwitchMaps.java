/*
 * Builds lookup tables that turn ImageOptions size, image source and anchor keys into the case
 * numbers BitmapOverlay switches on. Each table is sized by its option type's values() count and
 * indexed by key minus 1. A slot left unassigned holds 0 and reaches the switch's default branch.
 */
package com.belvelia.snapbridge.cmruact.processing.image.stamp;

import com.belvelia.snapbridge.cmruact.cells.ImageOptions;

/**
 * switch文で使用するキーとcase番号の対応表
 */
final class BitmapOverlaySwitchMaps {
    /**
     * Size key to case: large 1, medium 2, small 3, the same numbering as
     * TextStampSwitchMaps.sizeMap.
     */
    static final int[] sizeMap;
    /**
     * Image source key to case 1 to 4, which in loadResource also selects bitmap slot 0 to 3.
     */
    static final int[] imageSourceMap;
    /**
     * Anchor key to case 1 to 7, numbered as in TextStampSwitchMaps.anchorMap so both
     * computeOrigin methods place an anchor alike.
     */
    static final int[] positionMap;

    static {
        sizeMap = new int[ImageOptions.Size.values().length];
        // A NoSuchFieldError raised when a constant cannot be resolved is swallowed, leaving that
        // slot at 0 instead of failing class initialization.
        try {
            sizeMap[ImageOptions.Size.large - 1] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {
        }
        try {
            sizeMap[ImageOptions.Size.medium - 1] = 2;
        } catch (NoSuchFieldError noSuchFieldError2) {
        }
        try {
            sizeMap[ImageOptions.Size.small - 1] = 3;
        } catch (NoSuchFieldError noSuchFieldError3) {
        }
        imageSourceMap = new int[ImageOptions.ImageSource.values().length];
        try {
            imageSourceMap[ImageOptions.ImageSource.smallScaleFirst - 1] = 1;
        } catch (NoSuchFieldError noSuchFieldError4) {
        }
        try {
            imageSourceMap[ImageOptions.ImageSource.smallScaleSecond - 1] = 2;
        } catch (NoSuchFieldError noSuchFieldError5) {
        }
        try {
            imageSourceMap[ImageOptions.ImageSource.largeScaleFirst - 1] = 3;
        } catch (NoSuchFieldError noSuchFieldError6) {
        }
        try {
            imageSourceMap[ImageOptions.ImageSource.largeScaleSecond - 1] = 4;
        } catch (NoSuchFieldError noSuchFieldError7) {
        }
        positionMap = new int[ImageOptions.Anchor.values().length];
        try {
            positionMap[ImageOptions.Anchor.topLeft - 1] = 1;
        } catch (NoSuchFieldError noSuchFieldError8) {
        }
        try {
            positionMap[ImageOptions.Anchor.topRight - 1] = 2;
        } catch (NoSuchFieldError noSuchFieldError9) {
        }
        try {
            positionMap[ImageOptions.Anchor.center - 1] = 3;
        } catch (NoSuchFieldError noSuchFieldError10) {
        }
        try {
            positionMap[ImageOptions.Anchor.bottomLeft - 1] = 4;
        } catch (NoSuchFieldError noSuchFieldError11) {
        }
        try {
            positionMap[ImageOptions.Anchor.bottomRight - 1] = 5;
        } catch (NoSuchFieldError noSuchFieldError12) {
        }
        try {
            positionMap[ImageOptions.Anchor.topCenter - 1] = 6;
        } catch (NoSuchFieldError noSuchFieldError13) {
        }
        try {
            positionMap[ImageOptions.Anchor.bottomCenter - 1] = 7;
        } catch (NoSuchFieldError noSuchFieldError14) {
        }
    }
}
