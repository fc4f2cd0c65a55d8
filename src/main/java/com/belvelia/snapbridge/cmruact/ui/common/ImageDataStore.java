/*
 * Stores one record per transferred image in the SQLite table image_data_table and reads records
 * back as TransferSettings objects. Static lookup tables convert between the integer codes kept in
 * the columns and the enums, folder path and booleans used in code, and private helpers build
 * WHERE clauses from those codes. openDb must run first: until it sets mDatabase, every other
 * method does nothing and returns its default (false, 0, null or an empty list). Records are
 * written by saveImageInfo and changed by the delete and update methods, read back by offset, name
 * or filter, and counted, while clearOldCacheRows and removeMissingFiles trim cache flags and
 * rows.
 */
package com.belvelia.snapbridge.cmruact.ui.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.File;
import java.util.ArrayList;

/**
 * Final with a protected constructor, so it can be created only from this package; each instance
 * holds its own database handle.
 */
public final class ImageDataStore {

    /**
     * Codes stored in transfer_type; rows are decoded with get(code) and codes are found with
     * transferModeKey.
     */
    protected static final SparseArray<TransferSettings.TransferMode> transferModes = new SparseArray<TransferSettings.TransferMode>() {{
        put(1, TransferSettings.TransferMode.NKL_AUTO);
        put(2, TransferSettings.TransferMode.NKL_MANUAL);
        put(3, TransferSettings.TransferMode.NKL_REMOTE);
    }};

    /**
     * Codes 1 and 2 both map to the same directory, so a stored 2 still reads back as that
     * directory, but folderTypeKey always finds index 0 first and writes 1.
     */
    protected static final SparseArray<String> folderTypes = new SparseArray<String>() {{
        put(1, TransferSettings.appDirectory);
        put(2, TransferSettings.appDirectory);
    }};

    /**
     * Codes stored in size_format; sizeFormatKey gives the code for an ImageSize, for example
     * NKL_ORI_JPEG sits at index 1 and yields 2.
     */
    protected static final SparseArray<TransferSettings.ImageSize> sizeFormats = new SparseArray<TransferSettings.ImageSize>() {{
        put(1, TransferSettings.ImageSize.NKL_2MP_JPEG);
        put(2, TransferSettings.ImageSize.NKL_ORI_JPEG);
        put(3, TransferSettings.ImageSize.NKL_ORI_MOVE);
    }};

    /**
     * Every flag table maps 0 to false and 1 to true; SparseBooleanArray.get returns false for an
     * absent key, so any other stored value decodes as false.
     */
    protected static final SparseBooleanArray nisUploadFlags = new SparseBooleanArray() {{
        put(0, false);
        put(1, true);
    }};

    /**
     * Its false entry supplies the transfer_failed_status code used by getValidImageNum.
     */
    protected static final SparseBooleanArray transferFailedOffFlags = new SparseBooleanArray() {{
        put(0, false);
        put(1, true);
    }};

    /**
     * Decodes transfer_failed_status when rows are read and when failed or missing files are
     * scanned.
     */
    protected static final SparseBooleanArray transferFailedFlags = new SparseBooleanArray() {{
        put(0, false);
        put(1, true);
    }};

    /**
     * Its true entry gives code 1 through defaultOnKey.
     */
    protected static final SparseBooleanArray defaultOnFlags = new SparseBooleanArray() {{
        put(0, false);
        put(1, true);
    }};

    /**
     * Supplies the is_cache_image code used by cacheImageFilter.
     */
    protected static final SparseBooleanArray cacheImageFlags = new SparseBooleanArray() {{
        put(0, false);
        put(1, true);
    }};

    /**
     * Decodes is_credit_image and gives the off code through creditImageOffKey.
     */
    protected static final SparseBooleanArray creditImageFlags = new SparseBooleanArray() {{
        put(0, false);
        put(1, true);
    }};

    /**
     * Decodes nis_upload_enable and gives the enabled code used by getNisUploadImageInfo.
     */
    protected static final SparseBooleanArray nisUploadEnableFlags = new SparseBooleanArray() {{
        put(0, false);
        put(1, true);
    }};

    /**
     * Obtained in openDb and kept only to produce the writable database.
     */
    private ImageDbHelper mDbHelper = null;

    /**
     * Null until openDb succeeds; every method tests it before touching the table.
     */
    private SQLiteDatabase mDatabase = null;

    /**
     * Reverse lookup: indexOfValue scans values in key order and returns the first match, and
     * keyAt turns that index into the stored code.
     */
    protected static int sizeFormatKey(TransferSettings.ImageSize imageSize) {
        return sizeFormats.keyAt(sizeFormats.indexOfValue(imageSize));
    }

    /**
     * For example NKL_REMOTE is at index 2, so the code written is 3.
     */
    protected static int transferModeKey(TransferSettings.TransferMode transferMode) {
        return transferModes.keyAt(transferModes.indexOfValue(transferMode));
    }

    /**
     * SparseArray.indexOfValue compares with ==, so a match needs the same String instance as
     * TransferSettings.appDirectory; a match always gives 1, the first key.
     */
    protected static int folderTypeKey(final String folderName) {
        return folderTypes.keyAt(folderTypes.indexOfValue(folderName));
    }

    /**
     * Keys are sorted 0 then 1, so false yields 0 and true yields 1.
     */
    protected static int cacheImageKey(boolean flag) {
        return cacheImageFlags.keyAt(cacheImageFlags.indexOfValue(flag));
    }

    /**
     * Same layout as cacheImageKey: true gives 1, false gives 0.
     */
    protected static int nisUploadEnableKey(boolean flag) {
        return nisUploadEnableFlags.keyAt(nisUploadEnableFlags.indexOfValue(flag));
    }

    /**
     * Constructor
     */
    protected ImageDataStore() {
    }

    // mode 0: automatically transferred images only, mode 1: all images in the folder
    private static String folderFilter(final String folderName, final int deleteAutoOnlyImage) {
        // Mode 0 yields "folder_type=1 AND transfer_type=1"; mode 1 drops the transfer filter; any
        // other mode leaves null, which SQLiteDatabase treats as no filter, so every row matches.
        final int deleteFolderKey = folderTypeKey(folderName);
        String whereClause = null;

        if (deleteAutoOnlyImage == 0) {
            final int deleteTransferAuto = transferModeKey(TransferSettings.TransferMode.NKL_AUTO);
            whereClause
                    = "folder_type=" + deleteFolderKey
                    + " AND transfer_type=" + deleteTransferAuto;
        } else if (deleteAutoOnlyImage == 1){
            whereClause = "folder_type=" + deleteFolderKey;
        }
        return whereClause;
    }

    /**
     * Identifies one record by folder code and name; sqlEscapeString quotes the name and doubles
     * embedded quotes, so a name like a'b.jpg becomes 'a''b.jpg', and a null name is matched as
     * the text null.
     */
    private static String fileFilter(final String directory, final String fileName) {
        final int deleteFolderKey = folderTypeKey(directory);

        return "folder_type=" + deleteFolderKey + " AND file_name="
                + DatabaseUtils.sqlEscapeString(String.valueOf(fileName));
    }

    /**
     * Returns 0, the code of a row not yet uploaded.
     */
    protected static int nisUploadOffKey() {
        return nisUploadFlags.keyAt(nisUploadFlags.indexOfValue(false));
    }

    /**
     * Returns 0, the stored value of transfer_failed_status for a row that did not fail.
     */
    protected static int transferFailedOffKey() {
        return transferFailedOffFlags.keyAt(transferFailedOffFlags.indexOfValue(false));
    }

    /**
     * Returns 0 like transferFailedOffKey, but is found in transferFailedFlags.
     */
    protected static int transferFailedOffFlagKey() {
        return transferFailedFlags.keyAt(transferFailedFlags.indexOfValue(false));
    }

    /**
     * Returns 1.
     */
    protected static int defaultOnKey() {
        return defaultOnFlags.keyAt(defaultOnFlags.indexOfValue(true));
    }

    /**
     * Returns 0.
     */
    protected static int creditImageOffKey() {
        return creditImageFlags.keyAt(creditImageFlags.indexOfValue(false));
    }

    /**
     * Resolves to "transfer_type=3 AND is_cache_image=1"; getNewImageInfo, getCacheImageCount and
     * clearOldCacheRows all select with it.
     */
    private static String cacheImageFilter() {
        return "transfer_type=" + transferModeKey(TransferSettings.TransferMode.NKL_REMOTE)
                + " AND is_cache_image=" + cacheImageKey(true);
    }

    /**
     * イメージデータを保存
     *
     * @param imageInfo 保存するイメージデータ
     * @return 成功：true失敗：false
     */
    protected final boolean saveImageInfo(final TransferSettings imageInfo, final String folderName) {
        // Returns false when the database is not open or the write throws SQLException.
        boolean result = false;
        if (null != mDatabase) {
            try {
                // Each TransferSettings field goes to the column shown; the read methods map the
                // same columns back to the same fields, so both sides must change together.
                final int groupId = imageInfo.retryCount;
                final String cameraName = imageInfo.errorMessage;
                final int transferModeKey = transferModeKey(imageInfo.transferMode);
                final int folderTypeKey = folderTypeKey(folderName);
                final String fileName = imageInfo.lastFileName;
                final int sizeFormatKey = sizeFormatKey(imageInfo.imageSize);
                final boolean transferFailedStatus = imageInfo.completed;
                final boolean creditImageStatus = imageInfo.paused;
                final boolean nisUploadEnableStatus = imageInfo.cancelled;
                final long thumbnailIndex = imageInfo.getThumbnailIndex();

                // Booleans put into ContentValues are stored by SQLite as 1 or 0, which is what
                // the flag tables decode.
                ContentValues values = new ContentValues();
                values.put("time_group", groupId);
                values.put("camera_name", cameraName);
                values.put("transfer_type", transferModeKey);
                values.put("folder_type", folderTypeKey);
                values.put("file_name", fileName);
                values.put("size_format", sizeFormatKey);
                values.put("transfer_failed_status", transferFailedStatus);

                // is_cache_image is written only for remote transfers; for other modes the column
                // is left out of the row.
                if (transferModeKey(TransferSettings.TransferMode.NKL_REMOTE) == transferModeKey) {
                    values.put("is_cache_image", true);
                }
                values.put("is_credit_image", creditImageStatus);
                values.put("nis_upload_enable", nisUploadEnableStatus);
                values.put("thumbnail_index", thumbnailIndex);

                // REPLACE removes any existing row that clashes on a unique constraint before
                // inserting, so saving the same record twice can overwrite it instead of failing.
                final long rc = mDatabase.replaceOrThrow("image_data_table", null, values);
                result = rc != -1;
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * イメージデータを削除
     *
     * @return 成功：true失敗：false
     */
    protected final boolean deleteImageInfo(final String deleteFolderName, final String deleteFileName) {
        // True only when at least one row matched the folder code and escaped file name and was
        // removed.
        boolean result = false;
        if (null != mDatabase) {
            String whereClause = fileFilter(deleteFolderName, deleteFileName);

            try {
                final int rc = mDatabase.delete("image_data_table", whereClause, null);
                result = rc > 0;
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * イメージデータを取得（インデックス形式）
     *
     * @param folderName 対象ファイルが格納されたディレクトリ
     * @param deleteAutoOnlyImage 対象ファイル種類
     * @param deleteIndex インデックス
     * @return 成功：対象のイメージデータ 失敗：null
     */
    protected final TransferSettings getImageInfoAt(final String folderName, final int deleteAutoOnlyImage, final int deleteIndex) {
        TransferSettings result = null;
        if (null != mDatabase) {
            // Same mode rules as folderFilter, so an unknown mode scans the whole table.
            final String whereClause = folderFilter(folderName, deleteAutoOnlyImage);

            String orderBy = null;
            // Mode 1 orders purely by newest transfer; other modes group by time_group and camera
            // before size and time, all descending.
            if (deleteAutoOnlyImage == 1) {
                orderBy = "transfer_datetime DESC";
            } else {
                orderBy = "time_group DESC, camera_name DESC, size_format DESC, transfer_datetime DESC";
            }
            // SQLite reads "offset, count", so the index is zero-based: deleteIndex 3 gives "3,
            // 1", the fourth row in that order.
            String limit = deleteIndex + ", 1";

            try (Cursor c = mDatabase.query("image_data_table", null,
                    whereClause,
                    null, null, null,
                    orderBy, limit)) {

                // Only the first row is read; a missing column throws IllegalArgumentException
                // inside getColumnIndexOrThrow, which is caught and leaves result null.
                if (c.moveToNext()) {
                    try {
                        final int timeGroup = c.getInt(c.getColumnIndexOrThrow("time_group"));
                        final String cameraName = c.getString(c.getColumnIndexOrThrow("camera_name"));
                        final String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
                        // Codes with no table entry decode to null enums.
                        final TransferSettings.TransferMode transferMode
                                = transferModes.get(c.getInt(c.getColumnIndexOrThrow("transfer_type")));
                        final TransferSettings.ImageSize sizeFormat
                                = sizeFormats.get(c.getInt(c.getColumnIndexOrThrow("size_format")));
                        final boolean isNisUpload = nisUploadFlags.get(c.getInt(c.getColumnIndexOrThrow("nis_upload")));
                        final String transferDatetime = c.getString(c.getColumnIndexOrThrow("transfer_datetime"));
                        final boolean transferFailedStatus = transferFailedFlags.get(c.getInt(c.getColumnIndexOrThrow("transfer_failed_status")));
                        final boolean creditImageStatus = creditImageFlags.get(c.getInt(c.getColumnIndexOrThrow("is_credit_image")));
                        final boolean nisUploadEnableStatus = nisUploadEnableFlags.get(c.getInt(c.getColumnIndexOrThrow("nis_upload_enable")));
                        final long thumbnailIndex = c.getLong(c.getColumnIndexOrThrow("thumbnail_index"));
                        new StringBuilder("■database position:").append(deleteIndex)
                                .append(" timeGroup:").append(timeGroup)
                                .append(" fileName:").append(fileName)
                                .append(" transferFailed:").append(transferFailedStatus);

                        // Fields are filled from the same column mapping that saveImageInfo
                        // writes, plus transfer_datetime into pendingPath and nis_upload into
                        // nisUpload, which saveImageInfo does not write.
                        result = new TransferSettings();
                        result.retryCount = timeGroup;
                        result.errorMessage = cameraName;
                        result.transferMode = transferMode;
                        result.lastFileName = fileName;
                        result.imageSize = sizeFormat;
                        result.nisUpload = isNisUpload;
                        result.pendingPath = transferDatetime;
                        result.completed = transferFailedStatus;
                        result.paused = creditImageStatus;
                        result.cancelled = nisUploadEnableStatus;
                        result.thumbnailIndex = thumbnailIndex;
                    } catch (IllegalArgumentException e) {
                        Log.getStackTraceString(e);
                    }
                }
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * 新着のイメージデータを取得
     *
     * @param deleteIndex インデックス
     * @return 成功：対象のイメージデータ 失敗：null
     */
    protected final TransferSettings getNewImageInfo(int deleteIndex) {
        // Returns null when no cached remote row exists at that position.
        TransferSettings result = null;
        if (null != mDatabase) {
            final String whereClause = cacheImageFilter();
            // The index is one-based: deleteIndex 1 gives "0,1", the newest cached remote row; 0
            // would give "-1,1".
            String limit = String.valueOf(deleteIndex - 1) + ",1";

            // Newest transfers first, so position 1 is the most recent cached row.
            try (Cursor c = mDatabase.query("image_data_table", null,
                    whereClause,
                    null, null, null,
                    "transfer_datetime DESC", limit)) {

                if (c.moveToNext()) {
                    try {
                        final int timeGroup = c.getInt(c.getColumnIndexOrThrow("time_group"));
                        final String cameraName = c.getString(c.getColumnIndexOrThrow("camera_name"));
                        final TransferSettings.TransferMode transferMode
                                = transferModes.get(c.getInt(c.getColumnIndexOrThrow("transfer_type")));
                        final String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
                        final TransferSettings.ImageSize sizeFormat
                                = sizeFormats.get(c.getInt(c.getColumnIndexOrThrow("size_format")));
                        final boolean isNisUpload = nisUploadFlags.get(c.getInt(c.getColumnIndexOrThrow("nis_upload")));
                        final String transferDatetime = c.getString(c.getColumnIndexOrThrow("transfer_datetime"));
                        final boolean transferFailedStatus = transferFailedFlags.get(c.getInt(c.getColumnIndexOrThrow("transfer_failed_status")));
                        final boolean creditImageStatus = creditImageFlags.get(c.getInt(c.getColumnIndexOrThrow("is_credit_image")));
                        final boolean nisUploadEnableStatus = nisUploadEnableFlags.get(c.getInt(c.getColumnIndexOrThrow("nis_upload_enable")));
                        final long thumbnailIndex = c.getLong(c.getColumnIndexOrThrow("thumbnail_index"));

                        result = new TransferSettings();
                        result.retryCount = timeGroup;
                        result.errorMessage = cameraName;
                        result.transferMode = transferMode;
                        result.lastFileName = fileName;
                        result.imageSize = sizeFormat;
                        result.nisUpload = isNisUpload;
                        result.pendingPath = transferDatetime;
                        result.completed = transferFailedStatus;
                        result.paused = creditImageStatus;
                        result.cancelled = nisUploadEnableStatus;
                        result.thumbnailIndex = thumbnailIndex;
                    } catch (IllegalArgumentException e) {
                        Log.getStackTraceString(e);
                    }
                }
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * イメージデータを取得（ファイル名形式）
     *
     * @param folderName イメージデータのディレクトリ名
     * @param fileName イメージデータのファイル名
     * @return 対象のイメージデータ
     */
    protected final TransferSettings getImageInfoByName(final String folderName, final String fileName) {
        // Finds the record stored for this folder and file name; null when none matches or a
        // column is missing.
        TransferSettings result = null;

        if (null != mDatabase) {
            final String whereClause = fileFilter(folderName, fileName);

            // Only one row is needed because folder and name together pick the record; with no
            // ORDER BY, which duplicate comes first is left to SQLite.
            String limit = "1";

            try (Cursor c = mDatabase.query("image_data_table", null,
                    whereClause,
                    null, null, null,
                    null, limit)) {

                if (c.moveToNext()) {
                    try {
                        final int timeGroup = c.getInt(c.getColumnIndexOrThrow("time_group"));
                        final String cameraName = c.getString(c.getColumnIndexOrThrow("camera_name"));
                        final TransferSettings.TransferMode transferMode
                                = transferModes.get(c.getInt(c.getColumnIndexOrThrow("transfer_type")));
                        final TransferSettings.ImageSize sizeFormat
                                = sizeFormats.get(c.getInt(c.getColumnIndexOrThrow("size_format")));
                        final boolean isNisUpload = nisUploadFlags.get(c.getInt(c.getColumnIndexOrThrow("nis_upload")));
                        final String transferDatetime = c.getString(c.getColumnIndexOrThrow("transfer_datetime"));
                        final boolean transferFailedStatus = transferFailedFlags.get(c.getInt(c.getColumnIndexOrThrow("transfer_failed_status")));
                        final boolean creditImageStatus = creditImageFlags.get(c.getInt(c.getColumnIndexOrThrow("is_credit_image")));
                        final boolean nisUploadEnableStatus = nisUploadEnableFlags.get(c.getInt(c.getColumnIndexOrThrow("nis_upload_enable")));
                        final long thumbnailIndex = c.getLong(c.getColumnIndexOrThrow("thumbnail_index"));

                        result = new TransferSettings();
                        result.retryCount = timeGroup;
                        result.errorMessage = cameraName;
                        result.transferMode = transferMode;
                        // The name is taken from the argument rather than the row.
                        result.lastFileName = fileName;
                        result.imageSize = sizeFormat;
                        result.nisUpload = isNisUpload;
                        result.pendingPath = transferDatetime;
                        result.completed = transferFailedStatus;
                        result.paused = creditImageStatus;
                        result.cancelled = nisUploadEnableStatus;
                        result.thumbnailIndex = thumbnailIndex;
                    } catch (IllegalArgumentException e) {
                        Log.getStackTraceString(e);
                    }
                }
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * イメージデータ件数を取得
     *
     * @param deleteFolderName 対象ファイルが格納されたディレクトリ
     * @param deleteAutoOnlyImage 対象ファイル種類
     * @return イメージデータの件数
     */
    protected final int getImageNum(String deleteFolderName, int deleteAutoOnlyImage) {
        // Counts by fetching the whole matching cursor and reading getCount; an unknown mode
        // counts every row.
        int result = 0;
        if (null != mDatabase) {
            final String whereClause = folderFilter(deleteFolderName, deleteAutoOnlyImage);

            try (Cursor c = mDatabase.query("image_data_table", null,
                    whereClause,
                    null, null, null,
                    null, null)) {
                result = c.getCount();
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * イメージデータ件数を取得
     *
     * @param deleteFolderName 対象ファイルが格納されたディレクトリ
     * @param deleteAutoOnlyImage 対象ファイル種類
     * @return イメージデータの件数
     */
    protected final int getValidImageNum(String deleteFolderName, int deleteAutoOnlyImage) {
        int result = 0;
        if (null != mDatabase) {

            // Same folder and mode selection as folderFilter, with an extra
            // transfer_failed_status=0 term so failed transfers are not counted.
            final int deleteFolderKey = folderTypeKey(deleteFolderName);
            String whereClause = null;

            // For mode 0 the clause becomes "folder_type=1 AND transfer_type=1 AND
            // transfer_failed_status=0"; any other mode than 0 or 1 leaves null and counts all
            // rows, failed ones included.
            if (deleteAutoOnlyImage == 0) {
                final int deleteTransferAuto = transferModeKey(TransferSettings.TransferMode.NKL_AUTO);
                whereClause
                        = "folder_type=" + deleteFolderKey
                        + " AND transfer_type=" + deleteTransferAuto
                        + " AND transfer_failed_status=" + transferFailedOffKey();
            } else if (deleteAutoOnlyImage == 1){
                whereClause = "folder_type=" + deleteFolderKey
                        + " AND transfer_failed_status=" + transferFailedOffKey();
            }

            try (Cursor c = mDatabase.query("image_data_table", null,
                    whereClause,
                    null, null, null,
                    null, null)) {
                result = c.getCount();
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * トランザクション
     */
    protected final void beginTransaction() {
        // Callers pair this with setTransactionSuccessful and endTransaction; changes made in
        // between are rolled back on endTransaction unless marked successful first.
        if (null != mDatabase) {
            mDatabase.beginTransaction();
        }
    }

    /**
     * 成功マーク
     */
    protected final void setTransactionSuccessful() {
        // Must follow beginTransaction and precede endTransaction on the same thread.
        if (null != mDatabase) {
            mDatabase.setTransactionSuccessful();
        }
    }

    /**
     * トランザクション終了単位
     */
    protected final void endTransaction() {
        // Commits if marked successful, otherwise rolls back; does nothing while the database is
        // not open.
        if (null != mDatabase) {
            mDatabase.endTransaction();
        }
    }

    /**
     * 接続開始
     */
    protected final void openDb(Context context) {
        // A null context leaves the store closed, so every later call returns its default.
        if (null != context) {
            mDbHelper = ImageDbHelper.getInstance(context);

            try {
                // getWritableDatabase can throw SQLiteException, for example when storage cannot
                // be opened; the exception is caught and mDatabase keeps its earlier value.
                mDatabase = mDbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.getStackTraceString(e);
            }
        }

    }

    /**
     * 画面表示済に更新
     *
     * @param deleteFolderName 対象ファイルが格納されたディレクトリ
     * @param deleteFileName 対象ファイル名
     * @return 成功：true失敗：false
     */
    protected final boolean updateScreenDisplay(String deleteFolderName, String deleteFileName) {
        // Sets screen_display to 1 on the matching record; false when nothing matched or the
        // update threw.
        boolean result = false;
        if (null != mDatabase) {
            ContentValues values = new ContentValues();
            values.put("screen_display", true);

            String whereClause = fileFilter(deleteFolderName, deleteFileName);

            try {
                final int rc = mDatabase.update("image_data_table", values, whereClause, null);
                result = rc > 0;
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * 転送失敗ファイルのファイル名
     *
     * @return 対象のファイル名のリスト
     */
    protected final ArrayList<String> getFailedFileNames() {
        // Reads every row without a WHERE clause and keeps names whose transfer_failed_status
        // decodes as true.
        ArrayList<String> secondFilePaths = new ArrayList<>();

        if (null != mDatabase) {
            try (Cursor c = mDatabase.query("image_data_table", null,
                    null,
                    null, null, null,
                    null, null)) {
                while (c.moveToNext()) {
                    try {
                        // A row missing a column is skipped through the catch below while the loop
                        // goes on to the next row.
                        final boolean isFailedMode = transferFailedFlags.get(c.getInt(c.getColumnIndexOrThrow("transfer_failed_status")));
                        if (isFailedMode) {
                            String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
                            secondFilePaths.add(fileName);
                        }
                    } catch (IllegalArgumentException e) {
                        Log.getStackTraceString(e);
                    }
                }
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return secondFilePaths;
    }

    /**
     * NISコピー済に更新
     *
     * @param deleteFolderName 対象ファイルが格納されたディレクトリ
     * @param deleteFileName 対象ファイル名
     * @return 成功：true失敗：false
     */
    protected final boolean updateIsNisUpload(String deleteFolderName, String deleteFileName) {
        // Sets nis_upload to 1 on the matching record so getNisUploadImageInfo no longer selects
        // it.
        boolean result = false;
        if (null != mDatabase) {
            ContentValues values = new ContentValues();
            values.put("nis_upload", true);

            String whereClause = fileFilter(deleteFolderName, deleteFileName);

            try {
                final int rc = mDatabase.update("image_data_table", values, whereClause, null);
                result = rc > 0;
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * NIS未アップロードイメージデータを取得
     *
     * @return 成功：対象のイメージデータ 失敗：null
     */
    protected final TransferSettings getNisUploadImageInfo() {
        TransferSettings result = null;
        if (null != mDatabase) {

            // Resolves to "(transfer_type=1) AND (size_format=1 OR size_format=2) AND
            // (nis_upload=0) AND nis_upload_enable=1": automatic transfers of either JPEG size not
            // yet uploaded and enabled for upload.
            String whereClause =
                    "(transfer_type=" + transferModeKey(TransferSettings.TransferMode.NKL_AUTO) + ")"
                    + " AND (size_format=" + sizeFormatKey(TransferSettings.ImageSize.NKL_2MP_JPEG)
                    + " OR size_format=" + sizeFormatKey(TransferSettings.ImageSize.NKL_ORI_JPEG) + ")"
                    + " AND (nis_upload=" + nisUploadOffKey() + ")"
                    + " AND nis_upload_enable=" + nisUploadEnableKey(true);
            String limit = "1";

            // Ascending time with limit 1 returns the oldest pending record, so repeated calls
            // after updateIsNisUpload walk the queue in transfer order.
            try (Cursor c = mDatabase.query("image_data_table", null,
                    whereClause,
                    null, null, null,
                    "transfer_datetime ASC", limit)) {

                if (c.moveToNext()) {
                    try {
                        final int timeGroup = c.getInt(c.getColumnIndexOrThrow("time_group"));
                        final String cameraName = c.getString(c.getColumnIndexOrThrow("camera_name"));
                        final TransferSettings.TransferMode transferMode
                                = transferModes.get(c.getInt(c.getColumnIndexOrThrow("transfer_type")));
                        final String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
                        final TransferSettings.ImageSize sizeFormat
                                = sizeFormats.get(c.getInt(c.getColumnIndexOrThrow("size_format")));
                        final boolean isNisUpload = nisUploadFlags.get(c.getInt(c.getColumnIndexOrThrow("nis_upload")));
                        final String transferDatetime = c.getString(c.getColumnIndexOrThrow("transfer_datetime"));
                        final boolean transferFailedStatus = transferFailedFlags.get(c.getInt(c.getColumnIndexOrThrow("transfer_failed_status")));
                        final boolean creditImageStatus = creditImageFlags.get(c.getInt(c.getColumnIndexOrThrow("is_credit_image")));
                        final boolean nisUploadEnableStatus = nisUploadEnableFlags.get(c.getInt(c.getColumnIndexOrThrow("nis_upload_enable")));
                        final long thumbnailIndex = c.getLong(c.getColumnIndexOrThrow("thumbnail_index"));

                        result = new TransferSettings();
                        result.retryCount = timeGroup;
                        result.errorMessage = cameraName;
                        result.transferMode = transferMode;
                        result.lastFileName = fileName;
                        result.imageSize = sizeFormat;
                        result.nisUpload = isNisUpload;
                        result.pendingPath = transferDatetime;
                        result.completed = transferFailedStatus;
                        result.paused = creditImageStatus;
                        result.cancelled = nisUploadEnableStatus;
                        result.thumbnailIndex = thumbnailIndex;
                    } catch (IllegalArgumentException e) {
                        Log.getStackTraceString(e);
                    }
                }
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * キャッシュイメージ件数を取得
     *
     * @return イメージデータの件数
     */
    protected final int getCacheImageCount() {
        // Counts rows matching cacheImageFilter; clearOldCacheRows uses this to size its range.
        int result = 0;
        if (null != mDatabase) {
            final String whereClause = cacheImageFilter();

            try (Cursor c = mDatabase.query("image_data_table", null,
                    whereClause,
                    null, null, null,
                    null, null)) {
                result = c.getCount();
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * キャッシュイメージ最大件数を超えた分のキャッシュ指定を解除
     *
     * @return 成功：true失敗：false
     */
    protected final boolean clearOldCacheRows() {
        boolean result = false;
        if (null != mDatabase) {
            final String whereClause = cacheImageFilter();

            // Keeps the four newest cached rows; with 7 cached rows cacheNum is 3 and the limit
            // "4,3" selects rows five to seven by descending time.
            int limitNum = 4;
            // Math.max stops a negative count; with four or fewer cached rows the limit is "4,0",
            // nothing is read and the method returns false.
            int cacheNum = Math.max(0, getCacheImageCount() - limitNum);
            String limit = limitNum + "," + String.valueOf(cacheNum);

            try (Cursor c = mDatabase.query("image_data_table", null,
                    whereClause,
                    null, null, null,
                    "transfer_datetime DESC", limit)) {

                while (c.moveToNext()) {
                    try {
                        final String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
                        final int folderTypekey = c.getInt(c.getColumnIndexOrThrow("folder_type"));
                        // The folder path is rebuilt from the stored code so fileFilter can target
                        // the row again by folder and name.
                        final String folderName = folderTypes.get(folderTypekey);

                        ContentValues values = new ContentValues();
                        // Clearing the flag drops the row out of cacheImageFilter; the row itself
                        // stays in the table.
                        values.put("is_cache_image", false);

                        String whereClauseInner = fileFilter(folderName, fileName);

                        final int rc = mDatabase.update("image_data_table", values, whereClauseInner, null);
                        // True once any update in the range touches a row, even if others fail.
                        if (rc > 0) {
                            result = true;
                        }
                    } catch (IllegalArgumentException e) {
                        Log.getStackTraceString(e);
                    }
                }
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }

    /**
     * ストレージに存在しないファイルをDBから削除
     *
     * @return 成功：true失敗：false
     */
    protected final boolean removeMissingFiles() {
        // Scans every row and deletes those whose file is gone from storage, keeping rows marked
        // as failed transfers.
        boolean result = false;
        if (null != mDatabase) {
            try (Cursor c = mDatabase.query("image_data_table", null,
                    null,
                    null, null, null,
                    null, null)) {
                while (c.moveToNext()) {
                    try {
                        final String fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
                        final int folderTypekey = c.getInt(c.getColumnIndexOrThrow("folder_type"));
                        final String folderName = folderTypes.get(folderTypekey);

                        // The path is the decoded folder, a slash and the stored file name.
                        File file = new File(folderName + "/" + fileName);
                        if (!file.exists()) {
                            // Failed rows stay even when their file is missing, so
                            // getFailedFileNames can still list them.
                            final boolean failed = transferFailedFlags.get(c.getInt(c.getColumnIndexOrThrow("transfer_failed_status")));
                            if (!failed) {
                                String whereClauseInner = fileFilter(folderName, fileName);
                                // Deletion goes through fileFilter on folder and name, so every
                                // row sharing that folder code and name is removed at once.
                                final int rc = mDatabase.delete("image_data_table", whereClauseInner, null);
                                if (rc > 0) {
                                    result = true;
                                }
                            }
                        }
                    } catch (IllegalArgumentException e) {
                        Log.getStackTraceString(e);
                    }
                }
            } catch (SQLException e) {
                Log.getStackTraceString(e);
            }
        }
        return result;
    }
}
