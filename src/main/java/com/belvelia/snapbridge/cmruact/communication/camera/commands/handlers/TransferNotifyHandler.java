/*
 * Handles a response of data type 16409 for a ListCommand by walking its PropertyValues once. Code
 * -14592 reports transfer start or end to sessions, code 16386 entries are queued, 16397 sets
 * enabled and 16389 reports a removed store. The queued list replaces entries before StepRunner
 * decides whether the command continues; a true result closes it with state 0.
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

final class TransferNotifyHandler implements CommandInterceptor {
    @Override
    public final boolean intercept(CommandProcessor commandProcessor, Command command, Object o) {
        ResponsePacket responsePacket = (ResponsePacket) o;
        ListCommand listCommand = (ListCommand) command;
        // Stays true for any other data type, so such packets close the command without touching
        // entries.
        boolean step = true;
        if (16409 == responsePacket.dataType) {
            Iterator<PropertyValues> iterator = ((PropertyList) responsePacket.payload).properties.iterator();
            final ArrayList<PropertyValues> list = new ArrayList<PropertyValues>();
            while (iterator.hasNext()) {
                final PropertyValues propertyValues = iterator.next();
                if (-14592 == propertyValues.code) {
                    final ArrayList<Integer> values = propertyValues.values;
                    // Needs at least two values because the status read is the second one; shorter
                    // lists are ignored.
                    if (2 <= values.size()) {
                        final Integer value = values.get(1);
                        CameraEventType type;
                        // Only 17 and 34 produce a notification, start and end respectively; any
                        // other status is skipped. Comparing with an int unboxes the value, so a
                        // null element would throw.
                        if (17 == value) {
                            type = CameraEventType.NOTIFY_START_TRANSFER;
                        } else {
                            if (34 != value) {
                                continue;
                            }
                            type = CameraEventType.NOTIFY_END_TRANSFER;
                        }
                        commandProcessor.notifySessions(type, null);
                    }
                } else if (16386 == propertyValues.code) {
                    final ArrayList<Integer> values2 = propertyValues.values;
                    // Empty lists are skipped before get(0); otherwise the first value is filtered
                    // by its top five bits, so 0x1000ABCD masks to 0x10000000 and is dropped.
                    if (values2.size() <= 0 || (values2.get(0) & 0xF8000000) == 0x10000000) {
                        continue;
                    }
                    list.add(propertyValues);
                } else if (16397 == propertyValues.code) {
                    listCommand.enabled = true;
                } else {
                    if (16389 != propertyValues.code) {
                        continue;
                    }
                    final ArrayList<Integer> values3 = propertyValues.values;
                    // With no value there is nothing to report, so the property is skipped.
                    if (values3.size() <= 0) {
                        continue;
                    }
                    final Integer value2 = values3.get(0);
                    commandProcessor.notifySessions(CameraEventType.NKL_NOTIFY_STORE_REMOVED, value2);
                }
            }
            listCommand.entries = list;
            step = new StepRunner().run(commandProcessor, listCommand);
        }
        if (step) {
            command.state = 0;
        }
        return step;
    }
}
