/*
 * Draws one of four bitmaps from a ResourceBitmapSource onto a mutable base image, scaled from the
 * base's shorter side and placed at one of seven anchor positions. drawImage takes the shorter
 * side. loadResource then picks the source bitmap by image source key and scales it by the factor
 * that scaleFactor derives from the image source and size keys. computeOrigin turns the anchor
 * into a top-left drawing point. Every key is looked up in BitmapOverlaySwitchMaps first, so each
 * must lie between 1 and its map's length; the loaded and scaled bitmaps are recycled once drawn
 * or rejected, and the base image is changed in place.
 */
package com.belvelia.snapbridge.cmruact.processing.image.stamp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.belvelia.snapbridge.cmruact.image.ResourceBitmapSource;

import java.security.InvalidParameterException;

/**
 * 余白へのイメージ合成
 */
public final class BitmapOverlay {

    /**
     * 合成イメージ
     */
    private final ResourceBitmapSource imageSource;

    //================================================================================
    //
    // Constructor
    //
    //================================================================================

    /**
     * 合成イメージ
     *
     * @param dataSource イメージ提供元のリソースまたはビットマップ
     */
    public BitmapOverlay(final ResourceBitmapSource dataSource) {
        // A null source is rejected here at construction, so loadResource can call imageSource
        // without checking it for null.
        if (dataSource == null) {
            throw new InvalidParameterException();
        }
        imageSource = dataSource;
    }

    /**
     * サイズとイメージソースキーからリソースの縮小率を算出する
     *
     * @param imageSourceKey イメージソースキー
     * @param sizeKey        サイズキー
     * @return 縮小率
     */
    private static float scaleFactor(final int imageSourceKey,
                                     final int sizeKey) {
        // Stays 0 when either key maps to no case, and a factor of 0 makes loadResource return
        // null.
        int percent = 0;
        // Cases 1 and 2 are the small-scale image sources and 3 and 4 the large-scale ones; for
        // the same size key the large-scale percentage is double the small-scale one, e.g. medium
        // gives 20 against 40.
        switch (BitmapOverlaySwitchMaps.imageSourceMap[imageSourceKey - 1]) {
            case 1:
            case 2:
                switch (BitmapOverlaySwitchMaps.sizeMap[sizeKey - 1]) {
                    case 1:
                        percent = 30;
                        break;
                    case 2:
                        percent = 20;
                        break;
                    case 3:
                        percent = 10;
                        break;
                    default:
                        break;
                }
                break;
            case 3:
            case 4:
                switch (BitmapOverlaySwitchMaps.sizeMap[sizeKey - 1]) {
                    case 1:
                        percent = 60;
                        break;
                    case 2:
                        percent = 40;
                        break;
                    case 3:
                        percent = 20;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Dividing by 100.0F yields the float fraction; e.g. 30 becomes 0.3, so a base of 1000
        // gives an overlay 300 wide.
        return percent / 100.0F;
    }

    /**
     * リソースをロードしてスケーリングする
     *
     * @param imageSourceKey イメージソースキー
     * @param sizeKey        サイズキー
     * @param width          ベース幅
     * @return 縮小済みのビットマップ
     */
    private Bitmap loadResource(final int imageSourceKey,
                                final int sizeKey,
                                final int width) {
        Bitmap source;
        // Each mapped image source case selects one of the source's four bitmap slots, 0 to 3, in
        // the same order as the case numbers.
        switch (BitmapOverlaySwitchMaps.imageSourceMap[imageSourceKey - 1]) {
            case 1:
                source = imageSource.getBitmap(0);
                break;
            case 2:
                source = imageSource.getBitmap(1);
                break;
            case 3:
                source = imageSource.getBitmap(2);
                break;
            case 4:
                source = imageSource.getBitmap(3);
                break;
            default:
                source = null;
                break;
        }
        // An unmapped key, or a source that yields no bitmap, ends here with nothing to recycle.
        if (source == null) {
            return (Bitmap) null;
        }

        // The factor uses the same keys and map as the lookup above, so it belongs to the same
        // image source case as the chosen bitmap.
        float factor = scaleFactor(imageSourceKey, sizeKey);
        // Example: a base of 1000 with the large size and source 3 gives width 600, and a 300x150
        // source then scales to 600x300 with its aspect ratio kept. A factor of 0 gives width 0,
        // and a zero width or height returns null.
        int outputWidth = (int)(width * factor);
        // The ratio is taken in float before multiplying, so a 400x100 source gives 0.25 rather
        // than the integer quotient 0; the product is then truncated toward zero.
        int outputHeight = (int)((float)source.getHeight() / source.getWidth() * outputWidth);
        // A small factor or a very wide source can truncate a side to 0, which createScaledBitmap
        // would reject, so the source is released and null returned instead.
        if (outputWidth <= 0 || outputHeight <= 0) {
            source.recycle();
            return (Bitmap) null;
        }
        // Passing true as the filter flag smooths the resampled pixels with bilinear filtering.
        Bitmap withScale = Bitmap.createScaledBitmap(source, outputWidth, outputHeight, true);
        // 同サイズの場合は元のビットマップがそのまま返るため解放しない
        if (withScale != source) {
            source.recycle();
        }
        // System.gc is only a hint to the runtime after the source has been released.
        System.gc();
        return withScale;
    }

    /**
     * 結合開始位置計算
     *
     * @param image    合成先
     * @param overlay  合成元
     * @param position 結合位置で開始位置を変えるためのキー
     * @return 開始位置
     */
    private static Point computeOrigin(final Bitmap image,
                                       final Bitmap overlay,
                                       final int position) {
        // Unmapped anchors fall to the default branch and keep the top-left origin (0, 0).
        int originX = 0;
        int originY = 0;
        // The origin is the overlay's top-left corner in base-image pixels; when the overlay is
        // larger than the base along an axis, the right, bottom and center cases give negative
        // values and the canvas clips whatever falls outside.
        switch (BitmapOverlaySwitchMaps.positionMap[position - 1]) {
            case 1: // 左上
                originX = 0;
                originY = 0;
                break;
            case 2: // 右上
                originX = image.getWidth() - overlay.getWidth();
                originY = 0;
                break;
            case 3: // 中央
                // Centering halves the spare width as a double and truncates; e.g. a 1000x800 base
                // with a 300x150 overlay gives (350, 325).
                originX = (int)((image.getWidth() - overlay.getWidth()) / 2.0);
                originY = (int)((image.getHeight() - overlay.getHeight()) / 2.0);
                break;
            case 4: // 左下
                originX = 0;
                originY = image.getHeight() - overlay.getHeight();
                break;
            case 5: // 右下
                originX = image.getWidth() - overlay.getWidth();
                originY = image.getHeight() - overlay.getHeight();
                break;
            case 6: // 上中央
                originX = (int)((image.getWidth() - overlay.getWidth()) / 2.0);
                originY = 0;
                break;
            case 7: // 下中央
                originX = (int)((image.getWidth() - overlay.getWidth()) / 2.0);
                originY = image.getHeight() - overlay.getHeight();
                break;
            default:
                break;
        }

        return new Point(originX, originY);
    }

    //================================================================================
    //
    // Public methods
    //
    //================================================================================

    /**
     * ベースイメージに合成イメージを指定サイズ・位置で描画する
     *
     * @param baseImage  ベースイメージ
     * @param overlayKey イメージソースキー
     * @param scaleKey   サイズキー
     * @param anchor     位置
     * @return 成功/失敗
     */
    public boolean drawImage(final Bitmap baseImage,
                             final int overlayKey,
                             final int scaleKey,
                             final int anchor) {

        // A Canvas can draw only into a mutable bitmap, so an immutable or null base fails before
        // any resource is loaded.
        if (baseImage == null || !baseImage.isMutable()) {
            return false;
        }

        //短い方のSize基準
        int size = baseImage.getWidth() < baseImage.getHeight() ?
                baseImage.getWidth() :
                baseImage.getHeight();

        // Sizing from the shorter side keeps the overlay the same relative size in portrait and
        // landscape; e.g. 4000x3000 uses 3000, so a factor of 0.6 gives an overlay 1800 wide.
        Bitmap overlay = loadResource(overlayKey, scaleKey, size);
        if (overlay == null) {
            return false;
        }

        // The origin is computed after scaling because it depends on the overlay's final width and
        // height.
        Point point = computeOrigin(baseImage, overlay, anchor);

        Canvas canvas = new Canvas(baseImage);
        canvas.drawBitmap(overlay,(float)point.x, (float)point.y, null);

        // The scaled overlay is recycled right after drawing; the pixels already drawn into
        // baseImage stay in place.
        overlay.recycle();
        System.gc();

        return true;
    }
}
