package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimeCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.AreaPoint;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CameraSettings;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;

import java.util.ArrayList;

/**
 * Static helpers for copying parsed live view settings into the DTO and for choosing the poll
 * request from pollCount.
 */
final class LiveViewPoller {
    /**
     * Fields are paired by position, not by name: mode takes focusPoint.x, aperture takes
     * focusPoint.y, and so on through area.end.
     */
    public static void copyInfo(final CameraSettings cameraSettings, final com.belvelia.snapbridge.cmruact.communication.camera.parse.CameraSettings cameraSettings2, final boolean includeImage) {
        cameraSettings.mode = cameraSettings2.focusPoint.x;
        cameraSettings.aperture = cameraSettings2.focusPoint.y;
        cameraSettings.shutterSpeed = cameraSettings2.zoomPoint.x;
        cameraSettings.isoValue = cameraSettings2.zoomPoint.y;
        cameraSettings.exposureComp = cameraSettings2.exposurePoint.x;
        cameraSettings.focusMode = cameraSettings2.exposurePoint.y;
        cameraSettings.afArea = cameraSettings2.whiteBalancePoint.x;
        cameraSettings.meteringMode = cameraSettings2.whiteBalancePoint.y;
        cameraSettings.whiteBalance = cameraSettings2.area.start.x;
        cameraSettings.colorSpace = cameraSettings2.area.start.y;
        cameraSettings.flashMode = cameraSettings2.area.end.x;
        cameraSettings.driveMode = cameraSettings2.area.end.y;
        cameraSettings.imageQuality = cameraSettings2.imageQuality;
        cameraSettings.imageSize = cameraSettings2.imageSize;
        // Integer flags become booleans, with any nonzero value counting as true.
        cameraSettings.enabled = (cameraSettings2.enabled != 0);
        cameraSettings.zoomRatio = cameraSettings2.zoomRatio;
        cameraSettings.exposureProgram = cameraSettings2.exposureProgram;
        cameraSettings.locked = (cameraSettings2.locked != 0);
        cameraSettings.timestamp = cameraSettings2.timestamp;
        cameraSettings.busy = (cameraSettings2.busy != 0);
        cameraSettings.ready = (cameraSettings2.ready != 0);
        cameraSettings.pictureSize = cameraSettings2.pictureSize;
        cameraSettings.pictureFormat = cameraSettings2.pictureFormat;
        // slots is never null, because a null areas array gives an empty list.
        final ArrayList<com.belvelia.snapbridge.cmruact.communication.camera.dto.AreaPoint> slots = new ArrayList<com.belvelia.snapbridge.cmruact.communication.camera.dto.AreaPoint>();
        if (cameraSettings2.areas != null) {
            for (int i = 0; i < cameraSettings2.areas.length; ++i) {
                final AreaPoint areaPoint = new AreaPoint();
                areaPoint.x1 = cameraSettings2.areas[i].start.x;
                areaPoint.y1 = cameraSettings2.areas[i].start.y;
                areaPoint.x2 = cameraSettings2.areas[i].end.x;
                areaPoint.y2 = cameraSettings2.areas[i].end.y;
                slots.add(areaPoint);
            }
        }
        cameraSettings.slots = slots;
        cameraSettings.priority = cameraSettings2.priorityPoint.x;
        cameraSettings.focusPoint = cameraSettings2.priorityPoint.y;
        cameraSettings.flagsA = cameraSettings2.flags.x;
        cameraSettings.flagsB = cameraSettings2.flags.y;
        cameraSettings.totalBytes = cameraSettings2.totalBytes;
        // When includeImage is false, any earlier thumbnail is cleared to null.
        if (includeImage) {
            cameraSettings.thumbnail = new RawDataBlock(cameraSettings2.imageData);
        }
        else {
            cameraSettings.thumbnail = null;
        }
    }

    // every 100th poll reads the battery level, otherwise the 15th and 5th poll steps are checked
    public static boolean checkPoll(final CommandProcessor commandProcessor, final Command command) {
        boolean result = true;
        // This is checked before 15 and 5, so pollCount 0, 300 or 600 takes only this branch. A
        // pollCount of 30 takes the 15 step and 10 takes the 5 step.
        if (commandProcessor.timers.count % 100 == 0) {
            final TimeCommand timeCommand = (TimeCommand)command;
            // enabled is set only when the stored level is 0.
            timeCommand.enabled = (commandProcessor.timers.pollCounter.code == 0);
            // (short)20481 matches the 20481 argument sent below.
            if (ResultCodeUtils.isInAllowedList(commandProcessor.timers, (short)20481)) {
                final int requestId = commandProcessor.connection.sendCommandWithData(4117, 20481, 0, 0, 0, null);
                command.result = 4117;
                command.progress = requestId;
                command.state = 2;
            }
            else {
                command.result = 4117;
                command.state = 2;
                // A true result from the property handler makes checkPoll return false.
                if (ResultCodeUtils.runPropertyHandler(commandProcessor, command)) {
                    result = false;
                }
            }
        }
        else if (!checkEveryFifteenth(commandProcessor, command)) {
            result = checkEveryFifth(commandProcessor, command);
        }
        return result;
    }

    /**
     * When pollCount is a multiple of 5, sends 4117 with 20487, sets state 5 and returns true.
     * Otherwise it returns false and sends nothing.
     */
    public static boolean checkEveryFifth(final CommandProcessor commandProcessor, final Command command) {
        boolean result = true;
        if (commandProcessor.timers.count % 5 == 0) {
            final int requestId = commandProcessor.connection.sendCommandWithData(4117, 20487, 0, 0, 0, null);
            command.result = 4117;
            command.progress = requestId;
            command.state = 5;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Returns true when a request was sent or the property handler returned false. A true handler
     * result returns false, so checkPoll then tries the 5 step.
     */
    private static boolean checkEveryFifteenth(final CommandProcessor commandProcessor, final Command command) {
        boolean result = false;
        if (commandProcessor.timers.count % 15 == 0) {
            // (short)(-11870) matches the 53666 argument, because 53666 - 65536 = -11870.
            if (ResultCodeUtils.isInAllowedList(commandProcessor.timers, (short)(-11870))) {
                final int requestId = commandProcessor.connection.sendCommandWithData(4117, 53666, 0, 0, 0, null);
                command.result = 4117;
                command.progress = requestId;
                command.state = 13;
            }
            else {
                command.result = 4117;
                command.state = 13;
                if (ResultCodeUtils.runPropertyHandler(commandProcessor, command)) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }
}
