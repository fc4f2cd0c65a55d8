/*
 * Automatic-transfer counterpart of the manual shoot handler: commands 1 and 13 are paired through
 * the same ptpManager flags. Command 1 with null data ends at once with state 1 and a 33816579
 * post. After completion is reported, a service that disallows transfers gets its queue dropped.
 * Otherwise a zero result starts the next queued auto transfer, refilling the queue once when it
 * is empty. Result 7 requests another transfer, and any other result clears the queue before a
 * check with 11.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

final class ShootingStateAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		// Only command 1 reads data below, so null data with any other command is allowed through.
		if ((data == null) && (1 == command)) {
			state.state = 1;
			service.postToHandler(33816579, 1, 0, service.ptpManager.autoTransferCounts);
			return false;
		}

		int shootOption;
		boolean primary;

		// commands 1 and 13 are paired; decide whether to act now or wait for the other one
		if ((service.ptpManager.transferPending) || (service.ptpManager.transferAborted)) {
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
		service.ptpManager.onAutoTransferComplete(shootOption);

		// When the service disallows transfers, the queue is dropped and value 0 is posted instead
		// of starting anything.
		if (!service.isTransferAllowed()) {
			service.ptpManager.clearAutoTransferList();
			state.state = 1;
			service.postToHandler(33816579, 0, 0, service.ptpManager.autoTransferCounts);
		} else {
			if (shootOption == 0) {
				if (service.ptpManager.getAutoTransferCount() > 0) {
					ValueHolder hmmShootOption = service.ptpManager.peekAutoTransfer();
					int returnVal = service.ptpManager.startTransfer(TransferSettings.TransferMode.NKL_AUTO,
							hmmShootOption, state);
					// The one-complete broadcast is sent whether or not the start succeeded; a
					// non-zero return then asks for another auto transfer.
					service.ptpManager.sendBroadcastTransferOneComp(TransferSettings.TransferMode.NKL_AUTO);

					if (returnVal == 0) {
						return false;
					}
					service.ptpManager.onAutoTransferRequest(state);
					return false;
				}

				// With an empty queue, a fresh list is requested and its size is added to
				// thirdCount: thirdCount 5 plus 3 new items gives 8.
				if (service.ptpManager.getAutoTransferCount() <= 0) {
					service.ptpManager.requestAutoTransferList();
					service.ptpManager.autoTransferCounts.thirdCount += service.ptpManager.getAutoTransferCount();
				}

				if (service.ptpManager.getAutoTransferCount() > 0) {
					ValueHolder hmmShootOption = service.ptpManager.peekAutoTransfer();
					int returnVal = service.ptpManager.startTransfer(TransferSettings.TransferMode.NKL_AUTO,
							hmmShootOption, state);
					service.ptpManager.sendBroadcastTransferOneComp(TransferSettings.TransferMode.NKL_AUTO);

					if (returnVal == 0) {
						return false;
					}
					service.ptpManager.onAutoTransferRequest(state);
					return false;
				}
			} else {
				// Result 7 sets noPendingImages when the queue is empty, then requests another
				// transfer and skips the check with 11.
				if (7 == shootOption) {
					if (service.ptpManager.getAutoTransferCount() <= 0) {
						service.noPendingImages = true;
					}
					service.ptpManager.onAutoTransferRequest(state);
					return false;
				}
				service.ptpManager.clearAutoTransferList();
			}
			// Reached by a zero result whose queue is still empty after the refill, and by results
			// other than 0 and 7.
			service.ptpManager.onTransferCheck(state, 11);
		}
		return false;
	}
}
