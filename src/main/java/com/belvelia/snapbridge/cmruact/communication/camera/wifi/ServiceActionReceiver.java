/*
 * Turns the broadcasts sent by NkLWiFiHelperService into calls on a ServiceEventListener. A client
 * fills an IntentFilter with registerActions and registers an instance of this receiver with it.
 * onReceive then maps each action string to one listener method and passes the Intent along. The
 * SUCCESS and FAIL actions of an operation reach the same method, so a listener tells them apart
 * only through intent.getAction(). NkLWiFiHelperService sends only some of these actions; none of
 * the OPEN, CLOSE, ENABLE, DISABLE or GET_INFO ones come from it.
 */
package com.belvelia.snapbridge.cmruact.communication.camera.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ServiceActionReceiver extends BroadcastReceiver {

  private ServiceEventListener listener = null;

  /**
   * A null listener makes onReceive ignore every broadcast.
   */
  public ServiceActionReceiver(ServiceEventListener itr) {
    listener = itr;
  }

  /**
   * NkLWiFiHelperService 関連のアクションをIntentFilterに登録します。
   * @param filter 登録先 IntentFilter クラス
   */
  public static void registerActions(IntentFilter filter) {
    // IntentFilter compares actions as exact strings, so each entry must match the sender's action
    // including the NkLWiFiHelperService. prefix.
    filter.addAction("NkLWiFiHelperService.NKL_SVC_START_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_SVC_START_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_SVC_STOP_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_SVC_STOP_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_SVC_BIND_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_SVC_BIND_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_SVC_UNBIND_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_SVC_UNBIND_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_SVC_ERROR");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_ENABLE_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_ENABLE_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_DISABLE_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_DISABLE_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_OPEN_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_OPEN_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_CLOSE_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_CLOSE_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_CONNECT_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_CONNECT_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_DISCONNECT_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_DISCONNECT_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_GET_INFO_SUCCESS");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_GET_INFO_FAIL");
    filter.addAction("NkLWiFiHelperService.NKL_DEV_ERROR");
    filter.addAction("NkLWiFiHelperService.NKL_WLAN_ENABLED");
    filter.addAction("NkLWiFiHelperService.NKL_WLAN_DISABLED");
    filter.addAction("NkLWiFiHelperService.NKL_WLAN_CONNECTED");
    filter.addAction("NkLWiFiHelperService.NKL_WLAN_DISCONNECTED");
  }

  /*------------------------------------------------------------------------*/

  @Override
  public final void onReceive(Context context, Intent intent) {
    if (listener != null) {
      String action = intent.getAction();
      action.replace("NkLWiFiHelperService.", "");
      // The cases hold the full prefixed strings, so the switch matches actions exactly as sent;
      // an action with no case is dropped without any call.
      switch (action) {
        case "NkLWiFiHelperService.NKL_SVC_START_SUCCESS": {
          listener.onServiceStarted(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_SVC_START_FAIL": {
          listener.onServiceStarted(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_SVC_STOP_SUCCESS": {
          listener.onServiceStopped(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_SVC_STOP_FAIL": {
          listener.onServiceStopped(intent);
          break;
        }
        // NKL_SVC_BIND_SUCCESS comes from both onBind and onRebind, so onServiceBound can fire
        // more than once in one service lifetime.
        case "NkLWiFiHelperService.NKL_SVC_BIND_SUCCESS": {
          listener.onServiceBound(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_SVC_BIND_FAIL": {
          listener.onServiceBound(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_SVC_UNBIND_SUCCESS": {
          listener.onServiceUnbound(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_SVC_UNBIND_FAIL": {
          listener.onServiceUnbound(intent);
          break;
        }
        // NKL_SVC_ERROR comes from onCreate when the service was already initialised and from
        // onDestroy when it was not.
        case "NkLWiFiHelperService.NKL_SVC_ERROR": {
          listener.onServiceError(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_ENABLE_SUCCESS": {
          listener.onDeviceEnabled(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_ENABLE_FAIL": {
          listener.onDeviceEnabled(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_DISABLE_SUCCESS": {
          listener.onDeviceDisabled(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_DISABLE_FAIL": {
          listener.onDeviceDisabled(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_OPEN_SUCCESS": {
          listener.onDeviceOpened(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_OPEN_FAIL": {
          listener.onDeviceOpened(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_CLOSE_SUCCESS": {
          listener.onDeviceClosed(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_CLOSE_FAIL": {
          listener.onDeviceClosed(intent);
          break;
        }
        // NKL_DEV_CONNECT_SUCCESS and NKL_DEV_CONNECT_FAIL carry the outcome of the thread started
        // by connectAsync and arrive after that call has returned.
        case "NkLWiFiHelperService.NKL_DEV_CONNECT_SUCCESS": {
          listener.onDeviceConnected(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_CONNECT_FAIL": {
          listener.onDeviceConnected(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_DISCONNECT_SUCCESS": {
          listener.onDeviceDisconnected(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_DISCONNECT_FAIL": {
          listener.onDeviceDisconnected(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_GET_INFO_SUCCESS": {
          listener.onDeviceInfo(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_GET_INFO_FAIL": {
          listener.onDeviceInfo(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_DEV_ERROR": {
          listener.onDeviceError(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_WLAN_ENABLED": {
          listener.onWlanEnabled(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_WLAN_DISABLED": {
          listener.onWlanDisabled(intent);
          break;
        }
        // NKL_WLAN_CONNECTED and NKL_WLAN_DISCONNECTED follow the system's Wi-Fi state for the
        // registered network, and closeNetwork also sends DISCONNECTED, so these can arrive
        // without any connectAsync call.
        case "NkLWiFiHelperService.NKL_WLAN_CONNECTED": {
          listener.onWlanConnected(intent);
          break;
        }
        case "NkLWiFiHelperService.NKL_WLAN_DISCONNECTED": {
          listener.onWlanDisconnected(intent);
          break;
        }
      }
    }
  }


  /**
   * NkLWiFiHelperService の状態変化を通知するリスナーです。
   */
  public interface ServiceEventListener {

    /**
     * Receives both NKL_SVC_START_SUCCESS and NKL_SVC_START_FAIL; the service sends the success
     * action from onCreate.
     */
    void onServiceStarted(Intent intent);

    void onServiceStopped(Intent intent);

    void onServiceBound(Intent intent);

    void onServiceUnbound(Intent intent);

    void onServiceError(Intent intent);

    void onDeviceEnabled(Intent intent);
    void onDeviceDisabled(Intent intent);
    void onDeviceOpened(Intent intent);
    void onDeviceClosed(Intent intent);
    /**
     * Called for both results of connectAsync. Success means connect saw the access point and
     * enableNetwork accepted the request, or the target was already connected, not necessarily
     * that the link came up.
     */
    void onDeviceConnected(Intent intent);
    void onDeviceDisconnected(Intent intent);

    void onDeviceError(Intent intent);

    void onDeviceInfo(Intent intent);

    void onWlanEnabled(Intent intent);

    void onWlanDisabled(Intent intent);

    /**
     * Called on each CONNECTED broadcast; at that point NkLWiFiHelperService.getSocketFactory may
     * not yet return the new network's factory.
     */
    void onWlanConnected(Intent intent);

    void onWlanDisconnected(Intent intent);
  }
}
