/*
 * Shows and edits three camera properties on one screen: a sync switch (0xD329), the camera clock
 * (0x5011) and the date display order (0xD330), each bound to its row through a SettingItem.
 * Values arrive through ResponseReceiver, which caches each 0x1015 response in dataCache and
 * redraws the clock from it. hasLocationPermission later reads the same cache and enables or
 * disables the clock row depending on the sync switch. Picking a date or a time rewrites the six
 * string fields and sends the whole clock back as a 0x1016 command. Touching the switch sends its
 * inverted state the same way.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.OperationPacket;
import com.belvelia.snapbridge.cmruact.communication.camera.ptpip.packet.Transaction;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.SettingBaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.TimePickerWidget;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.cmruact.utils.codec.SettingIds;
import com.belvelia.snapbridge.sb360170.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class T3_3AreaAndTimeSetting extends SettingBaseActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Zero-padded parts of the camera clock, four digits for the year and two for the rest. They
     * are filled by applyDateTime or by a picker and joined by setDateTime, so picking only a date
     * still resends the last known time.
     */
    String year = null;
    String month = null;
    String day = null;
    String hour = null;
    String minute = null;
    String second = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getActionBar();

        setContentView(R.layout.t3_3_area_and_time_setting);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.I_4836);

        // Property codes this screen works with; the same codes key the SettingItem entries below
        // and the dataCache entries read later.
        deviceIds = new int[]{
                0xD329,
                0x5011,
                0xD330
        };

        items = new ArrayList<SettingItem>()
        {
            {
                add(new SettingItem(0xD329, 4, SettingIds.onOffAltLabels4, true,
                                        findViewById(R.id.smart_phone_sync_setting),
                                        findViewById(R.id.smart_phone_sync_setting_separator),
                                        findViewById(R.id.smartPhoneSync_enable),
                                        findViewById(R.id.smartPhoneSync_sw)));
                // The clock row has no label table and is not marked clickable; its calendar and
                // time views get click listeners only from hasLocationPermission.
                add(new SettingItem(0x5011, 6, null, false,
                                        findViewById(R.id.date_set),
                                        findViewById(R.id.date_set_separarot),
                                        findViewById(R.id.calendar),
                                        findViewById(R.id.time_setting)));
                add(new SettingItem(0xD330, 3, SettingIds.threeLevelLabelsB, true,
                                        findViewById(R.id.date_display_order),
                                        findViewById(R.id.date_display_order_shape_line),
                                        findViewById(R.id.Order)));
            }
        };
        mode = 0;
    }

    @Override
    public final void hasLocationPermission() {
        super.hasLocationPermission();
        findViewById(R.id.date_set).setVisibility(View.VISIBLE);
        findViewById(R.id.date_set_separarot).setVisibility(View.VISIBLE);

        LinearLayout layout = (LinearLayout) findViewById(R.id.date_set);
        int count = layout.getChildCount();
        // With sync on, the clock row is greyed out, its two value views are hidden and their
        // listeners are removed, so the clock cannot be edited by hand.
        if (((Switch) findViewById(R.id.smartPhoneSync_sw)).isChecked()) {
            layout.setEnabled(false);
            for (int idx = 0; idx < count; idx++) {
                layout.getChildAt(idx).setEnabled(false);
            }
            findViewById(R.id.calendar).setVisibility(View.INVISIBLE);
            findViewById(R.id.time_setting).setVisibility(View.INVISIBLE);

            findViewById(R.id.calendar).setOnClickListener(null);
            findViewById(R.id.time_setting).setOnClickListener(null);
        } else {
            layout.setEnabled(true);
            for (int idx = 0; idx < count; idx++) {
                layout.getChildAt(idx).setEnabled(true);
            }
            // dataCache must already hold the 0x5011 value, put there by ResponseReceiver. Its
            // first byte is the character count and is dropped before decoding, e.g. a 33-byte
            // value leaves 32 bytes of UTF-16LE text.
            byte[] data = dataCache.get(0x5011);
            byte[] received = new byte[data.length - 1];
            System.arraycopy(data, 1, received, 0, received.length);
            applyDateTime(received);
            // Listeners are attached only after applyDateTime has filled the fields that onClick
            // parses with Integer.parseInt.
            findViewById(R.id.calendar).setOnClickListener(this);
            findViewById(R.id.time_setting).setOnClickListener(this);
        }
        // Registers the receiver only once, even when this callback runs again.
        if (receiver == null) {
            receiver = new ResponseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("act_service_res_ptp_data");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continues the queued requests each time the screen returns to the foreground.
        processNextRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up button closes the screen, and the item is still passed on to the base
                // class.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.date_display_order:
                intent = new Intent(this, T4_3DateDisplayOrder.class);
                startActivity(intent);
                break;
            case R.id.calendar:
                DatePickerDialog.OnDateSetListener dataPickerListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int yearOfYear, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so monthOfYear 0 is shown and stored
                        // as "01".
                        String result = String.format("%04d/%02d/%02d", yearOfYear, monthOfYear + 1, dayOfMonth);
                        ((TextView) findViewById(R.id.calendar)).setText(result);

                        year = String.format("%04d", yearOfYear);
                        month = String.format("%02d", monthOfYear + 1);
                        day = String.format("%02d", dayOfMonth);
                        setDateTime();
                    }
                };

                // Opens on the current field values, turning the stored one-based month back into
                // a zero-based one.
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, dataPickerListener, Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

                GregorianCalendar gregorianCalendarMax = new GregorianCalendar();
                // Month 11 is December, so the upper bound is the last day of 2099; set leaves the
                // current time of day in place.
                gregorianCalendarMax.set(2099, 11, 31);
                GregorianCalendar gregorianCalendarMin = new GregorianCalendar();
                int minYear = 2000;
                // Models for which isUnsupportedModel is true get 2016 as the earliest year
                // instead of 2000.
                if (isUnsupportedModel() == true) {
                    minYear = 2016;
                }
                gregorianCalendarMin.set(minYear, 0, 1);

                datePickerDialog.getDatePicker().setMaxDate(gregorianCalendarMax.getTimeInMillis());
                datePickerDialog.getDatePicker().setMinDate(gregorianCalendarMin.getTimeInMillis());

                DialogOrientationLock.lockDialog(datePickerDialog, this);
                datePickerDialog.show();
                break;
            case R.id.time_setting:
                TimePickerWidget.OnTimeSetListener timePickerListener = new TimePickerWidget.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute, int second) {
                        String time = String.format("%02d:%02d:%02d", hour, minute, second);
                        ((TextView) findViewById(R.id.time_setting)).setText(time);

                        // Qualified with the outer instance because the listener's parameters hide
                        // the fields of the same names.
                        T3_3AreaAndTimeSetting.this.hour = String.format("%02d", hour);
                        T3_3AreaAndTimeSetting.this.minute = String.format("%02d", minute);
                        T3_3AreaAndTimeSetting.this.second = String.format("%02d", second);
                        setDateTime();
                    }
                };

                TimePickerWidget timePickerWidget = new TimePickerWidget(this,
                        timePickerListener,
                        Integer.parseInt(hour),
                        Integer.parseInt(minute),
                        Integer.parseInt(second));

                timePickerWidget.show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only ACTION_DOWN sends a command, and it sends the opposite of the current state, e.g. a
        // checked switch sends 0. Returning true consumes every event, so the Switch does not
        // toggle itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showLoadingDialog();
            if (((Switch) v).isChecked()) {
                setForegroundDispatch(false);
            } else {
                setForegroundDispatch(true);
            }
        }
            return true;
    }

    private void setDateTime() {
        // Layout is 33 bytes: one count byte, then 15 UTF-16LE characters (30 bytes) at indices 1
        // to 30, then two zero bytes at 31 and 32. The count 0x10 (16) covers the 15 characters
        // plus that zero pair.
        byte[] data = new byte[33];
        int code = 0x5011;
        // Joins the fields into the pattern yyyyMMddThhmmss, 15 characters, which applyDateTime
        // reads back.
        String datetime = year + month + day + "T" + hour + minute + second;
        byte[] dt = datetime.getBytes(StandardCharsets.UTF_16LE);
        // length prefix followed by the UTF-16LE date/time string
        data[0] = 0x10;
        System.arraycopy(dt, 0, data, 1, dt.length);

        // The property code is the command's only parameter. ResponseReceiver reacts to a 0x1016
        // response by moving on to the next queued request.
        cameraSession.enqueueCommand((short)0x1016, new int[] {code}, data);
    }

    private void setForegroundDispatch(boolean on) {
        // Writes the one-byte value 1 or 0 to property 0xD329 the same way setDateTime writes the
        // clock.
        int code = 0xD329;
        byte[] param = new byte[1];
        if (on) {
            param[0] = 1;
        } else {
            param[0] = 0;
        }
        cameraSession.enqueueCommand((short)0x1016, new int[] {code}, param);
    }

    /**
     * Handles PTP data broadcasts while registered; the base receiver sees each intent first.
     */
    public final class ResponseReceiver extends BaseActivity.BleEventReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {

            super.onReceive(context, intent);
            Transaction transaction;
            int requestCode;

            if ("act_service_res_ptp_data".equals(intent.getAction())) {
                int result = intent.getIntExtra("act_service_key_ret", 0);
                transaction = intent.getParcelableExtra("act_service_key_controller_data");
                // Broadcasts that carry no transaction are ignored.
                if (transaction == null) {
                    return;
                }
                byte[] rawData = transaction.data.payload;
                OperationPacket operationPacket = transaction.response;
                requestCode = operationPacket.code;

                switch (requestCode) {
                    // A 0x1015 response carries a property value, and params[0] names the
                    // property. The payload is cloned, so the cached copy stays apart from the
                    // transaction's array.
                    case 0x1015:
                        int code = operationPacket.params[0];

                        dataCache.put(code, rawData.clone());
                        valueCache.put(code, result);

                        // For the clock, the count byte is skipped and the views are refreshed at
                        // once.
                        if(code == 0x5011) {
                            byte[] received = new byte[rawData.length - 1];
                            System.arraycopy(rawData, 1, received, 0, received.length);
                            applyDateTime(received);
                        }
                        break;
                    case 0x1016:
                        code = operationPacket.params[0];
                        // After a write, postNfcTagEvent is called and the next queued request is
                        // started.
                        postNfcTagEvent();
                        processNextRequest();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Expects UTF-16LE text laid out as yyyyMMddThhmmss: indices 0 to 3 year, 4 to 5 month, 6 to 7
     * day, 8 the separator, 9 to 10 hour, 11 to 12 minute, 13 to 14 second. Characters after index
     * 14, such as a decoded zero pair, are ignored, while text shorter than 15 characters makes
     * substring throw.
     */
    private void applyDateTime(byte[] rawData) {

        String data = new String(rawData, StandardCharsets.UTF_16LE);

        findViewById(R.id.calendar).setVisibility(View.VISIBLE);
        year = data.substring(0, 4);
        month = data.substring(4, 6);
        day = data.substring(6, 8);
        ((TextView)findViewById(R.id.calendar)).setText(year + "/" + month + "/" + day);

        findViewById(R.id.time_setting).setVisibility(View.VISIBLE);
        hour = data.substring(9, 11);
        minute = data.substring(11, 13);
        second = data.substring(13, 15);
        ((TextView)findViewById(R.id.time_setting)).setText(hour + ":" + minute + ":" + second);
    }
}
