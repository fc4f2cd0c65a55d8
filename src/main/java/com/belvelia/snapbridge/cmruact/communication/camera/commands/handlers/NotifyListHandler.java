/*
 * Walks the property list in a reply of data type 16409. Entries coded -14592 raise start- or
 * end-transfer notices through processor.notifySessions, and entries coded 16389 raise
 * NKL_NOTIFY_STORE_REMOVED with their first value. Entries coded 16386 are collected into a new
 * list that replaces itemCommand.entries. PendingRequestStarter.startNextRequest then decides the
 * result: true with state 0 when it started nothing, false when it did.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;
import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.Command;
import com.belvelia.snapbridge.cmruact.communication.camera.commands.ItemCommand;
import com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyList;
import com.belvelia.snapbridge.cmruact.communication.camera.parse.PropertyValues;

import java.util.ArrayList;

final class NotifyListHandler
        implements CommandInterceptor {

    @Override
    public boolean intercept(CommandProcessor processor, Command command, Object arg) {
        ResponsePacket packet = (ResponsePacket) arg;
        boolean next = true;

        ItemCommand itemCommand = (ItemCommand) command;
        // Other data types skip parsing entirely, leave entries untouched and fall through to
        // state 0 with a true return.
        if (16409 == packet.dataType) {
            PropertyList list = (PropertyList) packet.payload;
            ArrayList<PropertyValues> propertyValues = new ArrayList<>();
            for (PropertyValues values : list.properties) {
                if (-14592 == values.code) {
                    ArrayList<Integer> ints = values.values;
                    if (2 <= ints.size()) {
                        CameraEventType notify = null;
                        Integer eventId = ints.get(1);
                        // The event id is the second value, hence the size check above. Only ids
                        // 17 and 34 produce a notice; any other id leaves notify null, and nothing
                        // is sent.
                        if (17 == eventId.intValue()) {
                            notify = CameraEventType.NOTIFY_START_TRANSFER;
                        } else if (34 == eventId.intValue()) {
                            notify = CameraEventType.NOTIFY_END_TRANSFER;
                        }
                        if (notify != null) {
                            processor.notifySessions(notify, null);
                        }
                    }
                } else if (16386 == values.code) {
                    ArrayList<Integer> ints = values.values;
                    if (ints.size() > 0) {
                        Integer code = ints.get(0);
                        // keep only handles whose top bits are not 0x10000000
                        if ((code.intValue() & 0xf8000000)
                                != 268435456) {
                            propertyValues.add(values);
                        }
                    }
                } else if (16389 == values.code) {
                    ArrayList<Integer> ints = values.values;
                    if (ints.size() > 0) {
                        Integer removedObject = ints.get(0);
                        processor.notifySessions(CameraEventType.NKL_NOTIFY_STORE_REMOVED,
                                removedObject);
                    }
                }
            }

            itemCommand.entries = propertyValues;
            new PendingRequestStarter();
            next = !PendingRequestStarter.startNextRequest(processor, itemCommand);
        }
        if (next) {
            command.state = 0;
        }
        return next;
    }

}
