/*
 * Keeps a fixed 2 by 2 grid of ImageOptions with a matching grid of enable flags, plus a mode and
 * per-mode settings, and turns them into the options array that collectCells returns. Modes one to
 * four build one new ImageOptions from the scalar fields. Modes five and six return the enabled
 * cells of row 0 or row 1 themselves, not copies. Callers set the mode, flags or settings first,
 * then call collectCells.
 */
package com.belvelia.snapbridge.cmruact.cells;

import java.lang.reflect.Array;
import java.security.InvalidParameterException;
import java.util.ArrayList;

// セル選択
public final class CellGrid {
    // セル種別
    public static final class CellKind {
        public static final int KIND_ONE = 1;
        public static final int KIND_TWO = 2;
        public static final int KIND_THREE = 3;
        public static final int KIND_FOUR = 4;
        public static final int KIND_FIVE = 5;
        public static final int KIND_SIX = 6;
        /**
         * values() returns a clone, so callers cannot reorder this shared array.
         */
        private static final int[] VALUES;

        public static int[] values() {
            return VALUES.clone();
        }

        static {
            VALUES = new int[]{KIND_ONE, KIND_TWO, KIND_THREE, KIND_FOUR, KIND_FIVE, KIND_SIX};
        }
        protected CellKind() {

        }
    }

    /**
     * enabled[r][c] decides whether cells[r][c] is returned in mode five (row 0) or mode six (row
     * 1); all flags start false.
     */
    public final boolean[][] enabled;
    private final int rows = 2;
    private final int columns = 2;
    public final ImageOptions[][] cells;
    public int mode = CellKind.KIND_ONE;
    /**
     * level is used by mode one, value and credit by mode two, kind and flag by mode three, and
     * extra by mode four.
     */
    public int level = ImageOptions.Format.FORMAT_SEVEN;
    public int value = ImageOptions.Format.FORMAT_FOUR;
    public String credit = "Photo by XXXXXXXX";
    public int kind = ImageOptions.Format.FORMAT_FOUR;

    public int flag = ImageOptions.Mode.MODE_ONE;
    public int extra = ImageOptions.Format.FORMAT_FOUR;

    public CellGrid() {
        this.enabled =
                (boolean[][]) Array.newInstance(boolean.class, new int[]{this.rows, this.columns});
        this.cells = (ImageOptions[][]) Array.newInstance(ImageOptions.class,
                new int[]{this.rows, this.columns});
        // Each slot gets its own ImageOptions, so editing one cell never changes another.
        for (int i = 0; i < this.rows; i++) {
            for (int j = 0; j < this.columns; j++) {
                this.enabled[i][j] = false;
                this.cells[i][j] = new ImageOptions();

            }
        }

    }

    /**
     * Accepts only 0 or 1 for each index, matching the 2 by 2 grid: (1, 0) passes, while (2, 0) or
     * (0, -1) throws InvalidParameterException.
     */
    public static void checkIndex(final int i, final int j) {

        if (i < 0 || 2 <= i) {
            throw new InvalidParameterException();
        }

        if (j < 0 || 2 <= j) {
            throw new InvalidParameterException();
        }
    }

    // 有効セルの収集
    public final ImageOptions[] collectCells() {
        ArrayList<ImageOptions> collected = new ArrayList<>();
        ImageOptions cell = null;

        switch (this.mode) {
            case CellKind.KIND_ONE:
                cell = new ImageOptions();
                cell.mode = ImageOptions.CellStyle.STYLE_ONE;
                cell.value = this.level;
                collected.add(cell);

                break;
            case CellKind.KIND_TWO:
                cell = new ImageOptions();
                cell.mode = ImageOptions.CellStyle.STYLE_FIVE;
                cell.value = this.value;
                cell.extra = this.credit;
                collected.add(cell);

                break;
            case CellKind.KIND_THREE:
                cell = new ImageOptions();
                cell.mode = ImageOptions.CellStyle.STYLE_SIX;
                cell.value = this.kind;
                cell.level = this.flag;
                collected.add(cell);

                break;
            case CellKind.KIND_FOUR:
                cell = new ImageOptions();
                cell.mode = ImageOptions.CellStyle.STYLE_FOUR;
                cell.value = this.extra;
                collected.add(cell);

                break;

            case CellKind.KIND_FIVE: {
                // Row 0 is read left to right and only enabled cells are taken: if just [0][1] is
                // enabled, the result has one element, the same object as cells[0][1].
                for (int j = 0; j < this.columns; j++) {
                    if (this.enabled[0][j]) {
                        collected.add(this.cells[0][j]);
                    }
                }
                break;
            }

            case CellKind.KIND_SIX: {
                for (int j = 0; j < this.columns; j++) {
                    if (this.enabled[1][j]) {
                        collected.add(this.cells[1][j]);
                    }
                }
                break;
            }
            default:
                break;

        }

        // An unknown mode, or a row with no enabled flag, gives null rather than an empty array.
        if (collected.isEmpty()) {
            return null;
        }

        ImageOptions[] result = new ImageOptions[collected.size()];

        for (int j = 0; j < collected.size(); j++) {
            result[j] = collected.get(j);
        }

        return result;
    }
}
