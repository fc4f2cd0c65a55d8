package com.belvelia.snapbridge.cmruact.communication.camera.dto;

/**
 * Payload of NKL_RES_INIT (SessionSetupHandler): the camera's name, model and version.
 */
public final class ResultPayload {
    public String label;
    public String model;
    public String version;
}
