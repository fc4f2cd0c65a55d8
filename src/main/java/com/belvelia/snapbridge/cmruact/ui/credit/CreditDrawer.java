/*
 * Draws a credit onto a canvas, either as text or as an image decoded from a file, at one of five
 * positions inside the area given by width and height. canvas, width and height must be set before
 * drawText or drawBitmap is called. Each draw first computes drawX and drawY from the item's
 * position code and a 5% margin, then draws there. The Paint is shared, so text size, color and
 * alignment carry over between calls.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class CreditDrawer {

    int width;
    int height;
    Bitmap bitmap;
    Canvas canvas;
    private int bitmapWidth;    // 描画用ビットマップ幅
    private int bitmapHeight;   // 描画用ビットマップ高さ
    private int drawX;          // 描画用X.
    private int drawY;          // 描画用Y.
    /**
     * Margin as a fraction of each dimension: a 4000x3000 area gives margins of 200 and 150 pixels
     * after truncation.
     */
    private double marginRatio = 0.05;// 表示位置マージン
    private Paint paint        = new Paint(Paint.ANTI_ALIAS_FLAG);


    // 位置: 1=左上, 2=右上, 3=左下, 4=右下, 5=中央
    @SuppressWarnings("checkstyle:hiddenfield")
    private void alignText(final int align) {

        final int margin_x   = (int) (this.width  * marginRatio);
        final int margin_y   = (int) (this.height * marginRatio);
        // ascent is negative, so subtracting it puts the baseline one ascent below the top margin;
        // with ascent -40 and a margin of 150, the baseline is at 190.
        final float base     = paint.ascent();
        final Paint.FontMetrics metrics = paint.getFontMetrics();
        // Line height in a local that shadows the height field, which is why hiddenfield is
        // suppressed; only the center case uses it.
        final float height   = metrics.descent - metrics.ascent;

        switch (align) {
        case 1:
            drawX  = margin_x;
            drawY  = (int) (margin_y - base);
            paint.setTextAlign(Paint.Align.LEFT);
            break;

        case 2:
            drawX  = this.width - margin_x;
            drawY  = (int) (margin_y - base);
            paint.setTextAlign(Paint.Align.RIGHT);
            break;

        case 3:
            drawX  = margin_x;
            // The bottom cases put the baseline on the bottom margin, so descenders reach into the
            // margin.
            drawY  = this.height - margin_y;
            paint.setTextAlign(Paint.Align.LEFT);
            break;

        case 4:
            drawX  = this.width - margin_x;
            drawY  = this.height - margin_y;
            paint.setTextAlign(Paint.Align.RIGHT);
            break;

        case 5:
            drawX  = this.width / 2;
            // The baseline sits half a line height below the vertical center: with height 3000 and
            // a line height of 60 it is at 1530.
            drawY  = (int) (this.height / 2 + (height / 2));
            paint.setTextAlign(Paint.Align.CENTER);
            break;

        // Unknown codes draw at the origin and keep whatever text alignment the previous call set.
        default:
            drawX  = 0;
            drawY  = 0;
            break;
        }

    }

    @SuppressWarnings("checkstyle:hiddenfield")
    private void alignBitmap(final int align) {

        final int margin_x = (int) (this.width  * marginRatio);
        final int margin_y = (int) (this.height * marginRatio);

        switch (align) {
        case 1:
            drawX  = margin_x;
            drawY  = margin_y;
            break;

        case 2:
            // Right and bottom cases subtract the image size so the far edge ends at the margin: a
            // 400-wide image in a 4000-wide area starts at x 3400.
            drawX  = this.width - margin_x - bitmapWidth;
            drawY  = margin_y;
            break;

        case 3:
            drawX  = margin_x;
            drawY  = this.height - margin_y - bitmapHeight;
            break;

        case 4:
            drawX  = this.width - margin_x - bitmapWidth;
            drawY  = this.height - margin_y - bitmapHeight;
            break;

        case 5:
            // Each half is an integer division taken separately, so odd sizes can shift the image
            // by a pixel.
            drawX  = this.width / 2 - bitmapWidth / 2;
            drawY  = this.height / 2 - bitmapHeight / 2;
            break;

        default:
            drawX  = 0;
            drawY  = 0;
            break;
        }
    }


    /**
     * テキストクレジットを描画する。
     * @param item クレジット要素
     */
    @SuppressWarnings("checkstyle:hiddenfield")
    public void drawText(final CreditItem item) {

        // Size and color remain on the shared Paint after this call.
        paint.setTextSize(item.textSize);
        paint.setColor(item.color);

        // Expects a code from 1 to 5; any other value draws at (0,0).
        alignText(item.position);
        canvas.drawText(item.text, drawX, drawY, paint);

    }

    /**
     * ビットマップクレジットを描画する。
     * @param path ビットマップのパス
     * @param item クレジット要素
     */
    @SuppressWarnings("checkstyle:hiddenfield")
    public void drawBitmap(final String path, final CreditItem item) {

        // decodeFile returns null when the file cannot be decoded, and then nothing is drawn.
        final Bitmap b = BitmapFactory.decodeFile(path);
        if (b == null) {
            return;
        }
        // Stored before alignment because alignBitmap reads these fields for the right, bottom and
        // center cases.
        bitmapWidth = b.getWidth();
        bitmapHeight = b.getHeight();

        alignBitmap(item.position);
        canvas.drawBitmap(b, drawX, drawY, null);
    }


}
