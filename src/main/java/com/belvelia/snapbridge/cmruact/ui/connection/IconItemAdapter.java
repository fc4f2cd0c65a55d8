/*
 * Binds a list of IconItem entries to rows of one layout. Each row's image view gets the item's
 * bitmap, and its text view gets the item's label.
 */
package com.belvelia.snapbridge.cmruact.ui.connection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvelia.snapbridge.sb360170.R;

import java.util.List;

public final class IconItemAdapter extends ArrayAdapter<IconItem> {
    /**
     * レイアウト。
     */
    private LayoutInflater inflater;

    public IconItemAdapter(Context context, List<IconItem> items) {
        super(context, R.layout.layout_list_icon_item_1, items);
        // The inflater is fetched once here and reused for every row that getView has to create.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     *　ビュー。
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IconItem item = getItem(position);

        // A recycled row is reused as it is, and only its image and text are replaced. A new row
        // is inflated only when there is none to recycle.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_list_icon_item_1, null);
        }

        ((ImageView) convertView
                .findViewById(R.id.imageView_icon)).setImageBitmap(item.icon);
        ((TextView) convertView
                .findViewById(R.id.textView_item1)).setText(item.label);

        return convertView;
    }

}
