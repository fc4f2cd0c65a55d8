/*
 * Event handler that pairs command 1, which carries a result in data, with command 13 through
 * ptpManager's transferPending and transferAborted flags. It waits until both have arrived, except
 * that a non-zero command-1 result acts at once. Acting reports completion; a zero result then
 * starts the next queued manual transfer and returns if that start succeeds. Every other path ends
 * by requesting the next manual transfer.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

final class ManualShootAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		// Other commands, and command 1 without data, skip the pairing and only adjust the counts
		// before the request.
		if (((data != null) && (1 == command)) || (13 == command)) {
			int shootOption;
			boolean primary;

			// commands 1 and 13 are paired; decide whether to act now or wait for the other one
			if ((service.ptpManager.transferPending) || (service.ptpManager.transferAborted)) {
				// Command 1 came first: command 13 completes the pair using the stored step, and a
				// repeated command 1 acts with 1.
				if ((true == service.ptpManager.transferPending) && (!service.ptpManager.transferAborted)) {
					if (13 == command) {
						shootOption = service.ptpManager.transferStep;
						primary = false;
					} else {
						primary = false;
						shootOption = 1;
					}
				} else if ((!service.ptpManager.transferPending) && (true == service.ptpManager.transferAborted)) {
					if (1 == command) {
						shootOption = (Integer) data;
						primary = false;
					} else {
						shootOption = 1;
						primary = true;
					}
				} else {
					primary = false;
					shootOption = 1;
				}
			} else if (1 != command) {
				service.ptpManager.transferAborted = true;
				shootOption = 1;
				primary = true;
			} else {
				service.ptpManager.transferPending = true;
				shootOption = (Integer) data;
				if (shootOption == 0) {
					service.ptpManager.transferStep = shootOption;
					primary = true;
				} else {
					primary = false;
				}
			}

			if (primary) {
				return false;
			}
			service.ptpManager.onTransferComplete(shootOption);

			if (shootOption == 0) {
				if (service.ptpManager.getManualTransferCount() > 0) {
					ValueHolder hmmShootOption = service.ptpManager.peekManualTransfer();

					int returnVal = service.ptpManager.startTransfer(TransferSettings.TransferMode.NKL_MANUAL,
							hmmShootOption, state);
					if (returnVal == 0) {
						service.ptpManager.sendBroadcastTransferOneComp(TransferSettings.TransferMode.NKL_MANUAL);
						return false;
					}
				}
			} else if (service.ptpManager.manualTransferCounts != null) {
				// Adds third − first − second to second, which leaves second at third − first.
				// Example: third 10, first 3, second 4 gives second 7.
				service.ptpManager.manualTransferCounts.secondCount += service.ptpManager.manualTransferCounts.thirdCount
						- service.ptpManager.manualTransferCounts.firstCount
						- service.ptpManager.manualTransferCounts.secondCount;
			}
		} else if (service.ptpManager.manualTransferCounts != null) {
			service.ptpManager.manualTransferCounts.secondCount += service.ptpManager.manualTransferCounts.thirdCount
					- service.ptpManager.manualTransferCounts.firstCount - service.ptpManager.manualTransferCounts.secondCount;
		}
		// Reached on every path that did not return earlier, including a zero result with an empty
		// queue or a failed start.
		service.ptpManager.onManualTransferRequest(state);
		return false;
	}
}
