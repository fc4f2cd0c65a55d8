/*
 * Event handler that starts an automatic transfer when data is Integer 0; otherwise it sets state
 * 1 and posts 33816579 with value 1.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.ui.common.TransferSettings;

final class ConnectAction implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {
		// Null or any non-zero value takes the else path; when data is non-null it must be an
		// Integer.
		if ((data != null) && (((Integer) data) == 0)) {
			ValueHolder hmmShootOption = service.ptpManager.peekAutoTransfer();

			// A non-zero return from startTransfer falls back to onAutoTransferRequest with the
			// same state.
			if (service.ptpManager.startTransfer(TransferSettings.TransferMode.NKL_AUTO, hmmShootOption, state) != 0) {
				service.ptpManager.onAutoTransferRequest(state);
			}
		} else {
			state.state = 1;
			service.postToHandler(33816579, 1, 0, null);
		}
		return false;
	}
}
