/*
 * Downloads the current user's saved tickets from the remote service, keeps those whose earliest
 * match is recent, and lists them with delete and drill-down actions. onActivityCreated starts the
 * GET request. The JSON reply is mapped with Gson into RemoteTicket objects and handed to
 * initInterface, which dates each ticket, filters by age and binds a TicketsAdapter to the list
 * view. A delete goes through the adapter's listener back into this fragment, which either removes
 * the ticket at once or asks first. Tapping a row opens the details fragment with a copy of that
 * ticket's games.
 */
package com.syrafen.apps.aiapp.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteTicket;
import com.syrafen.apps.aiapp.storage.RemoteTicketPrediction;
import com.syrafen.apps.aiapp.storage.events.BetGenTicketDetailsFragment;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.ui.base.BaseFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTicketsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bet_gen_my_tickets, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The download starts here rather than in onCreateView so that rootView, which
        // initInterface reads, is already inflated.
        startDownload();
    }

    private void startDownload() {

        showLoading();

        // The request goes on the app's Volley queue and the UI is only built once the response
        // arrives.
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        // The user id comes from SharedPrefsHandler already formatted for the query string and is
        // appended directly to the getTickets URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.betgen-service.example/clients/demo/apps/aiapp3/appApi.php?fn=getTickets&user_id="+ SharedPrefsHandler.getSavedUserIdGetTicketsUrlFormatted(getActivity()) , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hideLoading();
                try {
                    JSONObject obj = new JSONObject(response);

                    Gson gson = new GsonBuilder().create();

                    ArrayList<RemoteTicket> list = new ArrayList<>();

                    JSONArray array = obj.getJSONArray("tickets");
                    if(array==null) array = new JSONArray();

                    // Each element is turned back into a string and parsed by Gson into a
                    // RemoteTicket; null entries are skipped.
                    for(int i=0; i<array.length(); i++) if(array.getJSONObject(i)!=null) list.add( gson.fromJson(array.getJSONObject(i).toString(), RemoteTicket.class) );

                    // initInterface runs only on a parseable response; on a JSON or network error
                    // the loading indicator is hidden, the list stays empty and the user is told.
                    initInterface(list);

                } catch (JSONException e) {
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showToastRelease("Service temporary unavailable. Please try again Later.");
            }
        });
        queue.add(stringRequest);
    }

    private void initInterface(ArrayList<RemoteTicket> list) {

        // Each ticket is dated by its earliest match
        for(RemoteTicket i:list) {
            i.f_match_time = i.games[0].match.match_time;
            i.f_match_date = i.games[0].match.match_date;

            // tsmaine follows the earliest game found so far, so each game is compared with it.
            long tsmaine = AppUtils.getTSFromDateString(i.f_match_date, i.f_match_time);

            for(RemoteTicketPrediction j:i.games) {
                long tsindiv = AppUtils.getTSFromDateString(j.match.match_date, j.match.match_time);
                if(tsindiv<tsmaine) {
                    tsmaine = tsindiv;
                    i.f_match_time = j.match.match_time;
                    i.f_match_date = j.match.match_date;
                }
            }
        }

        // This is 31 days in milliseconds: 1000 × 60 × 60 × 24 × 31 = 2,678,400,000, which is
        // beyond the int range, so every factor is a long literal to keep the product from
        // overflowing.
        long MONTH = 1000L * 60L * 60L * 24L * 31L;

        // Only tickets whose earliest match starts after this point, less than 31 days before now,
        // are kept; a ticket whose earliest game is 40 days old is dropped even if its later games
        // are recent.
        long limit = System.currentTimeMillis() - MONTH;

        final ArrayList<RemoteTicket> listf = new ArrayList<>();
        for(RemoteTicket i:list) {
            long tsindiv = AppUtils.getTSFromDateString(i.f_match_date, i.f_match_time);
            if(tsindiv>limit) listf.add(i);
        }

        ListView lvx = rootView.findViewById(R.id.list);

        // The adapter is built over listf itself, so its remove calls shrink listf too and the
        // position passed to the item click below still indexes the same ticket.
        TicketsAdapter adapter = new TicketsAdapter(GlobalSingleton.activity, 0, listf);

        adapter.setDeleteListener(new TicketsAdapter.onTicketDeleteListener() {
            @SuppressLint({"InflateParams"})
            @Override
            public void onDeleteTicketTrigger(RemoteTicket t) {

                // This preferences file holds the flag that skips the delete confirmation.
                SharedPreferences sp = GlobalSingleton.activity.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);

                // Once the user has ticked the checkbox in an earlier confirmation, deletes happen
                // immediately: the server delete is queued and the row is removed without asking.
                if(sp.getBoolean("show_delete_ticket", false)) {
                    GlobalSingleton.deleteTicketAsync(t);
                    adapter.delete(t);
                    return;
                }

                // Any exception while building or showing the dialog is caught and ignored below,
                // leaving the ticket untouched.
                try {

                    LayoutInflater li = LayoutInflater.from(getActivity());
                    // The popup is inflated without a parent and given to the dialog as its view,
                    // which is why InflateParams is suppressed on this method.
                    final View popupView = li.inflate(R.layout.z_sy_detele_ticket_popup, null);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(popupView);

                    final Dialog dlg = builder.create();
                    dlg.setCancelable(true);
                    // A transparent window background lets the popup layout's own shape show
                    // instead of the default dialog frame.
                    dlg.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                    // Cancelling leaves the ticket both in the list and on the server.
                    popupView.findViewById(R.id.btn_later).setOnClickListener( new View.OnClickListener() { @Override public void onClick(View v) { dlg.cancel(); } });
                    popupView.findViewById(R.id.btn_submit).setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            CheckBox c = popupView.findViewById(R.id.check_again);

                            // The row is removed locally before the asynchronous server delete is
                            // queued, so the list updates without waiting for the network.
                            adapter.delete(t);

                            // Ticking the checkbox stores the flag checked above, so later deletes
                            // skip this dialog.
                            if(c.isChecked()) {
                                sp.edit().putBoolean("show_delete_ticket", true).apply();
                            }

                            GlobalSingleton.deleteTicketAsync(t);

                            dlg.cancel();
                        }
                    });

                    dlg.show();
                } catch (Exception e) { }
            }
        });

        lvx.setAdapter(adapter);
        lvx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                BetGenTicketDetailsFragment btt = new BetGenTicketDetailsFragment();
                // hash identifies the ticket for the details screen, and games carries a list copy
                // of its predictions.
                btt.hash = listf.get(position).hash;
                btt.games = getArrayList(listf.get(position));
                addFragmentWithTag(btt, "F_TICKET_GAMES_DETAILS", getBaseActivity());
            }
        });
    }

    /**
     * Copies the games array element by element into a new ArrayList; the elements themselves are
     * shared, not cloned.
     */
    private ArrayList<RemoteTicketPrediction> getArrayList(RemoteTicket remoteTicket) {
        ArrayList<RemoteTicketPrediction> list = new ArrayList<>();
        for(RemoteTicketPrediction i:remoteTicket.games) list.add(i);
        return list;
    }
}
