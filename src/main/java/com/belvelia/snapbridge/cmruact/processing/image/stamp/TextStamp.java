/*
 * Draws a line of text into a mutable bitmap, with size, color, style and anchor chosen by option
 * keys and scaled from the bitmap's shorter side. The constructor measures a fixed reference
 * string once. drawText2 then converts a size key into a target width and turns it into a paint
 * text size and line height through those measurements. It finds the baseline origin for the
 * anchor in computeOrigin and adds a vertical shift from calculateMultipleLine, so two calls with
 * topLine and bottomLine stack. Every key is resolved through TextStampSwitchMaps and must lie
 * between 1 and the matching map's length.
 */
package com.belvelia.snapbridge.cmruact.processing.image.stamp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import com.belvelia.snapbridge.cmruact.cells.ImageOptions;

/**
 * 余白へのテキスト合成
 */
public final class TextStamp {

    /**
     * テキスト行位置
     */
    public static final class LinePosition {
        /**
         * 単一行
         */
        public static final int singleLine = 1;
        /**
         * 上段
         */
        public static final int topLine = 2;
        /**
         * 下段
         */
        public static final int bottomLine = 3;

        /**
         * 全行位置
         */
        private static final int[] allValues = {singleLine, topLine, bottomLine};

        /**
         * 全行位置を取得する
         *
         * @return 行位置の一覧
         */
        public static int[] values() {
            // Returns a copy so callers cannot alter the shared array. TextStampSwitchMaps sizes its
            // line-position table from this length.
            return allValues.clone();
        }

        /**
         * The class holds only constants; the protected constructor limits creation to this
         * package and subclasses.
         */
        protected LinePosition() {
        }
    }

    /**
     * 基準テキスト幅
     */
    private final float referenceWidth;

    /**
     * 行間率
     */
    private final float lineHeightRatio;

    //================================================================================
    //
    // Constructor
    //
    //================================================================================

    /**
     * 計測パラメータ初期化
     */
    public TextStamp() {
        //基準サイズからの倍率計算で使用する定数
        Paint paint = new Paint();
        // The reference is 40 'X' characters measured at text size 10, and the two values derived
        // from it turn later target widths into paint sizes.
        String referenceString = "";
        final int referenceCharLength = 40;
        for (int i = 0; i < referenceCharLength; i++) {
            referenceString += "X";
        }
        final int defaultTextSize = 10;
        paint.setTextSize(defaultTextSize);
        // Text width grows in proportion to text size, so this width lets drawText2 choose a size
        // at which the reference string spans a given number of pixels.
        referenceWidth = paint.measureText(referenceString);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Line height at size 10 per pixel of reference width; multiplying a target reference
        // width by it gives the line height at the matching text size.
        lineHeightRatio = (metrics.descent - metrics.ascent) / referenceWidth;
    }

    //================================================================================
    //
    // Private calculations
    //
    //================================================================================

    /**
     * サイズkeyとベースサイズを参照してテキストサイズを算出する
     *
     * @param baseSize ベースサイズ
     * @param sizeKey  サイズkey
     * @return テキストサイズ
     */
    private static int getTextSizeBySize(final int baseSize,
                                         final int sizeKey) {
        // The result is a fraction of the shorter side: large 90%, medium 70%, small 50%, e.g. a
        // 3000-pixel side with medium gives 2100; an unmapped size yields 0.
        switch (TextStampSwitchMaps.sizeMap[sizeKey - 1]) {
            case 1: // 大
                return (int)(baseSize * 0.9F);
            case 2: // 中
                return (int)(baseSize * 0.7F);
            case 3: // 小
                return (int)(baseSize * 0.5F);
            default:
                break;
        }
        return 0;
    }

    /**
     * 1行のみ表示か、2行で表示かによって描画位置を変える計算をする
     *
     * @param textSize     文字サイズ
     * @param size         ベースサイズ
     * @param linePosition 行位置
     * @param anchor       配置
     * @return テキスト描画原点
     */
    private static Point calculateMultipleLine(final int textSize,
                                               final int size,
                                               final int linePosition,
                                               final int anchor) {
        // Stacked lines are separated by 1% of the shorter side on top of the line height; e.g. a
        // side of 800 gives a margin of 8.
        final int margin = (int)(size * 0.01F);
        Point point = new Point(0, 0);
        // Only the line farther from the anchored edge moves: with a bottom anchor the top line
        // rises, with a top anchor the bottom line drops, and at center each moves half the
        // distance. E.g. a line height of 60 with margin 8 shifts the top line by -68 at the
        // bottom, or by -34 at center with the bottom line at +34. A single line stays at (0, 0).
        switch (TextStampSwitchMaps.linePositionMap[linePosition - 1]) {
            case 2: // 上段
                if (isBottomAnchor(anchor)) {
                    point.y = -textSize - margin;
                } else if (anchor == ImageOptions.Anchor.center) {
                    point.y = (int)(-(textSize + margin) / 2.0F);
                }
                break;
            case 3: // 下段
                if (isTopAnchor(anchor)) {
                    point.y = textSize + margin;
                } else if (anchor == ImageOptions.Anchor.center) {
                    point.y = (int)((textSize + margin) / 2.0F);
                }
                break;
            default:
                break;
        }
        return point;
    }

    //================================================================================
    //
    // Private methods
    //
    //================================================================================

    /**
     * アラインとサイズを参照してテキストの描画位置オフセットを計算する
     *
     * @param bitmap 描画対象bitmap
     * @param text   描画対象テキスト
     * @param size   ベースサイズ
     * @param paint  テキストスタイル
     * @param align  アラインkey
     * @return 描画位置原点
     */
    private static Point computeOrigin(final Bitmap bitmap,
                                       final String text,
                                       final int size,
                                       final Paint paint,
                                       final int align) {
        // Text keeps an inset of 2% of the shorter side from the edges; e.g. a side of 1000 gives
        // 20 pixels.
        final int offset = (int)(size * 0.02F);
        // Font metrics report ascent as negative, so it is negated; the y values below are
        // baselines, not top edges.
        final int ascent = (int)(-paint.getFontMetrics().ascent);
        final int descent = (int)paint.getFontMetrics().descent;
        // Width and metrics come from the paint as configured, so its text size and typeface must
        // already be set.
        final int textWidth = (int)paint.measureText(text);

        int originX = 0;
        int originY = 0;

        switch (TextStampSwitchMaps.anchorMap[align - 1]) {
            case 3: // 中央
                originX = (int)((bitmap.getWidth() - textWidth) / 2.0F);
                // Adding ascent minus descent centers the glyph box around the middle; e.g. a
                // height of 800 with ascent 30 and descent 8 puts the baseline at 411.
                originY = (int)((bitmap.getHeight() + (ascent - descent)) / 2.0F);
                break;
            case 6: // 上中央
                originX = (int)((bitmap.getWidth() - textWidth) / 2.0F);
                // The baseline sits one ascent below the inset, so the tallest glyphs start at the
                // inset line.
                originY = ascent + offset;
                break;
            case 7: // 下中央
                originX = (int)((bitmap.getWidth() - textWidth) / 2.0F);
                // Leaving the descent plus the inset below the baseline keeps descenders inside
                // the bitmap.
                originY = bitmap.getHeight() - (descent + offset);
                break;
            case 1: // 左上
                originX = offset;
                originY = ascent + offset;
                break;
            case 4: // 左下
                originX = offset;
                originY = bitmap.getHeight() - (descent + offset);
                break;
            case 2: // 右上
                // Right alignment subtracts the measured width and the inset, so text wider than
                // the bitmap starts at a negative x.
                originX = bitmap.getWidth() - (textWidth + offset);
                originY = ascent + offset;
                break;
            case 5: // 右下
                originX = bitmap.getWidth() - (textWidth + offset);
                originY = bitmap.getHeight() - (descent + offset);
                break;
            default:
                break;
        }

        return new Point(originX, originY);
    }

    /**
     * 下配置か？
     *
     * @param anchor アラインkey
     * @return 結果
     */
    private static boolean isBottomAnchor(final int anchor) {
        return anchor == ImageOptions.Anchor.bottomLeft ||
                anchor == ImageOptions.Anchor.bottomRight ||
                anchor == ImageOptions.Anchor.bottomCenter;
    }

    /**
     * 上配置か
     *
     * @param anchor アラインkey
     * @return 結果
     */
    private static boolean isTopAnchor(final int anchor) {
        return anchor == ImageOptions.Anchor.topLeft ||
                anchor == ImageOptions.Anchor.topRight ||
                anchor == ImageOptions.Anchor.topCenter;
    }

    /**
     * 色
     *
     * @param colorKey 色key
     * @return 色
     */
    private static int getColorBycolorKey(final int colorKey) {
        // Cases 4 and 5 are the darkGray and brown keys; an unmapped key returns 0, a color int
        // with zero alpha.
        switch (TextStampSwitchMaps.colorMap[colorKey - 1]) {
            case 1:
                return Color.WHITE;
            case 2:
                return Color.BLACK;
            case 3:
                return Color.BLUE;
            case 4:
                return Color.rgb(169, 169, 169);
            case 5:
                return Color.rgb(165, 42, 42);
            default:
                return 0;
        }
    }

    //================================================================================
    //
    // Public methods
    //
    //================================================================================

    /**
     * テキストをbitmapに描画する
     *
     * @param bitmap       描画を行うbitmap
     * @param text         描画するテキスト
     * @param metaSize     サイズkey
     * @param colorKey     色key
     * @param styleKey     テキストスタイル
     * @param align        配置
     * @param linePosition 行位置
     * @return 結果
     */
    public boolean drawText2(final Bitmap bitmap,
                             final String text,
                             final int metaSize,
                             final int colorKey,
                             final int styleKey,
                             final int align,
                             final int linePosition) {

        // A Canvas cannot wrap an immutable bitmap, so such a bitmap or null fails before any
        // drawing.
        if (bitmap == null || !bitmap.isMutable()) {
            return false;
        }

        final int size = bitmap.getWidth() < bitmap.getHeight() ?
                bitmap.getWidth() :
                bitmap.getHeight();

        //---------- 描画準備
        //テキストカラー
        final int color = getColorBycolorKey(colorKey);

        //描画オプション
        Paint paint = new Paint();
        paint.setColor(color);
        // Every glyph gets a black shadow with radius 3, offset 3 pixels right and down.
        paint.setShadowLayer(3.0F, 3.0F, 3.0F, Color.BLACK);

        //フォントテキスト型設定
        switch (TextStampSwitchMaps.styleMap[styleKey - 1]) {
            case 2: // 太字
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                break;
            case 3: // 斜体
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                break;
            default:
                break;
        }
        //---------- 描画
        //テキストサイズ計算
        final int textSize = getTextSizeBySize(size, metaSize);
        // The line height comes from the same target width as the paint size set below, so it
        // matches the line height at that size.
        final int height = (int)(textSize * lineHeightRatio);
        //テキストサイズ計算
        paint.setTextSize((int)(textSize * 10 / referenceWidth));
        //描画基準position計算
        Point p1 = computeOrigin(bitmap, text, size, paint, align);
        //1行 or 2行中の描画位置計算
        Point p2 = calculateMultipleLine(height, size, linePosition, align);
        Canvas canvas = new Canvas(bitmap);
        // The anchor origin plus the line shift gives the baseline start, since drawText places
        // text on its baseline.
        canvas.drawText(text, p1.x + p2.x, p1.y + p2.y, paint);
        return true;
    }
}
