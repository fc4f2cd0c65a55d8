package com.belvelia.snapbridge.cmruact.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.DataPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.camera.CameraTopActivity;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.codec.PtpCommandThread;
import com.belvelia.snapbridge.cmruact.utils.codec.PtpProperty;
import com.belvelia.snapbridge.sb360170.R;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingBaseActivity extends BaseActivity {

    public final class SettingReceiver extends BleEventReceiver {
        public SettingReceiver() {
            super();
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            int messageId = R.string.M_836;
            switch (intent.getAction()) {
                case "act_service_res_ptp_data": {
                    PtpCommandThread session = SettingBaseActivity.this.cameraSession;
                    session.ptpSendCount--;
                    StringBuilder sb = new StringBuilder();
                    sb.append("Decrement mPtpSendCount");
                    sb.append(String.format(" = %d", new Object[]{Integer.valueOf(session.ptpSendCount)}));
                    if (session.ptpSendCount == 0) {
                        session.sendTimer.cancel();
                        session.sendTimer = null;
                        session.timeoutTask.cancel();
                        session.timeoutTask = null;
                    }
                    int resultCode = intent.getIntExtra("act_service_key_ret", 0);
                    sb = new StringBuilder();
                    sb.append("SettingBaseActivity onReceive Response Arg1");
                    sb.append(String.format(" = 0x%04x", new Object[]{Integer.valueOf(resultCode)}));
                    if (resultCode != 8193) {
                        if (SettingBaseActivity.this.cameraSession.ptpSendCount >= 0) {
                            showErrorDialog(context, R.string.M_837);
                            SettingBaseActivity.this.hideLoadingDialog();
                        }
                        return;
                    }
                    Transaction responsePackage = (Transaction) intent.getParcelableExtra("act_service_key_controller_data");
                    if (responsePackage == null) {
                        if (SettingBaseActivity.this.cameraSession.ptpSendCount >= 0) {
                            showErrorDialog(context, R.string.M_837);
                            SettingBaseActivity.this.hideLoadingDialog();
                        }
                        return;
                    }
                    DataPacket data2 = responsePackage.data;
                    OperationPacket response = responsePackage.response;
                    byte[] payload = data2.payload;
                    byte[] data;
                    int[] devices;
                    PtpProperty cameraProperty;
                    switch (response.code) {
                        case (short) -24831:
                            if (resultCode != 8193) {
                                showErrorDialog(context, R.string.M_837);
                                return;
                            }
                            data = payload.clone();
                            devices = response.params;
                            sb = new StringBuilder();
                            sb.append("SettingBaseActivity onReceive ");
                            sb.append(String.format("Device = 0x%x", new Object[]{Integer.valueOf(devices[0])}));
                            cameraProperty = new PtpProperty();
                            cameraProperty.parse(data);
                            SettingBaseActivity.this.cameraSession.supportedProperties.put(devices[0], cameraProperty);
                            return;
                        case 4097:
                            if (resultCode == 8193) {
                                SettingBaseActivity.this.cameraSession.loadDeviceInfo(payload);
                                return;
                            }
                            showErrorDialog(context, R.string.M_837);
                            return;
                        case 4116:
                            if (resultCode != 8193) {
                                showErrorDialog(context, R.string.M_837);
                                return;
                            }
                            data = payload.clone();
                            devices = response.params;
                            sb = new StringBuilder();
                            sb.append("SettingBaseActivity onReceive ");
                            sb.append(String.format("Device = 0x%x", new Object[]{Integer.valueOf(devices[0])}));
                            SettingBaseActivity.this.pendingCount2--;
                            sb = new StringBuilder();
                            sb.append("SettingBaseActivity onReceive Support Device Response");
                            sb.append(String.format(" = %d", new Object[]{Integer.valueOf(SettingBaseActivity.this.pendingCount2)}));
                            cameraProperty = new PtpProperty();
                            cameraProperty.parse(data);
                            SettingBaseActivity.this.cameraSession.propertiesById.put(devices[0], cameraProperty);
                            if (SettingBaseActivity.this.pendingCount2 == 0) {
                                switch (SettingBaseActivity.this.mode) {
                                    case 0:
                                        SettingBaseActivity.this.hasLocationPermission();
                                        break;
                                    case 1:
                                        SettingBaseActivity.this.proceedWithLocation();
                                        break;
                                    default:
                                        break;
                                }
                                SettingBaseActivity.this.hideLoadingDialog();
                            }
                            return;
                        case 4117:
                            if (resultCode != 8193) {
                                showErrorDialog(context, R.string.M_837);
                                return;
                            }
                            devices = response.params;
                            sb = new StringBuilder();
                            sb.append("SettingBaseActivity onReceive ");
                            sb.append(String.format("Device = 0x%x", new Object[]{Integer.valueOf(devices[0])}));
                            byte[] cache = payload.clone();
                            SettingBaseActivity.this.dataCache.put(devices[0], cache);
                            SettingBaseActivity.this.valueCache.put(devices[0], resultCode);
                            return;
                        case 4118:
                            if (resultCode != 8193) {
                                showErrorDialog(context, R.string.M_836);
                            } else {
                                devices = response.params;
                                sb = new StringBuilder();
                                sb.append("SettingBaseActivity onReceive ");
                                sb.append(String.format("Device = 0x%x", new Object[]{Integer.valueOf(devices[0])}));
                            }
                            SettingBaseActivity.this.hideLoadingDialog();
                            return;
                        default:
                            return;
                    }
                }
                case "act_service_notify_ptp_connect":
                    SettingBaseActivity.this.cameraSession.openSession();
                    return;
                case "act_notify_ptp_timeout": {
                    short opcode = intent.getShortExtra("op_code", (short) 0);
                    switch (opcode) {
                        case 4097:
                        case 4116:
                        case 4117:
                            messageId = R.string.M_837;
                            break;
                        default:
                            break;
                    }
                    showErrorDialog(context, messageId);
                    SettingBaseActivity.this.hideLoadingDialog();
                    return;
                }
                default:
                    return;
            }
        }

        private void showErrorDialog(Context context, int resId) {
            if (!SettingBaseActivity.this.dialogShown2 && SettingBaseActivity.this.showDialogs) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(resId);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        SettingBaseActivity.this.dialogShown2 = false;
                        Intent intent = new Intent(SettingBaseActivity.this.getApplicationContext(), CameraTopActivity.class);
                        intent.setFlags(67108864);
                        SettingBaseActivity.this.startActivity(intent);
                    }
                });
                DialogOrientationLock.showLockedDialog(builder, SettingBaseActivity.this);
                SettingBaseActivity.this.dialogShown2 = true;
            }
        }
    }

    public final class SettingItem {
        public View caption = null;
        public boolean clickable = true;
        public View container = null;
        Map<Integer, Integer> choices = null;
        public int itemId = 0;
        public int kind = 0;
        public int param = 0;
        public View switchView = null;
        public View valueView = null;

        public SettingItem(int itemId, int kind, Map<Integer, Integer> choices, boolean clickable, View container, View caption, View valueView, View switchView) {
            this.itemId = itemId;
            this.kind = kind;
            this.param = 0;
            this.choices = choices;
            this.clickable = clickable;
            this.container = container;
            this.caption = caption;
            this.valueView = valueView;
            this.switchView = switchView;
        }

        public SettingItem(int itemId, int kind, int param, Map<Integer, Integer> choices, View container, View caption, View valueView, View switchView) {
            this.itemId = itemId;
            this.kind = kind;
            this.param = param;
            this.choices = choices;
            this.clickable = true;
            this.container = container;
            this.caption = caption;
            this.valueView = valueView;
            this.switchView = switchView;
        }

        public SettingItem(int kind, View container, View caption) {
            this.kind = kind;
            this.container = container;
            this.caption = caption;
            this.clickable = true;
        }

        public SettingItem(int itemId, int kind, int param, boolean clickable, View container, View caption, View valueView) {
            this.itemId = itemId;
            this.kind = kind;
            this.param = param;
            this.choices = null;
            this.clickable = clickable;
            this.container = container;
            this.caption = caption;
            this.valueView = valueView;
            this.switchView = null;
        }

        public SettingItem(int itemId, int kind, Map<Integer, Integer> choices, boolean clickable, View container, View caption, View valueView) {
            this.itemId = itemId;
            this.kind = kind;
            this.param = 0;
            this.choices = choices;
            this.clickable = clickable;
            this.container = container;
            this.caption = caption;
            this.valueView = valueView;
            this.switchView = null;
        }
    }

    protected boolean dialogShown2 = false;
    protected int pendingCount2 = 0;

    class PropertyFetchTask extends AsyncTask<Void, Void, Boolean> {
        PropertyFetchTask() {
        }

        @Override
        protected final void onPreExecute() {
            SettingBaseActivity.this.showLoadingDialog();
        }

        @Override
        protected final Boolean doInBackground(Void... voids) {
            // Waits about three seconds for the PTP session to become ready
            int i = 60;
            while (i >= 0 && !SettingBaseActivity.this.cameraSession.isInitialized()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.getMessage();
                }
                i--;
            }
            if (i >= 0) {
                return Boolean.valueOf(true);
            }
            return Boolean.valueOf(false);
        }

        @Override
        protected final void onPostExecute(Boolean bool) {
            if (bool.booleanValue()) {
                SharedPreferences sharedPreferences = SettingBaseActivity.this.app.getApplicationContext().getSharedPreferences("devInfoPref", 0);
                int[] params = {0};
                SettingBaseActivity.this.pendingCount2 = 0;
                if (SettingBaseActivity.this.deviceIds != null) {
                    for (int i = 0; i < SettingBaseActivity.this.deviceIds.length; i++) {
                        if (sharedPreferences.getBoolean(String.valueOf(SettingBaseActivity.this.deviceIds[i]), false)) {
                            SettingBaseActivity.this.pendingCount2++;
                            StringBuilder sb = new StringBuilder();
                            sb.append("SettingBaseActivity Support Device Count");
                            sb.append(String.format(" = %d", new Object[]{Integer.valueOf(SettingBaseActivity.this.pendingCount2)}));
                            params[0] = SettingBaseActivity.this.deviceIds[i];
                            SettingBaseActivity.this.cameraSession.enqueueCommand((short) 4117, params, null);
                            SettingBaseActivity.this.cameraSession.enqueueCommand((short) -24831, params, null);
                            SettingBaseActivity.this.cameraSession.enqueueCommand((short) 4116, params, null);
                        }
                    }
                }
                return;
            }
            Intent intent = new Intent("act_notify_ptp_timeout");
            intent.putExtra("op_code", (short) 4097);
            SettingBaseActivity.this.app.sendBroadcast(intent);
        }
    }

    protected int mode = 0;
    protected BleEventReceiver receiver = null;
    protected int savedOrientation = -1;
    public boolean showDialogs = true;
    protected int[] deviceIds = null;
    protected List<SettingItem> items = null;
    public Map<Integer, byte[]> dataCache = null;
    public Map<Integer, Integer> valueCache = null;
    AsyncTask<Void, Void, Boolean> fetchTask = null;

    protected final void onRadioClick(View view) {
        int[] params = new int[1];
        int size = this.items.size();
        for (int i = 0; i < size; i++) {
            SettingItem settingItem = this.items.get(i);
            if (settingItem.container.getVisibility() == 0) {
                if (settingItem.container.getId() == view.getId()) {
                    if (!((RadioButton) settingItem.valueView).isChecked()) {
                        showLoadingDialog();
                        ((RadioButton) settingItem.valueView).setChecked(true);
                        params[0] = settingItem.itemId;
                        PtpProperty propertyDesc = this.cameraSession.getPropertyDesc(params[0]);
                        byte[] value = new byte[propertyDesc.getDataSize()];
                        ByteBuffer buffer = ByteBuffer.wrap(value);
                        buffer.order(ByteOrder.LITTLE_ENDIAN);
                        propertyDesc.writeValue(settingItem.param, buffer);
                        this.cameraSession.enqueueCommand((short) 4118, params, value);
                    }
                } else {
                    ((RadioButton) settingItem.valueView).setChecked(false);
                }
            }
        }
    }

    protected final void updateSwitch(SettingItem settingItem) {
        int propertyCode = settingItem.itemId;
        ByteBuffer buffer = ByteBuffer.wrap(this.dataCache.get(propertyCode));
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        PtpProperty propertyDesc = this.cameraSession.getPropertyDesc(propertyCode);
        PtpProperty supportedProperty = this.cameraSession.getSupportedProperty(propertyCode);
        int readValue = propertyDesc.readInt(buffer);
        if (propertyDesc != null) {
            if (readValue == 0) {
                ((Switch) settingItem.switchView).setChecked(false);
            } else {
                ((Switch) settingItem.switchView).setChecked(true);
            }
            settingItem.switchView.setVisibility(0);
            if (propertyDesc.arrayCount != supportedProperty.arrayCount) {
                settingItem.switchView.setOnTouchListener(null);
                settingItem.switchView.setEnabled(false);
            } else {
                if (settingItem.clickable) {
                    settingItem.switchView.setOnTouchListener((View.OnTouchListener) this);
                }
                settingItem.switchView.setEnabled(true);
            }
        }
    }

    protected final void updateValueText(SettingItem settingItem) {
        int propertyCode = settingItem.itemId;
        byte[] value = this.dataCache.get(propertyCode);
        ByteBuffer buffer = ByteBuffer.wrap(value);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        PtpProperty propertyDesc = this.cameraSession.getPropertyDesc(propertyCode);
        if (propertyDesc != null) {
            int readValue = propertyDesc.readInt(buffer);
            if (readValue != 65536) {
                if (readValue == 65537) {
                    // String value: first byte is the UTF-16LE character count
                    String text = null;
                    if (value[0] != (byte) 0) {
                        int length = Math.min((value[0] & 0xFF) * 2, (value.length - 1) & ~1);
                        byte[] chars = new byte[length];
                        System.arraycopy(value, 1, chars, 0, length);
                        String decoded = new String(chars, StandardCharsets.UTF_16LE);
                        if (!decoded.isEmpty() && decoded.charAt(decoded.length() - 1) == '\u0000') {
                            decoded = decoded.substring(0, decoded.length() - 1);
                        }
                        text = decoded;
                    }
                    ((TextView) settingItem.valueView).setText(text);
                    settingItem.valueView.setVisibility(0);
                } else {
                    boolean mapped = false;
                    if (settingItem.choices != null) {
                        try {
                            readValue = settingItem.choices.get(readValue).intValue();
                            mapped = true;
                        } catch (NullPointerException e) {
                        }
                    }
                    if (mapped) {
                        ((TextView) settingItem.valueView).setText(readValue);
                    } else {
                        ((TextView) settingItem.valueView).setText(String.valueOf(readValue));
                    }
                    settingItem.valueView.setVisibility(0);
                }
            }
        }
    }

    public final void postNfcTagEvent() {
        if (this.mode == 0 && this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                SettingItem settingItem = this.items.get(i);
                switch (settingItem.kind) {
                    case 3:
                        settingItem.valueView.setVisibility(4);
                        break;
                    case 4:
                        settingItem.valueView.setVisibility(4);
                        settingItem.switchView.setVisibility(4);
                        settingItem.switchView.setOnTouchListener(null);
                        break;
                    case 7:
                        ((RadioButton) settingItem.valueView).setChecked(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected void hasLocationPermission() {
        if (this.items != null) {
            SharedPreferences sharedPreferences = this.app.getApplicationContext().getSharedPreferences("devInfoPref", 0);
            int i = 0;
            while (i < this.items.size()) {
                SettingItem settingItem = this.items.get(i);
                switch (settingItem.kind) {
                    case 0:
                        settingItem.container.setVisibility(0);
                        if (settingItem.caption != null) {
                            settingItem.caption.setVisibility(0);
                        }
                        if (settingItem.clickable) {
                            settingItem.container.setOnClickListener((View.OnClickListener) this);
                        }
                        break;
                    case 1:
                        if (this.cameraSession.matchesSerialNumber("KeyMission 360")) {
                            settingItem.container.setVisibility(0);
                            if (settingItem.caption != null) {
                                settingItem.caption.setVisibility(0);
                            }
                            if (settingItem.clickable) {
                                settingItem.container.setOnClickListener((View.OnClickListener) this);
                            }
                        }
                        break;
                    case 2:
                        if (this.cameraSession.matchesSerialNumber("KeyMission170") || this.cameraSession.matchesSerialNumber("KeyMission 170")) {
                            settingItem.container.setVisibility(0);
                            if (settingItem.caption != null) {
                                settingItem.caption.setVisibility(0);
                            }
                            if (settingItem.clickable) {
                                settingItem.container.setOnClickListener((View.OnClickListener) this);
                            }
                            if (settingItem.itemId == 54094) {
                                int propertyCode = settingItem.itemId;
                                this.cameraSession.getPropertyDesc(propertyCode);
                                PtpProperty supportedProperty = this.cameraSession.getSupportedProperty(propertyCode);
                                LinearLayout linearLayout = (LinearLayout) settingItem.container;
                                int childCount = linearLayout.getChildCount();
                                if (supportedProperty.arrayCount == (char) 0 || this.valueCache.get(propertyCode).intValue() == 44801) {
                                    linearLayout.setEnabled(false);
                                    for (int j = 0; j < childCount; j++) {
                                        linearLayout.getChildAt(j).setEnabled(false);
                                    }
                                }
                            }
                        }
                        break;
                    case 3: {
                        int propertyCode = settingItem.itemId;
                        PtpProperty propertyDesc = this.cameraSession.getPropertyDesc(propertyCode);
                        PtpProperty supportedProperty = this.cameraSession.getSupportedProperty(propertyCode);
                        if (sharedPreferences.getBoolean(String.valueOf(propertyCode), false)) {
                            settingItem.container.setVisibility(0);
                            if (settingItem.clickable) {
                                settingItem.container.setOnClickListener((View.OnClickListener) this);
                            }
                            if (propertyDesc.dataType != '\uffff') {
                                LinearLayout linearLayout = (LinearLayout) settingItem.container;
                                int childCount = linearLayout.getChildCount();
                                if (supportedProperty.arrayCount <= (char) 1 || this.valueCache.get(propertyCode).intValue() == 44801) {
                                    linearLayout.setEnabled(false);
                                    for (int j = 0; j < childCount; j++) {
                                        linearLayout.getChildAt(j).setEnabled(false);
                                    }
                                    if (settingItem.clickable) {
                                        linearLayout.setOnClickListener(null);
                                    }
                                } else {
                                    linearLayout.setEnabled(true);
                                    for (int j = 0; j < childCount; j++) {
                                        linearLayout.getChildAt(j).setEnabled(true);
                                    }
                                }
                                if (supportedProperty.arrayCount != (char) 0) {
                                    updateValueText(settingItem);
                                }
                            } else {
                                updateValueText(settingItem);
                            }
                            if (settingItem.caption != null) {
                                settingItem.caption.setVisibility(0);
                            }
                        }
                        break;
                    }
                    case 4: {
                        int propertyCode = settingItem.itemId;
                        this.cameraSession.getPropertyDesc(propertyCode);
                        PtpProperty supportedProperty = this.cameraSession.getSupportedProperty(propertyCode);
                        if (sharedPreferences.getBoolean(String.valueOf(propertyCode), false)) {
                            settingItem.container.setVisibility(0);
                            LinearLayout linearLayout = (LinearLayout) settingItem.container;
                            int childCount = linearLayout.getChildCount();
                            if (supportedProperty.arrayCount == 0 || supportedProperty.arrayCount == 1 || this.valueCache.get(propertyCode).intValue() == 44801) {
                                linearLayout.setEnabled(false);
                                for (int j = 0; j < childCount; j++) {
                                    linearLayout.getChildAt(j).setEnabled(false);
                                }
                                settingItem.switchView.setAlpha(0.3f);
                            } else {
                                linearLayout.setEnabled(true);
                                for (int j = 0; j < childCount; j++) {
                                    linearLayout.getChildAt(j).setEnabled(true);
                                }
                                settingItem.switchView.setAlpha(1.0f);
                            }
                            if (settingItem.caption != null) {
                                settingItem.caption.setVisibility(0);
                            }
                            updateValueText(settingItem);
                            updateSwitch(settingItem);
                        }
                        break;
                    }
                    case 5:
                        settingItem.container.setVisibility(0);
                        if (settingItem.caption != null) {
                            settingItem.caption.setVisibility(0);
                        }
                        if (settingItem.clickable) {
                            settingItem.container.setOnClickListener((View.OnClickListener) this);
                        }
                        break;
                    default:
                        break;
                }
                i++;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.dataCache = new HashMap<>();
        this.valueCache = new HashMap<>();
        this.savedOrientation = getRequestedOrientation();
        this.bleReceiver = new SettingReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.fetchTask != null) {
            this.fetchTask.cancel(true);
        }
        this.fetchTask = null;
        this.savedOrientation = getRequestedOrientation() == 14 ? getResources().getConfiguration().orientation : -1;
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        this.bleState.isRunning = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!this.isForeground) {
            startCameraTop(getApplicationContext());
        }
    }

    @Override
    public void onResume() {
        if (this.bleReceiver == null) {
            this.bleReceiver = new SettingReceiver();
        }
        super.onResume();
        if (this.pairingFound) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(R.string.M_733);
            builder.setPositiveButton(R.string.I_4717, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(SettingBaseActivity.this.getApplicationContext(), CameraTopActivity.class);
                    intent.setFlags(67108864);
                    SettingBaseActivity.this.startActivity(intent);
                }
            });
            DialogOrientationLock.showLockedDialog(builder, this);
        }
        postNfcTagEvent();
        if (this.savedOrientation != -1) {
            if (this.savedOrientation == 2) {
                setRequestedOrientation(0);
            } else {
                setRequestedOrientation(1);
            }
        }
        this.cameraSession = PtpCommandThread.getInstance(this.app, this.app.backgroundService);
        this.cameraSession.ptpSendCount = 0;
        this.bleState.isRunning = true;
        this.returnToHome = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setKeepScreenOn(false);
    }

    protected void proceedWithLocation() {
        if (this.items != null) {
            for (int i = 0; i < this.items.size(); i++) {
                SettingItem settingItem = this.items.get(i);
                int propertyCode = settingItem.itemId;
                PtpProperty propertyDesc = this.cameraSession.getPropertyDesc(propertyCode);
                PtpProperty supportedProperty = this.cameraSession.getSupportedProperty(propertyCode);
                ByteBuffer valueBuffer = ByteBuffer.wrap(this.dataCache.get(propertyCode));
                valueBuffer.order(ByteOrder.LITTLE_ENDIAN);
                int currentValue = propertyDesc.readInt(valueBuffer);
                if (propertyDesc != null && propertyDesc.formatCode == 2) {
                    ByteBuffer formBuffer = ByteBuffer.wrap(propertyDesc.arrayData);
                    formBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    ByteBuffer supportedBuffer = ByteBuffer.wrap(supportedProperty.arrayData);
                    supportedBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    char formCount = propertyDesc.arrayCount;
                    for (int j = 0; j < formCount; j++) {
                        int formValue = propertyDesc.readInt(formBuffer);
                        if (settingItem.param == formValue) {
                            settingItem.container.setVisibility(0);
                            if (settingItem.caption != null) {
                                settingItem.caption.setVisibility(0);
                            }
                            if (settingItem.clickable) {
                                settingItem.container.setOnClickListener((View.OnClickListener) this);
                            }
                            if (settingItem.valueView != null && formValue == currentValue) {
                                ((RadioButton) settingItem.valueView).setChecked(true);
                            }
                            // Look for this option among the currently selectable values
                            char supportedCount = supportedProperty.arrayCount;
                            int k;
                            for (k = 0; k < supportedCount && formValue != supportedProperty.readInt(supportedBuffer); k++) {
                            }
                            LinearLayout linearLayout = (LinearLayout) settingItem.container;
                            int childCount = linearLayout.getChildCount();
                            if (k == supportedCount) {
                                linearLayout.setEnabled(false);
                                for (int n = 0; n < childCount; n++) {
                                    linearLayout.getChildAt(n).setEnabled(false);
                                }
                                if (settingItem.clickable) {
                                    linearLayout.setOnClickListener(null);
                                }
                            } else {
                                linearLayout.setEnabled(true);
                                for (int n = 0; n < childCount; n++) {
                                    linearLayout.getChildAt(n).setEnabled(true);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    public final void processNextRequest() {
        if (!this.pairingFound) {
            this.fetchTask = new PropertyFetchTask();
            this.fetchTask.execute(new Void[0]);
        }
    }
}
