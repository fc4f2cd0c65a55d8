/*
 * Processes a 0x4019 property-list response for a ListCommand. Each PropertyValues entry is
 * handled by its code. For -0x3900, a second value of 17 or 34 notifies sessions that a transfer
 * started or ended. For 0x4002, entries are collected when their first value falls outside the
 * 0x10000000 top-bits group. For 0x400D, the command's enabled flag is set, and for 0x4005,
 * sessions are told a store was removed. The collected entries replace listCmd.entries, and
 * PendingDispatcher.dispatch decides whether the command finishes. Any other data type closes the
 * command at once.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ListCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyList;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyValues;

import java.util.ArrayList;
import java.util.Iterator;

final class HandleEventBatch implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor processor, Command activeCommand, Object payload) {
        // Defaults to true, so a packet that is not 0x4019 ends the command.
        boolean complete = true;
        ResponsePacket response = (ResponsePacket) payload;
        ListCommand listCmd = (ListCommand) activeCommand;
        if (0x4019 == response.dataType) {
            PropertyList props = (PropertyList) response.payload;
            Iterator<PropertyValues> iter = props.properties.iterator();
            ArrayList<PropertyValues> codeList = new ArrayList<>();
            while (iter.hasNext()) {
                PropertyValues entry = iter.next();
                if (-0x3900 == entry.code) {
                    ArrayList<Integer> propertyValues = entry.values;
                    // Entries with fewer than two values are ignored, because the selector is the
                    // second value.
                    if (2 <= propertyValues.size()) {
                        CameraEventType event;
                        Integer value = propertyValues.get(1);
                        if (17 == value.intValue()) {
                            event = CameraEventType.NOTIFY_START_TRANSFER;
                        } else {
                            if (34 != value.intValue()) {
                                // Any value other than 17 or 34 skips the notification, and
                                // continue moves on to the next property.
                                continue;
                            }
                            event = CameraEventType.NOTIFY_END_TRANSFER;
                        }
                        processor.notifySessions(event, null);
                    }
                } else if (0x4002 == entry.code) {
                    ArrayList<Integer> propertyValues = entry.values;
                    // The mask keeps the top five bits. For example, 0x10000005 gives 0x10000000
                    // and is dropped, while 0x20000005 gives 0x20000000 and is kept. Entries with
                    // an empty value list are never added.
                    if (propertyValues.size() > 0 && (propertyValues.get(0).intValue() & 0xF8000000) != 0x10000000) {
                        codeList.add(entry);
                    }
                } else if (0x400D == entry.code) {
                    // Only the flag is set; this entry is not added to codeList.
                    listCmd.enabled = true;
                } else if (0x4005 == entry.code) {
                    ArrayList<Integer> propertyValues = entry.values;
                    if (propertyValues.size() > 0) {
                        Integer value = propertyValues.get(0);
                        // Only the first value is passed with the notification.
                        processor.notifySessions(CameraEventType.NKL_NOTIFY_STORE_REMOVED, value);
                    }
                }
            }
            // Replaces, rather than extends, any earlier entries list.
            listCmd.entries = codeList;
            PendingDispatcher pendingDispatcher = new PendingDispatcher();
            // The dispatcher's result alone decides whether this command is closed below.
            complete = PendingDispatcher.dispatch(processor, listCmd);
        }
        if (complete) {
            activeCommand.state = 0;
        }
        return complete;
    }
}
