/*
 * Saves the image bytes of one download and reports the result. run() reads the download's meta
 * [info, mode] from the controller and builds TransferSettings from it, the stored retry count and
 * the camera model. It writes the bytes through ImageFileManager. It then sends message 121, or,
 * when the camera's success reply has not yet come, sets imageFetchFailed and leaves reporting to
 * that reply.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

import java.util.ArrayList;

final class ImageSaveTask implements Runnable {
    final BackgroundCameraController controller;
    final ValueHolder target;
    final int which;
    final RawDataBlock rawData;

    ImageSaveTask(BackgroundCameraController controller, ValueHolder target, int which, RawDataBlock rawData) {
        this.controller = controller;
        this.target = target;
        this.which = which;
        this.rawData = rawData;
    }

    @Override
    public final void run() {
        // The meta entry has to exist with both items, stored by requestGetImage or by the
        // add-object event.
        ArrayList<Object> meta = controller.imageMeta.get(target.value);
        ShootingInfo info = (ShootingInfo) meta.get(0);
        TransferSettings.TransferMode transferMode = (TransferSettings.TransferMode) meta.get(1);

        TransferSettings settings = new TransferSettings();
        ImageFileManager mgr = new ImageFileManager();
        mgr.initialize(controller.context);
        mgr.releaseContextOnClear = false;
        // The retry count is copied from the stored record and raised by one when the record's
        // pendingPath timestamp is at least an hour old: 90 minutes gives diffHours 1 and adds
        // one, while 59 minutes gives 0. Text that does not parse yields time 0, which also adds
        // one.
        TransferSettings existing = mgr.getImageInfo(TransferSettings.appDirectory, 0, 0);
        int retryCount;
        if (existing != null) {
            retryCount = existing.retryCount;
            String pendingPath = existing.pendingPath;
            long now = System.currentTimeMillis();
            long fileTime = BackgroundCameraController.parseTimestampMillis(pendingPath);
            long diffMs = now - fileTime;
            long diffHours = diffMs / 1000 / 3600;
            if (diffHours > 0) retryCount += 1;
        } else {
            retryCount = 0;
        }

        String label = "";
        if (info != null) label = info.label;

        settings.retryCount = retryCount;
        settings.errorMessage = controller.userTag;
        settings.lastFileName = label;
        settings.transferMode = transferMode;

        // which 0 keeps the original size, as a movie for the three movie delays and as JPEG
        // otherwise, and 1 asks for the 2MP JPEG. Other values, or null info with 0, leave
        // imageSize as constructed.
        switch (which) {
            case 0:
                if (info != null) {
                    boolean isMovie = (info.delay == 12301 || info.delay == 12299 || info.delay == -18046);
                    TransferSettings.ImageSize size = isMovie
                        ? TransferSettings.ImageSize.NKL_ORI_MOVE
                        : TransferSettings.ImageSize.NKL_ORI_JPEG;
                    settings.imageSize = size;
                }
                break;
            case 1:
                settings.imageSize = TransferSettings.ImageSize.NKL_2MP_JPEG;
                break;
            default:
                break;
        }

        settings.keepOriginal = false;

        byte[] data = rawData.data;
        boolean saved = mgr.saveImageData(settings, data);
        mgr.release();

        // imageFetchOk means the camera's success reply has already come, so the save result is
        // reported here as 121; otherwise the flag set here tells the reply handler to report.
        if (controller.imageFetchOk) {
            controller.requestState = 100;
            controller.sendHandlerMessageWithArg(121, saved ? 1 : 0, target);
        } else {
            controller.imageFetchFailed = true;
        }
    }
}
