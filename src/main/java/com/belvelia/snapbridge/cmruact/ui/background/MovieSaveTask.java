/*
 * Moves one downloaded movie, given as a file path, into the app's storage and reports the result.
 * It builds the same TransferSettings as ImageSaveTask, but with the size fixed to NKL_ORI_MOVE.
 * Reporting follows the same handshake: message 121 when the success reply has already come,
 * otherwise imageFetchFailed is set for the reply handler.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.common.ImageFileManager;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

import java.util.ArrayList;

final class MovieSaveTask implements Runnable {
    final BackgroundCameraController controller;
    final ValueHolder target;
    final String movePath;

    MovieSaveTask(BackgroundCameraController controller, ValueHolder target, String movePath) {
        this.controller = controller;
        this.target = target;
        this.movePath = movePath;
    }

    @Override
    public final void run() {
        ArrayList<Object> meta = controller.imageMeta.get(target.value);
        ShootingInfo info = (ShootingInfo) meta.get(0);
        TransferSettings.TransferMode transferMode = (TransferSettings.TransferMode) meta.get(1);

        TransferSettings settings = new TransferSettings();
        ImageFileManager mgr = new ImageFileManager();
        mgr.initialize(controller.context);
        mgr.releaseContextOnClear = false;
        // Same retry rule as ImageSaveTask: one more when the stored record's timestamp is at
        // least an hour old.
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
        settings.imageSize = TransferSettings.ImageSize.NKL_ORI_MOVE;
        settings.keepOriginal = false;

        // The path is passed to saveMovieData instead of bytes.
        boolean saved = mgr.saveMovieData(movePath, settings);
        mgr.release();

        if (controller.imageFetchOk) {
            controller.requestState = 100;
            controller.sendHandlerMessageWithArg(121, saved ? 1 : 0, target);
        } else {
            controller.imageFetchFailed = true;
        }
    }
}
