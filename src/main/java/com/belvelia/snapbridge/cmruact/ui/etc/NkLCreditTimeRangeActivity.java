/*
 * Edits a start and an end time for the timed credit stamp, plus an on/off switch for it, all
 * stored through BaseActivity's int and string preferences. Every resume rebuilds both Calendars:
 * the first time it seeds and stores a range from now to two hours later, and afterwards it
 * reloads the stored epoch milliseconds. Tapping either row opens a DateTimePickerDialog tagged
 * with that end's key. onConfirm uses the tag to copy the picked time into the matching Calendar,
 * pulls the other end along if the range would invert, then refreshes the label and stores the
 * value. The keys "datetime_start" and "datetime_end" select the end in every helper.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.common.widgets.SwitchBar;
import com.belvelia.snapbridge.sb360170.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NkLCreditTimeRangeActivity extends BaseActivity implements SwitchBar.SwitchBarListener, DateTimePickerDialog.DateTimeListener {
    private final String startKey = "datetime_start";
    private final String endKey = "datetime_end";
    /**
     * Both ends are rebuilt in onResume and changed in place by onConfirm; they stay null until
     * the first resume.
     */
    Calendar startTime = null;
    Calendar endTime = null;
    private SwitchBar switchBar = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_time_range);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // switchBar is looked up in onResume, which always runs before onPause, so it is set by
        // the time this runs.
        this.switchBar.removeSwitchBarListener(this);
    }

    @Override
    public final void setForegroundDispatch(boolean on) {
        // Stores the switch state as an int flag; onResume reads it back through
        // CreditKeys.toBoolean.
        putIntPref("modules_creditstamp_timed", CreditKeys.toInt(on));
    }

    @Override
    public void onResume() {
        super.onResume();
        this.showDisconnectDialog = false;
        this.switchBar = (SwitchBar) findViewById(R.id.switchBar_creditEnable);
        this.switchBar.setChecked(CreditKeys.toBoolean(getIntPref("modules_creditstamp_timed")));
        this.switchBar.addSwitchBarListener(this);
        this.switchBar.updateView();
        // Set once, after the default range has been stored, so later resumes load the stored
        // range instead of overwriting it.
        boolean hasInit = CreditKeys.toBoolean(getIntPref("key_credit_has_load_timerange"));
        Calendar c = Calendar.getInstance();
        // Calendar fields 1, 2, 5, 11 and 12 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY and
        // MINUTE.
        int year = c.get(1);
        int month = c.get(2);
        int day = c.get(5);
        int hour = c.get(11);
        int minute = c.get(12);
        this.startTime = Calendar.getInstance();
        this.startTime.set(1, year);
        this.startTime.set(2, month);
        this.startTime.set(5, day);
        this.startTime.set(11, hour);
        this.startTime.set(12, minute);
        // Zeroing SECOND (13) and MILLISECOND (14) truncates to the minute: opening at
        // 14:37:25.480 gives both ends 14:37:00.000.
        this.startTime.set(13, 0);
        this.startTime.set(14, 0);
        this.endTime = Calendar.getInstance();
        this.endTime.set(1, year);
        this.endTime.set(2, month);
        this.endTime.set(5, day);
        this.endTime.set(11, hour);
        this.endTime.set(12, minute);
        this.endTime.set(13, 0);
        this.endTime.set(14, 0);
        // First run: store now .. now + 2h as the default range
        if (!hasInit) {
            formatAddress("datetime_start");
            // The end gets two hours added after the start is stored but before its own store, so
            // a 14:37 start gives a 16:37 end.
            this.endTime.add(11, 2);
            formatAddress("datetime_end");
            super.putIntPref("key_credit_has_load_timerange", 1);
        } else {
            // Replaces the seeded values with the stored ones; a missing preference leaves that
            // end at the current time.
            forwardToService("datetime_start");
            forwardToService("datetime_end");
        }
        // Labels are refreshed only after both Calendars hold their final values.
        refreshTimeLabel("datetime_start");
        refreshTimeLabel("datetime_end");
        View v_startTime = findViewById(R.id.layout_startTime);
        ((TextView) v_startTime.findViewById(R.id.textView_title)).setText(R.string.IDS_UI_CP22_TIME_START);
        v_startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DateTimePickerDialog dialog = new DateTimePickerDialog();
                dialog.setDateTime(NkLCreditTimeRangeActivity.this.startTime, R.string.IDS_UI_CP22_TIME_START);
                // The tag carries the key that onConfirm uses to decide which end to update.
                dialog.show(NkLCreditTimeRangeActivity.this.getSupportFragmentManager(), "datetime_start");
            }
        });
        View v_endTime = findViewById(R.id.layout_endTime);
        ((TextView) v_endTime.findViewById(R.id.textView_title)).setText(R.string.IDS_UI_CP22_TIME_END);
        v_endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DateTimePickerDialog dialog = new DateTimePickerDialog();
                dialog.setDateTime(NkLCreditTimeRangeActivity.this.endTime, R.string.IDS_UI_CP22_TIME_END);
                dialog.show(NkLCreditTimeRangeActivity.this.getSupportFragmentManager(), "datetime_end");
            }
        });
    }

    @Override
    public final void onConfirm(android.support.v4.app.DialogFragment dialog) {
        String key = dialog.getTag();
        // Dialogs with any other tag are ignored.
        if (key.equals("datetime_start") || key.equals("datetime_end")) {
            // A dialog recreated after rotation wrote into its own copy, not into this end.
            Calendar picked = ((DateTimePickerDialog) dialog).getDateTime();
            (key.equals("datetime_start") ? this.startTime : this.endTime).setTimeInMillis(picked.getTimeInMillis());
            // Keep the range ordered: move the other end along when the edited one passes it
            if (key.equals("datetime_start")) {
                // Example: with a range of 10:00 to 12:00 and a new start of 13:30, the start is
                // after the end, so the end becomes 13:30 and its label and stored value are
                // updated before the start's.
                if (this.startTime.after(this.endTime)) {
                    // The five-argument set copies year through minute only; the end keeps its own
                    // seconds and milliseconds.
                    this.endTime.set(this.startTime.get(1), this.startTime.get(2), this.startTime.get(5), this.startTime.get(11), this.startTime.get(12));
                    refreshTimeLabel("datetime_end");
                    formatAddress("datetime_end");
                }
            } else if (key.equals("datetime_end") && this.endTime.before(this.startTime)) {
                // Mirror case: an end moved before the start drags the start back to the same
                // minute.
                this.startTime.set(this.endTime.get(1), this.endTime.get(2), this.endTime.get(5), this.endTime.get(11), this.endTime.get(12));
                refreshTimeLabel("datetime_start");
                formatAddress("datetime_start");
            }
            // The edited end is shown and stored last, whatever adjustment happened above.
            refreshTimeLabel(key);
            formatAddress(key);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        // Home only finishes; each confirm has already stored its value, so no result is returned.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshTimeLabel(String key) {
        Calendar tmpCal;
        View targetView;
        switch (key) {
            case "datetime_start":
                tmpCal = this.startTime;
                targetView = findViewById(R.id.layout_startTime);
                break;
            case "datetime_end":
                tmpCal = this.endTime;
                targetView = findViewById(R.id.layout_endTime);
                break;
            default:
                // Unknown keys leave both labels untouched.
                return;
        }
        // Formats in the device's default locale and time zone, showing year through minute only.
        String text = new SimpleDateFormat("yyyy/MM/dd/ HH:mm").format(tmpCal.getTime());
        TextView state = (TextView) targetView.findViewById(R.id.textView_state);
        state.setText(text);
    }

    private void forwardToService(String key) {
        if (key.equals("datetime_start")) {
            String str = getStringPref("modules_creditstamp_start_time");
            // The fallback is the full current time, not truncated to the minute like the seeded
            // values.
            Long ts3 = Long.valueOf(Calendar.getInstance().getTimeInMillis());
            if (str != null) {
                // A stored string that is not a decimal long makes parseLong throw
                // NumberFormatException.
                ts3 = Long.valueOf(Long.parseLong(str));
            }
            this.startTime.setTimeInMillis(ts3.longValue());
            return;
        }
        if (key.equals("datetime_end")) {
            String str2 = getStringPref("modules_creditstamp_ending_time");
            Long ts4 = Long.valueOf(Calendar.getInstance().getTimeInMillis());
            if (str2 != null) {
                ts4 = Long.valueOf(Long.parseLong(str2));
            }
            this.endTime.setTimeInMillis(ts4.longValue());
        }
    }

    private void formatAddress(String key) {
        if (key.equals("datetime_start")) {
            // Saves epoch milliseconds as a decimal string, the form forwardToService parses back.
            putStringPref("modules_creditstamp_start_time", String.format("%d", Long.valueOf(this.startTime.getTimeInMillis())));
        } else if (key.equals("datetime_end")) {
            putStringPref("modules_creditstamp_ending_time", String.format("%d", Long.valueOf(this.endTime.getTimeInMillis())));
        }
    }
}
