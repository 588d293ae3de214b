/*
 * Shows one generated ticket: its games listed in kick-off order, the product of their odds as a
 * total, a per-game removal action and a save button. The caller must set games, and hash for
 * saving, before onActivityCreated, because initInterface returns without wiring anything when
 * games is null. initList prepares each match, then createAdapter sorts games in place and builds
 * the adapter. The adapter's removal listener swaps games for a shorter copy and recomputes the
 * total. saveTicket posts the hash and the Gson-serialized games as JSON, and a reply that parses
 * as JSON clears the generator fragments. When showRouting is set, a footer with two navigation
 * buttons is shown.
 */
package com.syrafen.apps.aiapp.storage.events;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteTicketPrediction;
import com.syrafen.apps.aiapp.ui.GameDetailsFragment;
import com.syrafen.apps.aiapp.ui.GamesTicketAdapter;
import com.syrafen.apps.aiapp.ui.HideBetGenEvent;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.ui.base.BaseFragment;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetGenTicketDetailsFragment extends BaseFragment {

    View validate;
    ListView list;
    GamesTicketAdapter adapter;
    TextView total_odd;
    /**
     * Must be set before onActivityCreated. It is sorted in place by createAdapter and replaced by
     * a shorter copy whenever a game is removed.
     */
    public ArrayList<RemoteTicketPrediction> games;
    /**
     * Sent as the "hash" field in the JSON body of both the save and delete requests.
     */
    public String hash;
    /**
     * When true, initInterface makes footer_1 visible and wires its home_routing and new_routing
     * buttons.
     */
    public boolean showRouting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the inflated view in the base class's rootView, where every init method looks up
        // its views.
        return rootView = inflater.inflate(R.layout.fragment_betgen_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are wired here rather than in onCreateView, so rootView is already set when
        // initInterface searches it.
        initInterface();
    }

    private void initInterface() {
        // With no games, the total, the list and the info and save buttons all stay unwired.
        if (games == null) return;

        total_odd = rootView.findViewById(R.id.total_odd);
        validate = rootView.findViewById(R.id.btn_validate);
        list = rootView.findViewById(R.id.list);

        initTotalOdd();
        // initList calls fillData on every match before createAdapter's sort reads each match's
        // date and time.
        initList();
        initInfoTxt();
        initSave();

        if (showRouting) {
            rootView.findViewById(R.id.footer_1).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.home_routing).setOnClickListener(v -> {
                // Posts a HideBetGenEvent on the default EventBus and does nothing else locally.
                EventBus.getDefault().post(new HideBetGenEvent());
            });

            rootView.findViewById(R.id.new_routing).setOnClickListener(v -> {
                // Pops the top back-stack entry at once rather than scheduling the pop.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            });

        }

    }

    private void initInfoTxt() {

        rootView.findViewById(R.id.info_btn).setOnClickListener(v -> {

            // Any failure while building or showing the popup is swallowed, so the button then
            // simply does nothing.
            try {
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_tickets, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setView(dialogView);
                final Dialog dialog = dialogBuilder.create();
                dialog.setCancelable(true);
                // A transparent window background lets the popup layout's own background show
                // instead of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialogView.findViewById(R.id.btn_later).setOnClickListener(v1 -> {
                    dialog.cancel();
                });


                dialog.show();
            } catch (Exception e) {
            }

        });
    }

    private void initSave() {
        rootView.findViewById(R.id.btn_validate).setOnClickListener(v -> {
            saveTicket();
        });
    }

    private void initList() {
        for (RemoteTicketPrediction remoteTicketPrediction : games) {
            remoteTicketPrediction.match.fillData();
        }

        adapter = createAdapter();

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                GameDetailsFragment fragment = new GameDetailsFragment();
                // position indexes games directly, so games must stay in the order the adapter
                // shows. The removal listener keeps that true by dropping the same index from
                // both.
                fragment.match_id = games.get(position).match_id;
                addFragmentWithTag(fragment, "F_GAME_DETAILS", getBaseActivity());
            }
        });
    }

    private GamesTicketAdapter createAdapter() {
        // Sorts ascending by the timestamp AppUtils derives from match_date and match_time, so the
        // earliest match is listed first.
        Collections.sort(games, (o1, o2) -> {
            Long ot_1 = AppUtils.getTSFromDateString(o1.match.match_date, o1.match.match_time);
            Long ot_2 = AppUtils.getTSFromDateString(o2.match.match_date, o2.match.match_time);
            return ot_1.compareTo(ot_2);
        });

        adapter = new GamesTicketAdapter(getActivity(), 0, games);
        adapter.setShowStatuses(true);
        adapter.setListener(matchId -> {

            // A ticket keeps at least two games. With three games, one can be removed to leave
            // two; at two games, this toast appears instead.
            if (games.size() <= 2) {
                showToastRelease("Ticket must have 2 games");
                return;
            }
            ArrayList<RemoteTicketPrediction> newArray = new ArrayList<>();
            newArray.addAll(games);

            // match_id must be a numeric string, because it is parsed for the int comparison.
            // toRem stays -1 when no game matches, and then nothing changes.
            int toRem = -1;
            for (int i = 0; i < newArray.size(); i++) {
                RemoteTicketPrediction remoteTicketPrediction = newArray.get(i);
                if (Integer.parseInt(remoteTicketPrediction.match_id) == matchId) {
                    toRem = i;
                    break;
                }
            }

            if (toRem >= 0) {
                newArray.remove(toRem);
                // games still refers to the old list here, so the adapter removes the same object
                // that was dropped from the copy.
                adapter.remove(games.get(toRem));
                adapter.notifyDataSetChanged();

                // Later saves and total-odd calculations use this reduced list.
                games = newArray;
                initTotalOdd();
            }

        });
        return adapter;
    }

    private void initTotalOdd() {

        // The total is the product of every game's odd, each parsed from its string. For example,
        // 1.50 × 2.00 × 1.20 gives about 3.6, and an empty list gives 1.
        float odd = 1f;
        for (RemoteTicketPrediction rTicketPrediction : games) {
            odd *= Float.parseFloat(rTicketPrediction.odd);
        }
        this.total_odd.setText(AppUtils.formatOdd(odd + ""));
    }

    private void saveTicket() {

        // The saved user id goes into the URL query, while the ticket data goes into the JSON
        // body.
        String user_id = SharedPrefsHandler.getSavedUserId(getActivity());

        // Loading is hidden in both the response listener and the error listener.
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        String url = "https://app-api.example/api/appApi.php?fn=saveTicket&user_id=" + user_id;

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    hideLoading();

                    try {
                        // The reply's content is never read. Only whether it parses as a JSON
                        // object decides between success (a toast and leaving the screen) and the
                        // unavailable message.
                        JSONObject jsonObject = new JSONObject(response);

                        showToastRelease("Ticket saved!");
                        gotoMainScreen();

                    } catch (JSONException e) {
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                    hideLoading();
                },
                error -> {
                    // On a network or HTTP error, only the loading indicator is hidden and no
                    // message is shown.
                    hideLoading();
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JSONObject params = new JSONObject();

                try {

                    params.put("hash", hash);

                    JSONArray data = new JSONArray();

                    Gson gson = new GsonBuilder().create();

                    for (RemoteTicketPrediction remoteTicketPrediction : games) {
                        data.put(new JSONObject(gson.toJson(remoteTicketPrediction)));
                    }

                    params.put("games", data);

                } catch (JSONException e) {

                }

                String parameters = params.toString();
                try {
                    return parameters == null ? null : parameters.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", parameters, "utf-8");
                    return null;
                }

            }

            @Override
            public String getBodyContentType() {
                // Declares JSON in UTF-8, matching the bytes getBody produces.
                return "application/json; charset=utf-8";
            }
        };

        // Volley runs the request asynchronously, and the listeners above run once it completes.
        queue.add(postRequest);

    }

    private void gotoMainScreen() {
        // Removes the two generator fragments by tag through the base class.
        clearFragmentByTag("F_GEN_RES_GAMES");
        clearFragmentByTag("F_BET_GEN");
    }

    /**
     * Posts to the same saveTicket endpoint, but with this hash and an empty games array. Its
     * listeners only hide loading.
     */
    private void deleteTicket() {

        String user_id = SharedPrefsHandler.getSavedUserId(getActivity());

        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        String url = "https://app-api.example/api/appApi.php?fn=saveTicket&user_id=" + user_id;

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    hideLoading();
                    hideLoading();
                },
                error -> {
                    hideLoading();
                }) {
            @Override
            public byte[] getBody() throws AuthFailureError {

                JSONObject params = new JSONObject();

                try {

                    params.put("hash", hash);

                    JSONArray data = new JSONArray();
                    params.put("games", data);

                } catch (JSONException e) {

                }

                String parameters = params.toString();
                try {
                    return parameters == null ? null : parameters.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", parameters, "utf-8");
                    return null;
                }

            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        queue.add(postRequest);

    }
}
