/*
 * Converts NIS responses into broadcasts. Each known code picks an action, a payload extra cast
 * from obj, and a message ID, and the shared tail adds the ID plus arg1 and arg2 before sending.
 * The latest-firmware response takes its own path. It converts the records to ModelInfo, marks
 * entries that match the stored FirmWareData.txt, and hands them to the service binder. It
 * broadcasts only when the stored data has a supported entry. Every path returns 6.
 */
package com.belvelia.snapbridge.cmruact.ui.background;

import android.content.Intent;
import android.os.Message;
import android.util.Log;

import com.belvelia.snapbridge.cmruact.communication.firmware.model.FirmwareInfo;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Handler for NIS response messages.
 */
final class NisResponseHandler implements CommandHandler {

    @Override
    public final int handle(LSBackgroundService service, ServiceState ss, ServiceState ps, Message msg, Object obj) {
        // The second state is reset before any branch, so even unknown codes leave it at 0.
        ps.state = 0;

        // Map message type to broadcast action and message ID
        Intent intent;
        int messageId;

        switch (msg.what) {
            case 33685507:
                intent = new Intent("act_service_res_nis_signup_clm_user");
                // For this code the payload must be a non-null Integer; unboxing null or casting
                // another type throws.
                intent.putExtra("act_service_key_account_duration", ((Integer) obj).intValue());
                messageId = 20008;
                break;

            case 33685508:
                intent = new Intent("act_service_res_nis_signup_clm_user_with_existing_nisuser");
                intent.putExtra("act_service_key_account_duration", ((Integer) obj).intValue());
                messageId = 20009;
                break;

            case 33685509:
                intent = new Intent("act_service_res_nis_get_country_master");
                intent.putExtra("act_service_key_country_master", (DeviceList) obj);
                messageId = 20012;
                break;

            case 33685510:
                intent = new Intent("act_service_res_nis_get_terms_of_service");
                intent.putExtra("act_service_key_terms_service", (ProfileInfo) obj);
                messageId = 20013;
                break;

            case 33685511:
                intent = new Intent("act_service_res_nis_agree_terms_of_service");
                intent.putExtra("act_service_key_account_duration", ((Integer) obj).intValue());
                messageId = 20014;
                break;

            case 33685512:
                intent = new Intent("act_service_res_nis_confirm_existing_nis");
                intent.putExtra("act_service_key_confirm_exis_nis", (CameraOptions) obj);
                messageId = 20015;
                break;

            case 33685513:
                intent = new Intent("act_service_res_nis_signin_clm_user_use_access_token");
                intent.putExtra("act_service_key_clm_user", (TransferState) obj);
                messageId = 20036;
                break;

            case 33685514:
                intent = new Intent("act_service_res_nis_signin_clm_user");
                intent.putExtra("act_service_key_clm_user", (TransferState) obj);
                messageId = 20016;
                break;

            case 33685515:
                intent = new Intent("act_service_res_nis_register_product");
                intent.putExtra("act_service_key_account_duration", ((Integer) obj).intValue());
                messageId = 20017;
                break;

            case 33685516:
                Intent firmwareIntent = new Intent("act_service_res_nis_get_latest_firmware_info");

                // A null payload skips conversion and storage. The stored-file check below still
                // runs and may still broadcast, just without the firmware info extra.
                if (obj != null) {
                    FirmwareInfo[] firmwareInfoArray = (FirmwareInfo[]) obj;

                    // Each firmware record maps one to one onto a ModelInfo at the same index, so
                    // three records give a three-entry array.
                    ModelInfo[] modelInfoArray = new ModelInfo[firmwareInfoArray.length];
                    for (int i = 0; i < firmwareInfoArray.length; i++) {
                        // name, display name (as the information list shows it), code, version,
                        // download address, release date
                        modelInfoArray[i] = new ModelInfo(
                                firmwareInfoArray[i].modelName,
                                firmwareInfoArray[i].notes,
                                firmwareInfoArray[i].modelCode,
                                firmwareInfoArray[i].version,
                                firmwareInfoArray[i].downloadUrl,
                                firmwareInfoArray[i].releaseDate,
                                firmwareInfoArray[i].updateAvailable
                        );
                    }

                    // Check read/unread status from stored data
                    try (FileInputStream fis = service.openFileInput("FirmWareData.txt")) {
                        // The file is read as a serialized ModelInfo array. A new entry gets
                        // online set to true when any stored entry has an equal name and firmware,
                        // for example the same model with unchanged firmware.
                        ObjectInputStream ois = new ObjectInputStream(fis);

                        ModelInfo[] modelInfoArray2 = (ModelInfo[]) ois.readObject();

                        for (ModelInfo newModelInfo : modelInfoArray) {
                            for (ModelInfo oldModelInfo : modelInfoArray2) {
                                if (newModelInfo.name.equals(oldModelInfo.name) &&
                                        newModelInfo.firmware.equals(oldModelInfo.firmware)) {
                                    newModelInfo.online = true;
                                }
                            }
                        }

                        ois.close();
                    } catch (Exception e) {
                        // A missing or unreadable file lands here. The stack trace string is built
                        // and discarded, and the new entries keep the online value they were
                        // constructed with.
                        Log.getStackTraceString(e);
                    }

                    // The intent extra and the binder receive the same array, so both see the
                    // online flags set above.
                    firmwareIntent.putExtra("act_service_key_firmware_info", modelInfoArray);

                    // Hand firmware info to the service binder
                    Map<String, Object> firmwarePayload = new HashMap<>();
                    // The binder receives the array inside a one-entry map through putValues.
                    firmwarePayload.put("act_NkLNISServiceLatestFirmwareInfo", modelInfoArray);
                    service.serviceBinder.putValues(firmwarePayload);

                    // The current time is stored as the last update only when a firmware array
                    // arrived.
                    Date timeNow = new Date(System.currentTimeMillis());
                    service.transferSession.storeLastUpdate(timeNow);
                }

                // Check for unread firmware
                int notYetReadCount = 0;
                boolean hasReadInfo = false;

                // Reads the stored file again, through the application context. It counts entries
                // whose online flag is false and checks whether any entry has supported set,
                // skipping null elements. The count comes from the stored file, not from the array
                // just received.
                try (FileInputStream fis = service.getApplicationContext().openFileInput("FirmWareData.txt")) {
                    ObjectInputStream ois = new ObjectInputStream(fis);

                    ModelInfo[] modelInfoArray = (ModelInfo[]) ois.readObject();
                    ois.close();

                    for (ModelInfo info : modelInfoArray) {
                        if (info != null && !info.online) {
                            notYetReadCount++;
                        }
                        if (info != null && true == info.supported) {
                            hasReadInfo = true;
                        }
                    }
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                }

                Integer.toString(notYetReadCount);

                // If no stored entry is marked supported, or the file could not be read, no
                // broadcast is sent for this response.
                if (true == hasReadInfo) {
                    firmwareIntent.putExtra("act_service_key_message_id", 20018);
                    firmwareIntent.putExtra("act_service_key_not_yet_read_count", notYetReadCount);
                    firmwareIntent.putExtra("act_service_key_ret", msg.arg1);
                    firmwareIntent.putExtra("act_service_key_ret2", msg.arg2);
                    service.sendBroadcast(firmwareIntent);
                }

                // Returns here so that the shared tail below does not send a second broadcast.
                return 6;

            case 33685518:
                // This response adds no payload extra, only the common ID and result fields.
                intent = new Intent("act_service_res_nis_check_password_nisuser");
                messageId = 20059;
                break;

            case 33685519:
                intent = new Intent("act_service_res_nis_confirm_existing_clm");
                intent.putExtra("act_service_key_confirm_exis_clm", (CameraSettings) obj);
                messageId = 20060;
                break;

            // Unknown codes return early with no broadcast; the second state is already 0.
            default:
                // Unknown message: nothing to broadcast
                return 6;
        }

        // Common tail for every other case: arg1 and arg2 go out as the two result extras.
        intent.putExtra("act_service_key_message_id", messageId);
        intent.putExtra("act_service_key_ret", msg.arg1);
        intent.putExtra("act_service_key_ret2", msg.arg2);
        service.sendBroadcast(intent);

        return 6;
    }
}
