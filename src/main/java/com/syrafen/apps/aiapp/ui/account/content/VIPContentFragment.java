/*
 * Shows a list of VIP games only to logged-in users holding a valid transaction with product id
 * 31; everyone else sees a prompt that opens login or purchase screens. startRefresh makes that
 * choice on activity creation and again on each MenuRefreshEvent, and with access calls
 * startDownload. That fetches a JSON games array, maps each entry to RemoteGameSimple with Gson
 * and hands the list to initInterface, which stores each date group's combined odd before binding
 * the list.
 */
package com.syrafen.apps.aiapp.ui.account.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.ui.GameDetailsFragment;
import com.syrafen.apps.aiapp.ui.account.BaseAccountFragment;
import com.syrafen.apps.aiapp.ui.account.LoginSignupFragment;
import com.syrafen.apps.aiapp.ui.account.events.MenuRefreshEvent;
import com.syrafen.apps.aiapp.ui.account.purchasing.BuyOptionsFragment;
import com.syrafen.apps.sdk.backup.RemoteGameSimple;
import com.syrafen.apps.sdk.backup.RemoteSimpleGamesAdapter;
import com.syrafen.apps.sdk.backup.RemoteTransaction;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPContentFragment extends BaseAccountFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vip_games, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startRefresh();
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so startRefresh can change views
     * directly; with access this also starts a fresh download.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuRefreshEvent event) {
        startRefresh();
    }

    private void startRefresh() {
        View vipdesc = rootView.findViewById(R.id.parent_buy);
        // The top bar opens buy options whatever the login state; each refresh replaces the
        // previous listener.
        rootView.findViewById(R.id.parent_top).setOnClickListener(v -> addFragmentWithTag(new BuyOptionsFragment(false, true), "vip_buy_options", getBaseActivity()));

        TextView t = rootView.findViewById(R.id.txt_buy);

        if (SharedPrefsHandler.isLoggedIn(getActivity())) {

            //check for vip
            RemoteTransaction[] trans = SharedPrefsHandler.getReadableTransactions(getActivity());

            boolean incl = false;
            // Any one matching valid transaction grants access; an empty array leaves incl false
            // and shows the subscribe prompt.
            for (RemoteTransaction t1 : trans) {

                if (t1.productid == 31 && t1.isValid())
                    incl = true;

            }

            if (incl) {
                vipdesc.setVisibility(View.GONE);
                rootView.findViewById(R.id.list).setVisibility(View.VISIBLE);
                startDownload();
            } else {
                t.setText("Subscribe to Access VIP Content");
                vipdesc.setVisibility(View.VISIBLE);
                // The prompt's click target depends on state: buy options here, the login screen
                // when logged out.
                vipdesc.setOnClickListener(v -> addFragmentWithTag(new BuyOptionsFragment(false, true), "vip_buy_options", getBaseActivity()));
                rootView.findViewById(R.id.list).setVisibility(View.GONE);

            }

        } else {
            t.setText("Login to Access VIP Content");
            vipdesc.setVisibility(View.VISIBLE);
            vipdesc.setOnClickListener(v -> addFragmentWithTag(new LoginSignupFragment(), "menu_F_LOGIN", getBaseActivity()));
            rootView.findViewById(R.id.list).setVisibility(View.GONE);
        }
    }

    private void startDownload() {

        showLoading();

        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());

        String url = "https://www.tips-hub.example/clients/app/apps/ai3/vip_games.php";

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {

                    try {
                        JSONObject jo = new JSONObject(response);
                        // A missing games key or a malformed element throws, so the toast shows
                        // and the list is left as it was.
                        JSONArray win = jo.getJSONArray("games");

                        Gson gson = new GsonBuilder().create();

                        ArrayList<RemoteGameSimple> games = new ArrayList<>();
                        for (int k = 0; k < win.length(); k++) {

                            JSONObject test = win.getJSONObject(k);

                            games.add(gson.fromJson(test.toString(), RemoteGameSimple.class));


                        }

                        // Reached only when every element parsed.
                        initInterface(games);


                    } catch (final JSONException e) {

                        showToastRelease("Service is unavailable right now. Please come back later.");


                    }

                    hideLoading();
                },
                error -> {
                    hideLoading();
                    showToastRelease("Service is unavailable right now. Please come back later.");

                }
        );
        queue.add(stringRequest);

    }

    /**
     * Sets total_odd on the last game of each run of consecutive games sharing a match date to the
     * product of that run's odds. Dates A, A, B with odds 2, 3, 4: the loop multiplies 2 then 3,
     * sees B differs from A and gives the second game 6; the tail gives the third game 4.
     */
    private void initInterface(ArrayList<RemoteGameSimple> games) {

        //calculate total odd: product of the odds of consecutive games sharing a match date,
        //stored on the last game of each date group
        int k = 0;
        float totalodd = 1;
        while (k < games.size() - 1) {
            RemoteGameSimple tx = games.get(k);
            k++;
            RemoteGameSimple ty = games.get(k);

            try {
                // An unparsable odd is skipped, leaving the running product unchanged.
                totalodd *= Float.parseFloat(tx.odd);
            } catch (Exception ignored) {


            }

            if (!ty.match_date.equalsIgnoreCase(tx.match_date)) {

                // Only games that end a date group get total_odd; the others keep their default.
                tx.total_odd = totalodd;
                totalodd = 1;

            }


        }

        // The loop never multiplies in the last game's odd, so the tail adds it and closes the
        // final group; a one-game list gets its own odd.
        if (!games.isEmpty()) {
            RemoteGameSimple ty = games.get(games.size() - 1);
            RemoteGameSimple tx = games.size() > 1 ? games.get(games.size() - 2) : null;

            if (tx == null || !tx.match_date.equalsIgnoreCase(ty.match_date)) {
                try {
                    ty.total_odd = Float.parseFloat(ty.odd);
                } catch (Exception ignored) {


                }
            } else {
                try {
                    totalodd *= Float.parseFloat(ty.odd);
                } catch (Exception ignored) {


                }
                ty.total_odd = totalodd;
            }
        }

        ListView listview = rootView.findViewById(R.id.list);

        RemoteSimpleGamesAdapter adapter = new RemoteSimpleGamesAdapter(getActivity(), 0, games);

        listview.setAdapter(adapter);

        listview.setOnItemClickListener((parent, view, position, id) -> {
            GameDetailsFragment fm = new GameDetailsFragment();
            // position indexes the same list given to the adapter; the id becomes a string by
            // concatenation.
            fm.match_id = "" + games.get(position).external_match_id;
            addFragmentWithTag(fm, "F_GAME_DETAILS", getBaseActivity());

        });

    }

}
