/*
 * Stamps text and overlay cells onto images in one of two modes, fixed by which factory built the
 * object. fromResources feeds process(), which decodes a bundled preview bitmap and draws each
 * collected cell with fixed placeholder strings. fromFile first checks that the photo decodes;
 * saveWithImage then reloads its metadata and pixels, stamps them when applyEffects is set,
 * turning the image upright first if the EXIF orientation requires it, encodes a JPEG and passes
 * it to reader.juno for writing. Every setter changes the shared CellGrid settings, so setters
 * must run before process or saveWithImage to have any effect.
 */
package com.belvelia.snapbridge.cmruact.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.processing.image.stamp.StampRenderer;
import com.belvelia.snapbridge.cmruact.processing.image.stamp.StampGravityMap;
import com.belvelia.snapbridge.cmruact.processing.image.stamp.TextStamp;
import com.belvelia.snapbridge.cmruact.cells.CellGrid;
import com.belvelia.snapbridge.cmruact.cells.ImageOptions;
import com.belvelia.snapbridge.cmruact.cells.ValueMapper;
import com.belvelia.snapbridge.cmruact.metadata.MetadataInfo;
import com.belvelia.snapbridge.cmruact.metadata.MetadataReader;
import com.belvelia.snapbridge.cmruact.util.PreferencesStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;

public final class ImageProcessor {
    /**
     * Supplies the preview bitmaps; the renderer is built on the same source.
     */
    private ResourceBitmapSource source;
    private StampRenderer renderer;
    /**
     * Written by every setter and read by collectCells when drawing.
     */
    private CellGrid settings;
    /**
     * Read only by saveWithImage; when false the file is re-encoded without stamps.
     */
    public boolean applyEffects;
    /**
     * Set once per constructor: process works only in RESOURCE mode and saveWithImage only in FILE
     * mode.
     */
    private final int mode;
    /**
     * Stays empty in resource mode; only the file constructor sets it.
     */
    private String path = "";
    private Context context = null;


    @SuppressWarnings( "unused" )
    static final class LoadMode {

        public static final int RESOURCE = 1;
        public static final int FILE     = 2;

        private static final int[] VALUES = { RESOURCE, FILE };

        protected LoadMode() {
        }
    }

    /**
     * A null source throws InvalidParameterException, which fromResources does not catch.
     */
    private ImageProcessor( ResourceBitmapSource source ) {

        this.mode = LoadMode.RESOURCE;
        this.path = "";

        if ( source == null ) {

            throw new InvalidParameterException();
        }

        this.source = source;
        this.renderer = new StampRenderer(this.source);
        this.settings = new CellGrid();
        this.applyEffects = false;
    }

    /**
     * The file is decoded here only to prove that it is readable. The load check runs before the
     * null-source check, so an unreadable path with a null source ends in IOException rather than
     * InvalidParameterException.
     */
    private ImageProcessor(final String path, ResourceBitmapSource source, final Context cnx) throws IOException {

        this.mode = LoadMode.FILE;
        this.context = cnx;

        Bitmap bitmap = decodeFile(path);
        if ( bitmap == null ) {

            throw new IOException(path + " load failure");
        }

        // The probe bitmap is freed at once because saveWithImage decodes the file again.
        bitmap.recycle();
        System.gc();

        this.path = path;

        if ( source == null ) {

            throw new InvalidParameterException();
        }

        this.source = source;
        this.renderer = new StampRenderer(this.source);
        this.settings = new CellGrid();
        this.applyEffects = false;
    }

    public static ImageProcessor fromResources(ResourceBitmapSource source) {

        return new ImageProcessor(source);
    }

    /**
     * A file that fails to decode yields null, since the stack-trace string is built but not
     * logged or kept. A null source still throws InvalidParameterException, which is unchecked and
     * not caught here.
     */
    public static ImageProcessor fromFile(String path, ResourceBitmapSource source, final Context cnx) {

        try {
            return new ImageProcessor(path, source, cnx);
        } catch (IOException e) {
            Log.getStackTraceString(e);
        }

        return null;
    }

    /**
     * Every stamp is drawn even after one fails; the &= keeps the result false once any stamp
     * fails. A null array draws nothing and returns true.
     */
    private boolean applyFilters(Bitmap map, MetadataInfo info, ImageOptions[] cellStates) {

        boolean success = true;

        if (cellStates != null) {

            for ( ImageOptions current: cellStates) {

                success &= this.renderer.drawStamp(map, current, info);
            }
        }

        return success;
    }

    /**
     * The bitmap is decoded as mutable so stamps can be drawn on it in place; it is null when the
     * file cannot be decoded.
     */
    private static Bitmap decodeFile(String file) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Returns 0 when EXIF reading fails; 0 is ORIENTATION_UNDEFINED, so saveWithImage then treats
     * the image as upright.
     */
    private static int readOrientation(String file) {

        int orientation = 0;
        try {

            ExifInterface iface = new ExifInterface(file);
            orientation = iface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        } catch (IOException e) {

            e.printStackTrace();
        }

        return orientation;
    }

    /**
     * Returns null outside RESOURCE mode, when the default bitmap fails to decode, or when any
     * cell fails to draw.
     */
    public final Bitmap process() {

        if (this.mode == LoadMode.RESOURCE) {

            // defaultIndex is passed directly as the resource id, not looked up in the source's id
            // table.
            Bitmap result = this.source.decodeResource(this.source.defaultIndex);
            if (result != null) {

                boolean status = true;
                ImageOptions[] activeCells = this.settings.collectCells();
                if (activeCells != null) {

                    for (ImageOptions cellStyle : activeCells) {

                        boolean success;
                        // The map is indexed by mode - 1, so cell modes start at 1. Cases 1 to 4
                        // draw fixed placeholder text of the right shape for a preview, 5 draws
                        // multi-line text, 6 draws an overlay, and any other value fails the whole
                        // result.
                        switch (StampGravityMap.gravityMap[cellStyle.mode - 1]) {
                            case 1:
                                success = this.renderer.textStamp.drawText2(result, "Nikon XXXXX, XXXXmm, f/X.X, 1/XXXXs", cellStyle.credit, cellStyle.kind, cellStyle.flag,
                                        cellStyle.value, TextStamp.LinePosition.singleLine);
                                break;
                            case 2:
                            case 3:
                                success = this.renderer.textStamp.drawText2(result, "XXXXXXXXXXXXXXXX", cellStyle.credit, cellStyle.kind, cellStyle.flag,
                                        cellStyle.value, TextStamp.LinePosition.singleLine);
                                break;
                            case 4:
                                success = this.renderer.textStamp.drawText2(result, "XXXX/XX/XX XX:XX:XX", cellStyle.credit, cellStyle.kind, cellStyle.flag,
                                        cellStyle.value, TextStamp.LinePosition.singleLine);
                                break;
                            case 5:
                                success = this.renderer.drawMultiLineText(result, cellStyle);
                                break;
                            case 6:
                                success = this.renderer.drawOverlay(result, cellStyle);
                                break;
                            default:
                                success = false;
                                break;
                        }

                        // Once a single cell fails, the method returns null even though the
                        // earlier cells were already drawn.
                        status &= success;
                    }
                }

                if (status) {

                    return result;
                }
            }
        }

        return null;
    }

    // Turns the image upright, draws the stamps, then turns it back to the stored orientation.
    private Bitmap rotateAndFilter(Bitmap src, MetadataInfo metaData, ImageOptions[] cells, int orientation) {

        // Declared outside the try so that the finally block can recycle the intermediate bitmap
        // on every exit path.
        Bitmap   work   = null;
        Matrix transformer;
        try {

            int srcW = src.getWidth();
            int srcH = src.getHeight();

            transformer = new Matrix();

            // This matrix turns the stored pixels upright. For example, ROTATE_90 on a 4000x3000
            // image gives 3000x4000. An orientation with no case, such as NORMAL, leaves the
            // matrix as identity.
            switch (orientation) {

                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {

                    transformer.postScale(-1, 1);

                }   break;

                case ExifInterface.ORIENTATION_FLIP_VERTICAL: {

                    transformer.postScale(1, -1);

                }   break;

                case ExifInterface.ORIENTATION_ROTATE_90: {

                    transformer.postRotate(90);

                }   break;

                case ExifInterface.ORIENTATION_ROTATE_180: {

                    transformer.postRotate(180);

                }   break;

                case ExifInterface.ORIENTATION_ROTATE_270: {

                    transformer.postRotate(-90);

                }   break;

                case ExifInterface.ORIENTATION_TRANSPOSE: {

                    transformer.postRotate(-90);
                    transformer.postScale(1, -1);

                }   break;

                case ExifInterface.ORIENTATION_TRANSVERSE: {

                    transformer.postRotate(90);
                    transformer.postScale(1, -1);

                }   break;
            }

            // createBitmap recomputes the bounds from the matrix, so width and height swap for
            // quarter turns; the final true asks for bilinear filtering.
            work = Bitmap.createBitmap(src, 0, 0, srcW, srcH, transformer, true);  // let's rotate

            if (work == null) {

                return null;
            }

            // Stamps are drawn in upright coordinates so that they land where the viewer sees
            // them.
            if ( !applyFilters(work, metaData, cells) ) {

                return null;
            }

            // The upright size is read before the matrix is reset, because the reverse transform
            // uses it.
            int workW = work.getWidth();
            int workH = work.getHeight();
            transformer.reset();

            // This switch builds the inverse of the first one. Rotations are negated, single flips
            // undo themselves, and transpose and transverse undo their two steps in reverse order.
            // For example, ROTATE_90 turns +90 then -90, so 3000x4000 returns to 4000x3000 and the
            // stored EXIF tag still describes the pixels.
            switch (orientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: {

                    transformer.postScale(-1, 1);

                }   break;

                case ExifInterface.ORIENTATION_FLIP_VERTICAL: {

                    transformer.postScale(1, -1);

                }   break;

                case ExifInterface.ORIENTATION_ROTATE_90: {

                    transformer.postRotate(-90);

                }   break;

                case ExifInterface.ORIENTATION_ROTATE_180: {

                    transformer.postRotate(180);

                }   break;

                case ExifInterface.ORIENTATION_ROTATE_270: {

                    transformer.postRotate(90);

                }   break;

                case ExifInterface.ORIENTATION_TRANSPOSE: {

                    transformer.postScale(1, -1);

                    transformer.postRotate(90);

                }   break;

                case ExifInterface.ORIENTATION_TRANSVERSE: {

                    transformer.postScale(1, -1);

                    transformer.postRotate(-90);

                }   break;
            }

            // Returns a new bitmap; src is not recycled here.
            return Bitmap.createBitmap(work, 0, 0, workW, workH, transformer, true);

        } finally {

            if (work != null) {

                work.recycle();
            }

        }
    }

    /**
     * Codes 10000 to 10005 map to cell-grid kinds, not in numeric order: 10001 selects KIND_FOUR
     * and 10003 selects KIND_TWO. Any other code throws.
     */
    public void setFilterType( int arg ) {

        int kind;
        switch ( arg ) {
            case 10000:
                kind = CellGrid.CellKind.KIND_ONE;
                break;

            case 10001:
                kind = CellGrid.CellKind.KIND_FOUR;
                break;

            case 10002:
                kind = CellGrid.CellKind.KIND_THREE;
                break;

            case 10003:
                kind = CellGrid.CellKind.KIND_TWO;
                break;

            case 10004:
                kind = CellGrid.CellKind.KIND_FIVE;
                break;

            case 10005:
                kind = CellGrid.CellKind.KIND_SIX;
                break;

            default:
                throw new InvalidParameterException();
        }

        this.settings.mode = kind;
    }

    /**
     * Codes 0 to 5 map to styles, with 3 and 4 giving STYLE_FIVE and STYLE_FOUR. The code is
     * checked before the indices, so a bad code throws first even when the indices are also out of
     * range.
     */
    public void setCellState(int row, int col, int mode) {

        int cmruactMode;

        switch (mode) {
            case 0:
                cmruactMode = ImageOptions.CellStyle.STYLE_ONE;
                break;

            case 1:
                cmruactMode = ImageOptions.CellStyle.STYLE_TWO;
                break;

            case 2:
                cmruactMode = ImageOptions.CellStyle.STYLE_THREE;
                break;

            case 3:
                cmruactMode = ImageOptions.CellStyle.STYLE_FIVE;
                break;

            case 4:
                cmruactMode = ImageOptions.CellStyle.STYLE_FOUR;
                break;

            case 5:
                cmruactMode = ImageOptions.CellStyle.STYLE_SIX;
                break;

            default: {
                throw new InvalidParameterException();
            }
        }

        CellGrid.checkIndex(row, col);
        this.settings.cells[row][col].mode = cmruactMode;
    }

    /**
     * The indices are checked before the label, and a null label throws.
     */
    public void setCellLabel(int row, int col, String label) {

        CellGrid.checkIndex(row, col);

        if (label == null) {
            throw new InvalidParameterException();
        }

        this.settings.cells[row][col].extra = label;
    }

    /**
     * Enabled flags live in their own grid, apart from the per-cell options.
     */
    public void setCellEnabled(int row, int col, boolean enabled) {
        CellGrid.checkIndex(row, col);
        this.settings.enabled[row][col] = enabled;
    }

    /**
     * The name is stored without any check, so null is accepted.
     */
    public void setTemplate(String name) {

        this.settings.credit = name;
    }

    /**
     * The steps run in a fixed order: metadata, decode, optional stamping, software string, JPEG
     * encode, write. Any failed step returns null, and the finally block closes the reader on
     * every path.
     */
    public Bitmap saveWithImage(String outputPath) {

        if ( this.mode != LoadMode.FILE ) {

            return null;
        }

        MetadataReader  reader = new MetadataReader(this.context);
        try {

            MetadataInfo metadata = new MetadataInfo();

            if ( !reader.loadMetadata(this.path, metadata) ) {

                return null;
            }

            Bitmap souce = decodeFile(this.path);
            if (souce == null) {

                return null;
            }

            // With applyEffects false, the decoded image is re-encoded without stamps.
            if (this.applyEffects) {

                ImageOptions[]  info = this.settings.collectCells();

                int orientation = readOrientation(this.path);

                // Process orientation.
                if (orientation == ExifInterface.ORIENTATION_UNDEFINED || orientation == ExifInterface.ORIENTATION_NORMAL) {

                    // Draw stamps directly on the source image.
                    if (!this.applyFilters(souce, metadata, info)) {

                        // A single failed stamp aborts the save.
                        return null;
                    }

                } else {

                    // A null result from rotation or stamping is caught by the check that follows.
                    souce = this.rotateAndFilter(souce, metadata, info, orientation);
                }

            }
            if (souce == null) {

                return null;
            }

            // Without reader.juno there is nothing to write the file with.
            if (reader.juno == null) {

                return null;
            }

            // A stored version v gives the software string "<prefix> v A". An empty or missing
            // version aborts the save, because the empty string is rejected below.
            String version = new PreferencesStore(reader.context, "act_admiral").getString("act_ex_param_app_version", "");
            String software;
            if (version.isEmpty()) {
                software = "";
            } else {
                software = "SnapBridge360 " + version + " A";
            }

            if (software.isEmpty()) {

                return null;
            }

            // The whole JPEG is held in memory at quality 95 before it is written.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            souce.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            byte[] jpegBytes = stream.toByteArray();

            // A non-zero result means the write failed.
            if (reader.juno.SaveWithImage(outputPath, jpegBytes, jpegBytes.length, software) != 0) {

                return null;
            }

            // The stamped bitmap is returned to the caller, who owns it from here.
            return souce;

        } finally {

            reader.close();
        }
    }

    /**
     * The global setters map values through ValueMapper without their own checks; the per-cell
     * variants map first and then check the indices.
     */
    public void setAlignment(int arg) {
        this.settings.level = ValueMapper.mapFormat(arg);
    }

    public void setCellAlignment(int row, int col, int align) {
        int result = ValueMapper.mapMode(align);
        CellGrid.checkIndex(row, col);
        this.settings.cells[row][col].level = result;
    }

    public void setFontSize(int px) {
        this.settings.value = ValueMapper.mapFormat(px);
    }

    public void setCellFontSize(int row, int col, int px) {
        int result = ValueMapper.mapFormat(px);
        CellGrid.checkIndex(row, col);
        this.settings.cells[row][col].value = result;
    }

    public void setBorder(int border) {
        this.settings.kind = ValueMapper.mapFormat(border);
    }

    /**
     * Codes 3000 to 3002 are stored in credit, which process passes as the first style argument to
     * drawText2. Any other code throws.
     */
    public void setCellBorder(int row, int col, int border) {

        int result;
        switch (border) {
            case 3000:
                result = ImageOptions.BorderStyle.BORDER_ONE;
                break;

            case 3001:
                result = ImageOptions.BorderStyle.BORDER_TWO;
                break;

            case 3002:
                result = ImageOptions.BorderStyle.BORDER_THREE;
                break;

            default:
                throw new InvalidParameterException();
        }

        CellGrid.checkIndex(row, col);
        this.settings.cells[row][col].credit = result;
    }

    public void setFontStyle(int mode) {

        this.settings.flag = ValueMapper.mapMode(mode);
    }

    /**
     * Codes 2000 to 2004 map to TextSize constants stored in kind. Any other code throws before
     * the indices are checked.
     */
    public void setCellColor(int row, int col, int color) {

        int result;
        switch (color) {
            case 2000:
                result = ImageOptions.TextSize.SIZE_ONE;
                break;

            case 2001:
                result = ImageOptions.TextSize.SIZE_TWO;
                break;

            case 2002:
                result = ImageOptions.TextSize.SIZE_THREE;
                break;

            case 2003:
                result = ImageOptions.TextSize.SIZE_FOUR;
                break;

            case 2004:
                result = ImageOptions.TextSize.SIZE_FIVE;
                break;

            default: {

                throw new InvalidParameterException();
            }
        }

        CellGrid.checkIndex(row, col);
        this.settings.cells[row][col].kind = result;
    }

    public void setLabelMode(int format) {

        this.settings.extra = ValueMapper.mapFormat(format);
    }

    /**
     * Codes 1000 to 1002 map to LabelPosition constants stored in flag. Any other code throws.
     */
    public void setCellSize(int row, int col, int value) {

        int result;
        switch (value) {
            case 1000:
                result = ImageOptions.LabelPosition.POSITION_ONE;
                break;

            case 1001:
                result = ImageOptions.LabelPosition.POSITION_TWO;
                break;

            case 1002:
                result = ImageOptions.LabelPosition.POSITION_THREE;
                break;

            default: {

                throw new InvalidParameterException();
            }
        }

        CellGrid.checkIndex(row, col);
        this.settings.cells[row][col].flag = result;
    }
}
