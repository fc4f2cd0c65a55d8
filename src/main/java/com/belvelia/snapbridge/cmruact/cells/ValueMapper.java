/*
 * Converts fixed integer codes into ImageOptions constants in order: mapMode turns 5000 to 5003
 * into MODE_ONE to MODE_FOUR, and mapFormat turns 4000 to 4006 into FORMAT_ONE to FORMAT_SEVEN.
 */
package com.belvelia.snapbridge.cmruact.cells;

import java.security.InvalidParameterException;

// 番号ディクショナリ変換
public final class ValueMapper {

    // モード変換
    public static int mapMode(final int value) {
        // There is no default mode: 5004, or any other unlisted code, throws
        // InvalidParameterException.
        switch (value) {
            case 5000:
                return ImageOptions.Mode.MODE_ONE;
            case 5001:
                return ImageOptions.Mode.MODE_TWO;
            case 5002:
                return ImageOptions.Mode.MODE_THREE;
            case 5003:
                return ImageOptions.Mode.MODE_FOUR;

            default: {
                throw new InvalidParameterException();
            }
        }
    }

    // フォーマット変換
    public static int mapFormat(final int value) {
        // For example, 4003 gives FORMAT_FOUR, while 3999 or 4007 throws
        // InvalidParameterException.
        switch (value) {
            case 4000:
                return ImageOptions.Format.FORMAT_ONE;
            case 4001:
                return ImageOptions.Format.FORMAT_TWO;
            case 4002:
                return ImageOptions.Format.FORMAT_THREE;
            case 4003:
                return ImageOptions.Format.FORMAT_FOUR;
            case 4004:
                return ImageOptions.Format.FORMAT_FIVE;
            case 4005:
                return ImageOptions.Format.FORMAT_SIX;
            case 4006:
                return ImageOptions.Format.FORMAT_SEVEN;

            default: {
                throw new InvalidParameterException();
            }
        }
    }
}
