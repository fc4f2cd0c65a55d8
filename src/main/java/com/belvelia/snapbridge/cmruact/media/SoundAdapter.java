/*
 * Lists SoundItems as rows with a name and a radio button. On each bind getView copies the item's
 * checked flag onto the button and stores that button in the item's radioButton field, so other
 * code can change the shown state directly. Recycled rows keep their ViewHolder in the view's tag.
 */
package com.belvelia.snapbridge.cmruact.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

import java.util.ArrayList;

public final class SoundAdapter extends BaseAdapter {
    private int itemLayout;
    private LayoutInflater inflater;
    private ArrayList<SoundItem> items;
    private ArrayList<Integer> selectedPositions;

    public SoundAdapter(Context context, ArrayList<SoundItem> itms) {
        this.itemLayout = R.layout.sound_item;

        this.items = itms;
        // The string "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this
        // yields the context's LayoutInflater.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.selectedPositions = new ArrayList<>();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        SoundItem soundItem = (SoundItem) this.items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(this.itemLayout, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.soundName);
            holder.checkView = (RadioButton) convertView.findViewById(R.id.soundCheckImage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The checked flag is stored under a keyed tag and read back on the next lines, so the
        // button always reflects the item's current checked value.
        convertView.setTag(R.id.soundCheckImage, Boolean.valueOf(soundItem.checked));
        if (null != soundItem) {
            holder.nameView.setText(soundItem.name);
            // On each bind the item points at the button of the row now showing it, replacing any
            // button from an earlier bind.
            soundItem.radioButton = holder.checkView;
            if (((Boolean) convertView.getTag(R.id.soundCheckImage)).booleanValue()) {
                holder.checkView.setChecked(true);
            } else {
                holder.checkView.setChecked(false);
            }
        }
        return convertView;
    }


    final class ViewHolder {
        TextView nameView;
        RadioButton checkView;


        private ViewHolder() {
        }

    }
}
