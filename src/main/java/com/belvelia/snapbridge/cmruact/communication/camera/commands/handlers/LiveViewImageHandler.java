/*
 * Reports a live-view image reply to sessions as a SettingsPacket with no settings, then lets
 * checkFrameInterval decide whether the command continues.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.SettingsPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;

final class LiveViewImageHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(final CommandProcessor commandProcessor, final Command command, final Object o) {
        final ResponsePacket responsePacket = (ResponsePacket)o;
        final int dataValue = ResultCodeUtils.readDataValue(responsePacket);
        final SettingsPacket negotiatedSettings = new SettingsPacket();
        int mapResponseIndex;
        // A zero data value maps the response code to an index through mapResponseIndex. Any other
        // value uses index 101 and is passed as the count. So a data value of 7 yields index 101
        // and count 7, while 0 yields the mapped index and count 0.
        if (dataValue == 0) {
            mapResponseIndex = ResultCodeUtils.mapResponseIndex(responsePacket.responseCode);
        }
        else {
            mapResponseIndex = 101;
        }
        negotiatedSettings.index = mapResponseIndex;
        negotiatedSettings.count = dataValue;
        negotiatedSettings.settings = null;
        commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_UPDATE_LIVE_VIEW_IMAGE, negotiatedSettings);
        new LiveViewStateHelper();
        // The command ends with state 0 only when checkFrameInterval starts no further step.
        final boolean finished = !LiveViewStateHelper.checkFrameInterval(commandProcessor, command);
        if (finished) {
            command.state = 0;
        }
        return finished;
    }
}
