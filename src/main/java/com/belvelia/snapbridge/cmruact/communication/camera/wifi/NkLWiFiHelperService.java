/*
 * Runs an Android service that registers a Wi-Fi network for an SSID and optional password, joins
 * it on a worker thread, and reports progress as broadcast Intents whose actions begin with
 * "NkLWiFiHelperService.". onCreate registers WifiStateReceiver and gets the WifiManager. The
 * receiver keeps the volatile fields connected, networkState and ssid current, and stores the
 * joined network's SocketFactory in a static field. A client calls openNetwork to set
 * wifiConfiguration and networkId, then connectAsync, whose thread runs connect and scanForSsid
 * and polls the receiver's fields. closeNetwork and onDestroy undo the registration.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.wifi;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

import javax.net.SocketFactory;

public class NkLWiFiHelperService extends Service {

  /**
   * {@link NkLWiFiHelperService} のビルトインバインダ
   */
  public class NkLServiceBinder extends Binder {
    /**
     * Returns the enclosing service, so a client holding this binder can call openNetwork,
     * connectAsync and closeNetwork on it directly.
     */
    public NkLWiFiHelperService getService() { return NkLWiFiHelperService.this; }
  }


  /**
   * Wi-Fi 接続完了時に取得したネットワークのソケットファクトリ
   */
  public static SocketFactory socketFactory = null;


  /**
   * {@link #onBind(Intent)} で返すバインダーです。
   * @see #onBind(Intent)
   */
  private final IBinder binder = new NkLServiceBinder();
  /**
   * WiFi接続状態変化が報告されるレシーバです。<p>
   * @see #sendResponse(String)
   */
  private final BroadcastReceiver receiver = new WifiStateReceiver();
  /**
   * {@link #onStartCommand(Intent, int, int)} で受け取った要求を処理するハンドラです。<p>
   * {@link #onCreate()} で生成した HandlerThread の Looper 上で動作します。
   * @see #onCreate()
   */
  private ServiceHandler handler = null;
  /** WiFi接続を行うための {@link WifiManager}、サービス起動時の {@link #onCreate()}
   * で取得します。  */
  public WifiManager wifiManager = null;
  /** WiFi接続を行うための {@link WifiConfiguration}、接続時に生成されます。  */
  public WifiConfiguration wifiConfiguration = null;
  /** 登録したネットワークのネットワークID (未登録時は -1) */
  public int networkId = -1;
  /** WiFi の接続状態、受信したステートを格納します。 */
  public volatile boolean connected = false;
  /** WiFi の接続状態をネットワークステートで格納します。 */
  public volatile NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
  /** WiFi の接続SSID を格納します。 */
  public volatile String ssid = null;


  public NkLWiFiHelperService() {
    StringBuilder sb = new StringBuilder();
    sb.append("BUILD API LEVEL = ");
    sb.append(Build.VERSION.SDK_INT);
  }


  /**
   * <b>WifiStateReceiver</b>は、サービスでWiFi接続状態の変化を受け取るレシーバクラスです。<p>
   * このレシーバは {@link #onCreate()} で動的に登録されます。<br>
   * <ul>
   * <li>android.net.wifi.STATE_CHANGE<br>
   * 登録済みネットワークがある場合、接続状態と SSID を更新し、
   * {@link NetworkInfo.State#CONNECTED} で接続通知とソケットファクトリの取得、
   * {@link NetworkInfo.DetailedState#DISCONNECTED} で切断通知を行います。</li>
   * <li>android.net.wifi.WIFI_STATE_CHANGED<br>
   * Wi-Fi の有効化・無効化をサービスの利用者に通知します。</li>
   * </ul>
   * @see #sendResponse(String)
   */
  final class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // DEBUG
      Bundle extras = intent.getExtras();
      for (String key : extras.keySet()) {
        Object value = extras.get(key);

        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append(" = ");
        sb.append(String.valueOf(extras.get(key)));
      }

      if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

        String type = networkInfo.getTypeName();

        if (type.equals("WIFI")) {
          // networkId is -1 before openNetwork succeeds and after closeNetwork, so events in those
          // periods are dropped and networkState, ssid and connected keep their last values.
          if (networkId == -1) {
            return;
          }
          networkState = networkInfo.getState();
          // connect compares ssid with wifiConfiguration.SSID, which openNetwork stores wrapped in
          // double quotes, so only the same quoted form matches, e.g. CAM as "CAM". Before API 28
          // the value comes from the broadcast's extra info instead.
          if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ) {
            // WifiManager の接続情報から SSID を取得
            WifiManager tmpWifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ssid = tmpWifiMgr.getConnectionInfo().getSSID();
          }
          else {
            ssid = networkInfo.getExtraInfo();
          }

          switch (networkInfo.getState()) {

            case CONNECTING: {
            /* 接続処理中 */
              break;
            }
            case DISCONNECTING: {
            /* 切断処理中 */
              break;
            }
            case CONNECTED: {
            /* 接続処理完了 */
              connected = true;
              // This broadcast goes out before socketFactory is looked up below, so a listener
              // that acts at once on NKL_WLAN_CONNECTED can still read the previous factory.
              sendResponse("NkLWiFiHelperService.NKL_WLAN_CONNECTED");

              /* 接続処理が完了したときにWiFi Socket Factory */
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Looks for a network in the same CONNECTED state with Wi-Fi transport and keeps
                // its SocketFactory, whose sockets are bound to that network instead of the
                // default one. Each match overwrites the field, so the last qualifying network in
                // getAllNetworks order wins; with no match the old value stays.
                ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (conn != null) {
                  Network[] networks = conn.getAllNetworks();
                  for (Network item : networks) {
                    NetworkInfo info = conn.getNetworkInfo(item);

                    if (info != null) {
                      // From API 28 the state and Wi-Fi transport decide. Earlier releases also
                      // need the network's extra info, which serves as the SSID there, to equal
                      // the broadcast's.
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        if (info.getState().equals(networkInfo.getState())) {

                          NetworkCapabilities networkCapabilities = conn.getNetworkCapabilities(item);
                          if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            socketFactory = item.getSocketFactory();
                          }
                        }

                      }
                      else {
                        if (info.getState().equals(networkInfo.getState()) && info.getExtraInfo() != null && info.getExtraInfo().equals(networkInfo.getExtraInfo())) {

                          NetworkCapabilities networkCapabilities = conn.getNetworkCapabilities(item);
                          if (networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            socketFactory = item.getSocketFactory();
                          }

                        }
                      }
                    }
                  }
                }
              }


              break;
            }
            case DISCONNECTED: {
            /* 未接続または切断処理が完了 DetailedStateでイベント分岐 */
              NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
              // Only a DISCONNECTED detailed state counts as a disconnect; any other detailed
              // state under DISCONNECTED leaves connected unchanged and sends nothing.
              switch (detailedState) {
                case DISCONNECTED: {
                  connected = false;
                  sendResponse("NkLWiFiHelperService.NKL_WLAN_DISCONNECTED");
                  break;
                }
                default: {
                  break;
                }

              }
              break;
            }
            case SUSPENDED:
            case UNKNOWN:
              break;
          }
        }
      }
      else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);

        // Only the settled ENABLED and DISABLED states are broadcast; ENABLING, DISABLING and
        // unknown values are ignored.
        switch (state) {

          case WifiManager.WIFI_STATE_ENABLING: {
            break;
          }
          case WifiManager.WIFI_STATE_ENABLED: {
            sendResponse("NkLWiFiHelperService.NKL_WLAN_ENABLED");
            break;
          }
          case WifiManager.WIFI_STATE_DISABLING: {
            break;
          }
          case WifiManager.WIFI_STATE_DISABLED: {
            sendResponse("NkLWiFiHelperService.NKL_WLAN_DISABLED");
            break;
          }
          case WifiManager.WIFI_STATE_UNKNOWN:
          default:
            break;
        }
      }
    }
  }


  final class ServiceHandler extends Handler {

    public ServiceHandler(Looper looper) {
      super(looper);
    }

    @Override
    public final void handleMessage(Message msg) {
      synchronized (this) {
        try {
          StringBuilder sb = new StringBuilder();
          sb.append("handleMessage() : ");
          sb.append(msg.arg1);
        } catch (Exception e) {
          Log.getStackTraceString(e);
        }
      }
    }
  }

  /**
   * Reads the int as four bytes, lowest byte first, the way WifiInfo.getIpAddress packs them.
   * Masking with 0xff keeps each part in 0..255 even for a negative int, e.g. 0x0100A8C0 gives
   * 192.168.0.1.
   */
  public static String formatIpAddress(int ipAddress) {
    return String.format("%d.%d.%d.%d", (ipAddress & 0xff),
        (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
        (ipAddress >> 24 & 0xff));
  }

  /**
   * Holds the factory from the latest CONNECTED event and is null until then. No disconnect,
   * closeNetwork or onDestroy clears it, and because the field is static it outlives the service
   * instance.
   */
  public static SocketFactory getSocketFactory() {
    return socketFactory;
  }

  /**
   * Starts a scan, then polls getScanResults every 500 ms for about 10 seconds. It stops when it
   * finds an access point whose SSID, once quoted, equals ssid and that was seen after the
   * TimeOffset threshold, so ssid must be passed quoted, as openNetwork stores it. Returns false
   * if wifiManager is null, on timeout, or at once when reading the results throws.
   */
  private boolean scanForSsid(String ssid) {
    int timeout_ms = 10000;        /* 10 seconds */
    int interval_ms = 500;            /* 500ms */
    boolean _connectable = false;

    final WifiManager wifiManager = this.wifiManager;
    if (wifiManager == null) {
      return false;
    }
    wifiManager.startScan();
    /*
      近辺のAPを検出（すでに検出のあとの場合はすぐ戻る, 最大10秒)
    */
    for (int i = 1; i < timeout_ms; ) {
      try {
        List<ScanResult> apcList = wifiManager.getScanResults();
        for (ScanResult ap : apcList) {

          StringBuilder sb = new StringBuilder();
          sb.append("SCAN ACCESS POINT : ");
          sb.append(ap.SSID);

          if (ssid.equals("\"" + ap.SSID + "\"")) {
            // ScanResult.timestamp is microseconds since boot. The boot wall time
            // (currentTimeMillis minus elapsedRealtime) plus timestamp/1000 gives when the access
            // point was last seen, e.g. boot at 1,000,000 ms and 5,000,000 µs give 1,005,000 ms,
            // which must exceed the offset. The default offset 0 accepts every result.
            if (TimeOffset.getOffset() < (System.currentTimeMillis() - SystemClock.elapsedRealtime()) + (ap.timestamp / 1000)) {
              _connectable = true;
              break;
            }
          }
        }
        if (_connectable) {
          break;
        }
      } catch (Exception e) {
        Log.getStackTraceString(e);
        break;
      }

      i += interval_ms;

      StringBuilder sb = new StringBuilder();
      sb.append("Scanning at ");
      sb.append(i);
      sb.append("ms");

      try {
        Thread.sleep(interval_ms);
      } catch (Exception e) {
        Log.getStackTraceString(e);
      }
    }
    return _connectable;
  }

  /**
   * Wi-Fi接続を従来仕様により行います。既に同一Wi-Fi SSIDへ接続している場合、Wi-Fi接続はまったく行われず戻り値 true で復帰します。
   * @return
   *  true 接続済、または接続要求を行い接続を待機した。
   *  false 接続失敗/エラー
   */
  private boolean connect() {
    boolean _connectable = false;
    boolean _succeeded = false;
    // Local copies keep the worker usable if the service is destroyed while it runs.
    final WifiManager wifiManager = this.wifiManager;
    final WifiConfiguration wifiConfiguration = this.wifiConfiguration;
    if (wifiManager == null || wifiConfiguration == null) {
      return false;
    }

    do {
      _connectable = scanForSsid(wifiConfiguration.SSID);
      if (!_connectable) {
        break;
      }

      // WifiStateReceiver writes networkState and ssid, and this worker thread reads them; because
      // they are volatile, every check sees the receiver's latest value.
      if (networkState == NetworkInfo.State.CONNECTED) {
        /* 既に接続済み */
        if (ssid.equals(wifiConfiguration.SSID)) {
          _succeeded = true;
          break;
        }
      }

      _succeeded = false;
      if (networkState == NetworkInfo.State.CONNECTING) {
        /* 接続処理中 */

        for (int i = 0; i < 30; ++i) {
          if (ssid.equals(wifiConfiguration.SSID)) {
            _succeeded = true;
            break;
          }
          try {
            Thread.sleep(100);        /* 100ms間隔 ネットワークが変化するまで30回検出(3秒) */
          } catch (InterruptedException e) {
            Log.getStackTraceString(e);
          }
        }
      }

      // With no matching connection, any current association is dropped. enableNetwork(networkId,
      // true) then disables every other saved network after the loop has re-enabled them all, and
      // a false return makes connect fail.
      if (!_succeeded) {
        WifiInfo winfo = wifiManager.getConnectionInfo();
        if (winfo.getNetworkId() != -1) {
          /* ネットワーク接続が有効な場合は切断 */
          wifiManager.disconnect();
        }

        /* 登録済みのネットワークを他を無効化せずに有効化 */
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
          for (WifiConfiguration config : list) {
            wifiManager.enableNetwork(config.networkId, false);
          }
        }

        /* 指定されたネットワークを有効化 */
        _succeeded = wifiManager.enableNetwork(networkId, true);
        if (!_succeeded) {
          break;
        }
      }

      /* 接続されるまで待機 (待機結果によらず成功を返す) */
      for (int i = 0; i < 40; ++i) {
        if (connected) {
          if (ssid.equals(wifiConfiguration.SSID)) {
            break;
          }
        }

        try {
          /* 500ms間隔でスレッドを停止 */
          Thread.sleep(500);
        } catch (InterruptedException e) {
          Log.getStackTraceString(e);
        }
      }

    } while (false);

    return _succeeded;
  }

  /**
   * サービスの呼び出し元に応答を返す機能です。<p>
   * 指定された識別文字列の {@link Intent} を生成し、
   * {@link android.content.Context#sendBroadcast(android.content.Intent)} によってブロードキャストします。
   * @return 常に true
   */
  public final boolean sendResponse(String action) {

    StringBuilder sb = new StringBuilder();
    sb.append("doSendResponse(");
    sb.append(action);
    sb.append(")");

    // The Intent names no package or component, so any receiver registered for this action string
    // gets it, such as one set up through ServiceActionReceiver.registerActions.
    sendBroadcast(new Intent(action));
    return true;
  }

  /**
   * Wi-Fi 接続 SSID を設定します。
   * @param ssid Wi-Fi 接続アクセスポイントのSSID
   * @param password Wi-Fi 接続アクセスポイントのパスワード (open の時は null)
   * @return true 成功/ false エラー
   */
  public final boolean openNetwork(String ssid, String password) {
    boolean _succeeded = false;

    StringBuilder sb = new StringBuilder();
    sb.append("doOpen(");
    sb.append(ssid);
    sb.append(", ");
    sb.append(password);
    sb.append(")");

    do {
      wifiConfiguration = new WifiConfiguration();

      // Needs wifiManager from onCreate. Saved entries with the same quoted SSID are removed
      // first, so repeated calls for one SSID replace the earlier entry rather than adding the new
      // one beside it.
      List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
      if (configs != null) {
        for (WifiConfiguration config : configs) {
          if (config.SSID.equals("\"" + ssid + "\"")) {
            wifiManager.removeNetwork(config.networkId);
          }
        }
      }

      // A null password gives an open network without key management; otherwise the network uses
      // WPA2-PSK with RSN and CCMP, with the password quoted to mark it as a text passphrase.
      // Either way the SSID is stored quoted, e.g. CAM becomes "CAM".
      if (password == null) {
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfiguration.SSID = "\"" + ssid + "\"";
      }
      else {
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        wifiConfiguration.SSID = "\"" + ssid + "\"";
        wifiConfiguration.preSharedKey = "\"" + password + "\"";
      }

      networkId = wifiManager.addNetwork(wifiConfiguration);

      // addNetwork returns -1 on failure. Wi-Fi is then switched off and on and addNetwork is
      // retried up to three times, each after 5 seconds of sleep, so this call can block the
      // caller's thread for about 15 seconds.
      if (networkId == -1) {
        /* 登録失敗時は Wi-Fi を再起動して登録を再試行 */
        wifiManager.setWifiEnabled(false);
        if (wifiManager.setWifiEnabled(true)) {
          for (int i = 1; i <= 3; ++i) {
            try {
              Thread.sleep(5000);
            } catch (InterruptedException e) {
              Log.getStackTraceString(e);
            }

            networkId = wifiManager.addNetwork(wifiConfiguration);
            if (networkId != -1) {
              break;
            }
          }
        }
        if (networkId == -1) {
          break;
        }
      }

      wifiManager.updateNetwork(wifiConfiguration);
      _succeeded = true;

    } while (false);
    return _succeeded;
  }

  /**
   * Wi-Fi 非同期接続を行います。
   * @return
   *  true 接続スレッドの起動に成功 / false 失敗
   */
  public final boolean connectAsync() {
    // Returns false with no broadcast unless onCreate has set wifiManager, openNetwork has set
    // wifiConfiguration, and Wi-Fi is on.
    if (wifiManager != null) {
      if (wifiConfiguration != null && wifiManager.isWifiEnabled()) {
        try {
          // connect can block for over 30 seconds (a 10 s scan, then 3 s and 20 s waits), so each
          // call runs it on a new thread. Its result arrives later as NKL_DEV_CONNECT_SUCCESS or
          // NKL_DEV_CONNECT_FAIL.
          new Thread(new Runnable() {
            @Override
            public final void run() {
              if (connect()) {
                sendResponse("NkLWiFiHelperService.NKL_DEV_CONNECT_SUCCESS");
              }
              else {
                sendResponse("NkLWiFiHelperService.NKL_DEV_CONNECT_FAIL");
              }
            }
          }).start();
          return true;
        } catch (Exception e) {
          Log.getStackTraceString(e);
        }
      }
    }
    return false;
  }

  /**
   * Wi-Fi 接続 SSID を解除します。
   */
  public final void closeNetwork() {
    // Does nothing while no network is registered. If connected, clients get NKL_WLAN_DISCONNECTED
    // and connected is cleared here without waiting for the receiver. Removing the entry and
    // resetting networkId to -1 then makes the receiver ignore later state events.
    if (networkId != -1) {

      if (connected) {
        sendResponse("NkLWiFiHelperService.NKL_WLAN_DISCONNECTED");
        connected = false;
        disableNetwork();
      }

      wifiManager.removeNetwork(networkId);
      wifiConfiguration = null;
      networkId = -1;
    }
  }

  /**
   * Wi-Fi 接続 SSID を無効化します。
   */
  public final void disableNetwork() {
    // Uses the current networkId, so closeNetwork calls it before networkId is reset to -1.
    wifiManager.disconnect();
    wifiManager.disableNetwork(networkId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    // bindが着信した場合にIntent通知を打ち、サービス開始が完全に完了したことを
    // 確実にクライアント側に伝えるようにする。
    sendResponse("NkLWiFiHelperService.NKL_SVC_BIND_SUCCESS");
    return binder;
  }

  /**
   * サービスの初回起動時に呼び出される初期化処理です。<p>
   * ハンドラの生成、ブロードキャストレシーバの登録、WIFIマネージャのインスタンス取得を行います。
   * @see Service#onCreate()
   */
  @Override
  public void onCreate() {
    // handler serves as the initialised flag: setup runs only while it is null, and onDestroy
    // tears down only when it is set. So _succeeded is false, and NKL_SVC_ERROR is sent, only if
    // handler already existed.
    boolean _succeeded = false;
    do {
      if (handler == null) {
        _succeeded = true;
      }
      else {
        break;
      }

      /* イベント受信ハンドラ設定 */
      HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
      thread.start();
      Looper looper = thread.getLooper();
      handler = new ServiceHandler(looper);

      /* ブロードキャストリスナー(WiFi)登録 */
      IntentFilter filter = new IntentFilter();
      filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
      filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
      registerReceiver(receiver, filter);

      /* WifiManagerの取得 */
      wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

    } while (false);

    if (_succeeded) {
      sendResponse("NkLWiFiHelperService.NKL_SVC_START_SUCCESS");
    }
    else {
      sendResponse("NkLWiFiHelperService.NKL_SVC_ERROR");
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Message msg = handler.obtainMessage();
    msg.arg1 = startId;
    handler.sendMessage(msg);
    // このサービスは明示的に停止されるまで実行され続ける
    return START_STICKY;
  }

  @Override
  public void onRebind(Intent intent) {
    sendResponse("NkLWiFiHelperService.NKL_SVC_BIND_SUCCESS");
  }


  /**
   * Returning true makes Android call onRebind when a client binds anew, and onRebind sends
   * NKL_SVC_BIND_SUCCESS again.
   */
  @Override
  public boolean onUnbind(Intent intent) {
    sendResponse("NkLWiFiHelperService.NKL_SVC_UNBIND_SUCCESS");
    return true;
  }

  @Override
  public void onDestroy() {
    // closeNetwork needs wifiManager, so it runs before that field is cleared. The receiver is
    // unregistered before NKL_SVC_STOP_SUCCESS goes out, and the looper is quit last. With handler
    // null only NKL_SVC_ERROR is sent.
    if (handler != null) {
      closeNetwork();
      wifiManager = null;
      unregisterReceiver(receiver);
      sendResponse("NkLWiFiHelperService.NKL_SVC_STOP_SUCCESS");
      handler.getLooper().quit();
      handler = null;
    }
    else {
      sendResponse("NkLWiFiHelperService.NKL_SVC_ERROR");
    }
  }
}
