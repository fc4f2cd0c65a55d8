/*
 * Lets the user add and remove highlight tags on a video's seek bar and writes the resulting tag
 * list back into the video file. loadedPositions holds the edited, sorted tag times and
 * originalTags holds the last saved copy. Edits, lifecycle changes and exit compare the two to
 * decide whether the save action is enabled or an exit confirmation is shown. Seeks, progress
 * updates, touches and edits call initPlayer to switch the tag button between adding, removing and
 * disabled. Saving runs on a worker thread that scans the file's box structure, overwrites a
 * 32-slot tag table in place, and reports back through uiHandler, whose failure case restores the
 * previous saved copy.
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

/** Activity for edit 360 motion highlight tag */
public class GS4_5Gallery360HighlightTagEditActivity extends VideoPlayerActivity
{
    /** Log Tag */
    public final String logTag = this.getClass().getSimpleName();

    /** Original highlight tag count */
    private int originalTagCount = 0;

    /** Edit icon resource */
    private int tagEditIconRes = 0;

    /** Edit menu item */
    private MenuItem tagEditMenuItem = null;

    /** Update flag */
    private boolean tagsChanged = false;

    /** Original highlight tag data */
    private ArrayList<Integer> originalTags;

    /** Editing disabled flag */
    private boolean editingDisabled = false;

    /** Highlight tag data saved before the running save */
    private ArrayList<Integer> tagsBeforeSave = null;

    /**
     * Called when the activity is first created
     * @param savedInstanceState saved Instance State
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.gs4_5_gallery_360tag_edit);

        super.onCreate(savedInstanceState);

        originalTags = new ArrayList<Integer>();

        // loadedPositions is read only after super.onCreate has run; if it is still null,
        // originalTags stays empty, so any tag added counts as a change.
        if(this.loadedPositions != null){
            // A clone is kept so that later edits to loadedPositions do not alter the snapshot
            // that the equality checks compare against.
            originalTags = (ArrayList<Integer>) this.loadedPositions.clone();
        }

        originalTagCount = originalTags.size();

        this.getIntent().getStringExtra("PATH");

        ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setTitle(R.string.I_4995);
        }

        setReturnToCaller(true);
    }// end onCreate

    /**
     * Create option menu(action bar)
     * @param menu option menu
     * @return Boolean type value
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gs4_5_edit_actionbar, menu);
        // Binding stores tagEditMenuItem, which initPlayer dereferences, so initPlayer needs the
        // menu to have been created first.
        bindMenuItems(menu);
        return true;
    }//end onCreateOptionsMenu

    /**
     * Bind menu
     * @param menu option menu
     */
    @Override
    protected final void bindMenuItems(Menu menu) {
        super.bindMenuItems(menu);

        tagEditMenuItem = menu.findItem(R.id.gs_tagedit_btn);
        // The save action's enabled state follows tagsChanged, so a change flag restored from
        // saved state keeps saving available.
        actionMenuItem.setEnabled(tagsChanged);
    }// end bindMenuItems

    /**
     * Item Select Event
     * @return Boolean type value
     * @param item Option menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Until the player is prepared, no tag edit happens and the superclass handler is not
        // reached.
        if (!this.prepared) {
            return false;
        }

        int itemId = item.getItemId();
        if (itemId ==  android.R.id.home) {
            // Going home passes to setReturnToCaller whether unsaved edits exist.
            this.setReturnToCaller(tagsChanged);
        }
        else if (itemId == R.id.gs_tagedit_btn) {

            int currentPosition = this.currentPosition;
            // findTagNear returns a negative value when no tag is close to the current position;
            // that case adds a tag, otherwise a nearby tag may be removed.
            int findPosition = findTagNear(currentPosition);
            if (0 > findPosition) {
                /* a tag at position zero is stored as one millisecond */
                if(0 == currentPosition){
                    currentPosition = 1;
                }
                loadedPositions.add(currentPosition);
                // Sorting keeps the list ordered, which the view insertion index, the binary
                // search on removal and the equality checks all rely on.
                Collections.sort(loadedPositions);

                // add tag to seekbar
                try {
                    // same placement as in addHighlightTags()
                    int mPaddingLeft = seekBar.getPaddingStart();
                    int mPaddingRight = seekBar.getPaddingEnd();
                    // The usable track width excludes both paddings; for example a 1000 px seek
                    // bar with 20 px padding on each side gives 960.
                    int mSeekBarRange = seekBar.getWidth() - mPaddingRight - mPaddingLeft;
                    int highlight_tag_width = (int)this.getResources().getDimension(R.dimen.highlight_tag_width);
                    int highlight_tag_height = (int)this.getResources().getDimension(R.dimen.highlight_tag_height);
                    int color = ContextCompat.getColor(this.getApplicationContext(), R.color.black);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            highlight_tag_width,
                            highlight_tag_height);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

                    View newHighlight = new View(this);
                    if(originalTags.contains(currentPosition)){
                        color = ContextCompat.getColor(this.getApplicationContext(), R.color.black);
                    }
                    newHighlight.setBackgroundColor(color);
                    newHighlight.setLayoutParams(layoutParams);
                    // Tag views sit one child index above their list index, so the new view is
                    // inserted at its sorted list index plus one.
                    highlightTagView.addView(newHighlight, loadedPositions.indexOf(currentPosition) + 1);

                    // For example, a range of 960, position 5000 ms of a 10000 ms duration,
                    // padding 20 and tag width 10 give 960 × 0.5 + 20 − 5 = 495, centring the tag
                    // on its time; the halving of the width is integer division.
                    float xPos = (float)mSeekBarRange * ((float)currentPosition / duration) + mPaddingLeft - highlight_tag_width / 2;
                    newHighlight.setX(xPos);

                } catch(Exception e) {
                    // A layout failure is only logged; the tag stays in loadedPositions even when
                    // its view could not be added.
                    DebugLog.logDebugThrowable(logTag, "addHighlightTag:", e);
                }

                // Refreshes the tag button for the new tag count and position.
                initPlayer();

            }
            else if(0 != playState){
                // A nearby tag is removed only when playState is non-zero; the value returned by
                // findTagNear is looked up in the sorted list, and its view is removed at that
                // index plus one.
                int index = Collections.binarySearch(loadedPositions, findPosition);
                if(-1 != index){
                    loadedPositions.remove(index);
                    highlightTagView.removeViewAt(index + 1);
                    Collections.sort(loadedPositions);
                }

                initPlayer();

            }

            // The edit counts as a pending change only while editing is enabled through
            // setForegroundDispatch.
            if(!editingDisabled) {
                this.actionMenuItem.setEnabled(true);
                this.tagsChanged = true;
            }

            // If the edits have brought the list back to the saved snapshot, for example adding a
            // tag and then removing it again, the save action is disabled again.
            if (this.originalTags.equals(this.loadedPositions)){
                this.actionMenuItem.setEnabled(false);
                this.tagsChanged = false;
            }

        }

        // Every item, including home and the tag button, is still passed to the superclass
        // handler.
        return super.onOptionsItemSelected(item);

    }// end onOptionsItemSelected

    /**
     * add Highlight Tags
     */
    @Override
    protected final void addHighlightTags(){

         // highlightsAdded makes this run once; later tag views are added or removed one at a time
         // by the menu handler.
         if(highlightsAdded) {
            return;
        }

         int mPaddingLeft = seekBar.getPaddingStart();
         int mPaddingRight = seekBar.getPaddingEnd();
         int mSeekBarRange = seekBar.getWidth() - mPaddingRight - mPaddingLeft;
         int highlight_tag_width = (int)this.getResources().getDimension(R.dimen.highlight_tag_width);
         int highlight_tag_height = (int)this.getResources().getDimension(R.dimen.highlight_tag_height);
         int colorActive = ContextCompat.getColor(this.getApplicationContext(), R.color.black);
         int colorInactive = ContextCompat.getColor(this.getApplicationContext(), R.color.black);

         // One LayoutParams object is shared by all tag views because they have the same size and
         // vertical centring; horizontal placement is set per view through setX.
         RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(highlight_tag_width, highlight_tag_height);
         layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

         // Views are appended in list order, so with a sorted list each tag's view lands in the
         // order the index plus one offset of the edit code expects.
         for (int position : loadedPositions) {
            View newHighlight = new View(this);
            // Tags from the saved snapshot and newly added ones get separate colour values, which
            // here are both resolved from R.color.black.
            if (originalTags.contains(position)) {
                newHighlight.setBackgroundColor(colorActive);
            } else {
                newHighlight.setBackgroundColor(colorInactive);
            }
            newHighlight.setLayoutParams(layoutParams);
            highlightTagView.addView(newHighlight);

            float xPos = (float)mSeekBarRange * ((float)position / duration) + mPaddingLeft - highlight_tag_width / 2;
            newHighlight.setX(xPos);
         }

         highlightsAdded = true;

    }// end addHighlightTags

    /**
     * Whether there are changes that can be saved
     * @return true if the action button is enabled
     */
    @Override
    final boolean postNfcTagEvent(){
        // Reports whether the save action is enabled, which tracks pending changes while editing
        // is allowed.
        return this.actionMenuItem.isEnabled();
    }

    /**
     * Enables the menu items according to the argument and the change state.
     * @param abled Whether screen can be operated or not
     */
    @Override
    protected final void setForegroundDispatch(boolean abled){

        // If one or more changes were made to the tags ...
        if (   (null != this.loadedPositions)
            && (null != this.originalTags)
            && !this.loadedPositions.equals(this.originalTags)){

            // The flag is only set here, never cleared, so a change recorded earlier survives even
            // when this comparison finds the lists equal.
            this.tagsChanged = true;

        }

        if(this.actionMenuItem != null){
            // The save action needs both an enabled screen and a pending change; for example,
            // abled true with equal lists and tagsChanged false leaves it disabled.
            this.actionMenuItem.setEnabled(abled && this.tagsChanged);
        }

        if(this.editMenuItem != null){
            this.editMenuItem.setEnabled(abled);
        }

        // editingDisabled stops menu edits from re-enabling the save action and decides the save
        // action's state after a failed save.
        this.editingDisabled = !abled;

    }// end setForegroundDispatch

    /**
     * Save the updated highlight tags into the video file
     */
    @Override
    protected final void onActionButton () {

        // Nothing is written when no change is pending, so the progress dialog is not shown in
        // that case.
        if (!this.tagsChanged) {

            return;
        }

        progressDialog.show();

        // File work runs off the UI thread; the result returns as a message to uiHandler whose
        // what value starts as 23 and becomes 21 on any exception.
        Thread thread = new Thread(

            new Runnable() {

                @Override
                public final void run() {

                    // Without a handler no result could be delivered, so the worker exits before
                    // touching the file.
                    if (null == uiHandler) {
                        return;
                    }

                    Message message = uiHandler.obtainMessage();
                    message.what = 23; // saved

                    String     path    = GS4_5Gallery360HighlightTagEditActivity.this.getIntent().getStringExtra("PATH");

                    FileChannel    fc   = null;
                    RandomAccessFile raf = null;

                    try {
                        File file     = new File(path);
                        // file_len bounds each box size read below and shrinks by the size of
                        // every box that is skipped.
                        long file_len = file.length();

                        // Reading goes through a channel and writing through a separate
                        // RandomAccessFile on the same path, so writes use absolute offsets
                        // computed on the read side.
                        fc   = new FileInputStream(file).getChannel();
                        raf = new RandomAccessFile(path, "rw");

                        ByteBuffer lenbuf_b = ByteBuffer.allocate(8); // box header: size and type
                        lenbuf_b.order(ByteOrder.BIG_ENDIAN);

                        // lenbuf_i views the same 8 bytes as two big-endian ints, the box size and
                        // the box type.
                        IntBuffer lenbuf_i = lenbuf_b.asIntBuffer();

                        // box is the path of box types still to be entered; its head is matched
                        // against each header read.
                        ArrayList<Integer> box = new ArrayList<Integer> ();

                        box.add(0x6D6F6F76); // "moov"
                        box.add(0x75647461); // "udta"
                        box.add(0x4E434454); // "NCDT"

                        // scanning of highlight tags (start)
                        try {
                            boolean result = true;

                            // Walks the file box by box: a match on the first path entry is
                            // entered by dropping that entry and reading its children next, a
                            // match on the second loads the whole box into memory, and any other
                            // box is skipped by its size.
                            while (result) {
                                lenbuf_b.clear();

                                ByteBuffer conbuf_b = null;

                                long moovPos = 0;

                                if (0 <= fc.read(lenbuf_b)) {
                                    // Sizes are read as unsigned 32-bit values so that large boxes
                                    // do not turn negative.
                                    long currentlyMoveSize = MediaFileUtil.unsignedInt(lenbuf_i.get(0));

                                    // A size under 8 cannot hold its own header and a size beyond
                                    // the remaining length cannot be skipped; either case, like
                                    // end of file, falls through to the chunk scan.
                                    if (8 <= currentlyMoveSize && currentlyMoveSize <= file_len) {
                                        int tmp = lenbuf_i.get(1);

                                        if (tmp == box.get(0)) {
                                            if (box.get(0) == 0x75647461) {
                                                // Rewinding 8 bytes makes moovPos the file offset of
                                                // the loaded box's header, so an offset inside
                                                // conbuf_b maps to a file offset by adding moovPos.
                                                fc.position(fc.position() - 8);
                                                moovPos = fc.position();
                                                conbuf_b = ByteBuffer.allocate((int)currentlyMoveSize);
                                                conbuf_b.order(ByteOrder.BIG_ENDIAN);
                                                fc.read(conbuf_b);
                                            } else {
                                                // Removing the matched head makes the next header
                                                // read, which is the first child of this box, be
                                                // compared with the following path entry.
                                                box.remove(0);
                                                continue;
                                            }
                                        } else {
                                            // For example, a 24-byte box whose 8-byte header was
                                            // just read is skipped by moving 16 bytes forward.
                                            file_len -= currentlyMoveSize;
                                            fc.position(fc.position() + (currentlyMoveSize - 8));
                                            continue;
                                        }
                                    }
                                }

                                byte[] chunkbuf = new byte[8];
                                // If no box was loaded, conbuf_b is still null here and the
                                // exception that follows is reported as a failed save by the catch
                                // below.
                                conbuf_b.position(0);
                                // The first 8 bytes are the loaded box's own header and are passed
                                // over before its children are read.
                                conbuf_b.get(chunkbuf);

                                while (true) {
                                    conbuf_b.get(chunkbuf);

                                    lenbuf_b = ByteBuffer.wrap(chunkbuf);
                                    lenbuf_b.order(ByteOrder.BIG_ENDIAN);

                                    lenbuf_i = lenbuf_b.asIntBuffer();
                                    long chunk_len = MediaFileUtil.unsignedInt(lenbuf_i.get(0));
                                    int chunk_type = lenbuf_i.get(1);

                                    // Child headers are read one after another, so entering a
                                    // container only means reading the next header, which is its
                                    // first child.
                                    if (chunk_type == 0x4E434454) { // 'NCDT'

                                        // step into the container and scan its children
                                        continue;

                                    } else if (chunk_type == 0x4E435447) { // 'NCTG'

                                        // chunk_len is unsigned and never negative, so this loop
                                        // ends only by returning after the write or by an
                                        // exception such as reading past the buffer's end.
                                        while (-1 < chunk_len) {
                                            // Each entry header is 8 bytes read as four shorts,
                                            // and the entry's values follow it in conbuf_b.
                                            conbuf_b.get(chunkbuf);
                                            lenbuf_b.clear();

                                            lenbuf_b = ByteBuffer.wrap(chunkbuf);
                                            lenbuf_b.order(ByteOrder.BIG_ENDIAN);
                                            lenbuf_b.getShort(); // version
                                            short next = lenbuf_b.getShort(); // next 16bit
                                            short value_type = lenbuf_b.getShort(); // value type
                                            short value_count = lenbuf_b.getShort(); // value count

                                            if (next == 0x1021) {
                                                // The table takes 32 ints, that is 128 bytes, and
                                                // must lie wholly inside the loaded box before
                                                // anything is written.
                                                if (conbuf_b.remaining() < 32 * 4) {
                                                    throw new IOException("highlight tag data exceeds box");
                                                }
                                                // conbuf_b now sits at the start of the entry's
                                                // values, so adding moovPos gives their absolute
                                                // file offset.
                                                raf.seek(conbuf_b.position() + moovPos);
                                                // All 32 slots are cleared first so that slots
                                                // beyond the new count keep no old values; going
                                                // from 5 tags to 3 leaves slots 3 to 31 at zero.
                                                for (int i = 0; i < 32; ++i) {
                                                    raf.writeInt(0);
                                                }

                                                // The edited positions are converted by
                                                // MediaFileUtil.mapIndicesForFile for this media
                                                // file before they are written.
                                                ArrayList<Integer> newTags = MediaFileUtil.mapIndicesForFile(
                                                    GS4_5Gallery360HighlightTagEditActivity.this.loadedPositions,
                                                    GS4_5Gallery360HighlightTagEditActivity.this.mediaPath);

                                                raf.seek(conbuf_b.position() + moovPos);
                                                // Writing stops at 32 entries even if more positions
                                                // exist; RandomAccessFile writes each int
                                                // big-endian.
                                                for (int i = 0; i < newTags.size() && i < 32; ++i) {
                                                    raf.writeInt(newTags.get(i));
                                                }

                                                // Returning still runs the finally block below,
                                                // which sends the message with what still at 23.
                                                return;
                                            }

                                            // Entries with another identifier are skipped by their
                                            // value size, bitDepthOf(value_type) times value_count
                                            // bytes.
                                            conbuf_b.position(conbuf_b.position() + MediaPlayerActivity.bitDepthOf(value_type) * value_count);

                                        } // end while(true chunk scaning)

                                    } else if (8 <= chunk_len) {
                                        // Any other child with a valid size is skipped; its 8
                                        // header bytes are already consumed, so the jump is
                                        // chunk_len minus 8.
                                        long currentContextPosition = conbuf_b.position() + (chunk_len - 8);
                                        // A child that reaches the buffer's limit ends the scan.
                                        if (conbuf_b.limit() > currentContextPosition) {
                                            conbuf_b.position((int) currentContextPosition);
                                        } else {
                                            break;
                                        }

                                    } else {
                                        // A size below 8 also ends the scan.
                                        break;
                                    }
                                }// end while

                                // the scan of the tag box is finished
                                result = false;

                            } // end while
                        } catch (Exception e) {
                            message.what = 21; // failed
                            DebugLog.logErrorThrowable(
                                GS4_5Gallery360HighlightTagEditActivity.this.logTag,
                                "saveHighlightTag:",
                                e);

                        } finally {
                            // The result message and the dialog dismissal happen here for both
                            // outcomes of the scan, including the return after writing.
                            if (null != uiHandler) {
                                uiHandler.sendMessage(message);
                                progressDialog.dismiss();
                            }
                        }

                    } catch (Exception e) {
                        // This outer path catches failures before the scan starts, such as opening
                        // the file, where the inner finally has not run.
                        message.what = 21; // failed
                        DebugLog.logDebugThrowable(GS4_5Gallery360HighlightTagEditActivity.this.logTag, "FileNotFoundException", e);
                        if (null != uiHandler) {
                            uiHandler.sendMessage(message);
                            progressDialog.dismiss();
                        }
                    } finally {
                        // The two handles are closed separately so that a failure closing the
                        // channel does not leave the RandomAccessFile open.
                        try {
                            if (null != fc) {
                                fc.close();
                            }
                        } catch (IOException e) {
                            DebugLog.logDebugThrowable(GS4_5Gallery360HighlightTagEditActivity.this.logTag, "close:", e);
                        }
                        try {
                            if (null != raf) {
                                raf.close();
                            }
                        } catch (IOException e) {
                            DebugLog.logDebugThrowable(GS4_5Gallery360HighlightTagEditActivity.this.logTag, "close:", e);
                        }
                    }

                }
            }
        );

        thread.start();

        // The snapshot is updated at once, before the worker finishes; tagsBeforeSave keeps the
        // previous one so a failure message can roll back.
        tagsBeforeSave = originalTags;
        originalTags = (ArrayList<Integer>)loadedPositions.clone();
        originalTagCount = originalTags.size();

        // Tag views occupy child indices 1 to n, so the loop starts at 1 and includes n.
        for ( int index = 1 ; index <= loadedPositions.size() ; index++ )
        {
            highlightTagView.getChildAt(index).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        }

        // Clearing the flag and the action makes finishOrConfirm and setForegroundDispatch treat
        // the list as saved until the worker reports a failure.
        actionMenuItem.setEnabled(false);
        tagsChanged = false;

    }// end onActionButton

    /** Finish Activity or show dialog */
    @Override
    protected final void finishOrConfirm(){

        // If one or more changes were made to the tags ...
        if (   (null != this.loadedPositions)
            && (null != this.originalTags)
            && !this.loadedPositions.equals(this.originalTags)){

            // Unsaved edits lead to a confirmation instead of finishing.
            this.showExitConfirm();
        }
        else{
            super.finish();
        }

    }// end finishOrConfirm()

    /** Create handler */
    @Override
    protected final void createHandler(){
        // Cases 20 and 22 are handled fully here; 21 and 23 first update the edit state and then,
        // like every other code, go on to messageHandler.
        this.uiHandler = new Handler() {
            @Override
            public final void handleMessage(Message message) {
                switch (message.what) {
                    // exception
                    case 21:
                        // A failed save restores the snapshot from before it, marks the edits as
                        // pending again and re-enables saving unless editing is disabled; a null
                        // tagsBeforeSave means there is nothing to restore.
                        if (null != tagsBeforeSave) {
                            originalTags = tagsBeforeSave;
                            originalTagCount = originalTags.size();
                            tagsBeforeSave = null;
                            tagsChanged = true;
                            if (null != actionMenuItem) {
                                actionMenuItem.setEnabled(!editingDisabled);
                            }
                        }
                        GS4_5Gallery360HighlightTagEditActivity.this.showSaveDialog();
                        break;

                    case 23:
                        // A successful save only drops the rollback copy, since the snapshot was
                        // already updated when saving began.
                        tagsBeforeSave = null;
                        break;

                    case 22:
                        GalleryDialogs.showWarningDialog(
                            GS4_5Gallery360HighlightTagEditActivity.this,
                            GalleryDialogs.createReturnToGalleryListener(GS4_5Gallery360HighlightTagEditActivity.this)
                        );
                        // Returning here keeps this message away from messageHandler.
                        return;

                    case 20:
                        GalleryDialogs.showInfoDialog(GS4_5Gallery360HighlightTagEditActivity.this);
                        return;
                }

                GS4_5Gallery360HighlightTagEditActivity.this.messageHandler.handleMessage(message);
            }// end handleMessage

        };// end handler

    }// end createHandler

    /** change play button and edit button after progress is updated */
    @Override
    protected final void updateProgress(){
        super.updateProgress();
        // Each progress update re-checks whether a tag is near the playing position.
        initPlayer();
    }

    /** Pause */
    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * get minimum free space
     * @return 0
     */
    @Override
    protected final int getMinFreeSpace() {
        // Returns 0; the save only overwrites bytes inside an existing box, so the file does not
        // grow.
        return 0;
    }

    /**
     * Restore earlier Activity state.
     * @param savedInstanceState State information from earlier
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        // The fields are set before the superclass restore runs; originalTags is not restored and
        // keeps what onCreate built, so tagsChanged is carried over explicitly.
        this.loadedPositions = savedInstanceState.getIntegerArrayList("HIGHLIGHT_TAG");
        this.currentPosition = savedInstanceState.getInt("CURRENT_POSITION");
        this.tagsChanged = savedInstanceState.getBoolean("UPDATE_FLAG");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Save Activity state
     * @param savedInstanceState State information
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        // These keys must match the ones read in onRestoreInstanceState.
        savedInstanceState.putIntegerArrayList("HIGHLIGHT_TAG", this.loadedPositions);
        savedInstanceState.putInt("CURRENT_POSITION", this.currentPosition);
        savedInstanceState.putBoolean("UPDATE_FLAG", this.tagsChanged);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Check before onTouch event in super class
     * @return Boolean type value
     * @param view View Object
     * @param ev MotionEvent
     */
    @Override
    public boolean onTouch(View view, MotionEvent ev) {

        // Touches are consumed without effect until the player is prepared.
        if (!this.prepared) {
            return true;
        }

        boolean result = super.onTouch(view, ev);

        switch(view.getId()) {
            case R.id.forward_btn:
            case R.id.next_btn:
            case R.id.pre_btn:
            case R.id.return_btn:
                // After the superclass has handled these buttons, the tag button is refreshed for
                // the new state.
                initPlayer();
                break;

            default:
                break;
        }
        return result;

    }// end onTouch

    /**
     * Check before onClick event in super class
     * @param view View Object
     */
    @Override
    public void onClick(View view){

        // Clicks are ignored until the player is prepared.
        if (!prepared) {
            return;
        }

        switch(view.getId()){
            case R.id.playBack_btn:
                super.onClick(view);
                // The tag button's remove state depends on playState, so it is refreshed after the
                // play button is handled.
                initPlayer();
                break;
            default:
                super.onClick(view);
                break;
        }
    }// end onClick

    /** Update the icon and enabled state of the tag edit button */
    private void initPlayer(){

        int findPosition;
        boolean hitTag;

        // tagEditMenuItem must already be bound; the tag count decides the cap, and at 30 or more
        // tags the button is disabled unless it offers removal.
        int count = loadedPositions.size();

        findPosition = this.currentPosition;
        hitTag = (-1 != findTagNear(findPosition));
        DebugLog.logDebug(logTag, "change TagEditButton (in msec)" + findPosition + " nearest tag:" + hitTag);

        // Three states: a nearby tag while playState is non-zero offers removal; otherwise 30 or
        // more tags disable the button; otherwise it offers adding.
        if ((true == hitTag) && (0 != playState)) {

            // tagEditIconRes caches the shown icon so setIcon is only called on a change; its
            // starting value of 0 makes the first call set an icon.
            if(tagEditIconRes != R.drawable.gs_ac_14){
                tagEditIconRes = R.drawable.gs_ac_14;

                tagEditMenuItem.setIcon(R.drawable.gs_ac_14);
            }

            tagEditMenuItem.setEnabled(true);

            DebugLog.logDebug(logTag, "change TagEditButton button enabled(cancelable)");
        } else if (30 <= count) {

            if (tagEditIconRes != R.drawable.gs_ac_13_selector) {
                tagEditMenuItem.setIcon(R.drawable.gs_ac_13_selector);
                tagEditIconRes = R.drawable.gs_ac_13_selector;
            }

            tagEditMenuItem.setEnabled(false);

            DebugLog.logDebug(logTag, "change TagEditButton button disabled");
        } else {

            if (tagEditIconRes != R.drawable.gs_ac_13_selector) {
                tagEditMenuItem.setIcon(R.drawable.gs_ac_13_selector);
                tagEditIconRes = R.drawable.gs_ac_13_selector;
            }
            tagEditMenuItem.setEnabled(true);

            DebugLog.logDebug(logTag, "change TagEditButton button enabled");

        }

    }// end initPlayer

    /**
     * set progress in seek bar
     * @param position position on seek bar
     * @param byUser Flag to know the cause
     */
    @Override
    protected final void onSeekChanged(int position,boolean byUser){
        // Every seek change, whether by the user or not, refreshes the tag button.
        super.onSeekChanged(position,byUser);
        initPlayer();
    }

    /**
     * move the playing position in the seek bar
     * @param position update playing position
     */
    @Override
    protected final void seekTo(int position){
        // A programmatic seek refreshes the tag button in the same way as a seek bar change.
        super.seekTo(position);
        initPlayer();
    }

}// end GS4_5Gallery360HighlightTagEditActivity
