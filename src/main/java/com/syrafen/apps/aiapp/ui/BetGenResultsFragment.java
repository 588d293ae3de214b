/*
 * Shows a generated ticket: the games in kick-off order, their combined odd, and a button that
 * sends the ticket to a remote service. The creating code fills games and hash before the fragment
 * is displayed. initInterface reads games once and shows a blank view if there are none. Removing
 * a game from the adapter swaps in a shortened list and recomputes the total. A successful save
 * removes this screen and posts the first returned ticket on the EventBus.
 */
package com.syrafen.apps.aiapp.ui;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteTicket;
import com.syrafen.apps.aiapp.storage.RemoteTicketPrediction;
import com.syrafen.apps.aiapp.storage.events.ShowTicketWithGamesEvent;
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

public class BetGenResultsFragment extends BaseFragment {


    View validate;
    ListView list;
    GamesTicketAdapter adapter;
    TextView total_odd;
    /**
     * The caller sets this before display. It is reordered in place by createAdapter, and the
     * item-click and remove handlers index into it.
     */
    public ArrayList<RemoteTicketPrediction> games;
    /**
     * Sent unchanged as the "hash" field of the save request body.
     */
    public String hash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_betgen_res, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInterface();
    }

    private void initInterface() {
        total_odd = rootView.findViewById(R.id.total_odd);
        validate = rootView.findViewById(R.id.btn_validate);
        list = rootView.findViewById(R.id.list);
        View blank = rootView.findViewById(R.id.blank);
        View total_odd_parent = rootView.findViewById(R.id.total_odd_parent);
        // A null list and an empty list are treated alike: the list, the total and the save button
        // are hidden, and only the blank view is shown.
        boolean nullGames = games == null || games.size() == 0;
        if(nullGames) {
            validate.setVisibility(View.INVISIBLE);
            list.setVisibility(View.INVISIBLE);
            total_odd_parent.setVisibility(View.INVISIBLE);
            blank.setVisibility(View.VISIBLE);
        } else {
            initTotalOdd();
            initList();
            initSave();
        }
    }

    private void initSave() {
        rootView.findViewById(R.id.btn_validate).setOnClickListener((view) -> saveTicket());
    }

    private void initList() {
        adapter = createAdapter();
        list.setAdapter(adapter);
        // position indexes games directly, which works because the adapter was built from the same
        // sorted list and removals update both of them.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameDetailsFragment gdf = new GameDetailsFragment();
                gdf.match_id = games.get(position).match_id;
                addFragmentWithTag(gdf, "F_GAME_DETAILS", getBaseActivity());
            }
        });
    }


    private GamesTicketAdapter createAdapter() {
        // Order games by kick-off time
        Collections.sort(games, (lhs, rhs) ->
                AppUtils.getTSFromDateString(lhs.match.match_date, lhs.match.match_time)
                        .compareTo(AppUtils.getTSFromDateString(rhs.match.match_date, rhs.match.match_time)));
        adapter = new GamesTicketAdapter(getActivity(), 0, games);
        adapter.setListener((matchId) -> {

            // Removal is allowed only while more than two games remain, so a ticket of three can
            // shrink to two but never below that.
            if(games.size() <= 2) {
                showToastRelease("Ticket must have 2 games");
                return;
            }
            // A copy is edited so the game can be dropped from the adapter and the field
            // separately. games then refers to the copy, and the total is recomputed from it.
            ArrayList<RemoteTicketPrediction> newlist = new ArrayList<RemoteTicketPrediction>();
            newlist.addAll(games);
            int indx = -1;
            for(int i = 0; i < newlist.size(); i++) {
                // match_id is held as text and parsed for comparison. If no game matches, indx
                // stays -1 and nothing changes.
                if(Integer.parseInt(newlist.get(i).match_id) == matchId) {
                    indx = i;
                    break;
                }
            }
            if(indx >= 0) {
                newlist.remove(indx);
                adapter.remove(games.get(indx));
                adapter.notifyDataSetChanged();
                games = newlist;
                initTotalOdd();
            }
        });
        return adapter;
    }



    private void initTotalOdd() {
        // The total is the product of every game's odd, starting from 1. For example, 1.5 × 2.0 ×
        // 1.2 gives 3.6 before formatting. An odd that is not numeric makes parseFloat throw.
        float odd = 1;
        for(RemoteTicketPrediction p : games) {
            odd = odd * Float.parseFloat(p.odd);
        }
        total_odd.setText(AppUtils.formatOdd(""+odd));
    }

    private void saveTicket() {

        String user_id = SharedPrefsHandler.getSavedUserId(getActivity());




        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        // user_id travels in the query string, while the ticket itself goes in the JSON body built
        // by getBody below.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.tips-service.example/apps/ai/appApi.php?fn=saveTicket&user_id="+user_id,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        hideLoading();

                        try {
                            JSONObject jsonResponse = new JSONObject(response);

                            Gson gson = new GsonBuilder().create();


                            ArrayList<RemoteTicket> rawGamesList = new ArrayList<RemoteTicket>();
                            // The reply must contain a "tickets" array. Each element is converted
                            // by Gson into a RemoteTicket, and if parsing fails the catch leaves
                            // the screen unchanged apart from the loading indicator.
                            JSONArray raw = jsonResponse.getJSONArray("tickets");
                            for(int i = 0; i < raw.length(); i++) {
                                RemoteTicket rgame = gson.fromJson(raw.getJSONObject(i).toString(), RemoteTicket.class);
                                rawGamesList.add(rgame);
                            }

                            gotoTicketDetails(rawGamesList);
                        } catch (JSONException je) {

                        }
                        hideLoading();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {


                        hideLoading();
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                }
        ) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body has the shape {"hash": ..., "games": [...]}. Each game is serialized
                // with Gson and re-parsed into a JSONObject so it nests as an object rather than a
                // string.
                JSONObject jsonBody = new JSONObject();
                try {

                    jsonBody.put("hash", hash);

                    JSONArray raw = new JSONArray();
                    Gson gson = new GsonBuilder().create();

                    for(RemoteTicketPrediction rem : games) {
                        raw.put(new JSONObject(gson.toJson(rem)));
                    }
                    jsonBody.put("games", raw);

                } catch (JSONException je) {

                }
                String jsonBodyData = jsonBody.toString();

                try {
                    return jsonBodyData == null ? null : jsonBodyData.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", jsonBodyData, "utf-8");
                    return null;
                }


            }

            @Override
            public String getBodyContentType()
            {
                return "application/json; charset=utf-8";
            }
        };
        queue.add(postRequest);

    }

    private void gotoMainScreen() {

        clearFragmentByTag("F_GEN_RES_GAMES");
        clearFragmentByTag("F_BET_GEN");

    }

    private void gotoTicketDetails(ArrayList<RemoteTicket> rawGamesList) {
        try {
            clearFragmentByTag("F_GEN_RES_GAMES");
            // Only the first returned ticket is used. An empty list makes get(0) throw, and the
            // catch absorbs that after this screen has already been cleared.
            EventBus.getDefault().post(new ShowTicketWithGamesEvent(getArrayList(rawGamesList.get(0)), rawGamesList.get(0).hash));
        } catch (Exception e) { }
    }

    /**
     * Copies the ticket's games into a new ArrayList, the type the event constructor takes.
     */
    private ArrayList<RemoteTicketPrediction> getArrayList(RemoteTicket rem) {
        ArrayList<RemoteTicketPrediction> returnValue = new ArrayList<RemoteTicketPrediction>();

        for(RemoteTicketPrediction pred : rem.games) {
            returnValue.add(pred);
        }
        return returnValue;
    }

}
