/*
 * Resolves the WMA info operation's handlers by row and command state from a static jagged table
 * that the static initializer fills once for all instances. Non-null rows have 21 slots, states 0
 * to 20. The start row fills only state 0, and the step row gives each of states 1 to 20 its own
 * handler, ending with wmaInfoSuccessHandler at state 20. The code, failure and error rows each
 * repeat one handler across states 1 to 20, so only the step row varies by state.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.commands.handlers;

import com.belvelia.snapbridge.cmruact.communication.camera.commandqueue.CommandInterceptor;

public final class WmaInfoDispatchTable implements DispatchTable {
	/**
	 * Each handler appears in exactly one row: the step handlers once each, and the four row-wide
	 * handlers repeated across their row.
	 */
	private static final ReportOkHandler reportOkHandler;
	private static final IpAddressHandler ipAddressHandler;
	private static final SetTestNameStep setTestNameStep;
	private static final SetPinNameStep setPinNameStep;
	private static final ClearFifthFieldHandler clearFifthFieldHandler;
	private static final ClearEStateStep clearEStateStep;
	private static final ClearFStateStep clearFStateStep;
	private static final PassStatusHandler passStatusHandler;
	private static final ClearNinthFieldHandler clearNinthFieldHandler;
	private static final ClearModeFieldHandler clearModeFieldHandler;
	private static final ClearFieldElevenHandler clearFieldElevenHandler;
	private static final ClearAuxFlagHandler clearAuxFlagHandler;
	private static final ClearExposureFlagHandler clearExposureFlagHandler;
	private static final ClearStatusFieldHandler clearStatusFieldHandler;
	private static final GuidHandler guidHandler;
	private static final SerialNumberHandler serialNumberHandler;
	private static final FirmwareVersionHandler firmwareVersionHandler;
	private static final ClearQStateStep clearQStateStep;
	private static final ClearNineteenFieldHandler clearNineteenFieldHandler;
	private static final ClearTwentyFieldHandler clearTwentyFieldHandler;
	private static final WmaInfoSuccessHandler wmaInfoSuccessHandler;
	private static final WmaInfoFailureHandler wmaInfoFailureHandler;
	private static final WmaInfoRetryHandler wmaInfoRetryHandler;
	private static final WmaInfoErrorHandler wmaInfoErrorHandler;
	/**
	 * These arrays and handlerTable are static final references, so every instance returns the
	 * same objects for the same row and state.
	 */
	public static final CommandInterceptor[] startHandlers;
	public static final CommandInterceptor[] stepHandlers;
	public static final CommandInterceptor[] codeHandlers;
	public static final CommandInterceptor[] failureHandlers;
	public static final CommandInterceptor[] errorHandlers;
	public static final CommandInterceptor[][] handlerTable;
	static {
		// Runs once, when the class is first initialized, which happens when Operation constructs
		// its WmaInfoDispatchTable for NKL_GET_WMA_INFO.
		reportOkHandler = new ReportOkHandler();
		ipAddressHandler = new IpAddressHandler();
		setTestNameStep = new SetTestNameStep();
		setPinNameStep = new SetPinNameStep();
		clearFifthFieldHandler = new ClearFifthFieldHandler();
		clearEStateStep = new ClearEStateStep();
		clearFStateStep = new ClearFStateStep();
		passStatusHandler = new PassStatusHandler();
		clearNinthFieldHandler = new ClearNinthFieldHandler();
		clearModeFieldHandler = new ClearModeFieldHandler();
		clearFieldElevenHandler = new ClearFieldElevenHandler();
		clearAuxFlagHandler = new ClearAuxFlagHandler();
		clearExposureFlagHandler = new ClearExposureFlagHandler();
		clearStatusFieldHandler = new ClearStatusFieldHandler();
		guidHandler = new GuidHandler();
		serialNumberHandler = new SerialNumberHandler();
		firmwareVersionHandler = new FirmwareVersionHandler();
		clearQStateStep = new ClearQStateStep();
		clearNineteenFieldHandler = new ClearNineteenFieldHandler();
		clearTwentyFieldHandler = new ClearTwentyFieldHandler();
		wmaInfoSuccessHandler = new WmaInfoSuccessHandler();
		wmaInfoFailureHandler = new WmaInfoFailureHandler();
		wmaInfoRetryHandler = new WmaInfoRetryHandler();
		wmaInfoErrorHandler = new WmaInfoErrorHandler();
		// Twenty-one slots keep this row the same length as the others. Only state 0 is filled, so
		// the start row returns null for states 1 to 20.
		startHandlers = new CommandInterceptor[]{
				WmaInfoDispatchTable.reportOkHandler,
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
				null, };
		// Slot order is the state number: state 1 maps to ipAddressHandler, state 13 to
		// clearStatusFieldHandler and state 20 to wmaInfoSuccessHandler. Inserting a handler
		// shifts every later state, and the other rows must grow to the same length.
		stepHandlers = new CommandInterceptor[]{
				null,
				WmaInfoDispatchTable.ipAddressHandler,
				WmaInfoDispatchTable.setTestNameStep,
				WmaInfoDispatchTable.setPinNameStep,
				WmaInfoDispatchTable.clearFifthFieldHandler,
				WmaInfoDispatchTable.clearEStateStep,
				WmaInfoDispatchTable.clearFStateStep,
				WmaInfoDispatchTable.passStatusHandler,
				WmaInfoDispatchTable.clearNinthFieldHandler,
				WmaInfoDispatchTable.clearModeFieldHandler,
				WmaInfoDispatchTable.clearFieldElevenHandler,
				WmaInfoDispatchTable.clearAuxFlagHandler,
				WmaInfoDispatchTable.clearExposureFlagHandler,
				WmaInfoDispatchTable.clearStatusFieldHandler,
				WmaInfoDispatchTable.guidHandler,
				WmaInfoDispatchTable.serialNumberHandler,
				WmaInfoDispatchTable.firmwareVersionHandler,
				WmaInfoDispatchTable.clearQStateStep,
				WmaInfoDispatchTable.clearNineteenFieldHandler,
				WmaInfoDispatchTable.clearTwentyFieldHandler,
				WmaInfoDispatchTable.wmaInfoSuccessHandler, };
		// Placed at row 45 of handlerTable, holding wmaInfoFailureHandler for every state from 1
		// to 20, so the state does not change which handler this row returns.
		codeHandlers = new CommandInterceptor[]{
				null,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler,
				WmaInfoDispatchTable.wmaInfoFailureHandler, };
		// Placed at row 2, holding wmaInfoRetryHandler for states 1 to 20.
		failureHandlers = new CommandInterceptor[]{
				null,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler,
				WmaInfoDispatchTable.wmaInfoRetryHandler, };
		// Placed at row 42, holding wmaInfoErrorHandler for states 1 to 20.
		errorHandlers = new CommandInterceptor[]{
				null,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler,
				WmaInfoDispatchTable.wmaInfoErrorHandler, };
		// Forty-six rows: 2 is failure, 42 error, 44 step and 45 code, with the start row among
		// the nulls in between. ResultCodeUtils.runPropertyHandler reads row 44, so for this
		// operation it runs the step handler of the command's current state.
		handlerTable = new CommandInterceptor[][]{
				null,
				null,
				WmaInfoDispatchTable.failureHandlers,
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
				WmaInfoDispatchTable.startHandlers,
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
				WmaInfoDispatchTable.errorHandlers,
				null,
				WmaInfoDispatchTable.stepHandlers,
				WmaInfoDispatchTable.codeHandlers, };
	}

	@Override
	public final CommandInterceptor handlerAt(final int row, final int state) {
		final CommandInterceptor[] handlers = WmaInfoDispatchTable.handlerTable[row];
		// Only the row is null-checked. handlerAt(44, 0) returns null, so runPropertyHandler
		// reports true at state 0, while handlerAt(44, 21) throws ArrayIndexOutOfBoundsException,
		// as does any row of 46 or more.
		return (handlers != null) ? handlers[state] : null;
	}
}
