/*
 * Builds a static help screen that lists each entry of the nomenclator's general odds info,
 * grouped under headers. onCreateView inflates the layout into rootView and onActivityCreated then
 * fills it, so the content exists only after both have run.
 */
package com.syrafen.apps.aiapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteTicketPrediction;
import com.syrafen.apps.aiapp.storage.nomenclator.NomContainer;
import com.syrafen.apps.aiapp.storage.nomenclator.NomInfoContainer;
import com.syrafen.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.syrafen.apps.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

public class InfoFragment extends BaseFragment {

    public String hash;
    public ArrayList<RemoteTicketPrediction> games;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initInterface();
    }

    private void initInterface() {
        LinearLayout parent_content = rootView.findViewById(R.id.parent_content);
        // Loaded fresh each time the view is built; entries are shown in array order.
        NomContainer nCont = NomenclatorHandler.loadNomenclatoare(getBaseActivity());

        for(int i=0; i < nCont.odds_info_general.length; i++) {
            NomInfoContainer iContainer = nCont.odds_info_general[i];
            boolean display_title = true;

            // A header is added only when an entry's group differs, ignoring case, from the
            // previous one, so groups must be contiguous. Groups X, X, Y give headers before
            // entries 0 and 2 only.
            if(i != 0) {
                NomInfoContainer prev_container = nCont.odds_info_general[i - 1];
                if(iContainer.group.equalsIgnoreCase(prev_container.group))
                    display_title = false;
            }

            if(display_title) {
                View cell = View.inflate(getActivity(), R.layout.cell_header_info, null);
                TextView txt_1 = cell.findViewById(R.id.txt_1);
                txt_1.setText(iContainer.group);
                parent_content.addView(cell);
            }

            // Every entry gets its own row with its title and explanation, under the most recent
            // header.
            View cell = View.inflate(getActivity(), R.layout.cell_odd_info, null);
            TextView txt_1 = cell.findViewById(R.id.txt_1);
            TextView txt_2 = cell.findViewById(R.id.txt_2);
            txt_1.setText(iContainer.title);
            txt_2.setText(iContainer.explanation);
            parent_content.addView(cell);
        }

        // Two header cells with no text set are appended after the last entry, adding space at the
        // end of the list.
        parent_content.addView(View.inflate(getActivity(), R.layout.cell_header_info, null));
        parent_content.addView(View.inflate(getActivity(), R.layout.cell_header_info, null));
    }
}
