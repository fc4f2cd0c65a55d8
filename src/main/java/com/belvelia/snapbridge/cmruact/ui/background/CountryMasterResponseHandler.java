/*
 * Event handler that posts 33685509 with the DeviceList's converted active flag, its count and the
 * list itself. For null data it posts 1 and 0 instead, then sets state 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

final class CountryMasterResponseHandler implements EventHandler {
	@Override
	public boolean handleEvent(LSBackgroundService service, ServiceState state, int command, Object data, int arg) {

		DeviceList deviceList = (DeviceList) data;
		int changeResult = 1;
		int count = 0;
		if (deviceList != null) {
			changeResult = LSBackgroundService.convertPtpState(deviceList.active);
			count = deviceList.count;
		}

		service.postToHandler(33685509, changeResult, count, deviceList);
		state.state = 0;
		return false;
	}
}
