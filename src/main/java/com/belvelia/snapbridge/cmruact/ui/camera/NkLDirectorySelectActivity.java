/*
 * Lets the user pick a photo directory from the connected camera and returns the choice as the
 * activity result. onStart resets the two flags and installs handler30. The list is built only
 * when message 105 reaches WeakActivityHandler. That handler reads the camera's directory list,
 * keeps the entries tagged 65537 or 131073, groups them under slot delimiter rows, puts an "All
 * Photos" row first and binds DirectoryAdapter. Until that message arrives, Back and Up only set
 * exitRequested, and the handler then cancels instead of showing the list; once the list is shown,
 * a tap returns the row's label, slot and position.
 */
package com.belvelia.snapbridge.cmruact.ui.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.communication.camera.dto.ShootingInfo;
import com.belvelia.snapbridge.cmruact.communication.camera.dto.ValueHolder;
import com.belvelia.snapbridge.cmruact.util.ErrorLog;
import com.belvelia.snapbridge.sb360170.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NkLDirectorySelectActivity extends com.belvelia.snapbridge.cmruact.ui.common.BaseActivity {

    /**
     * Set when the user asks to leave before the list is ready; it is checked once message 105
     * arrives.
     */
    private boolean exitRequested;
    /**
     * True once message 105 has been handled, so Back and Up can cancel at once instead of
     * deferring.
     */
    private boolean resultReady;
    private boolean initializeSuper = true;
    private boolean createCompleted = false;

    /**
     * The list bound to the ListView; the click listener indexes into it by row position, so it
     * must stay the same object the adapter holds.
     */
    ArrayList<ShootingInfo> directories = null;

    private WeakActivityHandler handler30 = null;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        switch (event.getAction()) {
        case KeyEvent.ACTION_UP:
            // On Back release before the list exists, the event is consumed and the exit is left
            // to the handler; afterwards the result is set to cancelled and the base dispatch runs
            // as usual.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (resultReady == false) {
                    exitRequested = true;
                    return true;
                } else {
                    setResult(RESULT_CANCELED);
                }
            }
            break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            initializeSuper = false;
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_directory_selecter);
            handler30  = new WeakActivityHandler(this);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            this.setTitle(R.string.IDS_UI_CW22_TITLE);
        } catch (NullPointerException e){
            // A NullPointerException during setup is only logged; createCompleted is still set
            // below.
            ErrorLog.logStackTrace("NkLDirectorySelect",e);
        }
        createCompleted = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Same deferral as Back: before the list is ready only the flag is set, after it the
            // activity finishes at once with RESULT_CANCELED.
            if (resultReady == false) {
                exitRequested = true;
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both flags are reset on every start, so an exit request from an earlier visit cannot
        // cancel the new one.
        exitRequested = false;
        resultReady = false;
        // handler30 is registered with the base class before the camera check is made.
        setHandler(handler30);
        isCameraOnline();
        setKeepScreenOn(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        setKeepScreenOn(false);
        // If the activity stops while the base field isForeground is false, it clears the camera
        // cache and closes with result code 10001 and an empty intent.
        if(!isForeground) {
            clearCameraCache();
            Intent returnIntent = new Intent();
            setResult(10001, returnIntent);
            finish();
        }
    }

    /**
     * Rows with a label are selectable directory names; rows with a null label are slot delimiters
     * drawn from a separate layout.
     */
    final class DirectoryAdapter extends ArrayAdapter<ShootingInfo> {
        private int itemLayout = R.layout.directory_list_item;
        private LayoutInflater inflater;

        public DirectoryAdapter(Context context, ArrayList<ShootingInfo> dirs) {
            super(context, R.layout.directory_list_item, dirs);
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        final class ViewHolder {
            TextView nameView = null;
        }

        @Override
        public boolean isEnabled(int position) {
            // A row is enabled only when it has a label; delimiter rows inserted by the handler
            // have a null label, while "All Photos" has one.
            if (this.getCount() > 0) {
                ShootingInfo item = this.getItem(position);
                if (item != null && item.label != null) {
                    return true;
                }
            }
            return false;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            ShootingInfo listitem = this.getItem(position);

            if (view != null && view.getId() == itemLayout) {
                holder = (ViewHolder)view.getTag();
            } else {
                view = this.inflater.inflate(itemLayout, null);
                holder = new ViewHolder();
                holder.nameView = (TextView)view.findViewById(R.id.selecter_directory_name);
                view.setTag(holder);
            }
            if (isEnabled(position)) {
                holder.nameView.setText(listitem.label);
            } else {
                // Delimiters get a freshly inflated view each time rather than the recycled one;
                // the text is slot 1 when bulbTime is 1 and slot 2 otherwise.
                View delimiter = this.inflater.inflate(R.layout.directory_list_delimiter, null);
                TextView textView = (TextView)delimiter.findViewById(R.id.selecter_directory_slot);
                textView.setText(listitem.bulbTime == 1 ? R.string.IDS_UI_CW22_SLOT1 : R.string.IDS_UI_CW22_SLOT2);
                return delimiter;
            }
            return view;
        }
    }

    static final class WeakActivityHandler extends Handler {
        /** weak reference of activity. */
        private final WeakReference<Activity> activityRef;

        /**
         * @param activity the activity that receives the messages
         */
        public WeakActivityHandler(final Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public final void handleMessage(final Message msg) {
            // If the activity has already been collected, the message is ignored.
            NkLDirectorySelectActivity activity = (NkLDirectorySelectActivity)activityRef.get();
            if (activity != null) {

                switch (msg.what) {
                //region CAPTURE/IMAGE VIEWER

                case 105: {
                    // Marks the list as ready; if the user already pressed Back or Up, the
                    // activity closes cancelled and no list is built.
                    activity.resultReady = true;
                    if (activity.exitRequested) {
                        activity.setResult(RESULT_CANCELED);
                        activity.finish();
                        return;
                    }
                    activity.directories = activity.getCameraInfoList();
                    ArrayList<ShootingInfo> dirs = activity.directories;
                    // dirIndex is kept index-aligned with dirs: every insert and remove below is
                    // mirrored on it.
                    ArrayList<ValueHolder> dirIndex = activity.getConnectedCameras();
                    // The "All Photos" row sits at position 0 with slot 0 and index -1.
                    dirs.add(0, new ShootingInfo()); // Virtual directory "All Photos"
                    dirs.get(0).label = activity.getResources().getString(R.string.IDS_UI_CW22_ALL_PHOTOS);
                    dirs.get(0).bulbTime = 0;
                    dirIndex.add(0, new ValueHolder(-1));
                    // Now insert N/A directory as a delimiter
                    int i, bulbTime;
                    // lastBulbTime starts at 0, so the first kept entry always opens a new group.
                    int lastBulbTime = 0, slots = 0;
                    int delimiter = 0;
                    // Walks the entries after "All Photos". An entry whose raw value is neither
                    // 65537 nor 131073, or whose label contains "DCIM", is removed and i is
                    // stepped back so the next entry is not skipped. Each kept entry that starts a
                    // new raw value gets a delimiter row before it, and every kept entry's
                    // bulbTime is rewritten to slot 1 (from 65537) or 2. Example: [All, A 65537, B
                    // 65537, C 131073, D 7] becomes [All, Δ1, A 1, B 1, Δ2, C 2].
                    for (i = 1, bulbTime = 0; i < dirs.size(); i++) {
                        bulbTime = 0;
                        if(dirs.get(i) != null) {
                            bulbTime = dirs.get(i).bulbTime;
                        }
                        if (bulbTime != 65537 && bulbTime != 131073 || dirs.get(i).label.contains("DCIM")) {
                            dirs.remove(i);
                            dirIndex.remove(i);
                            i--;
                        } else {
                            new StringBuilder("i:").append(i).append(" ").append(dirs.get(i).bulbTime).append(" ")
                                    .append(dirs.get(i).label);
                            // lastBulbTime takes the raw value before it is overwritten below, so
                            // later entries with the same raw value join this group.
                            if (dirs.get(i).bulbTime != lastBulbTime) {
                                lastBulbTime = dirs.get(i).bulbTime;
                                dirs.add(i, new ShootingInfo());
                                if (bulbTime == 65537) {
                                    delimiter = 1;
                                } else {
                                    delimiter = 2;
                                }
                                ++slots;
                                dirs.get(i).bulbTime = delimiter; // Mark it as N/A directory
                                dirs.get(i).label = null;
                                dirIndex.add(i, new ValueHolder(-1));
                                // Steps past the inserted delimiter so i points at the entry
                                // again.
                                ++i;
                            }
                            dirs.get(i).bulbTime = delimiter;
                        }
                    }

                    // Move the trailing slot 1 entries to the front, right after "All Photos"
                    if (slots > 1) {
                        // While the last row has slot 1, it is copied to position 1 and the old
                        // copy, now at i + 1, is removed, keeping the group's order. Example:
                        // [All, Δ2, C, Δ1, A] becomes [All, Δ1, A, Δ2, C].
                        for (i = dirs.size() - 1; dirs.get(i).bulbTime == 1; ) {
                            dirs.add(1, dirs.get(i));
                            dirs.remove(i + 1);
                            dirIndex.add(1, dirIndex.get(i));
                            dirIndex.remove(i + 1);
                        }
                    }

                    ListView lv = (ListView)activity.findViewById(R.id.directory_list_view);
                    // The adapter wraps the same list object as activity.directories, so click
                    // positions match it.
                    lv.setAdapter(activity.new DirectoryAdapter(activity, dirs));
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent returnIntent = new Intent();
                            Bundle bundle = new Bundle();
                            // Returns the label, the slot (0 for All Photos, 1 or 2 otherwise) and
                            // the row position, which counts the All Photos and delimiter rows.
                            bundle.putString("directory_name", activity.directories.get(position).label);
                            bundle.putInt("directory_slot", activity.directories.get(position).bulbTime);
                            bundle.putInt("directory_position", (int)position);
                            returnIntent.putExtras(bundle);
                            activity.setResult(RESULT_OK, returnIntent);
                            activity.finish();
                        }
                    });
                    break;
                }
                //endregion
                case 10012: {
                    // Message 10012 hands control to startCameraTop with the application context.
                    activity.startCameraTop(activity.getApplicationContext());
                    break;
                }
                default:
                    break;
                }
            }
        }
    }
}
