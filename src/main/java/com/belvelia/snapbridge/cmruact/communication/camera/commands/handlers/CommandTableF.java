/*
 * Resolves a handler for a command code and column index from a 46-slot table of four-column rows.
 * Codes 30 and 37 share rowA, the only row with a column-0 handler, powerStateHandler. Codes 2,
 * 31, 42, 44 and 45 fill columns 1 to 3.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class CommandTableF implements DispatchTable {
  public static final CommandInterceptor[] rowA;
  public static final CommandInterceptor[] rowB;
  public static final CommandInterceptor[] rowC;
  public static final CommandInterceptor[] rowD;
  public static final CommandInterceptor[] rowE;
  public static final CommandInterceptor[] rowF;
  private static final PowerStateHandler powerStateHandler;
  private static final BatteryLevelHandler batteryLevelHandler;
  private static final ExternalPowerHandler externalPowerHandler;
  private static final ResetStateStepFive resetStateStepFive;
  private static final ResetStateHandler resetStateHandler;
  private static final ResetStateStepFour resetStateStepFour;
  private static final ResetStateStepTwo resetStateStepTwo;
  private static final ResetStateStepThree resetStateStepThree;
  public static final CommandInterceptor[][] tableG;

  static {
    powerStateHandler = new PowerStateHandler();
    batteryLevelHandler = new BatteryLevelHandler();
    externalPowerHandler = new ExternalPowerHandler();
    resetStateStepFive = new ResetStateStepFive();
    resetStateHandler = new ResetStateHandler();
    resetStateStepFour = new ResetStateStepFour();
    resetStateStepTwo = new ResetStateStepTwo();
    resetStateStepThree = new ResetStateStepThree();
    // rowA is referenced twice in tableG, so codes 30 and 37 give the same result for every
    // column: powerStateHandler at column 0 and null at columns 1 to 3.
    rowA = new CommandInterceptor[] {CommandTableF.powerStateHandler, null, null, null};
    // rowB (code 44) and rowC (code 45) agree on columns 1 and 2, batteryLevelHandler and
    // externalPowerHandler, and differ only at column 3: handlerAt(44, 3) gives resetStateStepFive
    // and handlerAt(45, 3) gives resetStateStepFour.
    rowB = new CommandInterceptor[] {null, CommandTableF.batteryLevelHandler, CommandTableF.externalPowerHandler, CommandTableF.resetStateStepFive};
    rowC = new CommandInterceptor[] {null, CommandTableF.batteryLevelHandler, CommandTableF.externalPowerHandler, CommandTableF.resetStateStepFour};
    // rowD (code 2), rowE (code 42) and rowF (code 31) each repeat one instance in columns 1 to 3.
    rowD = new CommandInterceptor[] {null, CommandTableF.resetStateStepTwo, CommandTableF.resetStateStepTwo, CommandTableF.resetStateStepTwo};
    rowE = new CommandInterceptor[] {null, CommandTableF.resetStateStepThree, CommandTableF.resetStateStepThree, CommandTableF.resetStateStepThree};
    rowF = new CommandInterceptor[] {null, CommandTableF.resetStateHandler, CommandTableF.resetStateHandler, CommandTableF.resetStateHandler};
    tableG = new CommandInterceptor[][] {
      null, null, CommandTableF.rowD, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      CommandTableF.rowA, CommandTableF.rowF, null, null, null, null, null, CommandTableF.rowA, null, null,
      null, null, CommandTableF.rowE, null, CommandTableF.rowB, CommandTableF.rowC};
  }

  @Override
  public final CommandInterceptor handlerAt(final int commandCode, final int fieldIndex) {
    // A code outside 0..45 or a column outside 0..3 throws ArrayIndexOutOfBoundsException; empty
    // slots return null.
    final CommandInterceptor[] row = CommandTableF.tableG[commandCode];
    return (row != null) ? row[fieldIndex] : null;
  }
}
