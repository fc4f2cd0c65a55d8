/*
 * Fills a grid of credit types from the static list CP2_1CreditSetCreditTypeActivity.creditItems.
 * Each cell shows a holder's bitmap as its thumbnail and a caption taken from the holder's
 * sampleSize.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelia.snapbridge.cmruact.ui.credit.CP2_1CreditSetCreditTypeActivity;
import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public final class CreditTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ThumbnailHolder> items;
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

    public CreditTypeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The adapter holds the activity's list itself, not a copy, so that list must be filled
        // before getCount runs, and later changes show up after notifyDataSetChanged.
        items = CP2_1CreditSetCreditTypeActivity.creditItems;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        View row;
        ThumbnailHolder item = items.get(position);
        if (view == null) {
            // A recycled row is reused as it is. Both the image and the caption are overwritten on
            // every call, so nothing stale from an earlier position remains.
            row = inflater.inflate(R.layout.item_credit_grid, null);
        } else {
            row = view;
        }
        ((ImageView) row.findViewById(R.id.creditTypeThumbnail)).setImageBitmap(item.bitmap);
        ((TextView) row.findViewById(R.id.creditTypeCaption)).setText(item.sampleSize);
        return row;
    }
}
