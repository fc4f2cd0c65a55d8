package com.belvelia.snapbridge.cmruact.processing.image.stamp;

import android.graphics.Bitmap;

import com.belvelia.snapbridge.cmruact.image.ResourceBitmapSource;
import com.belvelia.snapbridge.cmruact.cells.ImageOptions;
import com.belvelia.snapbridge.cmruact.metadata.MetadataInfo;

/**
 * 合成レンダラ
 */
public final class StampRenderer {
    /**
     * テキスト合成クラス
     */
    public final TextStamp textStamp;

    /**
     * イメージ合成クラス
     */
    private final BitmapOverlay bitmapOverlay;

    /**
     * コンストラクタ.
     *
     * @param dataSource イメージ提供元のリソースまたはビットマップ
     */
    public StampRenderer(final ResourceBitmapSource dataSource) {
        // The source is held only by BitmapOverlay; a null source fails here with
        // InvalidParameterException.
        bitmapOverlay = new BitmapOverlay(dataSource);
        // One TextStamp is reused for every text call, so its reference measurements are taken
        // once per renderer.
        textStamp = new TextStamp();
    }

    /**
     * メタデータからテキストを生成してbitmapに合成する
     *
     * @param bitmap    描画対象bitmap
     * @param options   合成オプション
     * @param imageInfo 合成情報
     * @return 結果
     */
    private boolean drawDetailsText(final Bitmap bitmap,
                                    final ImageOptions options,
                                    final MetadataInfo imageInfo) {
        // Model, focal length, f-number and exposure time are joined with ", " in that order, each
        // in the string form that concatenation gives its MetadataInfo field.
        final String text = imageInfo.model + ", " +
                imageInfo.focalLength + ", " +
                imageInfo.fNumber + ", " +
                imageInfo.exposureTime;
        // Options map to parameters as credit to the size key, kind to the color key, flag to the
        // style key and value to the anchor; every text path here passes them the same way.
        return textStamp.drawText2(
                bitmap,
                text,
                options.credit,
                options.kind,
                options.flag,
                options.value,
                TextStamp.LinePosition.singleLine
        );
    }

    /**
     * 撮影者テキストを生成してbitmapに合成する
     *
     * @param bitmap    描画対象bitmap
     * @param options   合成オプション
     * @param imageInfo 合成情報
     * @return 結果
     */
    private boolean drawCaptionText(final Bitmap bitmap,
                                    final ImageOptions options,
                                    final MetadataInfo imageInfo) {
        String text = imageInfo.copyright;
        if (text.isEmpty()) text = imageInfo.artist;

        return textStamp.drawText2(
                bitmap,
                text,
                options.credit,
                options.kind,
                options.flag,
                options.value,
                TextStamp.LinePosition.singleLine
        );
    }

    /**
     * タイトルテキストを生成してbitmapに合成する
     *
     * @param bitmap    描画対象bitmap
     * @param options   合成オプション
     * @param imageInfo 合成情報
     * @return 結果
     */
    private boolean drawTitleText(final Bitmap bitmap,
                                  final ImageOptions options,
                                  final MetadataInfo imageInfo) {
        // The comment field is drawn as stored, with no fallback text.
        return textStamp.drawText2(
                bitmap,
                imageInfo.comment,
                options.credit,
                options.kind,
                options.flag,
                options.value,
                TextStamp.LinePosition.singleLine
        );
    }

    /**
     * フッターテキストを生成してbitmapに合成する
     *
     * @param bitmap    描画対象bitmap
     * @param options   合成オプション
     * @param imageInfo 合成情報
     * @return 結果
     */
    private boolean drawFooterText(final Bitmap bitmap,
                                   final ImageOptions options,
                                   final MetadataInfo imageInfo) {
        // The original capture date string is drawn unchanged as a single line.
        return textStamp.drawText2(
                bitmap,
                imageInfo.dateTimeOriginal,
                options.credit,
                options.kind,
                options.flag,
                options.value,
                TextStamp.LinePosition.singleLine
        );
    }

    /**
     * 複数行のテキストをbitmapに合成する
     *
     * @param bitmap  描画対象bitmap
     * @param options 合成オプション
     * @return 結果
     */
    public boolean drawMultiLineText(final Bitmap bitmap,
                                     final ImageOptions options) {
        String textString = options.extra;
        // A limit of 0 drops trailing empty strings, so "a\n" yields one element and is drawn as a
        // single line.
        String[] textArray = textString.split("\n", 0);
        boolean result = false;
        // Only one or two lines are handled; three or more lines leave result false and draw
        // nothing.
        if (textArray.length == 1) {
            result = textStamp.drawText2(
                    bitmap,
                    textArray[0],
                    options.credit,
                    options.kind,
                    options.flag,
                    options.value,
                    TextStamp.LinePosition.singleLine
            );
        } else if (textArray.length == 2) {
            // Both lines share one anchor; topLine and bottomLine let TextStamp shift them apart
            // so they stack instead of overlapping.
            boolean result1 = textStamp.drawText2(
                    bitmap,
                    textArray[0],
                    options.credit,
                    options.kind,
                    options.flag,
                    options.value,
                    TextStamp.LinePosition.topLine
            );
            boolean result2 = textStamp.drawText2(
                    bitmap,
                    textArray[1],
                    options.credit,
                    options.kind,
                    options.flag,
                    options.value,
                    TextStamp.LinePosition.bottomLine
            );
            // Both lines are drawn before combining, so a failed first line does not stop the
            // second; the result is true only when both calls succeed.
            result = result1 & result2;
        }
        return result;
    }

    //================================================================================
    //
    // Public methods
    //
    //================================================================================

    /**
     * 合成種別に応じてテキストまたはイメージを合成する
     *
     * @param bitmap      描画対象bitmap
     * @param options     合成オプション
     * @param imageInfo   合成情報
     * @return 結果
     */
    public boolean drawStamp(final Bitmap bitmap,
                             final ImageOptions options,
                             final MetadataInfo imageInfo) {
        boolean result;
        // mode is the cell style key; e.g. the overlay style reaches case 6 and drawOverlay.
        final int gravity = options.mode;
        switch (StampGravityMap.gravityMap[gravity - 1]) {
            case 1: // 撮影情報
                result = drawDetailsText(bitmap, options, imageInfo);
                break;
            case 2: // 撮影者
                result = drawCaptionText(bitmap, options, imageInfo);
                break;
            case 3: // タイトル
                result = drawTitleText(bitmap, options, imageInfo);
                break;
            case 4: // フッター
                result = drawFooterText(bitmap, options, imageInfo);
                break;
            case 5: // 任意テキスト
                result = drawMultiLineText(bitmap, options);
                break;
            case 6: // イメージ
                result = drawOverlay(bitmap, options);
                break;
            // A style whose map slot is 0 returns false without drawing anything.
            default:
                result = false;
                break;
        }

        return result;
    }

    /**
     * スペースへのイメージ合成での呼び出し
     *
     * @param bitmap  描画対象bitmap
     * @param options 合成オプション
     * @return 結果
     */
    public boolean drawOverlay(final Bitmap bitmap,
                               final ImageOptions options) {
        // options.credit is the size key that selects the overlay scale, and value picks the
        // corner, edge center or center.
        return bitmapOverlay.drawImage(
                bitmap,
                options.level,
                options.credit,
                options.value
        );
    }
}
