/*
 * Builds a list of ValueHolder objects from the Integer entries of a response's ArrayList payload.
 * It reports that list to the session listener as NKL_RES_GET_IMAGE_LIST with code 1, then sets
 * state 0 and returns true.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ImageIdListHandler
        implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor
{
    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload)
    {
        // The payload must be non-null, because response.payload is read even when no session
        // exists.
        com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket response =
                (com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) payload;
        java.util.List<Object> list = new java.util.ArrayList<>();
        // Only an ArrayList payload leads to a report. A null or differently typed payload skips
        // both the session lookup and the listener, so nobody is told, yet the command still
        // finishes.
        if (response.payload instanceof java.util.ArrayList) {
            java.util.ArrayList raw = (java.util.ArrayList) response.payload;
            for (Object item : raw) {
                // Non-Integer entries, including nulls, are dropped. For example, [3, "x", 7]
                // yields two holders, for 3 and 7, and an empty ArrayList is still reported as an
                // empty list.
                if (item instanceof Integer) {
                    int val = ((Integer) item).intValue();
                    list.add(new com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder(val));
                }
            }
            com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                    processor.findSession(command.param1);
            if (session != null) {
                session.listener.onResponse(
                        com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE_LIST,
                        1, list);
            }
        }
        command.state = 0;
        return true;
    }
}
