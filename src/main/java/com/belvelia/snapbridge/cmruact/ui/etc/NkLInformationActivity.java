/*
 * Lists firmware update notices for camera models and tracks which ones the user has read.
 * onCreate deserializes a ModelInfo array from the app's private file into firmwareItems, and the
 * inner adapter renders that array, drawing unread items (online false) in bold and read items in
 * a regular face 1dp smaller. Tapping an item, or confirming the mark all read menu, sets online
 * to true and pushes the whole array to the background service under one key. A tap then opens the
 * item's address in NkLInformationWebActivity, and onResume refreshes the adapter so such changes
 * are redrawn.
 */
package com.belvelia.snapbridge.cmruact.ui.etc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.background.ModelInfo;
import com.belvelia.snapbridge.cmruact.ui.common.BaseActivity;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.cmruact.utils.DialogOrientationLock;
import com.belvelia.snapbridge.sb360170.R;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

public class NkLInformationActivity extends BaseActivity {

    private static String TAG = "NkLInformationActivity";

    // Android
    private ListView listView;

    private InformationAdapter adapter;
    private ModelInfo[] firmwareItems = null;
    /**
     * When true and no stored data could be read, the sample defaultItems are shown instead.
     */
    private Boolean useDefaults = false;
    /**
     * Pixel size for read rows; 0 means not yet computed, and getView fills it from the first read
     * row it draws.
     */
    private float textSize = 0;
    /** The layout's sizes of the two texts, taken when textSize is computed. */
    private float titleSize = 0;
    private float contentSize = 0;
    /**
     * Sample entries, reached only through the useDefaults fallback in onCreate.
     */
    private ModelInfo defaultItems[] = new ModelInfo[]{
            new ModelInfo("DXXXX", "カメラ1", "1", "1.0.0", "https://www.google.co.jp/", "01/01 01:00", false),
            new ModelInfo("DXXXX", "カメラ2", "2", "2.0.0", "http://www.maker.example/", "01/01 02:00", false),
            new ModelInfo("DXXXX", "カメラ3", "3", "3.0.0", "http://www.maker-image.example/", "01/01 03:00", false),
            new ModelInfo("DXXXX", "カメラ4", "4", "4.0.0", "http://imagespace.example/", "01/01 04:00", false),
            new ModelInfo("DXXXX", "カメラ5", "5", "5.0.0", "https://www.google.co.jp/", "01/01 05:00", false),
            new ModelInfo("DXXXX", "カメラ6", "6", "6.0.0", "http://www.maker.example/", "01/01 06:00", false),
            new ModelInfo("DXXXX", "カメラ7", "7", "7.0.0", "http://www.maker-image.example/", "01/01 07:00", false),
            new ModelInfo("DXXXX", "カメラ8", "8", "8.0.0", "http://imagespace.example/", "01/01 08:00", false)
    };

    /**
     * Create screen.
     * @param savedInstanceState Not use.
     */
    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nkl_information);

        // Any failure, including a missing file or a class mismatch in readObject, is logged and
        // leaves firmwareItems null, which the adapter shows as an empty list; try-with-resources
        // closes the file stream.
        try (FileInputStream fileStream = openFileInput("FirmWareData.txt")) {
            ObjectInputStream objectStream =
                    new ObjectInputStream(fileStream);
            firmwareItems = (ModelInfo[] ) objectStream.readObject();
            objectStream.close();

        } catch (Exception exception) {
            ErrorLog.logStackTrace(TAG, exception);
        }
        if ((firmwareItems == null) && (useDefaults))
        {
            firmwareItems = defaultItems;
            // The fallback marks the second sample as read, so both the bold and the reduced style
            // appear.
            firmwareItems[1].online = true;
        }
        // ListViewに設定
        this.listView = (ListView)findViewById(R.id.listView_informationItems);

        this.adapter = new InformationAdapter();
        this.listView.setAdapter(this.adapter);

        // ActionBar setting
        ActionBar actionBar = getActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, which returns null for
                // positions beyond the array.
                ModelInfo item = (ModelInfo)((ListView)parent).getItemAtPosition(position);
                if (item != null) {
                    // The element is the same object held in firmwareItems, so setting online here
                    // changes the array sent below and redrawn on resume.
                    item.online = true;
                    if (app.backgroundService != null && firmwareItems != null) {
                        try {

                            // The full array is sent, not just the tapped item; a RemoteException
                            // is logged and the web screen still opens.
                            Map<String , Object> settingsItemsOut = new HashMap<>();
                            settingsItemsOut.put("act_NkLNISServiceLatestFirmwareInfo", firmwareItems);
                            app.backgroundService.putValues(settingsItemsOut);
                        } catch (RemoteException e) {
                            ErrorLog.logStackTrace(TAG, e);
                        }
                    }
                    Intent intent = new Intent(getApplicationContext(), NkLInformationWebActivity.class);
                    // The web screen receives the item's address under the extra url.
                    intent.putExtra("url", item.address);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Create menu in action bar.
     * @param menu Target menu to add Item.
     * @return boolean
     */
    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_nkl_information, menu);
        return true;
    }

    /**
     * Handling of item selection in action bar.
     * @param item The menu item that is selected.
     * @return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_information_read) {
            // Mark all items as read
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            // Nothing changes until OK is pressed; Cancel closes the dialog without effect.
            builder.setTitle(R.string.IDS_UI_S21_INFO_TITLE);
            builder.setMessage(R.string.IDS_UI_S32_DIALOG_CONFIRM_ALL_READ);
            builder.setPositiveButton(R.string.IDS_COMMON_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (firmwareItems != null) {
                        // Only items still unread are changed, and the array is pushed to the
                        // service once per such item: with three unread items it is sent three
                        // times, and not at all when every item is already read.
                        for (ModelInfo item : firmwareItems){
                            if (!item.online) {
                                item.online = true;
                                if (app.backgroundService != null && firmwareItems != null) {
                                    try {
                                        Map<String , Object> settingsItemsOut = new HashMap<>();
                                        settingsItemsOut.put("act_NkLNISServiceLatestFirmwareInfo", firmwareItems);
                                        app.backgroundService.putValues(settingsItemsOut);
                                    } catch (RemoteException e) {
                                        ErrorLog.logStackTrace(TAG, e);
                                    }
                                }
                            }
                        }

                        // Redraws the list so rows switch to the read style at once.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            builder.setNegativeButton(R.string.IDS_COMMON_CANCEL, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            DialogOrientationLock.showLockedDialog(builder, this);
        }
        else if (id == android.R.id.home) {
            finish();
            return true;
        }

        // After showing the dialog the read action falls through to the base class, while home
        // returns true above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Resume Activity.
     */
    @Override public void onResume() {
        super.onResume();
        this.showDisconnectDialog = false;

        // Redraws rows after returning from the web screen, since the tap changed online before
        // opening it.
        this.adapter.notifyDataSetChanged();
    }

    /**
     * ListView's Adapter class.
     */
    private final class InformationAdapter extends BaseAdapter {
        /**
         * Return ListItem's count.
         * @return List item count.
         */
        @Override public int getCount() {
            // A null array, left by a failed file read, gives an empty list.
            if (firmwareItems == null) {
                return 0;
            }
            else {
                return firmwareItems.length;
            }
        }

        /**
         * Get Information item object from index.
         * @param position List index.
         * @return Object list item.
         */
        @Override public Object getItem(final int position) {
            // Positions at or beyond the array length return null, which getView and the click
            // handler treat as nothing to draw or open.
            if ((firmwareItems == null) || (firmwareItems.length <= position)) {
                return null;
            } else {
                return firmwareItems[position];
            }
        }

        /**
         * Returns the position.
         * @param position Index of list.
         * @return position.
         */
        @Override
        public long getItemId(final int position) {
            // The position doubles as the row id.
            return position;
        }

        /**
         * Return view of list view.
         * @param position Index of list.
         * @param convertView View object.
         * @param parent ListView.
         * @return View for a position in list view.
         */
        @Override public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view;
            // Rows are recycled, so every style set below must be reset both ways for the item now
            // shown.
            if (convertView == null) {
                LayoutInflater layoutInflator = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
                view = layoutInflator.inflate(R.layout.layout_list_information, null);
            }
            else {
                view = convertView;
            }

            ModelInfo item = (ModelInfo) getItem(position);
            if (item != null) {
                final TextView viewTitle = (TextView)view.findViewById(R.id.textView_listInformationTitle);
                final TextView viewContent = (TextView)view.findViewById(R.id.textView_listInformationDate);
                viewTitle.setText(getString(R.string.IDS_UI_S21_FIRMWARE_UPDATE, item.model, item.firmware));
                // The port field fills the date text view.
                viewContent.setText(item.port);
                if (!item.online)
                {
                    viewTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    viewContent.setTypeface(Typeface.DEFAULT_BOLD);
                    // A recycled view may still carry the reduced read size, so an unread row
                    // restores both texts to the captured layout sizes; before any read row is
                    // drawn nothing has been reduced and the layout sizes stay as they are.
                    if (Float.compare(textSize, 0) != 0) {
                        // Restores the layout's sizes, which a recycled read row has reduced
                        viewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                        viewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
                    }
                }else
                {
                    viewTitle.setTypeface(Typeface.DEFAULT);
                    viewContent.setTypeface(Typeface.DEFAULT);
                    if (Float.compare(textSize, 0) == 0) {
                        // No view is reduced before textSize is first set, so these are the
                        // layout's own sizes.
                        titleSize = viewTitle.getTextSize();
                        contentSize = viewContent.getTextSize();
                        // Read items are shown 1dp smaller than the default text size
                        double densityDpi = (float) getResources().getDisplayMetrics().densityDpi;
                        // Converts px to dp, subtracts 1 and converts back: at 480 dpi a 42px
                        // title is 42*160/480 = 14dp, 13dp after the reduction, giving 13*480/160
                        // = 39px.
                        textSize = (float) (((double) viewTitle.getTextSize() * 160.0 / densityDpi - 1.0) /
                                160.0 * densityDpi);
                    }
                    // Both texts take the size derived from the title, whatever the content text's
                    // layout size.
                    viewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
                    viewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
                }
            }
            return view;
        }
    }
}
