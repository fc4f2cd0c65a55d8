/*
 * Lets the user pick a start and an end date-time for the credit. Each date-time is kept in five
 * int fields, with the month 0-based, and one method per date-time writes it into its text view as
 * "yyyy/MM/dd HH:mm". onCreate shows the initial values; tapping a row opens a
 * DateAndTimePickerDialog seeded with the current values, and its callback stores the chosen
 * values and refreshes the matching text. The values live only in these fields and are not saved
 * anywhere in this class.
 */
package com.belvelia.snapbridge.cmruact.ui.credit;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.ui.widget.DateAndTimePickerDialog;
import com.belvelia.snapbridge.sb360170.R;

/**
 * Credit Time Settings.
 */
public class CP2_2CreditSetCreditTimeActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate.
     */
    Activity activity = null;

    private TextView startDateText;
    private TextView endDateText;

    /**
     * The month is 0-based, so these defaults display as "2016/01/01 11:11".
     */
    int startYear = 2016;
    int startMonth = 0;
    int startDay = 1;
    int startHour = 11;
    int startMinute = 11;

    int endYear = 2016;
    int endMonth = 0;
    int endDay = 1;
    int endHour = 11;
    int endMinute = 11;

    /**
     * Builds the start text with two-digit month, day, hour and minute. For example, month 8, day
     * 5, hour 9 and minute 3 become "2016/09/05 09:03".
     */
    final void postNfcTagEvent() {
        String month = ((startMonth + 1) < 10) ? "0" + String.valueOf(startMonth + 1) : String.valueOf(startMonth + 1);
        String day = (startDay < 10) ? "0" + startDay : "" + startDay;
        String hour = (startHour < 10) ? "0" + startHour : "" + startHour;
        String minute = (startMinute < 10) ? "0" + startMinute : "" + startMinute;

        startDateText.setText(
                startHour < 12 ?
                    startYear + "/" + month + "/" + day + " " + hour + ":" + minute :
                    startYear + "/" + month + "/" + day + " " + hour + ":" + minute);
    }

    /**
     * Builds the end text in the same way as the start text, from the end fields.
     */
    final void hasLocationPermission() {
        String month = ((endMonth + 1) < 10) ? "0" + String.valueOf(endMonth + 1) : String.valueOf(endMonth + 1);
        String day = (endDay < 10) ? "0" + endDay : "" + endDay;
        String hour = (endHour < 10) ? "0" + endHour : "" + endHour;
        String minute = (endMinute < 10) ? "0" + endMinute : "" + endMinute;

        endDateText.setText(
                endHour < 12 ?
                    endYear + "/" + month + "/" + day + " " + hour + ":" + minute :
                    endYear + "/" + month + "/" + day + " " + hour + ":" + minute);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cp2_2_credit_set_credit_time);

        ActionBar appBar = getActionBar();
        appBar.setDisplayHomeAsUpEnabled(true);
        appBar.setHomeButtonEnabled(true);
        appBar.setTitle(R.string.I_4625);

        activity = this;

        startDateText = (TextView) findViewById(R.id.startDate);
        endDateText = (TextView) findViewById(R.id.endDate);

        // Runs after both text views are found, because both methods write into them.
        postNfcTagEvent();
        hasLocationPermission();

        ((RelativeLayout) findViewById(R.id.StartDateLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current start values, so reopening it continues from the
                // last choice.
                DateAndTimePickerDialog timePickerDialog
                    = new DateAndTimePickerDialog(CP2_2CreditSetCreditTimeActivity.this, startYear, startMonth, startDay, startHour, startMinute);
                timePickerDialog.listener = new DateAndTimePickerDialog.OnDateAndTimeSetListener() {
                    @Override
                    public void onDateAndTimeSet(int year, int month, int date, int hourOfDay, int minute) {
                        // The fields are updated before the text is rebuilt, because the formatter
                        // reads only these fields.
                        startYear = year;
                        startMonth = month;
                        startDay = date;
                        startHour = hourOfDay;
                        startMinute = minute;

                        postNfcTagEvent();
                    }
                };
                timePickerDialog.show();
            }
        });

        ((RelativeLayout) findViewById(R.id.endDateLayout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeded with the end values, and its callback changes only the end fields and the
                // end text.
                DateAndTimePickerDialog timePickerDialog
                    = new DateAndTimePickerDialog(CP2_2CreditSetCreditTimeActivity.this, endYear, endMonth, endDay, endHour, endMinute);
                timePickerDialog.listener = new DateAndTimePickerDialog.OnDateAndTimeSetListener() {
                    @Override
                    public void onDateAndTimeSet(int year, int month, int date, int hourOfDay, int minute) {
                        endYear = year;
                        endMonth = month;
                        endDay = date;
                        endHour = hourOfDay;
                        endMinute = minute;

                        hasLocationPermission();
                    }
                };
                timePickerDialog.show();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
