/*
 * Groups one session's state: a numeric id, the command processor it was built with and a
 * CommandSender bound to both, plus public callback slots that callers fill in after construction.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.connection.task;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandProcessor;
import com.belvelia.snapbridge.cmruact.communication.camera.session.events.SessionListener;

public final class CameraSession {
    public ConnectionCallback listener = null;
    public ResultCallback responseCallback = null;
    public SessionListener cameraInfo = null;
    public int sessionId = 0;
    private CommandProcessor dispatcher = null;
    public CommandSender commandSender = null;

    public CameraSession(CommandProcessor commandProcessor, int id) {
        this.sessionId = id;
        this.dispatcher = commandProcessor;
        // The sender copies the id and processor reference now, so later writes to sessionId do
        // not reach it.
        this.commandSender = new CommandSender(this.dispatcher, this.sessionId);
    }
}
