/*
 * Maps a command code and a column index to a CommandInterceptor through a two-level lookup:
 * rowTable, indexed by code, holds two-entry rows, and each entry is a handler or null. The static
 * initializer builds one instance of each handler, then the rows, then rowTable, and handlerAt
 * only reads the finished arrays.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class CommandTableA implements DispatchTable {
  public static final CommandInterceptor[] dataTable;
  public static final CommandInterceptor[] eventTable;
  private static final ReservedTransferCancelHandler dataHandler;
  private static final CancelReservedTransferHandler eventHandler;
  private static final RequestStatusStep initHandler;
  public static final CommandInterceptor[] objectTable;
  private static final CancelReservedTransferHandler3 objectHandler;
  public static final CommandInterceptor[] handlersA;
  public static final CommandInterceptor[][] rowTable;
  public static final CommandInterceptor[] stateTable;
  private static final CancelReservedTransferHandler2 stateHandler;

  static {
    // Handlers must be created before the rows. The rows read them through qualified names, which
    // the compiler does not treat as forward references, so if the rows were moved above these
    // lines they would compile and silently hold null.
    initHandler = new RequestStatusStep();
    dataHandler = new ReservedTransferCancelHandler();
    stateHandler = new CancelReservedTransferHandler2();
    objectHandler = new CancelReservedTransferHandler3();
    eventHandler = new CancelReservedTransferHandler();
    // handlersA is the only row with a handler in column 0; every other row fills only column 1.
    handlersA = new CommandInterceptor[] {CommandTableA.initHandler, null};
    dataTable = new CommandInterceptor[] {null, CommandTableA.dataHandler};
    stateTable = new CommandInterceptor[] {null, CommandTableA.stateHandler};
    objectTable = new CommandInterceptor[] {null, CommandTableA.objectHandler};
    eventTable = new CommandInterceptor[] {null, CommandTableA.eventHandler};
    // Index 2 holds objectTable, and the array ends with eventTable, a null, dataTable and
    // stateTable. A code whose slot is null has no handler in either column.
    rowTable =
        new CommandInterceptor[][] {
          null,
          null,
          CommandTableA.objectTable,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          CommandTableA.handlersA,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          null,
          CommandTableA.eventTable,
          null,
          CommandTableA.dataTable,
          CommandTableA.stateTable
        };
  }

  @Override
  public final CommandInterceptor handlerAt(final int commandCode, final int fieldIndex) {
    // A negative or too-large commandCode, or a fieldIndex of 2 or more on a present row, throws
    // ArrayIndexOutOfBoundsException instead of returning null.
    final CommandInterceptor[] row = CommandTableA.rowTable[commandCode];
    return (row != null) ? row[fieldIndex] : null;
  }
}
