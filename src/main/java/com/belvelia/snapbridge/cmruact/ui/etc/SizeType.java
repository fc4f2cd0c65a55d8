package com.belvelia.snapbridge.cmruact.ui.etc;

import com.belvelia.snapbridge.sb360170.R;

/**
 * Size of a credit stamp item, shaped as FontStyle and ColorType. Codes are 3000 plus the index,
 * the values ImageProcessor.setCellBorder takes.
 */
enum SizeType {
    SIZE_LARGE( 0, R.string.start_size_large,  3000),
    SIZE_MIDDLE(1, R.string.start_size_middle, 3001),
    SIZE_SMALL( 2, R.string.start_size_small,  3002),
    ;

    final int index;
    final int labelId;
    final int code;

    SizeType(int index, int labelId, int code) {
        this.index = index;
        this.labelId = labelId;
        this.code = code;
    }
}
