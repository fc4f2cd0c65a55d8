package stubs.wifi;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the camera's Wi-Fi access point as the phone's WifiManager sees it (not the real
 * thing). The network named {@link #ssid} is in the scan results; enabling its configuration
 * joins it: the connection info names it, the network-state broadcast says connected, and DHCP
 * gives this machine (127.0.0.1, where the PTP/IP camera stand-in listens) as the access point.
 * Use with {@code @Config(shadows = ShadowCameraWifi.class)}.
 */
@Implements(WifiManager.class)
public class ShadowCameraWifi extends ShadowWifiManager {
    public static volatile String ssid;

    @Implementation
    protected List<ScanResult> getScanResults() {
        ScanResult camera = new ScanResult();
        camera.SSID = ssid;
        camera.timestamp = (SystemClock.elapsedRealtime() + 60000L) * 1000L;
        return Collections.singletonList(camera);
    }

    @Implementation
    protected DhcpInfo getDhcpInfo() {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.serverAddress = 0x0100007F;
        return dhcp;
    }

    @Implementation
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        for (WifiConfiguration config : getConfiguredNetworks()) {
            if (attemptConnect && config.networkId == netId && ("\"" + ssid + "\"").equals(config.SSID)) {
                WifiInfo info = ShadowWifiInfo.newInstance();
                shadowOf(info).setSSID(ssid);
                shadowOf(info).setNetworkId(netId);
                setConnectionInfo(info);
                NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
                ReflectionHelpers.setField(network, "mTypeName", "WIFI");
                RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
            }
        }
        return enabled;
    }
}
