/*
 * Builds an in-memory catalogue of the device's images and videos from MediaStore and returns it
 * as one list sorted newest first. getSortedMedia is the entry point. When either loaded flag is
 * false, it clears the buckets, reads image thumbnails and image rows, then calls loadVideos,
 * which adds video rows to the same buckets. The buckets and thumbnailPaths maps live in the
 * single shared instance, so later calls reuse the cached items until a pass fails and forces a
 * reload. Each item carries a MediaStore id, its file path, an optional thumbnail path and the
 * datetaken string used for sorting.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class MediaLibrary {

    public final String tag = getClass().getSimpleName();

    /**
     * Set only by the constructor; with a null context both this and resolver stay null, every
     * query throws and is caught, and getSortedMedia returns an empty list.
     */
    Context context = null;

    ContentResolver resolver = null;

    /**
     * Maps a media id, as a decimal string, to its thumbnail file path. Image and video ids share
     * this one map; both loaders fill it, and it is never cleared, so reloads overwrite entries by
     * key.
     */
    HashMap<String, String> thumbnailPaths = new HashMap<>();

    /**
     * Keyed by MediaStore bucket_id; images and videos with the same bucket id land in the same
     * ImageFolder.
     */
    HashMap<String, ImageFolder> buckets = new HashMap<>();

    private final long createdAt = System.currentTimeMillis();

    /**
     * getSortedMedia skips querying only while both this and videosLoaded are true.
     */
    boolean imagesLoaded = false;

    boolean videosLoaded = false;

    private static MediaLibrary instance;

    /**
     * Creates the instance on the first call; the context passed to any later call is ignored.
     */
    public static MediaLibrary getInstance(Context context) {
        if (instance == null) {
            instance = new MediaLibrary(context);
        }
        return instance;
    }

    private MediaLibrary(Context context) {
        if (this.context == null && context != null) {
            this.context = context;
            this.resolver = this.context.getContentResolver();
        }
    }

    /**
     * Fills thumbnailPaths from video thumbnails, then appends one ImageItem per video row to
     * buckets. videosLoaded is set only after the row loop finishes without an exception; a null
     * cursor or any row error returns early with the flag still false, but items already added
     * stay in buckets.
     */
    private void loadVideos() {
        Cursor cursor = null;
        try {
            Cursor thumbnailCursor = null;
            try {
                // The inner catch covers row reading and the outer catch covers the query, so a
                // thumbnail failure still lets the video query run with whatever entries were
                // read.
                thumbnailCursor = this.resolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_id", "video_id", "_data"}, null, null, null);
                try {
                    if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
                        int idIndex = thumbnailCursor.getColumnIndex("_id");
                        int videoIdIndex = thumbnailCursor.getColumnIndex("video_id");
                        int dataIndex = thumbnailCursor.getColumnIndex("_data");
                        do {
                            thumbnailCursor.getInt(idIndex);
                            int videoId = thumbnailCursor.getInt(videoIdIndex);
                            String thumbnailPath = thumbnailCursor.getString(dataIndex);
                            this.thumbnailPaths.put(String.valueOf(videoId), thumbnailPath);
                        } while (thumbnailCursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                if (thumbnailCursor != null) {
                    thumbnailCursor.close();
                }
            }
            // getColumnIndexOrThrow throws if a projected column is missing; the outer catch then
            // returns with videosLoaded false.
            cursor = this.resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "bucket_id", "_data", "_display_name", "title", "_size", "bucket_display_name", "datetaken", "date_modified", "height", "width"}, null, null, null);
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndexOrThrow("_id");
                int dataIndex = cursor.getColumnIndexOrThrow("_data");
                int displayNameIndex = cursor.getColumnIndexOrThrow("_display_name");
                int bucketNameIndex = cursor.getColumnIndexOrThrow("bucket_display_name");
                int bucketIdIndex = cursor.getColumnIndexOrThrow("bucket_id");
                int dateTakenIndex = cursor.getColumnIndexOrThrow("datetaken");
                int dateModifiedIndex = cursor.getColumnIndexOrThrow("date_modified");
                int heightIndex = cursor.getColumnIndexOrThrow("height");
                int widthIndex = cursor.getColumnIndexOrThrow("width");
                cursor.getCount();
                do {
                    String id = cursor.getString(idIndex);
                    String displayName = cursor.getString(displayNameIndex);
                    String data = cursor.getString(dataIndex);
                    String bucketName = cursor.getString(bucketNameIndex);
                    String bucketId = cursor.getString(bucketIdIndex);
                    String dateTaken = cursor.getString(dateTakenIndex);
                    cursor.getString(dateModifiedIndex);
                    String heightString = cursor.getString(heightIndex);
                    String widthString = cursor.getString(widthIndex);
                    // Rows lacking height or width are skipped entirely and are not counted in
                    // imageCount.
                    if (heightString != null && widthString != null) {
                        // The first row seen for a bucket creates it, and that row's file path
                        // becomes the bucket path.
                        ImageFolder mediaBucket = this.buckets.get(bucketId);
                        if (mediaBucket == null) {
                            mediaBucket = new ImageFolder();
                            this.buckets.put(bucketId, mediaBucket);
                            mediaBucket.images = new ArrayList<>();
                            mediaBucket.displayName = bucketName;
                            mediaBucket.path = data;
                        }
                        mediaBucket.imageCount++;
                        ImageItem mediaItem = new ImageItem();
                        mediaItem.imageId = id;
                        // thumbnailKey receives the file path, folderName the thumbnail path (null
                        // when no thumbnail row matched), and mimeType the datetaken string that
                        // the sort compares.
                        mediaItem.thumbnailKey = data;
                        mediaItem.folderName = this.thumbnailPaths.get(id);
                        mediaItem.fileName = displayName;
                        mediaItem.mimeType = dateTaken;
                        // A height of 0 skips the ratio test and selects the first flag.
                        int height = Integer.parseInt(heightString);
                        // A width of twice the height selects the second flag
                        if (height != 0 && Integer.parseInt(widthString) / height == 2) {
                            mediaItem.isMovie = false;
                            mediaItem.isVideo = true;
                        } else {
                            mediaItem.isMovie = true;
                            mediaItem.isVideo = false;
                        }
                        mediaItem.isDefault = false;
                        mediaBucket.images.add(mediaItem);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.getMessage();
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            for (Map.Entry<String, ImageFolder> entry : this.buckets.entrySet()) {
                ImageFolder mediaBucket = entry.getValue();
                for (int i = 0; i < mediaBucket.images.size(); i++) {
                    mediaBucket.images.get(i);
                }
            }
            // Reached only when the query and row loop above completed.
            this.videosLoaded = true;
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Returns a fresh list of every item in every bucket on each call. It returns null only when
     * an exception reaches the outer catch, so callers must handle null.
     */
    public final List<ImageItem> getSortedMedia() {
        try {
            // Either flag being false reloads both kinds. If only the video pass failed last time,
            // images are queried again too, because the buckets are cleared.
            if (!this.imagesLoaded || !this.videosLoaded) {
                // Clearing first keeps a reload from adding each item a second time.
                this.buckets.clear();
                this.imagesLoaded = false;
                this.videosLoaded = false;
                Cursor thumbnailCursor = null;
                try {
                    thumbnailCursor = this.resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[]{"_id", "image_id", "_data"}, null, null, null);
                    try {
                        if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
                            int idIndex = thumbnailCursor.getColumnIndex("_id");
                            int imageIdIndex = thumbnailCursor.getColumnIndex("image_id");
                            int dataIndex = thumbnailCursor.getColumnIndex("_data");
                            do {
                                thumbnailCursor.getInt(idIndex);
                                int imageId = thumbnailCursor.getInt(imageIdIndex);
                                String thumbnailPath = thumbnailCursor.getString(dataIndex);
                                this.thumbnailPaths.put(String.valueOf(imageId), thumbnailPath);
                            } while (thumbnailCursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } catch (Exception e) {
                    e.getMessage();
                } finally {
                    if (thumbnailCursor != null) {
                        thumbnailCursor.close();
                    }
                }
                Cursor cursor = null;
                boolean imageQueryFailed = false;
                try {
                    // A null cursor is not treated as a failure: no exception is raised, so
                    // imagesLoaded becomes true with no image items.
                    cursor = this.resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "bucket_id", "picasa_id", "_data", "_display_name", "title", "_size", "bucket_display_name", "datetaken", "height", "width", "date_modified"}, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int idIndex = cursor.getColumnIndexOrThrow("_id");
                        int dataIndex = cursor.getColumnIndexOrThrow("_data");
                        int displayNameIndex = cursor.getColumnIndexOrThrow("_display_name");
                        int bucketNameIndex = cursor.getColumnIndexOrThrow("bucket_display_name");
                        int bucketIdIndex = cursor.getColumnIndexOrThrow("bucket_id");
                        int dateTakenIndex = cursor.getColumnIndexOrThrow("datetaken");
                        int heightIndex = cursor.getColumnIndexOrThrow("height");
                        int widthIndex = cursor.getColumnIndexOrThrow("width");
                        int dateModifiedIndex = cursor.getColumnIndexOrThrow("date_modified");
                        cursor.getCount();
                        do {
                            String id = cursor.getString(idIndex);
                            String displayName = cursor.getString(displayNameIndex);
                            String data = cursor.getString(dataIndex);
                            String bucketName = cursor.getString(bucketNameIndex);
                            String bucketId = cursor.getString(bucketIdIndex);
                            String dateTaken = cursor.getString(dateTakenIndex);
                            String heightString = cursor.getString(heightIndex);
                            String widthString = cursor.getString(widthIndex);
                            cursor.getString(dateModifiedIndex);
                            if (heightString != null && widthString != null) {
                                ImageFolder mediaBucket = this.buckets.get(bucketId);
                                if (mediaBucket == null) {
                                    mediaBucket = new ImageFolder();
                                    this.buckets.put(bucketId, mediaBucket);
                                    mediaBucket.images = new ArrayList<>();
                                    mediaBucket.displayName = bucketName;
                                    mediaBucket.path = data;
                                }
                                mediaBucket.imageCount++;
                                ImageItem mediaItem = new ImageItem();
                                mediaItem.imageId = id;
                                mediaItem.thumbnailKey = data;
                                mediaItem.folderName = this.thumbnailPaths.get(id);
                                mediaItem.fileName = displayName;
                                mediaItem.mimeType = dateTaken;
                                // Image items always get isMovie false; only isDefault depends on
                                // the ratio test below.
                                mediaItem.isMovie = false;
                                // Same truncating ratio test as for videos: 2160 by 1080 sets
                                // isDefault, 1920 by 1080 does not.
                                int height = Integer.parseInt(heightString);
                                // A width of twice the height sets the flag
                                if (height != 0 && Integer.parseInt(widthString) / height == 2) {
                                    mediaItem.isDefault = true;
                                } else {
                                    mediaItem.isDefault = false;
                                }
                                mediaBucket.images.add(mediaItem);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.getMessage();
                    // Any error, including a parse failure mid-loop, marks the image pass failed.
                    // Items added before the error stay until the next reload clears the buckets.
                    imageQueryFailed = true;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                try {
                    for (Map.Entry<String, ImageFolder> entry : this.buckets.entrySet()) {
                        ImageFolder mediaBucket = entry.getValue();
                        for (int i = 0; i < mediaBucket.images.size(); i++) {
                            mediaBucket.images.get(i);
                        }
                    }
                    // Left false when the image query failed, so the next call reloads.
                    this.imagesLoaded = !imageQueryFailed;
                } catch (Exception e) {
                    e.getMessage();
                }
                // Runs on every reload, whether or not the image pass failed.
                loadVideos();
            }
            // The list holds the same ImageItem objects stored in the buckets, so changes to them
            // show in the cache.
            List<ImageItem> list = new ArrayList<>();
            // HashMap iteration order is unspecified, so items are gathered bucket by bucket in no
            // fixed order before sorting.
            Iterator<Map.Entry<String, ImageFolder>> iterator = this.buckets.entrySet().iterator();
            while (iterator.hasNext()) {
                list.addAll(iterator.next().getValue().images);
            }
            // Newest first by date taken
            Collections.sort(list, new Comparator<ImageItem>() {
                @Override
                public final int compare(ImageItem first, ImageItem second) {
                    // mimeType holds the datetaken string, compared as text. Null values sort last.
                    if (first.mimeType == null || second.mimeType == null) {
                        // first null and second set gives 1, putting first later; both null gives
                        // 0; first set and second null gives -1.
                        return first.mimeType == null ? (second.mimeType == null ? 0 : 1) : -1;
                    }
                    // Reversed arguments sort descending. Strings of equal length compare like
                    // numbers, for example "200" before "150".
                    return second.mimeType.compareTo(first.mimeType);
                }
            });
            return list;
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }
}
