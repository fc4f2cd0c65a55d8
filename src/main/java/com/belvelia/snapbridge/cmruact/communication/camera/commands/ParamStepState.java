package com.belvelia.snapbridge.cmruact.communication.camera.commands;

import com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers.Operation;

/**
 * Command of NKL_CHANGE_ZOOM_RATIO: the zoom value it steps from and to, its limits, and the
 * times of the step requests.
 */
public final class ParamStepState extends Command {

    public int currentValue;
    public int direction;
    public int step;
    public int minValue;
    public int maxValue;
    public int first;
    public int second;
    public long requestTime;
    public long timestamp;

    public ParamStepState(int param1, int param2, Operation operation) {
        super(param1, param2, operation);
    }
}
