/*
 * Lets the user add and remove highlight tags (positions in milliseconds on the playing video) and
 * writes them back into the video file. The inherited loadedPositions list holds the live, sorted
 * tags, and savedTags holds the baseline last written. Comparing the two drives the save button,
 * the exit confirmation and the unsaved flag. Playback events (progress, seeks, touches, the play
 * button) call initPlayer to switch the tag button between add, remove and disabled. Saving runs
 * on a worker thread that walks the file's box headers and rewrites a 32-slot tag table in place,
 * then reports through uiHandler, whose failure code rolls the baseline back.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvelia.snapbridge.cmruact.util.DebugLog;
import com.belvelia.snapbridge.cmruact.utils.MediaFileUtil;
import com.belvelia.snapbridge.sb360170.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;

public class GS4_5GalleryHighlightTagEditActivity extends MediaPlayerActivity {

    /**
     * Tags as of the last save or load, compared with loadedPositions through equals, so order and
     * duplicates count.
     */
    private ArrayList<Integer> savedTags;
    private int savedTagCount = 0;
    /**
     * Last icon resource set on the tag button, so setIcon is called only when the state changes;
     * 0 means none has been set yet.
     */
    private int currentIconRes = 0;
    public final String logTag = getClass().getSimpleName();

    /**
     * Null until bindMenuItems runs from onCreateOptionsMenu; initPlayer makes no button changes
     * while it is null.
     */
    private MenuItem tagEditItem = null;
    /**
     * Set by edits and by setForegroundDispatch, kept across recreation under UPDATE_FLAG, and
     * checked by onActionButton before anything is written.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * True after setForegroundDispatch(false); while set, edits do not enable the save button and
     * a failed save does not re-enable it.
     */
    private boolean editingLocked = false;
    /**
     * Baseline from before the save in progress; message 21 restores it into savedTags and message
     * 24 clears it.
     */
    private ArrayList<Integer> tagsBeforeSave = null;
    /**
     * Refreshes the tag button. Near an existing tag with playState nonzero, it shows the remove
     * icon. With 30 or more tags, it shows the add icon disabled. Otherwise it shows the add icon
     * enabled.
     */
    private void initPlayer() {
        boolean hasTag;
        int highlightTagCount = loadedPositions.size();
        int time = currentPosition;
        // findTagNear returns -1 when no tag lies near the given time.
        hasTag = -1 != findTagNear(time);

        DebugLog.logDebug(logTag, "change TagEditButton (in msec)" + time + " nearest tag:" + hasTag);

        if ((true == hasTag) && (playState != 0) && (tagEditItem != null)) {
            if (currentIconRes != R.drawable.gs_ac_14) {
                currentIconRes = R.drawable.gs_ac_14;
                tagEditItem.setIcon(R.drawable.gs_ac_14);
            }
            tagEditItem.setEnabled(true);
            DebugLog.logDebug(logTag, "change TagEditButton button enabled(cancelable)");
        } else if ((30 <= highlightTagCount) && (tagEditItem != null)) {
            if (currentIconRes != R.drawable.gs_ac_13_selector) {
                tagEditItem.setIcon(R.drawable.gs_ac_13_selector);
                currentIconRes = R.drawable.gs_ac_13_selector;
            }
            tagEditItem.setEnabled(false);
            DebugLog.logDebug(logTag, "change TagEditButton button disabled");
        } else {
            if (tagEditItem != null) {
                if (currentIconRes != R.drawable.gs_ac_13_selector) {
                    tagEditItem.setIcon(R.drawable.gs_ac_13_selector);
                    currentIconRes = R.drawable.gs_ac_13_selector;
                }
                tagEditItem.setEnabled(true);
                DebugLog.logDebug(logTag, "change TagEditButton button enabled");
            }
        }
    }

    @Override
    protected final void bindMenuItems(Menu menu) {
        super.bindMenuItems(menu);
        tagEditItem = menu.findItem(R.id.gs_tagedit_btn);
        // The save button starts in the state of the unsaved flag, which onRestoreInstanceState
        // may have brought back.
        actionMenuItem.setEnabled(hasUnsavedChanges);
    }

   @Override 
    protected final void setForegroundDispatch(boolean what) {
       // The flag is recomputed by comparing the lists first, so edits made while locked, which do
       // not set it, are picked up here; this method only ever sets it, never clears it.
       if ((loadedPositions != null) && (savedTags != null)) {
           if (!loadedPositions.equals(savedTags)) {
               hasUnsavedChanges = true;
           }
       }
       if (actionMenuItem != null) {
           actionMenuItem.setEnabled(what && hasUnsavedChanges);
       }
       if (editMenuItem != null) {
           editMenuItem.setEnabled(what);
       }
       // Records the lock so that later edits and a failed save leave the save button alone.
       editingLocked = !what;
    }

    @Override
    protected final void onActionButton() {
        // Saving starts only with unsaved changes; the file work runs on a new thread while the UI
        // state below is updated at once.
        if (hasUnsavedChanges) {
            progressDialog.show();

            Runnable r = new Runnable() {

                @Override
                public void run() {
                    // Without the handler there is no way to report back, so the thread stops
                    // before opening the file.
                    if (null == uiHandler) {
                        return;
                    }

                    Message msg = uiHandler.obtainMessage();
                    // 24 is the success code; failure paths below overwrite it with 21 before the
                    // finally block sends it.
                    msg.what = 24;
                    final String PATH = getIntent().getStringExtra("PATH");

                    Exception except = null;
                    FileChannel fc = null;
                    RandomAccessFile raf = null;
                    long fileSize = 0;
                    try {
                        File fd = new File(PATH);
                        fileSize = fd.length();
                        FileInputStream fin = new FileInputStream(fd);
                        // The channel reads box headers in sequence; the RandomAccessFile on the
                        // same path is used only for the writes in place.
                        fc = fin.getChannel();

                        raf = new RandomAccessFile(PATH, "rw");

                    } catch (Exception e) {
                        except = e;
                        // fc may still be null here, in which case the first fc.read below throws
                        // and the outer catch reports 21 as well.
                        msg.what = 21;
                        DebugLog.logDebugThrowable(logTag, "FileNotFoundException", except);
                        raf = null;
                    }

                    long offset = 0;
                    ByteBuffer bb;
                    // One 8-byte buffer seen as two big-endian ints: index 0 is the box size,
                    // index 1 the box type.
                    bb = ByteBuffer.allocate(8);
                    bb.order(ByteOrder.BIG_ENDIAN);
                    IntBuffer ib;
                    ib = bb.asIntBuffer();

                    // Box types to descend through: moov, udta, then NCDT inside udta
                    ArrayList<Integer> boxTags = new ArrayList<Integer>();
                    boxTags.add(1836019574);
                    boxTags.add(1969517665);
                    boxTags.add(1313031252);

                    try {
                        // boxTags.get(0) is the type sought at the current level. A box that does
                        // not match is skipped by its size. A match is popped, so the next header
                        // read is its first child, until the match is the second listed type,
                        // whose whole box is loaded.
                        while (true) {
                            ByteBuffer MDATbb = null;
                            bb.clear();
                            if (0 <= fc.read(bb)) {
                                long curBoxSize = MediaFileUtil.unsignedInt(ib.get(0));
                                // A size below 8 could not even hold the header and would keep the
                                // channel from moving forward; a size above Integer.MAX_VALUE
                                // cannot be allocated as one ByteBuffer.
                                if (curBoxSize < 8L || curBoxSize > Integer.MAX_VALUE) {
                                    throw new IOException("invalid box size: " + curBoxSize);
                                }
                                // fileSize shrinks by each skipped box, so a box claiming more
                                // than what remains leaves MDATbb null and the dereference below
                                // throws, ending in message 21.
                                if (curBoxSize <= fileSize) {
                                    offset = 0;
                                    int curBoxTag = ib.get(1);
                                    if (curBoxTag != boxTags.get(0).intValue()) {
                                        fileSize -= curBoxSize;
                                        // The header is already consumed, so only size - 8 bytes
                                        // are skipped; a 1000-byte box moves the channel 992 bytes
                                        // on.
                                        fc.position(fc.position() + curBoxSize - 8);
                                        continue;
                                    }
                                    if (boxTags.get(0).intValue() != 1969517665) {
                                        boxTags.remove(0);
                                        continue;
                                    }
                                    // Read the whole udta box into memory
                                    fc.position(fc.position() - 8);
                                    // offset becomes the box's absolute file position, so
                                    // udtaOffset plus any buffer position gives the matching file
                                    // offset for raf.seek.
                                    offset = fc.position();
                                    MDATbb = ByteBuffer.allocate((int) curBoxSize);
                                    MDATbb.order(ByteOrder.BIG_ENDIAN);
                                    fc.read(MDATbb);
                                }
                            }
                            byte[] udtaName = new byte[8];
                            long udtaOffset = offset;
                            // Rereads from the start and discards the loaded box's own header, so
                            // the loop begins at its first child.
                            MDATbb.position(0);
                            MDATbb.get(udtaName, 0, 8);
                            int chml = 0;
                            while (true) {
                                MDATbb.get(udtaName, 0, 8);
                                bb = ByteBuffer.wrap(udtaName);
                                bb.order(ByteOrder.BIG_ENDIAN);
                                ib = bb.asIntBuffer();
                                long boxSize = MediaFileUtil.unsignedInt(ib.get(0));
                                chml = ib.get(1);

                                // Container box: step into its children
                                if (chml == 1313031252) {
                                    continue;
                                }
                                // Inside this box each entry has an 8-byte head of four big-endian
                                // shorts (an unused short, an id, a type passed to bitDepthOf, and
                                // a count), followed by bitDepthOf(type) * count bytes.
                                if (chml == 1313035335) {
                                    // Walk the 8-byte entries until the highlight tag entry is found
                                    while (-1L < boxSize) {
                                        // This walk is left only by the return below or by an
                                        // exception from a get past the buffer's limit, which the
                                        // outer catch reports as 21.
                                        MDATbb.get(udtaName, 0, 8);
                                        bb.clear();
                                        bb = ByteBuffer.wrap(udtaName);
                                        bb.order(ByteOrder.BIG_ENDIAN);
                                        bb.getShort();
                                        short cosa = bb.getShort();
                                        short cosb = bb.getShort();
                                        short cosc = bb.getShort();
                                        // Entry id 4129 holds the tag table: 32 ints right after
                                        // the head, checked to fit in the buffer (128 bytes)
                                        // before any write.
                                        if (cosa == 4129) {
                                            if (MDATbb.remaining() < 32 * 4) {
                                                throw new IOException("highlight tag entry out of range");
                                            }
                                            // All 32 slots are zeroed first so that slots beyond a
                                            // shorter new list hold no old tags; going from 5 tags
                                            // to 3 leaves slots 3 to 31 at 0.
                                            raf.seek(udtaOffset + MDATbb.position());
                                            for (int i = 0; i < 32; i++) {
                                                raf.writeInt(0);
                                            }
                                            // Tags are converted by
                                            // MediaFileUtil.mapIndicesForFile before writing; the
                                            // table holds at most 32 values.
                                            ArrayList<Integer> newHighlightTags = MediaFileUtil.mapIndicesForFile(loadedPositions, mediaPath);
                                            if (newHighlightTags.size() > 32) {
                                                throw new IOException("too many highlight tags: " + newHighlightTags.size());
                                            }
                                            raf.seek(udtaOffset + MDATbb.position());
                                            for (int i = 0; i < newHighlightTags.size(); i++) {
                                                int curTag = newHighlightTags.get(i);
                                                raf.writeInt(curTag);
                                            }
                                            // Returning from run still runs the finally block,
                                            // which closes both handles and sends code 24.
                                            return;
                                        }
                                        // Skips the payload of an entry that is not the table;
                                        // with bitDepthOf(cosb) = 4 and cosc = 3 the position
                                        // moves 12 bytes. Negative or oversized lengths are
                                        // rejected first.
                                        int n = MediaPlayerActivity.bitDepthOf(cosb) * cosc;  
                                        if (n < 0 || n > MDATbb.remaining()) {
                                            throw new IOException("invalid entry size: " + n);
                                        }
                                        MDATbb.position(MDATbb.position() + n);
                                    }
                                    continue;
                                }
                                // Any other box is skipped by its size minus the header just read;
                                // when that would reach or pass the buffer limit the walk ends and
                                // the finally block sends the current code.
                                if (boxSize >= 8L) {
                                    long skipOffset = MDATbb.position() + boxSize - 8L;  
                                    if (MDATbb.limit() > skipOffset) {
                                        MDATbb.position((int) skipOffset);
                                        continue;
                                    }
                                }
                                return;
                            }
                        }
                    } catch (Exception ex) {
                        msg.what = 21;
                        DebugLog.logErrorThrowable(logTag, "saveHighlightTag:", ex);
                    } finally {
                        try {
                            if (fc != null) {
                                fc.close();
                            }
                        } catch (IOException e) {
                            DebugLog.logDebugThrowable(logTag, "close channel:", e);
                        }
                        try {
                            if (raf != null) {
                                raf.close();
                            }
                        } catch (IOException e) {
                            DebugLog.logDebugThrowable(logTag, "close file:", e);
                        }
                        if (uiHandler != null) {
                            uiHandler.sendMessage(msg);
                            progressDialog.dismiss();
                        }
                    }
                }
            };
            new Thread(r).start();
            // The UI is updated without waiting for the thread: the old baseline is kept in
            // tagsBeforeSave so that message 21 can restore it, and the live list becomes the new
            // baseline.
            tagsBeforeSave = savedTags;
            savedTags = (ArrayList<Integer>) loadedPositions.clone();
            savedTagCount = savedTags.size();
            // Tag marker views sit at child indexes 1 to size, one past their list index, the same
            // offset used in onOptionsItemSelected.
            for (int i = 1; i <= loadedPositions.size(); i++) {
                View targetview = highlightTagView.getChildAt(i);
                targetview.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.black));
            }
            actionMenuItem.setEnabled(false);
            hasUnsavedChanges = false;
        }
    }

    @Override
    protected final void finishOrConfirm() {
        // Confirmation is asked only when the live tags differ from the baseline; if either list
        // is null the activity finishes directly.
        if ((loadedPositions != null) && (savedTags != null)) {
            if (!loadedPositions.equals(savedTags)) {
                showExitConfirm();
                return;
            }
        }
        finish();
    }

    @Override
    protected final void createHandler() {
        uiHandler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                // Codes 20 and 22 show their own dialog and stop. Codes 21 and 24 adjust the save
                // state and then, like any other code, go on to messageHandler.
                switch (msg.what) {
                    case 20:
                        GalleryDialogs.showInfoDialog(GS4_5GalleryHighlightTagEditActivity.this);
                        return;
                    case 21:
                        // Undoes the early update in onActionButton: the old baseline returns and
                        // the edits count as unsaved again.
                        if (tagsBeforeSave != null) {
                            savedTags = tagsBeforeSave;
                            savedTagCount = savedTags.size();
                            tagsBeforeSave = null;
                            hasUnsavedChanges = true;
                            if (actionMenuItem != null) {
                                actionMenuItem.setEnabled(!editingLocked);
                            }
                        }
                        showSaveDialog();
                        break;
                    case 24:
                        tagsBeforeSave = null;
                        break;
                    case 22:
                        GalleryDialogs.showWarningDialog(GS4_5GalleryHighlightTagEditActivity.this,
                                GalleryDialogs.createReturnToGalleryListener(GS4_5GalleryHighlightTagEditActivity.this));
                        return;
                    default:
                        break;
                }
                messageHandler.handleMessage(msg);
            }
        };
    }

    @Override
    protected final int getMinFreeSpace() {
        // No free space is required here; the save overwrites bytes that already exist and does
        // not grow the file.
        return 0;
    }

    @Override
    protected final void updateProgress() {
        super.updateProgress();
        // Each progress tick moves the current time, so the tag button is refreshed for it.
        initPlayer();
    }

    @Override
    protected final void addHighlightTags() {
        // Markers are built once per activity instance; later edits add or remove single views in
        // onOptionsItemSelected instead.
        if (highlightsAdded) {
            return;
        }
        int sBarPaddingStart = seekBar.getPaddingStart();
        int sBarPaddingEnd = seekBar.getPaddingEnd();
        // Markers are placed along the seek bar's track, its width minus both paddings.
        int sbarWidth = seekBar.getWidth() - sBarPaddingEnd - sBarPaddingStart;

        int tagWidth = (int) getResources().getDimension(R.dimen.highlight_tag_width);
        int color1 = ContextCompat.getColor(this.getApplicationContext(), R.color.black);
        int color2 = ContextCompat.getColor(this.getApplicationContext(), R.color.black);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tagWidth, 
                (int)getResources().getDimension(R.dimen.highlight_tag_height));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Views are appended in list order, which keeps child index minus one equal to the tag's
        // index in the sorted list.
        for (int position : loadedPositions) {
            View view = new View(this);
            if (savedTags.contains(position)) {
                view.setBackgroundColor(color1);
            } else {
                view.setBackgroundColor(color2);
            }
            view.setLayoutParams(params);
            // Centres the marker on its time. For a 960 px track, start padding 20, a 10 px tag
            // and position 30000 of 60000 ms, x = 960 * 0.5 + 20 - 5 = 495.
            view.setX(((float) sbarWidth) * ((float) position / duration) + sBarPaddingStart - tagWidth/2);
            highlightTagView.addView(view);
        }
        highlightsAdded = true;
    }

    @Override
    protected final void onSeekChanged(int what, boolean fromUser) {
        super.onSeekChanged(what, fromUser);
        initPlayer();
    }

    @Override
    protected final void seekTo(int what) {
        super.seekTo(what);
        initPlayer();
    }

    @Override
    final boolean postNfcTagEvent() {
        // Reports to the parent whether the save button is enabled.
        return actionMenuItem.isEnabled();
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the player is prepared; only the play button also refreshes the
        // tag button.
        if (!prepared) {
            return;
        }
        if (v.getId() == R.id.playBack_btn) {
            super.onClick(v);
            initPlayer();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gs4_5_gallery_tag_edit);
        // The baseline starts as a copy of whatever super.onCreate left in loadedPositions, or
        // empty, so a freshly opened file has no unsaved changes.
        super.onCreate(savedInstanceState);
        savedTags = new ArrayList<Integer>();
        if (loadedPositions != null) {
            savedTags = (ArrayList<Integer>) loadedPositions.clone();
        }
        savedTagCount = savedTags.size();
        getIntent().getStringExtra("PATH");

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.I_4995);
        }
        setReturnToCaller(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gs4_5_edit_actionbar, menu);
        bindMenuItems(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!prepared) {
            return false;
        }
        switch (item.getItemId()) {
            case R.id.gs_tagedit_btn: {
                int time = currentPosition;
                // key is the position of a tag near the current time, or negative when none is
                // near; a press adds a tag in the first case and removes the nearby one in the
                // second.
                int key = findTagNear(time);
                if (key < 0) {

                    // A tag at time 0 is stored as 1.
                    if (time == 0) {
                        time = 1;
                    }
                    loadedPositions.add(time);
                    // Sorting keeps the list in order for binarySearch and for the view index
                    // below; indexOf returns the first match if this time was already present.
                    Collections.sort(loadedPositions);

                    try {
                        int sBarPaddingStart = seekBar.getPaddingStart();
                        int sBarPaddingEnd = seekBar.getPaddingEnd();
                        int sbarWidth = seekBar.getWidth() - sBarPaddingEnd - sBarPaddingStart;
                        int tagWidth = (int) getResources().getDimension(R.dimen.highlight_tag_width);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tagWidth, (int) getResources().getDimension(R.dimen.highlight_tag_height));
                        params.addRule(RelativeLayout.CENTER_VERTICAL);

                        View view = new View(this);
                        if (savedTags.contains(time)) {
                            view.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.black));
                        } else {
                            view.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.black));
                        }
                        view.setLayoutParams(params);
                        // Inserted at its list index plus one so that child order stays in step
                        // with the sorted list.
                        highlightTagView.addView(view, loadedPositions.indexOf(time) + 1);
                        view.setX(((float) sbarWidth) * ((float) time / duration) + sBarPaddingStart - tagWidth/2);
                    } catch (Exception e) {
                        // A failure here loses only the marker view; the tag itself stays in the
                        // list.
                        DebugLog.logDebugThrowable(logTag, "addHighlightTag:", e);
                    }
                    initPlayer();
                } else {
                    // Removal needs playState nonzero, the same condition under which initPlayer
                    // shows the remove icon.
                    if (playState != 0) {
                        // binarySearch on the sorted list finds the tag's index; its marker view
                        // is at that index plus one.
                        int i = Collections.binarySearch(loadedPositions, key);
                        if (-1 != i) {
                            loadedPositions.remove(i);
                            highlightTagView.removeViewAt(i + 1);
                            Collections.sort(loadedPositions);
                        }
                        initPlayer();
                    }
                }
                // While editing is locked the flag is not set here; setForegroundDispatch sets it
                // later by comparing the lists.
                if (!editingLocked) {
                    actionMenuItem.setEnabled(true);
                    hasUnsavedChanges = true;
                }
                // An edit that brings back the baseline, such as adding a tag and removing it
                // again, clears the unsaved state.
                if (savedTags.equals(loadedPositions)) {
                    actionMenuItem.setEnabled(false);
                    hasUnsavedChanges = false;
                }
                break;
            }
            case android.R.id.home:
                // Whether returning to the caller is reported follows the unsaved flag at the
                // moment home is pressed.
                setReturnToCaller(hasUnsavedChanges);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the edited list and the flag come back while savedTags keeps the
        // copy that onCreate made; the keys match onSaveInstanceState.
        loadedPositions = savedInstanceState.getIntegerArrayList("HIGHLIGHT_TAG");
        currentPosition = savedInstanceState.getInt("CURRENT_POSITION");
        hasUnsavedChanges = savedInstanceState.getBoolean("UPDATE_FLAG");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the live tags, the playback position and the unsaved flag so the edit survives
        // recreation.
        savedInstanceState.putIntegerArrayList("HIGHLIGHT_TAG", loadedPositions);
        savedInstanceState.putInt("CURRENT_POSITION", currentPosition);
        savedInstanceState.putBoolean("UPDATE_FLAG", hasUnsavedChanges);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (!prepared) {
            // Touches are consumed without any action until the player is prepared.
            return true;
        }
        boolean result = super.onTouch(v, event);

        int id = v.getId();      
        // Only these buttons move the playback position, so only they need the tag button
        // refreshed.
        if (id == R.id.forward_btn
                || id == R.id.next_btn
                || id == R.id.pre_btn
                || id == R.id.return_btn) {
            initPlayer();
        }
        return result;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        super.surfaceCreated(surfaceHolder);
        // When the surface is recreated with a prepared player, the frame, time labels and
        // progress are moved back to currentPosition, which onRestoreInstanceState may have set.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(currentPosition);
            playBackTimeView.setText(formatTime(currentPosition));
            endTimeView.setText(formatTime(duration));
            setProgressBoth(currentPosition);
        }
    }
}
