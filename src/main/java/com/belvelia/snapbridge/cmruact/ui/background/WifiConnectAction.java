/*
 * Joins the camera's Wi-Fi network and then opens the Wi-Fi transfer session. It trims the
 * decrypted SSID and password at their first NUL byte. Next it asks the bound Wi-Fi helper to
 * connect, up to 10 times, and polls the helper's link details, up to 100 times, until a usable
 * IPv4 address appears. Finally it calls connectWifi and waits on event 122. Every path ends by
 * posting i2 with bit 24 set, carrying result 0 for success and 1 for failure.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.camera.wifi.NkLWiFiHelperService;

final class WifiConnectAction implements EventHandler {
    WifiConnectAction() {
    }

    public final boolean handleEvent(LSBackgroundService lSBackgroundService, ServiceState serviceState, int i, Object obj, int i2) {
        // decryptedSsid and decryptedPassword must not be null; a null array throws
        // NullPointerException in the first loop that reads it.
        byte[] ssid = lSBackgroundService.bleManager.decryptedSsid;
        for (int index = 0; index < ssid.length; index++) {
            new StringBuilder("ReqConnectWiFi ssidbyte:0x").append(Integer.toHexString(ssid[index])).append(" index:")
                    .append(index);
        }
        // Length up to the first NUL byte
        int ssidLength;
        for (ssidLength = 0; ssidLength < ssid.length && ssid[ssidLength] != 0; ssidLength++) {
        }
        // For example, bytes {0x41, 0x42, 0x00, 0x43} give length 2; an array with no zero keeps
        // its full length, and an empty one gives 0.
        byte[] ssidBytes = new byte[ssidLength];
        System.arraycopy(ssid, 0, ssidBytes, 0, ssidLength);
        new String(ssidBytes);
        byte[] password = lSBackgroundService.bleManager.decryptedPassword;
        for (int index = 0; index < password.length; index++) {
            new StringBuilder("ReqConnectWiFi password:0x").append(Integer.toHexString(password[index])).append(" index:")
                    .append(index);
        }
        // Length up to the first NUL byte
        int passwordLength;
        for (passwordLength = 0; passwordLength < password.length && password[passwordLength] != 0; passwordLength++) {
        }
        System.arraycopy(password, 0, new byte[passwordLength], 0, passwordLength);
        // result starts at 1 and becomes 0 only after an address is acquired and the wait on event
        // 122 returns 1.
        int result = 1;
        // With no helper bound, cameraReady stays true and the connect retries are skipped. Each
        // address pass then finds no IP, so all 100 passes run, with about 30 s of sleeps, and
        // result stays 1.
        boolean cameraReady = true;
        if (lSBackgroundService.wifiHelperService != null) {
            cameraReady = false;
            int status = 1;
            // Each attempt arms event 262405 before connectAsync, so a fast reply is caught; a
            // wait result of 0 means connected. Up to 10 attempts are made, 300 ms apart.
            for (int retry = 0; retry < 10; retry++) {
                lSBackgroundService.ptpManager.setSyncWaitEventId(262405);
                if (lSBackgroundService.wifiHelperService != null ? lSBackgroundService.wifiHelperService.connectAsync() : false) {
                    status = lSBackgroundService.ptpManager.waitSyncEvent(262405);
                } else {
                    // When connectAsync refuses, the armed wait is cleared with 0 and status keeps
                    // its earlier non-zero value, so the loop tries again.
                    lSBackgroundService.ptpManager.setSyncWaitEventId(0);
                }
                if (status == 0) {
                    cameraReady = true;
                    break;
                }
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    // An interrupt ends only this pause; the retry loop goes on.
                    Log.getStackTraceString(e);
                }
            }
        }
        if (cameraReady) {
            boolean addressAcquired = false;
            // Wait until the Wi-Fi connection has a usable IP address
            for (int retry = 0; retry < 100; retry++) {
                // The intent only gathers the helper's link details here; it is not sent, and only
                // the IP extra decides the outcome.
                Intent intent = new Intent("wifi");
                if (lSBackgroundService.wifiHelperService != null) {
                    NkLWiFiHelperService wifiHelperService = lSBackgroundService.wifiHelperService;
                    if (wifiHelperService.wifiManager != null) {
                        intent.putExtra("NkLWiFiHelperService.NKL_INFO_ENABLED", wifiHelperService.wifiManager.isWifiEnabled());
                        WifiInfo connectionInfo = wifiHelperService.wifiManager.getConnectionInfo();
                        if (connectionInfo != null) {
                            // The link counts as connected only when the system reports a network
                            // id other than -1 and the helper's own connected flag is set.
                            boolean connected = connectionInfo.getNetworkId() != -1 && wifiHelperService.connected;
                            intent.putExtra("NkLWiFiHelperService.NKL_INFO_CONNECTED", connected);
                            DhcpInfo dhcpInfo = wifiHelperService.wifiManager.getDhcpInfo();
                            if (dhcpInfo != null) {
                                String serverAddress;
                                if (connected) {
                                    intent.putExtra("NkLWiFiHelperService.NKL_INFO_IP_ADDRESS",
                                            NkLWiFiHelperService.formatIpAddress(dhcpInfo.ipAddress));
                                    intent.putExtra("NkLWiFiHelperService.NKL_INFO_NETMASK",
                                            NkLWiFiHelperService.formatIpAddress(dhcpInfo.netmask));
                                    intent.putExtra("NkLWiFiHelperService.NKL_INFO_GW_ADDRESS",
                                            NkLWiFiHelperService.formatIpAddress(dhcpInfo.gateway));
                                    intent.putExtra("NkLWiFiHelperService.NKL_INFO_DNS_ADDRESS",
                                            NkLWiFiHelperService.formatIpAddress(dhcpInfo.dns1));
                                    serverAddress = NkLWiFiHelperService.formatIpAddress(dhcpInfo.serverAddress);
                                } else {
                                    // While not connected, every address extra holds the formatted
                                    // value of 0, which the octet check below rejects, so the pass
                                    // retries.
                                    serverAddress = NkLWiFiHelperService.formatIpAddress(0);
                                    intent.putExtra("NkLWiFiHelperService.NKL_INFO_IP_ADDRESS", serverAddress);
                                    intent.putExtra("NkLWiFiHelperService.NKL_INFO_NETMASK", serverAddress);
                                    intent.putExtra("NkLWiFiHelperService.NKL_INFO_GW_ADDRESS", serverAddress);
                                    intent.putExtra("NkLWiFiHelperService.NKL_INFO_DNS_ADDRESS", serverAddress);
                                }
                                intent.putExtra("NkLWiFiHelperService.NKL_INFO_SVR_ADDRESS", serverAddress);
                            }
                        }
                    }
                }
                // ipAddress is null when the helper, its WifiManager, the connection info or the
                // DHCP info is missing; the pass then sleeps and retries.
                String ipAddress = intent.getStringExtra("NkLWiFiHelperService.NKL_INFO_IP_ADDRESS");
                intent.getStringExtra("NkLWiFiHelperService.NKL_INFO_NETMASK");
                intent.getStringExtra("NkLWiFiHelperService.NKL_INFO_GW_ADDRESS");
                intent.getStringExtra("NkLWiFiHelperService.NKL_INFO_DNS_ADDRESS");
                intent.getStringExtra("NkLWiFiHelperService.NKL_INFO_SVR_ADDRESS");
                intent.getBooleanExtra("NkLWiFiHelperService.NKL_INFO_CONNECTED", false);
                if (ipAddress != null) {
                    String[] octets = ipAddress.split("\\.");
                    if (octets.length >= 4) {
                        int[] values = new int[4];
                        for (int octet = 0; octet < 4; octet++) {
                            values[octet] = Integer.valueOf(octets[octet]);
                        }
                        if ((values[0] != 0 || values[1] != 0 || values[2] != 0 || values[3] != 0)
                                && (values[0] != 127 || values[1] != 127 || values[2] != 127 || values[3] != 127)) {
                            addressAcquired = true;
                            break;
                        }
                    }
                }
                try {
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    Log.getStackTraceString(e);
                }
            }
            if (addressAcquired) {
                int status = 2;
                // Event 122 is armed before connectWifi. If connectWifi returns false, the wait is
                // cleared and status stays 2, which counts as failure.
                lSBackgroundService.ptpManager.setSyncWaitEventId(122);
                if (lSBackgroundService.transferSession.connectWifi()) {
                    status = lSBackgroundService.ptpManager.waitSyncEvent(122);
                } else {
                    lSBackgroundService.ptpManager.setSyncWaitEventId(0);
                }
                // Only a wait result of 1 counts as success; any other result leads to
                // startListening and leaves result at 1.
                if (1 == status) {
                    result = 0;
                } else {
                    lSBackgroundService.transferSession.startListening();
                }
            }
        }
        // Posted on every path, with i2 plus bit 24 (0x1000000) as the code and result as arg1.
        lSBackgroundService.postToHandler(i2 | 16777216, result, 0, null);
        return false;
    }
}
