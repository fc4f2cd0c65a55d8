/*
 * Deletes the entries directly inside MessageTables.appDirectory, then reports NKL_RES_GET_IMAGE
 * with code 2 and no data to the session's listener and finishes the command.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class ImageCacheClearHandler implements com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor {

    @Override
    public final boolean intercept(
            com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor processor,
            com.belvelia.snapbridge.cmruact.communication.camera.commands.Command command,
            Object payload) {
        // Delete all files in the app directory
        java.io.File cacheDir = new java.io.File(com.belvelia.snapbridge.cmruact.communication.camera.ptp.message.MessageTables.appDirectory);
        java.io.File[] files = cacheDir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read. In that case
        // deletion is skipped and the report still goes out.
        if (files != null) {
            for (java.io.File file : files) {
                // The result of delete is not checked. An entry that cannot be removed, such as a
                // non-empty subdirectory, stays in place and the loop carries on.
                file.delete();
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
