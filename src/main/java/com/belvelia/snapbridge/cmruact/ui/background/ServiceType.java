/*
 * Binds each of three service kinds to its own event table through the package-visible handler
 * field.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

public enum ServiceType {
    /** PTPサービス */
    NKL_PTPSERVICE(new MessageEventTable()),

    /** BLEサービス */
    NKL_BLESERVICE(new EventTable()),

    /** NISサービス */
    NKL_NISSERVICE(new OperationTable());


    final EventTable3 handler;

    ServiceType(final EventTable3 handler) {
        this.handler = handler;
    }

}
