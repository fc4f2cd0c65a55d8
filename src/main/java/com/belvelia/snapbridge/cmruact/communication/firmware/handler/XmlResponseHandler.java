/*
 * Builds the firmware update request XML and parses the server's XML reply into FirmwareInfo
 * entries. buildRequestXml fills HttpRequest.body before the request is sent. When the handler is
 * used as an HttpRequestTask listener, one of onFailure, onErrorCode or onResponse runs on the
 * main thread, and each ends in at most one ResultListener.onResult call. Network failures and
 * HTTP error codes become NKL_ERROR_NETWORK_ACCESS and unreadable XML becomes
 * NKL_ERROR_RESPONSE_PARSE. A parsed reply becomes NKL_ERROR_API or NKL_SUCCESS, depending on its
 * ResultCode flag.
 */
package com.belvelia.snapbridge.cmruact.communication.firmware.handler;

import android.util.Xml;

import com.belvelia.snapbridge.cmruact.communication.firmware.model.AppInfo;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.FirmwareInfo;
import com.belvelia.snapbridge.cmruact.communication.firmware.model.ProductInfo;
import com.belvelia.snapbridge.cmruact.communication.request.HttpRequest;
import com.belvelia.snapbridge.cmruact.communication.request.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlResponseHandler extends CallbackHandler {
    public XmlResponseHandler(final ResultListener listener) {
        super(listener);
    }

    /**
     * 送信前のXMLを組み立てる
     */
    public static boolean buildRequestXml(AppInfo appInfo, ProductInfo[] productInfos, HttpRequest req) {
        // Field values are concatenated into the markup as they are, so a null field appears as
        // the text null.
        String body =
"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
        "<Request>\n" +
            "    <InterfaceInfo>\n" +
                "        <ProtocolName>fwupdate</ProtocolName>\n" +
                "        <ProtocolVersion>01.00.00</ProtocolVersion>\n" +
            "    </InterfaceInfo>\n" +
            "    <AppInfo>\n" +
                "        <AppName>" + appInfo.appName + "</AppName>\n" +
                "        <AppVersion>" + appInfo.appVersion + "</AppVersion>\n" +
                "        <AppLanguage>" + appInfo.appLanguage + "</AppLanguage>\n" +
                "        <OSName>" + appInfo.osName + "</OSName>\n" +
                "        <OSVersion>" + appInfo.osVersion + "</OSVersion>\n" +
                "        <OSLocale>" + appInfo.osLocale + "</OSLocale>\n" +
            "    </AppInfo>\n";
        // Appends one ProductInfo element per entry, in array order. An empty array yields a
        // request with none, and a null array throws NullPointerException.
        for (ProductInfo productInfo : productInfos) {
            body +=
                "    <ProductInfo>\n" +
                    "        <ProductName>" + productInfo.productName + "</ProductName>\n" +
                    "        <FWVersion>" + productInfo.firmwareVersion + "</FWVersion>\n" +
                "    </ProductInfo>\n";
        }
        body +=
                "    <ExtendInfo>\n" +
                "    </ExtendInfo>\n" +
        "</Request>\n";

        // Returns false, leaving req.body unchanged, only if the UTF-8 charset is unavailable; on
        // success the whole document replaces any previous body.
        try {
            req.body = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return false;
        }

        return true;
    }

    @Override
    public final void onFailure() {
        // Exceptions, null results and cancellation without a cancel listener all arrive here from
        // HttpRequestTask.
        this.notifyResult(ResultCode.NKL_ERROR_NETWORK_ACCESS);
    }

    @Override
    public final void onErrorCode(Integer errorCode) {
        // The server's numeric error code is not passed on, so 400, 408, 500 and 503 replies all
        // give the same result as a network failure.
        this.notifyResult(ResultCode.NKL_ERROR_NETWORK_ACCESS);
    }

    @Override
    public final void onResponse(String response) {
        ArrayList<FirmwareInfo> updateInfoList = new ArrayList<>();
        // Stays false when no ResultCode element is present, so a reply without one is treated as
        // success.
        boolean resultCode = false;

        try {
            XmlPullParser parser = Xml.newPullParser();
            InputStream in = new ByteArrayInputStream(response.getBytes("UTF-8"));
            parser.setInput(in, "UTF-8");
            // Walks every event in the document, so ResultCode and FWInfo are matched at any
            // depth; if ResultCode appears more than once, the last value wins.
            while (true) {
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // parseFlag throws for any text other than 0 or 1, and the catch below
                        // turns that into a parse error.
                        if (tagName.equals("ResultCode")) {
                            resultCode = StreamUtils.parseFlag(parser.nextText());
                        } else if (tagName.equals("FWInfo")) {
                            // parseFirmwareInfo consumes events up to the closing FWInfo tag, so
                            // this loop resumes after that entry.
                            FirmwareInfo firmwareInfo = parseFirmwareInfo(parser);
                            updateInfoList.add(firmwareInfo);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                }
                // The break inside the switch only leaves the switch, so ending the loop needs
                // this separate check.
                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
        } catch(Exception ex) {
            // Any failure, including an unclosed FWInfo, reports NKL_ERROR_RESPONSE_PARSE with no
            // entries, even if some entries were already parsed.
            this.notifyResult(ResultCode.NKL_ERROR_RESPONSE_PARSE);
            return;
        }

        // A set ResultCode flag means the server reported an error
        ResultCode code;
        FirmwareInfo[] updateInfoArray = null;
        // On an API error, any parsed FWInfo entries are discarded and the listener receives null.
        if (resultCode) {
            code = ResultCode.NKL_ERROR_API;
        } else {
            code = ResultCode.NKL_SUCCESS;
            // Copies the list in document order; a reply without FWInfo gives a zero-length array,
            // not null.
            updateInfoArray = new FirmwareInfo[updateInfoList.size()];
            for(int i = 0; i < updateInfoList.size(); ++i) {
                updateInfoArray[i] = updateInfoList.get(i);
            }
        }
        // Looks up the weak listener only at the end; if it has been collected, the result is
        // dropped.
        CallbackHandler.ResultListener listener = this.listener.get();
        if (listener != null) {
            listener.onResult(code, updateInfoArray);
        }
    }

    /**
     * Serves the error outcomes that carry no entries, so the update array passed here is always
     * null.
     */
    private void notifyResult(final ResultCode code) {
        CallbackHandler.ResultListener listener = this.listener.get();
        if (listener != null) {
            listener.onResult(code, null);
        }
    }

    /**
     * Must be called with the parser on an FWInfo start tag. It reads child elements until the
     * matching end tag. It returns the full six-argument FirmwareInfo when DataExistFlg is 1, and
     * otherwise the two-argument form with only the first product name. Missing children keep
     * their empty-string defaults, and unknown tags are skipped.
     */
    private static FirmwareInfo parseFirmwareInfo(XmlPullParser parser) throws IOException,XmlPullParserException {
        String productName1 = "";
        String productName2 = "";
        String productCode = "1234";
        String firmwareVersion = "";
        String downloadUrl = "";
        String publishDateStr = "";
        boolean isDataExistFlag = false;
        while (true) {
            int eventType = parser.next();
            switch (eventType){
                case XmlPullParser.START_TAG:
                    String tagName = parser.getName();
                    switch (tagName) {
                        case "DataExistFlg":
                            // A DataExistFlg other than 0 or 1 throws, which fails the whole
                            // response parse.
                            isDataExistFlag = StreamUtils.parseFlag(parser.nextText());
                            break;
                        case "ProductName1":
                            productName1 = parser.nextText();
                            break;
                        case "ProductName2":
                            productName2 = parser.nextText();
                            break;
                        case "FWVersion":
                            firmwareVersion = parser.nextText();
                            break;
                        case "DLURL":
                            downloadUrl = parser.nextText();
                            break;
                        case "PublishDate":
                            publishDateStr = parser.nextText();
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // nextText leaves the parser on each child's own end tag, so the end tags seen
                    // here belong to tags not read with nextText, or to FWInfo itself.
                    if (parser.getName().equals("FWInfo")) {
                        if (isDataExistFlag) {
                            return new FirmwareInfo(productName1, productName2, productCode, firmwareVersion, downloadUrl, publishDateStr);
                        } else {
                            // アップデートなし
                            return new FirmwareInfo(productName1, productCode);
                        }
                    }
                    break;
                case XmlPullParser.END_DOCUMENT:
                    // Reaching the end of the document before FWInfo closes means a truncated
                    // reply; the exception reaches the catch in onResponse.
                    throw new XmlPullParserException(null);
            }
        }
    }
}
