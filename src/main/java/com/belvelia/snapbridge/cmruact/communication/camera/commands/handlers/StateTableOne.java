/*
 * Resolves a row and column to one of fifteen shared interceptor instances. Row 21 supplies the
 * entry handler at column 0. Row 44 gives each column from 1 to 11 its own handler. Rows 45, 2 and
 * 42 each send all of columns 1 to 11 to a single handler. handlerAt returns null for empty rows
 * but throws on indexes past the end of an array.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

/** State handler table 1. */
public final class StateTableOne implements DispatchTable {

    // Singletons
    private static final ImageSourceStep imageSourceStep = new ImageSourceStep();
    private static final ImageIdStep imageIdStep = new ImageIdStep();
    private static final ImageQualityStep3 imageQualityStep3 = new ImageQualityStep3();
    private static final ImageSizeStep3 imageSizeStep3 = new ImageSizeStep3();
    private static final ImageQualityStep2 imageQualityStep2 = new ImageQualityStep2();
    private static final ImageFormatStep imageFormatStep = new ImageFormatStep();
    private static final ImageSizeStep2 imageSizeStep2 = new ImageSizeStep2();
    private static final ProtectStep protectStep = new ProtectStep();
    private static final QueryStatusStep queryStatusStep = new QueryStatusStep();
    private static final QueryModeStep queryModeStep = new QueryModeStep();
    private static final QueryInfoStep queryInfoStep = new QueryInfoStep();
    private static final WmaInfoSetOneStep wmaInfoSetOneStep = new WmaInfoSetOneStep();
    private static final WmaInfoSetAltStep wmaInfoSetAltStep = new WmaInfoSetAltStep();
    private static final WmaInfoSetTwoStep wmaInfoSetTwoStep = new WmaInfoSetTwoStep();
    private static final WmaInfoSetStep wmaInfoSetStep = new WmaInfoSetStep();

    // Rows and table
    public static final CommandInterceptor[] rowA = new CommandInterceptor[] {
            imageSourceStep, null, null, null, null, null, null, null, null };

    /**
     * rowB is the only row that gives each non-zero column a different handler, running from
     * imageIdStep at column 1 to wmaInfoSetOneStep at column 11.
     */
    public static final CommandInterceptor[] rowB = new CommandInterceptor[] {
            null, imageIdStep, imageQualityStep3, imageSizeStep3, imageQualityStep2,
            imageFormatStep, imageSizeStep2, protectStep, queryStatusStep, queryModeStep,
            queryInfoStep, wmaInfoSetOneStep };

    /**
     * rowC uses wmaInfoSetAltStep in all eleven non-zero columns, so on row 45 the column does not
     * change which handler runs.
     */
    public static final CommandInterceptor[] rowC = new CommandInterceptor[] {
            null, wmaInfoSetAltStep, wmaInfoSetAltStep, wmaInfoSetAltStep,
            wmaInfoSetAltStep, wmaInfoSetAltStep, wmaInfoSetAltStep, wmaInfoSetAltStep,
            wmaInfoSetAltStep, wmaInfoSetAltStep, wmaInfoSetAltStep, wmaInfoSetAltStep };

    public static final CommandInterceptor[] rowD = new CommandInterceptor[] {
            null, wmaInfoSetTwoStep, wmaInfoSetTwoStep, wmaInfoSetTwoStep,
            wmaInfoSetTwoStep, wmaInfoSetTwoStep, wmaInfoSetTwoStep, wmaInfoSetTwoStep,
            wmaInfoSetTwoStep, wmaInfoSetTwoStep, wmaInfoSetTwoStep, wmaInfoSetTwoStep };

    public static final CommandInterceptor[] rowE = new CommandInterceptor[] {
            null, wmaInfoSetStep, wmaInfoSetStep, wmaInfoSetStep, wmaInfoSetStep,
            wmaInfoSetStep, wmaInfoSetStep, wmaInfoSetStep, wmaInfoSetStep, wmaInfoSetStep,
            wmaInfoSetStep, wmaInfoSetStep };

    /**
     * Filled indexes in this 46-entry array are 2 for rowD, 21 for rowA, 42 for rowE, 44 for rowB
     * and 45 for rowC.
     */
    public static final CommandInterceptor[][] handlers = new CommandInterceptor[][] {
            null, null, rowD, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, rowA, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, rowE, null, rowB, rowC
    };

    @Override
    public CommandInterceptor handlerAt(int row, int column) {
        // rowA holds nine entries while rowB to rowE hold twelve, so the valid columns depend on
        // the row. For example, handlerAt(21, 9) throws ArrayIndexOutOfBoundsException,
        // handlerAt(44, 9) returns queryModeStep and handlerAt(2, 9) returns wmaInfoSetTwoStep.
        CommandInterceptor[] r = handlers[row];
        return r != null ? r[column] : null;
    }
}
