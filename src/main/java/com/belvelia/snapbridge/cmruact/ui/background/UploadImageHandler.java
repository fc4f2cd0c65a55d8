/*
 * Turns an upload reply into a code and updates ImageFileManager on success. It then either
 * reports the code as message 33685505 or uploads the next image through nisClient. A started
 * upload stores the file's name and parent directory in the NIS manager, and UploadCancelHandler
 * later reads that deviceName.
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

final class UploadImageHandler implements EventHandler {
    UploadImageHandler() {
    }

    @Override
    public final boolean handleEvent(LSBackgroundService bgSvc, ServiceState state, int msgId, Object param, int evtId) {
        boolean withinRange = true;
        TransferRequest rawResult = (TransferRequest) param;
        ImageFileManager imageFileManager = new ImageFileManager();
        imageFileManager.initialize(bgSvc);
        // Active replies and NKL_ERROR_ALREADY_EXIST give 0, and NKL_ERROR_ID_INVALID_NOT_EXIST
        // also gives 0. NKL_ERROR_OUT_OF_SPACE gives 2, and any other inactive error gives 1; for
        // example, an inactive OUT_OF_SPACE reply yields 2.
        int result = (!rawResult.active && rawResult.listener != NisResponseHandler.ErrorCode.NKL_ERROR_ALREADY_EXIST) ? rawResult.listener == NisResponseHandler.ErrorCode.NKL_ERROR_OUT_OF_SPACE ? 2 : rawResult.listener == NisResponseHandler.ErrorCode.NKL_ERROR_ALREADY_EXIST ? 0 : rawResult.listener == NisResponseHandler.ErrorCode.NKL_ERROR_ID_INVALID_NOT_EXIST ? 0 : 1 : 0;
        // This reply reports arg1 1 even though its code is 0, and it skips both the update and
        // the next upload.
        if (!rawResult.active && rawResult.listener == NisResponseHandler.ErrorCode.NKL_ERROR_ID_INVALID_NOT_EXIST) {
            bgSvc.postToHandler(33685505, 1, 0, rawResult);
            state.state = 0;
            return false;
        }
        if (result == 0) {
            imageFileManager.updateIsNisUpload(TransferSettings.appDirectory, bgSvc.nisManager.deviceName);
        }
        String filePath = imageFileManager.getImageFilePath();
        TransferSettings nisUploadImageInfo = imageFileManager.getNisUploadImageInfo();
        // every operand is evaluated, so the network check always runs
        if (result == 2 | result == 1 | filePath == null | !bgSvc.isNetworkOkForUpload()) {
            // A null path with code 0 still posts 0. The state is reset only on this path, not
            // when an upload starts.
            bgSvc.postToHandler(33685505, result, 0, rawResult);
            state.state = 0;
        } else {
            File file = new File(filePath);
            String subject = new File(filePath).getName();
            int length = (int) new File(filePath).length();
            String dateTimeString = "-";
            try {
                ExifInterface exifInterface = new ExifInterface(filePath);
                // Expects the 19-character EXIF form YYYY:MM:DD HH:MM:SS, which becomes YYYY-MM-DD
                // HH:MM:SS. A missing tag or an IOException leaves "-".
                if (exifInterface.getAttribute("DateTime") == null) {
                    dateTimeString = "-";
                } else {
                    String attribute = exifInterface.getAttribute("DateTime");
                    dateTimeString = attribute.substring(0, 4) + "-" + attribute.substring(5, 7) + "-" + attribute.substring(8, 19);
                }
            } catch (IOException e) {
                Log.getStackTraceString(e);
            }
            // The modification time is formatted in the default time zone.
            String dateTimeString2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Long.valueOf(file.lastModified()));
            // withinRange stays true only when the settings are not paused and the size is
            // NKL_2MP_JPEG.
            if (nisUploadImageInfo.paused || nisUploadImageInfo.imageSize != TransferSettings.ImageSize.NKL_2MP_JPEG) {
                withinRange = false;
            }
            UploadItem uploadItem = new UploadItem(file, subject, length, dateTimeString, dateTimeString2, withinRange);
            Integer.toString(length);
            Boolean.toString(withinRange);
            bgSvc.nisClient.uploadFile(uploadItem);
            bgSvc.nisManager.deviceName = subject;
            bgSvc.nisManager.deviceId = new File(filePath).getParent();
        }
        return false;
    }
}
