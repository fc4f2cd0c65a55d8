/*
 * The directory cleanup runs first and does not depend on any session. The response packet is read
 * only when findSession locates a session for param1, so the reported code comes from the packet
 * rather than being fixed.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

/**
 * Empties the app directory, then reports the response code converted by mapResponseIndex.
 */
final class ImageCacheClearResultHandler
        implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor
{
    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload)
    {
        java.io.File dir = new java.io.File(com.belvelia.snapbridge.cmruact.communication.camera.ptp.message.MessageTables.appDirectory);
        java.io.File[] files = dir.listFiles();
        // A null array from listFiles, for a missing or unreadable directory, skips deletion.
        // Failed deletes are ignored, and non-empty subdirectories remain.
        if (files != null) {
            for (java.io.File f : files) {
                f.delete();
            }
        }

        com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                processor.findSession(command.param1);
        if (session != null) {
            // The payload is cast only here, so when there is no session a null or non-packet
            // payload is never touched.
            com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket packet =
                    (com.belvelia.snapbridge.cmruact.communication.camera.records.ResponsePacket) payload;
            int code = com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.ResultCodeUtils
                    .mapResponseIndex(packet.responseCode);
            session.listener.onResponse(
                    com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE,
                    code, null);
        }

        // State 0 is set whether or not a session was found.
        command.state = 0;
        return true;
    }
}
