/*
 * Describes how one image cell is composed, as plain int keys on an instance, and names those keys
 * through nested constant classes. CellStyle names its own numbers. Anchor, ImageSource, Size,
 * TextColor and FontStyle take theirs from a numbered companion class (Format, Mode, BorderStyle,
 * TextSize, LabelPosition), and each of these six lists its keys through values(). Keys count up
 * from 1 in the order of the stored codes, so key = code minus the group's first code plus 1:
 * Anchor code 4003 is key 4, bottomRight. Groups reuse the same small numbers, so an int by itself
 * does not show which group it belongs to.
 */
package com.belvelia.snapbridge.cmruact.cells;

// セルの合成オプション
public final class ImageOptions {
    /**
     * Every key is 1-based and the renderers index their tables with key - 1, so the defaults are
     * valid keys: a cell that never sets size, colour or style still draws.
     */
    public int mode = CellStyle.STYLE_ONE;      // CellStyle
    /**
     * Holds a Size key; the default, medium, is 2, which stands for stored code 3001.
     */
    public int credit = Size.medium;            // Size
    /**
     * Holds a TextColor key; white is 1, stored code 2000.
     */
    public int kind = TextColor.white;          // TextColor
    public int flag = FontStyle.normal;         // FontStyle
    /**
     * Holds an Anchor key; bottomRight is 4, stored code 4003.
     */
    public int value = Anchor.bottomRight;      // Anchor
    public String extra = "";                   // text of a multi-line cell
    /**
     * Holds an ImageSource key; smallScaleFirst is 1, the first of the logo codes 5000 to 5003.
     */
    public int level = ImageSource.smallScaleFirst; // ImageSource

    // 合成種別
    public static final class CellStyle {
        public static final int STYLE_ONE = 1;
        public static final int STYLE_TWO = 2;
        public static final int STYLE_THREE = 3;
        public static final int STYLE_FOUR = 4;
        public static final int STYLE_FIVE = 5;
        public static final int STYLE_SIX = 6;
        /**
         * The aliases share the numbers above, so details equals STYLE_ONE and a cell's default
         * mode is details; a check against either name gives the same result.
         */
        public static final int details = STYLE_ONE;
        public static final int caption = STYLE_TWO;
        public static final int title = STYLE_THREE;
        public static final int footer = STYLE_FOUR;
        public static final int multiLineText = STYLE_FIVE;
        public static final int overlay = STYLE_SIX;
        /**
         * VALUES[k - 1] equals k for each key k, here 1 to 6, and the same holds in every group
         * below.
         */
        private static final int[] VALUES = {STYLE_ONE, STYLE_TWO, STYLE_THREE, STYLE_FOUR, STYLE_FIVE, STYLE_SIX};

        public static int[] values() {
            // Returns a new copy on each call, so a caller that writes into the array cannot
            // change the keys that later callers receive.
            return VALUES.clone();
        }

        /**
         * These classes carry only static constants; because the class is final, this constructor
         * lets only code of this package create an instance, and that instance holds no data.
         */
        protected CellStyle() {
        }
    }

    /**
     * Placement, in the order of the stored codes 4000 to 4006.
     */
    public static final class Format {
        /**
         * FORMAT_n stands for stored code 3999 + n, e.g. FORMAT_SEVEN for 4006.
         */
        public static final int FORMAT_ONE = 1;
        public static final int FORMAT_TWO = 2;
        public static final int FORMAT_THREE = 3;
        public static final int FORMAT_FOUR = 4;
        public static final int FORMAT_FIVE = 5;
        public static final int FORMAT_SIX = 6;
        public static final int FORMAT_SEVEN = 7;

        protected Format() {
        }
    }

    // 配置 (4000 右上, 4001 左上, 4002 中央, 4003 右下, 4004 左下)
    public static final class Anchor {
        /**
         * Aliases of Format: topCenter (6) and bottomCenter (7) stand for codes 4005 and 4006,
         * beyond the five codes named above.
         */
        public static final int topRight = Format.FORMAT_ONE;
        public static final int topLeft = Format.FORMAT_TWO;
        public static final int center = Format.FORMAT_THREE;
        public static final int bottomRight = Format.FORMAT_FOUR;
        public static final int bottomLeft = Format.FORMAT_FIVE;
        public static final int topCenter = Format.FORMAT_SIX;
        public static final int bottomCenter = Format.FORMAT_SEVEN;
        private static final int[] VALUES = {topRight, topLeft, center, bottomRight, bottomLeft, topCenter, bottomCenter};

        public static int[] values() {
            return VALUES.clone();
        }

        protected Anchor() {
        }
    }

    /**
     * Logo choice, in the order of the stored codes 5000 to 5003.
     */
    public static final class Mode {
        public static final int MODE_ONE = 1;
        public static final int MODE_TWO = 2;
        public static final int MODE_THREE = 3;
        public static final int MODE_FOUR = 4;

        protected Mode() {
        }
    }

    public static final class ImageSource {
        /**
         * Aliases of Mode, so smallScaleFirst is code 5000 and largeScaleSecond, key 4, is code
         * 5003.
         */
        public static final int smallScaleFirst = Mode.MODE_ONE;
        public static final int smallScaleSecond = Mode.MODE_TWO;
        public static final int largeScaleFirst = Mode.MODE_THREE;
        public static final int largeScaleSecond = Mode.MODE_FOUR;
        private static final int[] VALUES = {smallScaleFirst, smallScaleSecond, largeScaleFirst, largeScaleSecond};

        public static int[] values() {
            return VALUES.clone();
        }

        protected ImageSource() {
        }
    }

    /**
     * Size, in the order of the stored codes 3000 to 3002.
     */
    public static final class BorderStyle {
        public static final int BORDER_ONE = 1;
        public static final int BORDER_TWO = 2;
        public static final int BORDER_THREE = 3;

        protected BorderStyle() {
        }
    }

    // サイズ (3000 大, 3001 中, 3002 小)
    public static final class Size {
        public static final int large = BorderStyle.BORDER_ONE;
        public static final int medium = BorderStyle.BORDER_TWO;
        public static final int small = BorderStyle.BORDER_THREE;
        /**
         * Three keys; a stored size code maps to key = code - 2999, e.g. 3002 to small (3).
         */
        private static final int[] VALUES = {large, medium, small};

        public static int[] values() {
            return VALUES.clone();
        }

        protected Size() {
        }
    }

    /**
     * Colour, in the order of the stored codes 2000 to 2004.
     */
    public static final class TextSize {
        public static final int SIZE_ONE = 1;
        public static final int SIZE_TWO = 2;
        public static final int SIZE_THREE = 3;
        public static final int SIZE_FOUR = 4;
        public static final int SIZE_FIVE = 5;

        protected TextSize() {
        }
    }

    // 色 (2000 白, 2001 黒, 2002 濃灰, 2003 青, 2004 茶)
    public static final class TextColor {
        public static final int white = TextSize.SIZE_ONE;
        public static final int black = TextSize.SIZE_TWO;
        public static final int darkGray = TextSize.SIZE_THREE;
        public static final int blue = TextSize.SIZE_FOUR;
        public static final int brown = TextSize.SIZE_FIVE;
        /**
         * Five keys; a stored colour code maps to key = code - 1999, e.g. 2003 to blue (4).
         */
        private static final int[] VALUES = {white, black, darkGray, blue, brown};

        public static int[] values() {
            return VALUES.clone();
        }

        protected TextColor() {
        }
    }

    /**
     * Font style, in the order of the stored codes 1000 to 1002.
     */
    public static final class LabelPosition {
        public static final int POSITION_ONE = 1;
        public static final int POSITION_TWO = 2;
        public static final int POSITION_THREE = 3;

        protected LabelPosition() {
        }
    }

    // フォントスタイル (1000 標準, 1001 太字, 1002 斜体)
    public static final class FontStyle {
        public static final int normal = LabelPosition.POSITION_ONE;
        public static final int bold = LabelPosition.POSITION_TWO;
        public static final int italic = LabelPosition.POSITION_THREE;
        /**
         * Three keys; a stored font style code maps to key = code - 999, e.g. 1001 to bold (2).
         */
        private static final int[] VALUES = {normal, bold, italic};

        public static int[] values() {
            return VALUES.clone();
        }

        protected FontStyle() {
        }
    }
}
