/*
 * Renders a list of gallery groups as rows, each with an optional header, a grid of that group's
 * images and an optional footer that reports failed images. setGridOptions must run before any row
 * is drawn, because getView divides the screen width by its column count and copies its spacing,
 * view type and action mode into a fresh image adapter for each row. Footer checks lock the shared
 * group list while reading a neighbouring group.
 */
package com.belvelia.snapbridge.cmruact.ui.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

import java.util.List;

public final class GalleryListAdapter extends ArrayAdapter<GalleryGroup>
{
    public Activity activity;
    private List<GalleryGroup> groups;
    private LayoutInflater inflater;
    /**
     * Holder of the row most recently bound; getView fills it from a newly inflated view or takes
     * it from a recycled view's tag.
     */
    private ViewHolder holder;
    /**
     * グリッドのカラム数
     */
    private int columnCount;

    /**
     * Display size in pixels; only its width is used, to size the image grid.
     */
    private Point screenSize;
    private ActionMode actionMode;
    /**
     * Passed to each row's image adapter as its scaleMode.
     */
    private int itemSpacing;
    /**
     * 0 shows the per-group headers and footers; any other value hides both.
     */
    private int viewType;
    private int layoutId = R.layout.list_view;

    static final class ViewHolder
    {
        TextView timeText = null;
        TextView deviceText = null;
        TextView errorText = null;
        GridView imageGrid = null;
        RelativeLayout headerView = null;
        RelativeLayout footerView = null;                
    }
    
    public GalleryListAdapter(final Context context, final List<GalleryGroup> groups) {
        super(context, R.layout.list_view, groups);
        this.groups = groups;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        screenSize = getScreenSize();

    }

    private Point getScreenSize() {
        final WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);   // ウィンドウマネージャーのインスタンス取得
        Display disp = windowManager.getDefaultDisplay(); 
        Point size = new Point();
        disp.getSize(size);
        return size;
    }    

    /**
     * グリッドオプションを設定します
     * @param columns
     * @param viewType
     * @param scaleMode
     * @param actionMode
     */
    public void setGridOptions(int columns, int viewType, int scaleMode, ActionMode actionMode) {
        this.itemSpacing = scaleMode;
        this.viewType = viewType;
        this.columnCount = columns;
        this.actionMode = actionMode;
        // Re-reads the display size so row heights follow the current width, for example after the
        // screen rotates.
        screenSize = getScreenSize();
    }
    
    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // With no groups the given view is returned as is, which may be null.
        if (getCount() <=0) {
            return convertView;
        }
        GalleryGroup group = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);

            holder = new ViewHolder();

            holder.timeText = (TextView)convertView.findViewById(R.id.list_time);
            holder.deviceText = (TextView)convertView.findViewById(R.id.list_device);
            holder.errorText = (TextView)convertView.findViewById(R.id.list_error);
            holder.imageGrid = (GridView)convertView.findViewById(R.id.list_grid_view);
            holder.headerView = (RelativeLayout)convertView.findViewById(R.id.list_header);
            holder.footerView = (RelativeLayout)convertView.findViewById(R.id.list_footer);           
            
            // The holder is stored as the view's tag, so a recycled view skips the findViewById
            // lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        if (viewType == 0) {
            // A group with neither label gets no header; a group with only one label still shows
            // the header, with the other text left empty.
            if (group.timeLabel == null && group.deviceName == null) {
                holder.headerView.setVisibility(View.GONE);
            } else {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.timeText.setText(group.timeLabel);
                holder.deviceText.setText(group.deviceName);
            }
            
            // The count is read through groups.get(group.position), so each group's position must
            // equal its index in the list.
            holder.errorText.setText(getContext().getString(R.string.IDS_UI_GS1_NUM_OF_IMG_FAILED_TO_RECIEVE,
                    groups.get(group.position).failedCount));
            // The footer shows only when failedCount is above zero and the group is either the
            // last one or is followed by a group that has a device name; a following group without
            // a device name hides the footer regardless of failures.
            synchronized (groups) {
                if (group.position < groups.size() - 1) {
                    if (groups.get(group.position + 1).deviceName == null) {
                        holder.footerView.setVisibility(View.GONE);
                    } else {
                        if (groups.get(group.position).failedCount > 0) {
                            holder.footerView.setVisibility(View.VISIBLE);
                        } else {
                            holder.footerView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (groups.get(group.position).failedCount > 0) {
                        holder.footerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.footerView.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            holder.headerView.setVisibility(View.GONE);
            holder.footerView.setVisibility(View.GONE);
        }

        // A new image adapter is built on every bind and holds the group's images list.
        GalleryAdapter galleryAdapter = new GalleryAdapter(getContext(), group.images);                
        galleryAdapter.scaleMode = itemSpacing;
        galleryAdapter.columns = columnCount;
        galleryAdapter.actionMode = actionMode;
        if (activity != null) {
            galleryAdapter.activity = activity;
        }
        holder.imageGrid.setAdapter(galleryAdapter);

        holder.imageGrid.setNumColumns(columnCount);
        // Each grid row is given the screen width divided by the column count: a width of 1080
        // with 4 columns and 10 images gives 270 * ceil(10 / 4) = 270 * 3 = 810 pixels. Integer
        // division drops any remainder of the width.
        int hh = (screenSize.x / columnCount) 
                * (int)Math.ceil((double)holder.imageGrid.getCount() /(double) columnCount);
        holder.imageGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hh));

        return convertView;
    }
}
