/*
 * Declares an empty final class. ExecuteReleaseCheckHandler constructs one and discards it.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

final class EmptyMarker {
}
