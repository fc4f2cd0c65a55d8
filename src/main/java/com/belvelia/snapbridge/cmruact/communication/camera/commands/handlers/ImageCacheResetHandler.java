/*
 * Empties the entries in MessageTables.appDirectory, then reports NKL_RES_GET_IMAGE with the fixed
 * code 2 and no data. The payload is never read, so any value, including null, is accepted.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ImageCacheResetHandler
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
        // If listFiles returns null because the directory is absent or unreadable, deletion is
        // skipped. Each delete's result is ignored, so leftover entries never stop the report or
        // the move to state 0.
        if (files != null) {
            for (java.io.File f : files) {
                f.delete();
            }
        }

        com.belvelia.snapbridge.cmruact.communication.camera.connection.task.CameraSession session =
                processor.findSession(command.param1);
        if (session != null) {
            session.listener.onResponse(
                    com.belvelia.snapbridge.cmruact.communication.camera.codes.CameraEventType.NKL_RES_GET_IMAGE,
                    2, null);
        }
        command.state = 0;
        return true;
    }
}
