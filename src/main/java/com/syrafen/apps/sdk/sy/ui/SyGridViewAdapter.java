/*
 * Builds the app grid cells from BaseSyObject items. Each cell shows text, an image loaded by
 * Picasso, an optional header, a new marker and the item id as its tag. Cell height is computed
 * only when a view is first inflated.
 */
package com.syrafen.apps.sdk.sy.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.sy.storage.BaseSyObject;
import com.squareup.picasso.Picasso;

class SyGridViewAdapter extends ArrayAdapter<BaseSyObject> {

    /**
     * The layoutId passed to the superclass is not used by getView, which inflates its own cell
     * layout; callers pass 0.
     */
    public SyGridViewAdapter(Context context, int layoutId, BaseSyObject[] objects) {
        super(context, layoutId, objects);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Sizing runs only on inflation, so recycled views keep the height they got then. The cell
        // is half of the screen width less the AppUtils.convertDpToPixel(80) result, and the
        // height is 0.93 of that. For example, with a 1080 wide screen and a 240 result: w = 420
        // and the height is (int)390.6 = 390.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.z_sy_cell_app, null);
            RelativeLayout cont = convertView.findViewById(R.id.cell_content);
            Point size = AppUtils.getScreenSize(getContext());
            int w = (int) (size.x - AppUtils.convertDpToPixel(80, getContext())) / 2;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cont.getLayoutParams();
            lp.height = (int) (w * 0.93);
            cont.setLayoutParams(lp);
        }

        TextView txt = convertView.findViewById(R.id.txt);
        if (getItem(position).text != null) {
            txt.setText(getItem(position).text);
        }
        ImageView img = convertView.findViewById(R.id.img);
        if (getItem(position).image != null && getItem(position).image.length() > 0) {
            Picasso.get().load(getItem(position).image).into(img);
        }
        TextView txtHead = convertView.findViewById(R.id.header_txt);

        if (getItem(position).header == null) {
            txtHead.setVisibility(View.GONE);
        } else {
            txtHead.setText(getItem(position).header);
            txtHead.setVisibility(View.VISIBLE);
        }

        View content = convertView.findViewById(R.id.cell_content);
        // INVISIBLE keeps a hidden cell's grid slot so the cells after it stay in place. Only the
        // last cell can collapse with GONE without shifting others.
        if (getItem(position).hidden == 1) {
            if (position == this.getCount() - 1) {
                content.setVisibility(View.GONE);
            } else {
                content.setVisibility(View.INVISIBLE);
            }
        } else {
            content.setVisibility(View.VISIBLE);
        }

        View imgNew = convertView.findViewById(R.id.img_new);

        // The marker follows is_new, which the menu fragment clears after a view and shows again
        // once the grid redraws.
        if (getItem(position).is_new == 1) {
            imgNew.setVisibility(View.VISIBLE);
        } else {
            imgNew.setVisibility(View.INVISIBLE);
        }
        convertView.setTag(getItem(position).id);
        return convertView;
    }

}
