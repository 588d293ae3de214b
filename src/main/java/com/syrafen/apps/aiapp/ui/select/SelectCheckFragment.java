/*
 * Builds a list of check boxes from data, optionally grouped under header rows, and mirrors each
 * box's state into a local boolean array. The OK button copies that array back into the entries,
 * collects the values of the ticked ones, passes both to listeners and pops the fragment. data and
 * listeners, and favorites and showHeaders when used, must be set before the view is created,
 * because onActivityCreated reads them.
 */
package com.syrafen.apps.aiapp.ui.select;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.CheckContainer;
import com.syrafen.apps.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * A check list over data. Ticks stay local until OK, which stores them in the entries, reports
 * the values of the ticked entries to listeners and closes; back closes without a change.
 */
public class SelectCheckFragment extends BaseFragment {

    public interface OnSelectListener {
        void onSelect(ArrayList<? extends CheckContainer> list, String[] values);
    }

    public ArrayList<? extends CheckContainer> data;
    // values of the entries drawn as favorites (league ids)
    public long[] favorites;
    // a title row above each new getHeader(), so data must come grouped (leagues by country)
    public boolean showHeaders = false;
    public OnSelectListener listeners;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_check, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout list = rootView.findViewById(R.id.select_check_list);
        // Working copy of the ticks, indexed like data. The entries are written only on OK, so
        // backing out leaves them unchanged.
        boolean[] checks = new boolean[data.size()];
        String header = null;

        for (int i = 0; i < data.size(); i++) {
            CheckContainer item = data.get(i);
            // Headers are compared case-insensitively with the previous one, so consecutive
            // entries of one country share a title row. The first entry always gets one, because
            // header starts as null.
            if (showHeaders && !item.getHeader().equalsIgnoreCase(header)) {
                header = item.getHeader();
                TextView title = (TextView) inflater.inflate(R.layout.item_select_check_header, list, false);
                title.setText(header);
                list.addView(title);
            }
            checks[i] = item.isChecked();
            CheckBox box = (CheckBox) inflater.inflate(R.layout.item_select_check, list, false);
            box.setText(item.getLabel());
            box.setChecked(checks[i]);
            // Values are compared as text, so a league whose getValue() is its id in decimal
            // matches the same long in favorites.
            if (isFavorite(item.getValue())) {
                box.setTypeface(null, Typeface.BOLD);
                box.setTextColor(Color.parseColor("#e81d62"));
            }
            final int idx = i;
            // idx captures the loop index for the listener, which writes straight into checks.
            box.setOnCheckedChangeListener((b, isChecked) -> checks[idx] = isChecked);
            list.addView(box);
        }

        rootView.findViewById(R.id.select_check_ok).setOnClickListener(v -> {
            ArrayList<String> values = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setChecked(checks[i]);
                if (checks[i])
                    values.add(data.get(i).getValue());
            }
            // values follows data order, e.g. ticks on the first and third league give those two
            // ids.
            listeners.onSelect(data, values.toArray(new String[0]));
            getParentFragmentManager().popBackStack();
        });
    }

    private boolean isFavorite(String value) {
        if (favorites == null)
            return false;
        for (long f : favorites)
            if (("" + f).equals(value))
                return true;
        return false;
    }
}
