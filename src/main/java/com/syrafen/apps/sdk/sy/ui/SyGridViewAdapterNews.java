/*
 * Builds the news grid cells from BaseSyObject items. Each cell shows text, an image loaded by
 * Picasso, an optional header, a new marker and a hidden state, with the item id kept as the
 * view's tag.
 */
package com.syrafen.apps.sdk.sy.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.sdk.sy.storage.BaseSyObject;
import com.squareup.picasso.Picasso;

/**
 * News cells. Unlike the app adapter, there is no height sizing, and text is set without
 * checks.
 */
class SyGridViewAdapterNews extends ArrayAdapter<BaseSyObject> {

    /**
     * The layoutId given to the superclass is not used; getView inflates its own news cell layout.
     */
    public SyGridViewAdapterNews(Context context, int layoutId, BaseSyObject[] objects) {
        super(context, layoutId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.z_sy_cell_news, null);
        }
        TextView txt = convertView.findViewById(R.id.txt);
        TextView txtHead = convertView.findViewById(R.id.header_txt);
        txt.setText(getItem(position).text);
        ImageView img = convertView.findViewById(R.id.img);
        // An empty image string is not loaded, as Picasso refuses it.
        if (getItem(position).image != null && getItem(position).image.length() > 0) {
            Picasso.get().load(getItem(position).image).into(img);
        }
        // A null header removes the header view with GONE. Any other value, even "", is shown.
        if (getItem(position).header == null) {
            txtHead.setVisibility(View.GONE);
        } else {
            txtHead.setText(getItem(position).header);
            txtHead.setVisibility(View.VISIBLE);
        }

        convertView.setTag(getItem(position).id);


        View imgNew = convertView.findViewById(R.id.img_new);
        // is_new is cleared by the menu fragment's delayed view tracking; the marker updates when
        // the grid next redraws this cell.
        if (getItem(position).is_new == 1) {
            imgNew.setVisibility(View.VISIBLE);
        } else {
            imgNew.setVisibility(View.INVISIBLE);
        }
        View content = convertView.findViewById(R.id.cell_content);
        // As in the app grid, a hidden cell becomes INVISIBLE to keep its slot, and only the last
        // one collapses with GONE.
        if (getItem(position).hidden == 1) {
            if (position == this.getCount() - 1) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.INVISIBLE);
            }
        } else {
            content.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
