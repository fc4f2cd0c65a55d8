/*
 * Starts uploading one image file. The path comes from the UploadItem in arg0, or from the image
 * file manager when arg0 is null; with no path it posts a request to the service handler and
 * stops. Otherwise it gathers the file's EXIF date, last-modified time and size and a convert flag
 * into a new UploadItem for the client. It then sets the state to 1 and stores the file name and
 * its parent folder on the NIS manager.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.media.ExifInterface;
import android.util.Log;

import com.belvelia.snapbridge.cmru.communication.server.nis.upload.UploadItem;
import com.belvelia.snapbridge.cmruact.communication.nis.NisResponseHandler;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

final class NisUploadImageRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event, Object arg0, int arg1) {
        ImageFileManager imageFileManager = new ImageFileManager();
        imageFileManager.initialize(service);
        TransferSettings info = imageFileManager.getNisUploadImageInfo();
        String filePath = null;
        if (arg0 == null) {
            filePath = imageFileManager.getImageFilePath();
        } else {
            UploadItem item = (UploadItem) arg0;
            // An item whose file is null is handled like a missing path.
            if (item.file != null) {
                filePath = item.file.getAbsolutePath();
            }
        }
        if (filePath == null) {
            TransferRequest req = new TransferRequest();
            req.active = true;
            req.listener = NisResponseHandler.ErrorCode.NKL_ERROR_NONE;
            Integer.toString(event);
            service.postToHandler(33685505, 0, 0, req);
            return false;
        }
        File file = new File(filePath);
        String fileName = new File(filePath).getName();
        // The long length is cast to int, so sizes above Integer.MAX_VALUE wrap, and a missing
        // file gives 0.
        int fileSize = (int) new File(filePath).length();
        String dateTime = getDateTimeFromFile(filePath);
        String timestamp = getTimestampFromFile(file);
        // Conversion is flagged only when the settings are not paused and the chosen size is
        // NKL_2MP_JPEG; any other size leaves it false.
        boolean convert = !info.paused && info.imageSize == TransferSettings.ImageSize.NKL_2MP_JPEG;
        UploadItem item = new UploadItem(file, fileName, fileSize, dateTime, timestamp, convert);
        Integer.toString(fileSize);
        Boolean.toString(convert);
        service.nisClient.uploadFile(item);
        state.state = 1;
        service.nisManager.deviceName = fileName;
        service.nisManager.deviceId = new File(filePath).getParent();

        return false;
    }

    private String getDateTimeFromFile(String filePath) {
        // This placeholder is returned when the tag is absent or the file cannot be read.
        String timestamp = "-";
        try {
            ExifInterface exif = new ExifInterface(filePath);
            if (exif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
                // The year is taken from indices 0 to 3, the month from 5 to 6 and the day and
                // time from 8 to 18, skipping the separators at 4 and 7.
                String datetime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                // "yyyy:MM:dd HH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss"
                timestamp = datetime.substring(0, 4) + "-" +
                            datetime.substring(5, 7) + "-" +
                            datetime.substring(8, 19);
            }
        } catch (IOException e) {
            Log.getStackTraceString(e);
        }
        return timestamp;
    }

    private String getTimestampFromFile(File file) {
        // lastModified is in milliseconds and is formatted in the default time zone; a missing
        // file gives 0, which formats as the epoch.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(
                    Long.valueOf(file.lastModified()));
    }
}
