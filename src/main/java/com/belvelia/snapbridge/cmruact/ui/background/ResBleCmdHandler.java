/*
 * Turns BLE command responses, keyed by msg.what, into broadcast intents for the UI. Each case
 * sets its own action and message id and mostly copies arg1 as the result. Two ids go back to the
 * BLE manager's event queue instead, and two others also update a service flag or post a follow-up
 * message. Unknown ids fall through with no effect, and the method always returns 0.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;
import android.os.Parcelable;

import com.belvelia.snapbridge.cmruact.communication.camera.ble.UuidDataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ble.GattUuids;

final class ResBleCmdHandler implements CommandHandler {
    ResBleCmdHandler() {
    }

    @Override
    public final int handle(LSBackgroundService service, ServiceState current, ServiceState next, Message msg, Object arg) {
        switch (msg.what) {
            // Sends a fixed read-characteristic reply of ret2 1, a zero byte value and ret 5,
            // whatever the message holds.
            case 16842774: {
                Intent intent1 = new Intent("act_service_res_ble_read_characteristic");
                intent1.putExtra("act_service_key_message_id", 20061);
                intent1.putExtra("act_service_key_ret2", 1);
                intent1.putExtra("act_service_key_read_characteristic", (byte) 0);
                intent1.putExtra("act_service_key_ret", 5);
                service.sendBroadcast(intent1);
                break;
            }

            case 16847088: {
                // Battery-level reads also go to sendBatteryLevel; the type and UUID check keeps
                // other payloads from reaching it.
                if (msg.obj instanceof UuidDataPacket
                        && ((UuidDataPacket) msg.obj).uuid.equals(GattUuids.BATTERY_LEVEL_CHARACTERISTIC)) {
                    service.sendBatteryLevel(msg);
                }
                Intent intent2 = new Intent("act_service_notify_ble_read_characteristics");
                intent2.putExtra("act_service_key_message_id", 209998);
                // Every payload, battery or not, is broadcast here, so a non-null msg.obj must be
                // Parcelable or the cast throws ClassCastException.
                intent2.putExtra("act_service_key_ble_read_characteristics", (Parcelable) msg.obj);
                service.sendBroadcast(intent2);
                break;
            }

            case 16847089: {
                Intent intent3 = new Intent("act_service_notify_ble_write_characteristics");
                intent3.putExtra("act_service_key_message_id", 209999);
                // Only arg1 is sent; the written data itself is not part of the intent.
                intent3.putExtra("act_service_key_ble_write_characteristics", msg.arg1);
                service.sendBroadcast(intent3);
                break;
            }

            case 16842770: {
                Intent intent4 = new Intent("act_service_res_get_camera_name_use_macaddress");
                intent4.putExtra("act_service_key_message_id", 20054);
                // msg.obj must be a String or null. Unlike case 16842775, no result code is
                // attached.
                intent4.putExtra("act_service_key_camera_name_use_mac", (String) msg.obj);
                service.sendBroadcast(intent4);
                break;
            }

            case 16842756: {
                Intent intent5 = new Intent("act_service_res_end_camera_connect_list");
                intent5.putExtra("act_service_key_message_id", 20023);
                intent5.putExtra("act_service_key_ret", msg.arg1);
                service.sendBroadcast(intent5);
                break;
            }

            case 16842755: {
                Intent intent6 = new Intent("act_service_res_start_camera_connect_list");
                intent6.putExtra("act_service_key_message_id", 20021);
                intent6.putExtra("act_service_key_ret", msg.arg1);
                service.sendBroadcast(intent6);
                break;
            }

            case 16842762: {
                Intent intent7 = new Intent("act_service_res_connection_establishmen");
                intent7.putExtra("act_service_key_message_id", 20026);
                intent7.putExtra("act_service_key_ret", msg.arg1);
                service.sendBroadcast(intent7);
                break;
            }

            // Not broadcast: passed to the BLE manager with the handler's arg, like 67178504
            // below.
            case 16842773: {
                CameraPairing pairing = service.bleManager;
                pairing.putEvent(msg.what, arg);
                break;
            }

            case 16842758: {
                Intent intent8 = new Intent("act_service_res_disconnect_camera");
                intent8.putExtra("act_service_key_message_id", 20025);
                intent8.putExtra("act_service_key_ret", msg.arg1);
                // A result of 1 clears bleDisconnectGui before the broadcast, so the next
                // disconnect is not treated as UI-started.
                if (msg.arg1 == 1) {
                    service.bleDisconnectGui = false;
                }
                service.sendBroadcast(intent8);
                break;
            }

            case 16842767: {
                // Only failures are handled. A nonzero arg1 is reported as a connect response and
                // then 65542 is posted with payload 1, while a zero result is ignored here.
                if (msg.arg1 != 0) {
                    StringBuilder sb = new StringBuilder("resBLECmd NKL_MESSAGE_BLE_RES_AUTHENTICATION arg1:");
                    sb.append(msg.arg1);
                    Intent intent9 = new Intent("act_service_res_connect_camera_connect");
                    intent9.putExtra("act_service_key_message_id", 20024);
                    intent9.putExtra("act_service_key_ret", msg.arg1);
                    service.sendBroadcast(intent9);
                    service.postToHandler(65542, 0, 0, 1);
                }
                break;
            }

            case 67178504: {
                CameraPairing pairing2 = service.bleManager;
                pairing2.putEvent(msg.what, arg);
                break;
            }

            // Same action and id as case 16842770, but this one also carries arg1 as the result
            // code.
            case 16842775: {
                StringBuilder sb2 = new StringBuilder("resBLECmd NKL_MESSAGE_BLE_RES_CAMERANAME_USE_MACADDRESS arg1:");
                sb2.append(msg.arg1);
                Intent intent10 = new Intent("act_service_res_get_camera_name_use_macaddress");
                intent10.putExtra("act_service_key_message_id", 20054);
                intent10.putExtra("act_service_key_ret", msg.arg1);
                intent10.putExtra("act_service_key_camera_name_use_mac", (String) msg.obj);
                service.sendBroadcast(intent10);
                break;
            }
        }

        current.state = current.state;
        next.state = next.state;
        return 0;
    }
}
