package com.belvelia.snapbridge.cmruact.communication.camera.commandqueue;

/**
 * Empty type referenced by CommandProcessor
 */
public final class CommandQueueUtil {
}
