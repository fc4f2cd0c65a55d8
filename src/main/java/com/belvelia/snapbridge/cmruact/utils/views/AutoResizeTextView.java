/*
 * Shrinks a text view's font so its current text fits the view's width and height on one line,
 * recomputing after every layout pass and every text change.
 */
package com.belvelia.snapbridge.cmruact.utils.views;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class AutoResizeTextView extends AppCompatTextView {

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts from the current size and lowers it 1px at a time until the text fits, with a floor
     * of 10px. For example, from 12.5px text that never fits, it tries 11.5, 10.5 and 9.5, then
     * settles at 10.
     */
    private void resizeText() {
        int display_h = this.getHeight();
        int display_w = this.getWidth();
        // Before layout, width or height is 0; returning here avoids shrinking against an empty
        // area.
        if ((display_h == 0) || (display_w == 0)) {
            return;
        }

        float textSize = this.getTextSize();
        // A fresh Paint carries only the size under test, not the view's typeface.
        Paint textPaint = new Paint();
        boolean resolved = false;
        float fontsize = 0;
        float textHeight = 0;
        float textWidth = 0;
        // shrink the text size step by step until the text fits, down to a minimum of 10px
        while (resolved == false) {
            textPaint.setTextSize(textSize);

            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Height is measured from the top line down to the descent.
            textHeight = Math.abs(fm.top) + Math.abs(fm.descent);
            textWidth = textPaint.measureText(getText().toString());
            if ((display_h < textHeight) || (display_w < textWidth)) {
                if (10.0F >= textSize) {
                    fontsize = 10.0F;
                    resolved = true;
                    break;
                }

                textSize = textSize - 1;
            } else {
                fontsize = textSize;
                resolved = true;
                break;
            }
        }

        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontsize);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resizeText();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        resizeText();
    }
}
