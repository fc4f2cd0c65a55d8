/*
 * Holds static helpers shared by the live-view handlers. copyInfo flattens a parsed settings
 * record into the settings object that sessions receive. checkPoll, checkEveryFifteenth and
 * checkEveryFifth pick the next polling step from timers.count. Each step that goes through a list
 * check either sends 4117 with a parameter and records the request id, or runs
 * ResultCodeUtils.runPropertyHandler locally when the camera does not list that parameter. A true
 * result from the checks means a step was started and the caller must keep the command pending.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.TimeCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SlotEntry;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CameraSettings;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;

import java.util.ArrayList;

final class LiveViewPoller {
    /**
     * Fields are paired by position, not by name: mode takes position.x, aperture takes
     * position.y, and so on through range.end.
     */
    public static void copyInfo(final CameraSettings cameraSettings, final com.belvelia.snapbridge.cmruact.communication.camera.parse.CameraSettings cameraSettings2, final boolean includeImage) {
        cameraSettings.mode = cameraSettings2.position.x;
        cameraSettings.aperture = cameraSettings2.position.y;
        cameraSettings.shutterSpeed = cameraSettings2.offset.x;
        cameraSettings.isoValue = cameraSettings2.offset.y;
        cameraSettings.exposureComp = cameraSettings2.origin.x;
        cameraSettings.focusMode = cameraSettings2.origin.y;
        cameraSettings.afArea = cameraSettings2.extent.x;
        cameraSettings.meteringMode = cameraSettings2.extent.y;
        cameraSettings.whiteBalance = cameraSettings2.range.start.x;
        cameraSettings.colorSpace = cameraSettings2.range.start.y;
        cameraSettings.flashMode = cameraSettings2.range.end.x;
        cameraSettings.driveMode = cameraSettings2.range.end.y;
        cameraSettings.imageQuality = cameraSettings2.mode;
        cameraSettings.imageSize = cameraSettings2.level;
        // Non-zero state, format, quality and priority become the enabled, locked, busy and ready
        // flags.
        cameraSettings.enabled = (cameraSettings2.state != 0);
        cameraSettings.zoomRatio = cameraSettings2.code;
        cameraSettings.exposureProgram = cameraSettings2.type;
        cameraSettings.locked = (cameraSettings2.format != 0);
        cameraSettings.timestamp = cameraSettings2.width;
        cameraSettings.busy = (cameraSettings2.quality != 0);
        cameraSettings.ready = (cameraSettings2.priority != 0);
        cameraSettings.pictureSize = cameraSettings2.status;
        cameraSettings.pictureFormat = cameraSettings2.option;
        final ArrayList<com.belvelia.snapbridge.cmruact.communication.camera.dto.SlotEntry> slots = new ArrayList<com.belvelia.snapbridge.cmruact.communication.camera.dto.SlotEntry>();
        // A null ranges array gives an empty slot list rather than null. Each range becomes one
        // SlotEntry, with its start as x1,y1 and its end as x2,y2.
        if (cameraSettings2.ranges != null) {
            for (int i = 0; i < cameraSettings2.ranges.length; ++i) {
                final com.belvelia.snapbridge.cmruact.communication.camera.dto.SlotEntry areaPoint = new com.belvelia.snapbridge.cmruact.communication.camera.dto.SlotEntry();
                areaPoint.x1 = cameraSettings2.ranges[i].start.x;
                areaPoint.y1 = cameraSettings2.ranges[i].start.y;
                areaPoint.x2 = cameraSettings2.ranges[i].end.x;
                areaPoint.y2 = cameraSettings2.ranges[i].end.y;
                slots.add(areaPoint);
            }
        }
        cameraSettings.slots = slots;
        cameraSettings.priority = cameraSettings2.primaryPair.first;
        cameraSettings.focusPoint = cameraSettings2.primaryPair.second;
        cameraSettings.flagsA = cameraSettings2.secondaryPair.first;
        cameraSettings.flagsB = cameraSettings2.secondaryPair.second;
        cameraSettings.totalBytes = cameraSettings2.count;
        // When includeImage is false the thumbnail is null, which is how ImageInfoHandler keeps
        // the image out of timers.frameState.
        if (includeImage) {
            cameraSettings.thumbnail = new RawDataBlock(cameraSettings2.rawData);
        }
        else {
            cameraSettings.thumbnail = null;
        }
    }

    // every 100th poll reads the battery level, otherwise the 15th and 5th poll steps are checked
    public static boolean checkPoll(final CommandProcessor commandProcessor, final Command command) {
        boolean result = true;
        // The branches are tried in order, and a count divisible by 100 runs only the first, even
        // though it is also divisible by 5. For example, 300 takes the first branch. 45 tries the
        // fifteenth step and reaches the fifth only if that step finished locally. 7 matches
        // nothing, so false is returned.
        if (commandProcessor.timers.count % 100 == 0) {
            final TimeCommand timeCommand = (TimeCommand)command;
            // The flag is set when pollCounter.code, the value BatteryRemainingHandler last
            // stored, is 0.
            timeCommand.enabled = (commandProcessor.timers.pollCounter.code == 0);
            // The short 20481 is also the parameter sent. If it is not listed, the step runs
            // locally, and a true result from runPropertyHandler means it is done, so false is
            // returned.
            if (ResultCodeUtils.isInAllowedList(commandProcessor.timers, (short)20481)) {
                final int requestId = commandProcessor.connection.sendCommandWithData(4117, 20481, 0, 0, 0, null);
                command.result = 4117;
                command.progress = requestId;
                command.state = 2;
            }
            else {
                command.result = 4117;
                command.state = 2;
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
     * Sends 4117 with parameter 20487 and enters step 5 whenever count is a multiple of 5, with no
     * list check and no local path. It returns false for any other count.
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
     * For a count divisible by 15, checks the short -11870, the same 16-bit value as the parameter
     * 53666, then either sends it in step 13 or runs it locally. It returns true when a request
     * went out or runPropertyHandler returned false. It returns false when the count does not
     * match or the local run finished, which lets checkPoll fall through to checkEveryFifth.
     */
    private static boolean checkEveryFifteenth(final CommandProcessor commandProcessor, final Command command) {
        boolean result = false;
        if (commandProcessor.timers.count % 15 == 0) {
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
