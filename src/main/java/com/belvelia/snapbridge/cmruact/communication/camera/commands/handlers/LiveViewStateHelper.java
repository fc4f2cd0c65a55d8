package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.DelayCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.core.library.model.AreaEntry;
import com.belvelia.snapbridge.cmruact.communication.camera.core.library.model.CameraSettings;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.RawDataBlock;
import com.belvelia.snapbridge.cmruact.communication.camera.core.ptp.dataset.ParsedSettings;
import java.util.ArrayList;

/**
 * Static helpers that copy parsed live-view data and issue the periodic property requests driven
 * by the frame count.
 */
final class LiveViewStateHelper {
    /**
     * Copies src into dest field by field, and any non-zero int flag becomes true. A null
     * src.areas gives an empty slot list, never null.
     */
    public static void copyLiveViewState(CameraSettings dest, ParsedSettings src, boolean includeThumb) {
        dest.aperture = src.focusPoint.x;
        dest.shutterSpeed = src.focusPoint.y;
        dest.isoValue = src.zoomPoint.x;
        dest.exposureComp = src.zoomPoint.y;
        dest.focusMode = src.exposurePoint.x;
        dest.afArea = src.exposurePoint.y;
        dest.meteringMode = src.whiteBalancePoint.x;
        dest.whiteBalance = src.whiteBalancePoint.y;
        dest.colorSpace = src.area.first.x;
        dest.flashMode = src.area.first.y;
        dest.driveMode = src.area.second.x;
        dest.imageQuality = src.area.second.y;
        dest.imageSize = src.imageQuality;
        dest.outputSize = src.imageSize;
        if (src.enabled == 0) {
            dest.enabled = false;
        } else {
            dest.enabled = true;
        }
        dest.zoomRatio = src.zoomRatio;
        dest.exposureProgram = src.exposureProgram;
        if (src.locked == 0) {
            dest.locked = false;
        } else {
            dest.locked = true;
        }
        dest.timestamp = src.timestamp;
        if (src.busy == 0) {
            dest.busy = false;
        } else {
            dest.busy = true;
        }
        if (src.ready == 0) {
            dest.ready = false;
        } else {
            dest.ready = true;
        }
        dest.pictureSize = src.pictureSize;
        dest.pictureFormat = src.pictureFormat;
        // A new list is built on every call, so dest never shares a slot list with an earlier
        // copy.
        ArrayList<AreaEntry> entries = new ArrayList<>();
        if (src.areas != null) {
            for (int i = 0; i < src.areas.length; i++) {
                AreaEntry entry = new AreaEntry();
                entry.x1 = src.areas[i].first.x;
                entry.y1 = src.areas[i].first.y;
                entry.x2 = src.areas[i].second.x;
                entry.y2 = src.areas[i].second.y;
                entries.add(entry);
            }
        }
        dest.slots = entries;
        dest.priority = src.primaryDial.x;
        dest.focusPoint = src.primaryDial.y;
        dest.flagsA = src.secondaryDial.x;
        dest.flagsB = src.secondaryDial.y;
        dest.totalBytes = src.totalBytes;
        // Without includeThumb the thumbnail is set to null, so an earlier image does not stay
        // attached.
        if (includeThumb) {
            dest.thumbnail = new RawDataBlock(src.rawData);
            return;
        }
        dest.thumbnail = null;
    }

    // Every 100th frame refreshes one property; otherwise the 15- and 5-frame checks run
    public static boolean checkFrameInterval(CommandProcessor p, Command cmd) {
        // Multiples of 100 are also multiples of 5 and 15, so this branch must come first. Frame
        // 300 refreshes only 20481, and frame 0 takes this branch too.
        if (p.timers.count % 100 == 0) {
            DelayCommand delayCmd = (DelayCommand) cmd;
            // delayCmd.enabled is true only while the status code is 0.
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
            // The result is inverted, so a true from runPropertyHandler makes the caller stop.
            return !ResultCodeUtils.runPropertyHandler(p, cmd);
        }
        // The 15-frame check runs first. Frame 30 runs the 5-frame request only if the 15-frame
        // check returns false, frame 10 runs the 5-frame check, and frame 7 runs neither and
        // returns false.
        return checkEveryFifteenFrames(p, cmd) || checkEveryFiveFrames(p, cmd);
    }

    /**
     * On multiples of 5 this sends 4117 for 20487 in state 5. On other frames nothing is sent and
     * it returns false.
     */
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

    /**
     * Returns true when a request was sent or runPropertyHandler returned false. A false return
     * lets the caller fall through to the 5-frame check.
     */
    private static boolean checkEveryFifteenFrames(CommandProcessor p, Command cmd) {
        if (p.timers.count % 15 != 0) {
            return false;
        }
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
