/*
 * Resolves a handler for a command code and column index from a 46-slot table of two-column rows.
 * Code 13 is the only one with a column-0 handler, captureModeHandler; codes 2, 6, 42, 44 and 45
 * each have one handler in column 1.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class CommandTableC implements DispatchTable {
  public static final CommandInterceptor[] rowA;
  public static final CommandInterceptor[] rowB;
  public static final CommandInterceptor[] rowC;
  public static final CommandInterceptor[] rowD;
  public static final CommandInterceptor[] rowE;
  public static final CommandInterceptor[] rowF;
  private static final CaptureModeHandler captureModeHandler;
  private static final AfModeErrorHandler afModeErrorHandler;
  private static final AfModeAckHandler afModeAckHandler;
  private static final AfModeSuccessHandler afModeSuccessHandler;
  private static final AfModeResultHandler afModeResultHandler;
  private static final AfModeCompleteHandler afModeCompleteHandler;
  public static final CommandInterceptor[][] tableG;

  static {
    captureModeHandler = new CaptureModeHandler();
    afModeErrorHandler = new AfModeErrorHandler();
    afModeResultHandler = new AfModeResultHandler();
    afModeAckHandler = new AfModeAckHandler();
    afModeSuccessHandler = new AfModeSuccessHandler();
    afModeCompleteHandler = new AfModeCompleteHandler();
    // Each row has exactly one non-null entry, so any code yields at most one handler across its
    // two columns.
    rowA = new CommandInterceptor[] {CommandTableC.captureModeHandler, null};
    rowB = new CommandInterceptor[] {null, CommandTableC.afModeErrorHandler};
    rowC = new CommandInterceptor[] {null, CommandTableC.afModeResultHandler};
    rowD = new CommandInterceptor[] {null, CommandTableC.afModeSuccessHandler};
    rowE = new CommandInterceptor[] {null, CommandTableC.afModeAckHandler};
    rowF = new CommandInterceptor[] {null, CommandTableC.afModeCompleteHandler};
    // Slot layout: 2 holds rowD (afModeSuccessHandler), 6 rowE (afModeAckHandler), 13 rowA, 42
    // rowF (afModeCompleteHandler), 44 rowB (afModeErrorHandler) and 45 rowC
    // (afModeResultHandler).
    tableG = new CommandInterceptor[][] {
      null, null, CommandTableC.rowD, null, null, null, CommandTableC.rowE, null, null, null,
      null, null, null, CommandTableC.rowA, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, CommandTableC.rowF, null, CommandTableC.rowB, CommandTableC.rowC};
  }

  @Override
  public final CommandInterceptor handlerAt(final int commandCode, final int fieldIndex) {
    // Codes outside 0..45 or columns other than 0 and 1 throw ArrayIndexOutOfBoundsException
    // rather than yielding null.
    final CommandInterceptor[] row = CommandTableC.tableG[commandCode];
    return (row != null) ? row[fieldIndex] : null;
  }
}
