/*
 * Resolves a handler for a command code and column index from a 46-slot table whose populated rows
 * have three columns each. Only code 12 has a handler in column 0, controlCommandHandler; codes 2,
 * 6, 42, 44 and 45 fill columns 1 and 2.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class CommandTableB implements DispatchTable {
  public static final CommandInterceptor[] rowA;
  public static final CommandInterceptor[] rowB;
  public static final CommandInterceptor[] rowC;
  public static final CommandInterceptor[] rowD;
  public static final CommandInterceptor[] rowE;
  public static final CommandInterceptor[] rowF;
  private static final ControlCommandHandler controlCommandHandler;
  private static final InfoRequestHandler infoRequestHandler;
  private static final AfAreaStep afAreaStep;
  private static final AfModeDoneStep afModeDoneStep;
  private static final AfModeHandler afModeHandler;
  private static final AfModeResetHandler afModeResetHandler;
  private static final AfAreaChangeStep afAreaChangeStep;
  public static final CommandInterceptor[][] tableG;

  static {
    // Handler fields must be assigned before the rows read them; the qualified CommandTableB
    // references would still compile if reordered and would capture null.
    controlCommandHandler = new ControlCommandHandler();
    infoRequestHandler = new InfoRequestHandler();
    afAreaChangeStep = new AfAreaChangeStep();
    afAreaStep = new AfAreaStep();
    afModeHandler = new AfModeHandler();
    afModeDoneStep = new AfModeDoneStep();
    afModeResetHandler = new AfModeResetHandler();
    rowA = new CommandInterceptor[] {CommandTableB.controlCommandHandler, null, null};
    // Only rowB, at code 44, puts different handlers in columns 1 and 2: handlerAt(44, 1) returns
    // infoRequestHandler while handlerAt(44, 2) returns afAreaChangeStep.
    rowB = new CommandInterceptor[] {null, CommandTableB.infoRequestHandler, CommandTableB.afAreaChangeStep};
    // Rows C to F repeat one instance in columns 1 and 2, so both columns dispatch to the same
    // object; for example handlerAt(45, 1) and handlerAt(45, 2) both return afAreaStep.
    rowC = new CommandInterceptor[] {null, CommandTableB.afAreaStep, CommandTableB.afAreaStep};
    rowD = new CommandInterceptor[] {null, CommandTableB.afModeDoneStep, CommandTableB.afModeDoneStep};
    rowE = new CommandInterceptor[] {null, CommandTableB.afModeHandler, CommandTableB.afModeHandler};
    rowF = new CommandInterceptor[] {null, CommandTableB.afModeResetHandler, CommandTableB.afModeResetHandler};
    tableG = new CommandInterceptor[][] {
      null, null, CommandTableB.rowD, null, null, null, CommandTableB.rowE, null, null, null,
      null, null, CommandTableB.rowA, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, CommandTableB.rowF, null, CommandTableB.rowB, CommandTableB.rowC};
  }

  @Override
  public final CommandInterceptor handlerAt(final int commandCode, final int fieldIndex) {
    // Codes outside 0..45 and columns outside 0..2 throw ArrayIndexOutOfBoundsException; an
    // in-range code with no row, such as 0, returns null.
    final CommandInterceptor[] row = CommandTableB.tableG[commandCode];
    return (row != null) ? row[fieldIndex] : null;
  }
}
