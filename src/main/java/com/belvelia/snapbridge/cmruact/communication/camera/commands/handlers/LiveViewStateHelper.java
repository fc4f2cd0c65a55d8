/*
 * Holds static helpers shared by the live-view steps. copyLiveViewState flattens a parsed
 * CameraSettings into the dto CameraSettings. The frame checks use p.timers.count to pick the
 * request that follows a frame, trying the 100-frame check first and then the 15- and 5-frame
 * checks. A true result means cmd has been moved to a new state, and callers such as
 * LiveViewWaitStep and ContinueCheckStep set state 0 only on false.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DelayCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SlotEntry;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.CameraSettings;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;

import java.util.ArrayList;

final class LiveViewStateHelper {
    /**
     * Copies src into dest field by field, and any non-zero int flag becomes true. A null
     * src.ranges gives an empty slot list, never null.
     */
    public static void copyLiveViewState(CameraSettings dest, com.belvelia.snapbridge.cmruact.communication.camera.parse.CameraSettings src, boolean includeThumb) {
        // Each point in src fills two dest fields, x then y, in the order shown; the names on the
        // two sides do not correspond, so swapping lines would swap settings.
        dest.mode = src.position.x;
        dest.aperture = src.position.y;
        dest.shutterSpeed = src.offset.x;
        dest.isoValue = src.offset.y;
        dest.exposureComp = src.origin.x;
        dest.focusMode = src.origin.y;
        dest.afArea = src.extent.x;
        dest.meteringMode = src.extent.y;
        dest.whiteBalance = src.range.start.x;
        dest.colorSpace = src.range.start.y;
        dest.flashMode = src.range.end.x;
        dest.driveMode = src.range.end.y;
        dest.imageQuality = src.mode;
        dest.imageSize = src.level;
        // Four int fields (state, format, quality, priority) become booleans: 0 gives false, and
        // any other value, negative included, gives true.
        if (src.state == 0) {
            dest.enabled = false;
        } else {
            dest.enabled = true;
        }
        dest.zoomRatio = src.code;
        dest.exposureProgram = src.type;
        if (src.format == 0) {
            dest.locked = false;
        } else {
            dest.locked = true;
        }
        dest.timestamp = src.width;
        if (src.quality == 0) {
            dest.busy = false;
        } else {
            dest.busy = true;
        }
        if (src.priority == 0) {
            dest.ready = false;
        } else {
            dest.ready = true;
        }
        dest.pictureSize = src.status;
        dest.pictureFormat = src.option;
        // Each range becomes a new SlotEntry with its start and end corners, in a list built fresh
        // on each call.
        ArrayList<SlotEntry> entries = new ArrayList<>();
        if (src.ranges != null) {
            for (int i = 0; i < src.ranges.length; i++) {
                SlotEntry entry = new SlotEntry();
                entry.x1 = src.ranges[i].start.x;
                entry.y1 = src.ranges[i].start.y;
                entry.x2 = src.ranges[i].end.x;
                entry.y2 = src.ranges[i].end.y;
                entries.add(entry);
            }
        }
        dest.slots = entries;
        dest.priority = src.primaryPair.first;
        dest.focusPoint = src.primaryPair.second;
        dest.flagsA = src.secondaryPair.first;
        dest.flagsB = src.secondaryPair.second;
        dest.totalBytes = src.count;
        // With includeThumb the raw data is wrapped in a new RawDataBlock; otherwise thumbnail is
        // set to null, dropping any earlier one dest held.
        if (includeThumb) {
            dest.thumbnail = new RawDataBlock(src.rawData);
            return;
        }
        dest.thumbnail = null;
    }

    // Every 100th frame refreshes one property; otherwise the 15- and 5-frame checks run
    public static boolean checkFrameInterval(CommandProcessor p, Command cmd) {
        // Example: count 300 takes this branch even though it is also a multiple of 15 and 5, so
        // one request goes out per frame. cmd must be a DelayCommand here, and its enabled flag
        // records whether pollCounter.code is 0.
        if (p.timers.count % 100 == 0) {
            DelayCommand delayCmd = (DelayCommand) cmd;
            if (p.timers.pollCounter.code == 0) {
                delayCmd.enabled = true;
            } else {
                delayCmd.enabled = false;
            }
            if (ResultCodeUtils.isInAllowedList(p.timers, (short) 20481)) {
                int deviceRes = p.connection.sendCommandWithData(4117, 20481, 0, 0, 0, null);
                cmd.result = 4117;
                cmd.state = 2;
                cmd.progress = deviceRes;
                return true;
            }
            cmd.result = 4117;
            cmd.state = 2;
            // The handler's answer is inverted, so a true from it makes this check return false.
            return !ResultCodeUtils.runPropertyHandler(p, cmd);
        }
        // Count 45 takes the 15-frame check, count 40 fails it and takes the 5-frame check, and
        // count 7 gets false from both.
        return checkEveryFifteenFrames(p, cmd) || checkEveryFiveFrames(p, cmd);
    }

    public static boolean checkEveryFiveFrames(CommandProcessor p, Command cmd) {
        if (p.timers.count % 5 != 0) {
            return false;
        }
        int deviceRes = p.connection.sendCommandWithData(4117, 20487, 0, 0, 0, null);
        cmd.result = 4117;
        cmd.state = 5;
        cmd.progress = deviceRes;
        return true;
    }

    private static boolean checkEveryFifteenFrames(CommandProcessor p, Command cmd) {
        if (p.timers.count % 15 != 0) {
            return false;
        }
        // When the direct handler run returns true this check reports false, and since every
        // multiple of 15 is also a multiple of 5, the five-frame check then sends and overwrites
        // state 13 with 5.
        if (ResultCodeUtils.isInAllowedList(p.timers, (short) -11870)) {
            int deviceRes = p.connection.sendCommandWithData(4117, 53666, 0, 0, 0, null);
            cmd.result = 4117;
            cmd.state = 13;
            cmd.progress = deviceRes;
        } else {
            cmd.result = 4117;
            cmd.state = 13;
            if (ResultCodeUtils.runPropertyHandler(p, cmd)) {
                return false;
            }
        }
        return true;
    }
}
