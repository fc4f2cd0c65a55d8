/*
 * Resolves a handler for a command code and column index from a 46-slot table of eight-column
 * rows, the widest of these dispatch tables. Code 14 alone has a column-0 handler,
 * modeParamHandler. Codes 2, 6, 42 and 45 fill columns 1 to 7, code 44 spreads six different
 * handlers over those columns, and code 43 has a handler only in column 6.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class CommandTableE implements DispatchTable {
  public static final CommandInterceptor[] rowA;
  public static final CommandInterceptor[] rowB;
  public static final CommandInterceptor[] rowC;
  public static final CommandInterceptor[] rowD;
  public static final CommandInterceptor[] rowE;
  public static final CommandInterceptor[] rowF;
  public static final CommandInterceptor[] rowG;
  private static final ModeParamHandler modeParamHandler;
  private static final ReadValueStep readValueStep;
  private static final StoreValueStep storeValueStep;
  private static final ValueStoreStep valueStoreStep;
  private static final ZoomRatioStep zoomRatioStep;
  private static final TimestampSendHandler timestampSendHandler;
  private static final ObjectCountHandler objectCountHandler;
  private static final DefaultReadStep defaultReadStep;
  private static final ChangeZoomRatioHandler changeZoomRatioHandler;
  private static final ZoomRatioHandler zoomRatioHandler;
  private static final ZoomRatioUpdate zoomRatioUpdate;
  private static final ZoomRatioFailureHandler zoomRatioFailureHandler;
  private static final ZoomRatioHandler3 zoomRatioHandler3;
  private static final ZoomRatioHandler2 zoomRatioHandler2;
  public static final CommandInterceptor[][] tableH;

  static {
    // All handler objects are built before any row. The rows read them by qualified name, so a
    // reordering would still compile and leave null entries.
    modeParamHandler = new ModeParamHandler();
    readValueStep = new ReadValueStep();
    storeValueStep = new StoreValueStep();
    valueStoreStep = new ValueStoreStep();
    zoomRatioStep = new ZoomRatioStep();
    timestampSendHandler = new TimestampSendHandler();
    objectCountHandler = new ObjectCountHandler();
    defaultReadStep = new DefaultReadStep();
    zoomRatioHandler = new ZoomRatioHandler();
    changeZoomRatioHandler = new ChangeZoomRatioHandler();
    zoomRatioUpdate = new ZoomRatioUpdate();
    zoomRatioHandler3 = new ZoomRatioHandler3();
    zoomRatioFailureHandler = new ZoomRatioFailureHandler();
    zoomRatioHandler2 = new ZoomRatioHandler2();
    rowA = new CommandInterceptor[] {CommandTableE.modeParamHandler, null, null, null, null, null, null, null};
    // rowB, at code 44, maps columns 1 to 7 to changeZoomRatioHandler, storeValueStep,
    // valueStoreStep, zoomRatioStep, timestampSendHandler, defaultReadStep and
    // changeZoomRatioHandler again, so columns 1 and 7 share one instance.
    rowB = new CommandInterceptor[] {null, CommandTableE.changeZoomRatioHandler, CommandTableE.storeValueStep, CommandTableE.valueStoreStep, CommandTableE.zoomRatioStep, CommandTableE.timestampSendHandler, CommandTableE.defaultReadStep, CommandTableE.changeZoomRatioHandler};
    // rowC, at code 45, leaves zoomRatioUpdate only at column 6: handlerAt(45, 6) returns
    // zoomRatioHandler, while handlerAt(45, 5) returns zoomRatioUpdate.
    rowC = new CommandInterceptor[] {null, CommandTableE.zoomRatioUpdate, CommandTableE.zoomRatioUpdate, CommandTableE.zoomRatioUpdate, CommandTableE.zoomRatioUpdate, CommandTableE.zoomRatioUpdate, CommandTableE.zoomRatioHandler, CommandTableE.zoomRatioUpdate};
    // rowD (code 2), rowE (code 6) and rowF (code 42) each return one shared instance for any
    // column from 1 to 7, and null for column 0.
    rowD = new CommandInterceptor[] {null, CommandTableE.zoomRatioFailureHandler, CommandTableE.zoomRatioFailureHandler, CommandTableE.zoomRatioFailureHandler, CommandTableE.zoomRatioFailureHandler, CommandTableE.zoomRatioFailureHandler, CommandTableE.zoomRatioFailureHandler, CommandTableE.zoomRatioFailureHandler};
    rowE = new CommandInterceptor[] {null, CommandTableE.zoomRatioHandler3, CommandTableE.zoomRatioHandler3, CommandTableE.zoomRatioHandler3, CommandTableE.zoomRatioHandler3, CommandTableE.zoomRatioHandler3, CommandTableE.zoomRatioHandler3, CommandTableE.zoomRatioHandler3};
    rowF = new CommandInterceptor[] {null, CommandTableE.zoomRatioHandler2, CommandTableE.zoomRatioHandler2, CommandTableE.zoomRatioHandler2, CommandTableE.zoomRatioHandler2, CommandTableE.zoomRatioHandler2, CommandTableE.zoomRatioHandler2, CommandTableE.zoomRatioHandler2};
    // rowG, at code 43, yields objectCountHandler only for column 6; handlerAt(43, 5) is null.
    rowG = new CommandInterceptor[] {null, null, null, null, null, null, CommandTableE.objectCountHandler, null};
    tableH = new CommandInterceptor[][] {
      null, null, CommandTableE.rowD, null, null, null, CommandTableE.rowE, null, null, null,
      null, null, null, null, CommandTableE.rowA, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, null, null, null, null, null, null, null, null,
      null, null, CommandTableE.rowF, CommandTableE.rowG, CommandTableE.rowB, CommandTableE.rowC};
  }

  @Override
  public final CommandInterceptor handlerAt(final int commandCode, final int fieldIndex) {
    // A code outside 0..45 or a column outside 0..7 throws ArrayIndexOutOfBoundsException; an
    // empty slot, such as code 0, returns null for every in-range column.
    final CommandInterceptor[] row = CommandTableE.tableH[commandCode];
    return (row != null) ? row[fieldIndex] : null;
  }
}
