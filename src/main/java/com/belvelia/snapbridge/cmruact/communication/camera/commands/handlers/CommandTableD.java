/*
 * Resolves a handler for a command code and column index from a 46-slot table of two-column rows.
 * Code 3 alone has a column-0 handler, exposureValueHandler; codes 2, 42, 44 and 45 have one
 * handler each in column 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class CommandTableD implements DispatchTable {
  public static final CommandInterceptor[] rowA;
  public static final CommandInterceptor[] rowB;
  public static final CommandInterceptor[] rowC;
  public static final CommandInterceptor[] rowD;
  public static final CommandInterceptor[] rowE;
  private static final ExposureValueHandler exposureValueHandler;
  private static final CameraModeErrorHandler cameraModeErrorHandler;
  private static final CameraModeResultHandler cameraModeResultHandler;
  private static final CameraModeAckHandler cameraModeAckHandler;
  private static final CameraModeCompleteHandler cameraModeCompleteHandler;
  public static final CommandInterceptor[][] tableG;

  static {
    exposureValueHandler = new ExposureValueHandler();
    cameraModeErrorHandler = new CameraModeErrorHandler();
    cameraModeResultHandler = new CameraModeResultHandler();
    cameraModeAckHandler = new CameraModeAckHandler();
    cameraModeCompleteHandler = new CameraModeCompleteHandler();
    // Unlike tables B, C and E, nothing sits at index 6, and the column-0 row goes at 3, next to
    // rowD at 2.
    rowA = new CommandInterceptor[] {CommandTableD.exposureValueHandler, null};
    rowB = new CommandInterceptor[] {null, CommandTableD.cameraModeErrorHandler};
    rowC = new CommandInterceptor[] {null, CommandTableD.cameraModeResultHandler};
    rowD = new CommandInterceptor[] {null, CommandTableD.cameraModeAckHandler};
    rowE = new CommandInterceptor[] {null, CommandTableD.cameraModeCompleteHandler};
    // For example handlerAt(44, 1) returns cameraModeErrorHandler, handlerAt(44, 0) returns null,
    // and handlerAt(4, 1) returns null because slot 4 holds no row.
    tableG = new CommandInterceptor[][] {
      null, null, CommandTableD.rowD, CommandTableD.rowA, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, CommandTableD.rowE, null, CommandTableD.rowB, CommandTableD.rowC};
  }

  @Override
  public final CommandInterceptor handlerAt(final int commandCode, final int fieldIndex) {
    // A code outside 0..45 or a column other than 0 or 1 throws ArrayIndexOutOfBoundsException.
    final CommandInterceptor[] row = CommandTableD.tableG[commandCode];
    return (row != null) ? row[fieldIndex] : null;
  }
}
