/*
 * Asks the firmware update service whether products have newer firmware. The BleDeviceHolder in
 * arg0 becomes one AppInfo, built from its app and OS details, and one ProductInfo per camera
 * entry. Both are written as XML into a POST whose reply goes to the XML response handler. The
 * state moves to 12 whether or not anything was sent.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import com.belvelia.snapbridge.cmruact.communication.firmware.handler.XmlResponseHandler;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.AppInfo;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.ProductInfo;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequestTask;

final class NisGetFirmwareInfoRequest implements EventHandler {
    @Override
    public final boolean handleEvent(LSBackgroundService service, ServiceState state, int event,
                                     Object arg0, int arg1) {
        BleDeviceHolder h = (BleDeviceHolder) arg0;
        AppInfo mainInfo = toFirmwareInfo(h);
        ProductInfo[] subInfo = toProductInfoList(h.entries);
        XmlResponseHandler handler = service.nisClient.firmwareApi.handler;
        // Nothing is sent when there are no products to check
        if (subInfo.length != 0) {
            HttpRequest request = new HttpRequest("https://msapi.account.example/nms/fwupdate",
                    HttpRequest.RequestMethod.POST, (byte) 0);
            request.addHeader("Content-Type", "application/xml");
            // If the XML cannot be built, the request is dropped with no error; no task is created
            // and the handler keeps its previous one.
            if (XmlResponseHandler.buildRequestXml(mainInfo, subInfo, request)) {
                handler.task = new HttpRequestTask(handler);
                handler.task.execute(new HttpRequest[]{request});
            }
        }
        state.state = 12;
        return false;
    }

    private AppInfo toFirmwareInfo(BleDeviceHolder src) {
        AppInfo dst = new AppInfo(src.info.appName, src.info.appVersion, src.info.language,
                src.info.osName, src.info.osVersion, src.info.locale);
        return dst;
    }

    /**
     * Copies each entry field by field in order, so the result has the input's length; an empty
     * input yields an empty array, which skips the request.
     */
    private ProductInfo[] toProductInfoList(CameraEntry [] src) {
        ProductInfo[] da = new ProductInfo[src.length];
        for (int i = 0; i < src.length; i++) {
            da[i] = new ProductInfo(
                    src[i].productName,
                    src[i].productCode,
                    src[i].firmwareVersion,
                    src[i].downloadUrl);
        }
        return da;
    }
}
