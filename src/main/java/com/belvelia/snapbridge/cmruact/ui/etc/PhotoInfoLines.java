/*
 * Builds the comma-separated description strings for images, video files and camera shooting
 * entries. describeImage merges fields from MetadataReader with width and height from
 * ExifInterface, describeFile takes the resolution of the first video track through
 * MediaExtractor, and the two camera formatters cut a timestamp out of ShootingInfo.path. Sizes
 * are rendered by formatSize, so all outputs share one KB/MB style, and most unreadable fields
 * show as "-". Each method is static and keeps no state between calls.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.content.Context;
import android.media.ExifInterface;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.metadata.MetadataInfo;
import com.belvelia.snapbridge.cmruact.metadata.MetadataReader;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Helper class for generating descriptions of photos
 */
public final class PhotoInfoLines {

    /**
     * Width-by-height pair; toString and format2 both give width, "x", then height, e.g.
     * "1920x1080".
     */
    static final class ImageSize {
        private int width;
        private int height;

        public ImageSize(int width, int height) {
            super();
            this.width = width;
            this.height = height;
            return;
        }

        @Override
        public final String toString() {
            String text = this.format2();
            return text;
        }

        public final String format2() {
            String text = null;
            text = this.width + "x" + this.height;
            return text;
        }
    }

    /**
     * Returns the size of the first track whose MIME type starts with "video/", or null when the
     * data source cannot be set or no such track exists.
     */
    private static ImageSize readVideoSize(String filter) {
        ImageSize videoSize = null;

        MediaExtractor extractor = new MediaExtractor();

        try {
            extractor.setDataSource(filter);
        } catch (IOException e) {
            ErrorLog.logStackTrace("NkLPhotoInfoLineGen", e);
            // Release is needed here as well, because this early return skips the release at the
            // end of the method.
            extractor.release();
            return videoSize;
        }

        // Take the size of the first video track
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            // indexOf equal to 0 means a "video/" prefix; other tracks are skipped and any later
            // video tracks are ignored.
            if ((mime != null) && (mime.indexOf("video/") == 0)) {
                Integer width = format.getInteger(MediaFormat.KEY_WIDTH);
                Integer height = format.getInteger(MediaFormat.KEY_HEIGHT);
                videoSize = new ImageSize(width.intValue(), height.intValue());
                break;
            }
        }

        extractor.release();
        return videoSize;
    }

    /**
     * At 1,048,576 or more, one decimal of MB, rounded; below that, whole KB with the remainder
     * dropped. So 1,572,864 gives "1.5" plus the MB string, 1,536 gives "1" plus KB, and anything
     * under 1,024, including 0, gives "0" plus KB.
     */
    private static String formatSize(long fileSize, Context context) {
        String sizeText = null;

        final long KB = 1024;
        final long MB = (KB * KB);
        if (fileSize >= MB) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            String valueString = decimalFormat.format(((double) fileSize) / ((double) MB));
            sizeText =  valueString + context.getString(R.string.IDS_COMMON_MB);
        } else {
            long value = (fileSize / KB); // KB
            sizeText= Long.toString(value) + context.getString(R.string.IDS_COMMON_KB);
        }

        return sizeText;
    }

    /**
     * Builds "start time, resolution, size" for a shooting entry from info.path, info.interval
     * with info.count, and info.durationSeconds through formatSize. A null info gives "-, , "
     * since only the time label starts as "-".
     */
    public static String formatCameraInfo(ShootingInfo info, Context context) {
        String text = null;

        String key = "";

        String resolutionText = "";
        String labelOfCapturingStartTime = "-";
        String labelOfVideoSize = "";

        MetadataReader reader = new MetadataReader(context);
        try {
            if (info != null) {
                key = info.path;
                // Expected form: yyyyMMdd?HHmmss
                if (key.length() == 15) {
                    // Characters 0-3, 4-5 and 6-7 give year, month and day, position 8 is skipped,
                    // and 9-10, 11-12 and 13-14 give hour, minute and second; only the length is
                    // checked, not the characters.
                    String year = key.substring(0, 4);
                    String month = key.substring(4, 6);
                    String day = key.substring(6, 8);
                    String hour = key.substring(9, 11);
                    String minute = key.substring(11, 13);
                    String second = key.substring(13, 15);
                    labelOfCapturingStartTime = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
                } else {
                    labelOfCapturingStartTime = "-";
                }
            }
        } finally {
            reader.close();
        }

        if (info != null) {
            int resolution_width = info.interval;
            int resolution_height = info.count;
            resolutionText =
                    Integer.toString(resolution_width) + "x" + Integer.toString(resolution_height);
            long videoSize = info.durationSeconds;
            labelOfVideoSize = formatSize(videoSize, context);
        }

        // Format
        text = labelOfCapturingStartTime + ", " + resolutionText + ", " + labelOfVideoSize;

        return text;
    }

    /**
     * Describes a video file as "-, resolution, size"; the first field is always "-", and the
     * resolution stays "-" when readVideoSize returns null.
     */
    public static String describeFile(String filePath, Context context) {
        String text = null;

        String defaultText = "-";

        String path = filePath;

        // Get resolution
        String resolutionText = defaultText;
        ImageSize imageSize = readVideoSize(path);
        if (imageSize != null) {
            resolutionText = imageSize.format2();
        }

        // Format
        long length = (new File(path)).length();
        // File.length returns 0 for a missing path, so this yields "0" plus the KB string instead
        // of failing.
        String sizeText = formatSize(length, context);
        text = joinLine(defaultText, resolutionText, sizeText);

        return text;
    }

    private static String joinLine(String first, String second, String third) {
        return first + ", " + second + ", " + third;
    }

    /**
     * Produces date, resolution, size, then model, focal length, f-number, exposure time; each
     * stays "-" when missing or empty. needLineFeed true puts the second group on a new line,
     * false joins all seven fields with ", ".
     */
    public static String describeImage(String fileName, boolean needLineFeed, Context context) {
        String text = null;

        String defaultText = "-";

        String path = fileName;

        // Refer metadata
        MetadataReader reader = new MetadataReader(context);

        // Initialize
        String createdAtText = defaultText;
        String modelText = defaultText;
        String focalText = defaultText;
        String apertureText = defaultText;
        String speedText = defaultText;
        try {
            MetadataInfo exifInfo = new MetadataInfo();

            // Defaults are replaced only after a successful load, and then only by non-empty
            // values.
            boolean isSuccess = reader.loadMetadata(path, exifInfo);
            if (isSuccess == true) {
                String extractedDateTime = exifInfo.dateTimeOriginal;
                if (extractedDateTime.isEmpty() == false) {
                    createdAtText = extractedDateTime;
                }

                String extractedMake = exifInfo.model;
                if (extractedMake.isEmpty() == false) {
                    modelText = extractedMake;
                }

                String extractedFocalLength = exifInfo.focalLength;
                if (extractedFocalLength.isEmpty() == false) {
                    focalText = extractedFocalLength;
                }

                String extractedFNumber = exifInfo.fNumber;
                if (extractedFNumber.isEmpty() == false) {
                    apertureText = extractedFNumber;
                }

                String extractedExposureTime = exifInfo.exposureTime;
                if (extractedExposureTime.isEmpty() == false) {
                    speedText = extractedExposureTime;
                }
            }
        }
        finally {
            // Closed in finally so the reader is released even when loading throws.
            reader.close();
        }

        String resolutionText = defaultText;
        String sizeText = "-";
        try {
            ExifInterface exif = new ExifInterface(path);
            String width = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String height = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            // Resolution is shown only when both tags exist and neither is "0"; the stored strings
            // are joined as they are.
            if ((width != null) && (height != null) && (!width.equals("0")) && (!height.equals("0"))) {
                resolutionText = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH) + "x" +
                        exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            }

            // Being inside the try, the size also stays "-" when ExifInterface cannot open the
            // file.
            long length = (new File(path)).length();
            sizeText = formatSize(length, context);
        } catch (IOException e) {
            Log.getStackTraceString(e);
        }

        String resultALine = createdAtText + ", " + resolutionText + ", " + sizeText;
        String resultBLine = modelText + ", " + focalText + ", " + apertureText + ", " + speedText;

        // Format
        {
            if (needLineFeed != false) {
                text = resultALine + "\n" + resultBLine;
            } else {
                text = resultALine + ", " + resultBLine;
            }
        }

        return text;
    }

    /**
     * Same layout as formatCameraInfo, joined through joinLine, except a null info gives ", , "
     * with all three fields empty.
     */
    public static String formatCameraLine(ShootingInfo info, Context context) {
        String equalValueText = "";
        String option1_text = "";
        String option3_text = "";

        if (info != null) {
            String key = info.path;
            // Expected form: yyyyMMdd?HHmmss
            if (key.length() == 15) {
                String year = key.substring(0, 4);
                String month = key.substring(4, 6);
                String day = key.substring(6, 8);
                String hour = key.substring(9, 11);
                String minute = key.substring(11, 13);
                String second = key.substring(13, 15);

                equalValueText = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
            } else {
                equalValueText = "-";
            }

            int width = info.interval;
            int height = info.count;
            String resolutionText = Integer.toString(width) + "x" + Integer.toString(height);
            option1_text = resolutionText;

            long movieSize = info.durationSeconds;
            String label = formatSize(movieSize, context);
            option3_text = label;
        }

        return joinLine(equalValueText, option1_text, option3_text);
    }
}
