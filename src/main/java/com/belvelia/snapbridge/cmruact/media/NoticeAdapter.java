/*
 * Lists notices from the static S2_1EtcNoticeActivity.notices in notice_item rows, showing each
 * notice's date and title. Recycled rows are reused and both texts are rewritten on each bind.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.etc.S2_1EtcNoticeActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public final class NoticeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<NoticeItem> items;
    private Context context;

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    public NoticeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The activity's list is held itself, not copied, so it must be non-null before getCount
        // runs, and changes appear after notifyDataSetChanged.
        items = S2_1EtcNoticeActivity.notices;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        View row;
        NoticeItem notice = items.get(position);
        if (view == null) {
            row = inflater.inflate(R.layout.notice_item, null);
        } else {
            row = view;
        }
        ((TextView) row.findViewById(R.id.noticeDate)).setText(notice.date);
        ((TextView) row.findViewById(R.id.noticeTitle)).setText(notice.title);
        return row;
    }
}
