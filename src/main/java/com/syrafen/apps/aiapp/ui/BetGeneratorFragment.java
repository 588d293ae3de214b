/*
 * Builds a betting-ticket generator screen: the user picks dates, leagues, prediction types, a
 * game count and an odds range, and the generate button posts those filters to a remote API and
 * opens a results fragment with the returned games. On activity creation the filters get defaults,
 * leagues are taken from a cache on GlobalSingleton or downloaded, and prediction types are built
 * from the locally loaded nomenclator. Only then are the filter controls wired. Each list filter
 * is edited in a SelectCheckFragment whose callback writes the chosen values back into the dates,
 * leagues and predictions arrays, which the request body reads when a ticket is generated.
 */
package com.syrafen.apps.aiapp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.appyvet.materialrangebar.RangeBar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.CheckContainer;
import com.syrafen.apps.aiapp.storage.RemoteLeague;
import com.syrafen.apps.aiapp.storage.RemotePrediction;
import com.syrafen.apps.aiapp.storage.RemoteTicketPrediction;
import com.syrafen.apps.aiapp.storage.nomenclator.NomBetGenContainer;
import com.syrafen.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.syrafen.apps.aiapp.ui.select.SelectCheckFragment;
import com.syrafen.apps.sdk.backup.RemoteTransaction;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.backup.UserSettings;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.helpers.RewardedVideoWrapper;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.ui.base.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetGeneratorFragment  extends BaseFragment {

    /**
     * Number of selectable days counting today, so the date picker offers today plus the next four
     * days.
     */
    private static final int days_in_future=5;
    String [] dates;
    String [] leagues;
    ArrayList<RemoteLeague> leagues_remote=null;
    ArrayList<RemotePrediction> predictions_remote=null;
    String [] predictions;
    /**
     * Current ticket filters: noGames is kept between min_games and max_games by the plus and
     * minus buttons, and minOdd and maxOdd come from the range bar pins divided by 100.
     */
    int noGames;
    float minOdd;
    float maxOdd;
    private static final int max_games=15;
    private static final int min_games=2;
    /**
     * Milliseconds in a day as an int; the largest product used, 4 * 86,400,000 = 345,600,000,
     * stays well inside int range before it is widened to the long delta.
     */
    private static final int interval_1_day=1000*60*60*24;
    public static final int delta_millis=60000;
    /**
     * Shows the rate prompt only when the feature is enabled and the user has not rated yet. A tap
     * records the rating before opening the rating flow, so the prompt does not come back on later
     * visits, and hides the view five seconds later.
     */
    private void initRateView() {
        final View rv=rootView.findViewById(R.id.rateView);

        if(!GlobalSingleton.rateCoveringGamesEnabled() || AppUtils.getDidRate(getContext())){
            rv.setVisibility(View.GONE);
            return;
        }
        rv.setVisibility(View.VISIBLE);
        rv.setOnClickListener(v -> {

            AppUtils.saveDidRate(getContext());
            AppUtils.rateUs(getContext());
            // The delayed hide can run after the fragment's view is gone; the empty catch keeps
            // that from crashing.
            new Handler().postDelayed(() -> {
                try {
                    rv.setVisibility(View.GONE);
                } catch (Exception e) {

                }
            },5000);
        });
        rv.findViewById(R.id.closeRate).setOnClickListener(v -> rv.setVisibility(View.GONE));
    }

    public BetGeneratorFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView= inflater.inflate(R.layout.fragment_bet_gen, container, false);


        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: defaults and empty lists must exist before the download starts. When
        // leagues are cached, downloadPredictions runs synchronously and calls
        // initFilterComponents, which reads the sizes of leagues_remote and predictions_remote.
        initRateView();

        initFirstTimeFilters();
        downloadLeaguesPredictions();
        initGeneration();
        initResetFilters();
    }

    private void initResetFilters() {
        View view=rootView.findViewById(R.id.btn_reset);
        if(view==null)
            return;
        view.setOnClickListener(v -> resetFilters());
    }
    /**
     * Unchecks every league and prediction model so the next picker opens with nothing selected,
     * and re-wires the controls. It then restores the same defaults as initFirstTimeFilters and
     * moves the range bar pins to 110 and 200, which are odds 1.10 and 2.00 in pin units.
     */
    private void resetFilters() {
        for(RemoteLeague leag:leagues_remote)
            leag.setChecked(false);
        for(RemotePrediction pred:predictions_remote)
            pred.setChecked(false);
        initFilterComponents();

        ((TextView)rootView.findViewById(R.id.dates_txt)).setText("Today");
        dates=new String[]{getTodayFormatted(0)};
        leagues=new String []{};
        predictions=new String []{};

        noGames=3;
        minOdd=1.1f;
        maxOdd=1.99f;
        refreshNoGames();
        refreshOddsRange();
        RangeBar bar1=rootView.findViewById(R.id.rangebar1);
        bar1.setRangePinsByValue(110,200);
    }
    /**
     * Called only after the league and prediction lists exist, because each init puts the size of
     * its list in its label.
     */
    private void initFilterComponents() {
        initDate();
        initLeagues();
        initPredictions();
        initNoGames();
        initOddRange();
    }
    /**
     * Defaults are today only, no league or prediction filter, three games and odds 1.10 to 1.99.
     * The empty lists give initLeagues and initPredictions something to size before any download
     * finishes.
     */
    private void initFirstTimeFilters() {
        dates=new String[]{getTodayFormatted(0)};
        leagues=new String []{};
        predictions=new String []{};
        noGames=3;
        minOdd=1.10f;
        maxOdd=1.99f;

        leagues_remote=new ArrayList<>();
        predictions_remote=new ArrayList<>();
    }

    /**
     * Formats now plus delta milliseconds as yyyy-MM-dd in the device time zone; delta 0 gives
     * today, and interval_1_day*2 gives the date two days ahead.
     */
    private String getTodayFormatted(long delta) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()+delta));
    }

    private void initDate() {
        final TextView dates_txt=rootView.findViewById(R.id.dates_txt);
        View parent_menu=rootView.findViewById(R.id.parent_date);
        // The picker is rebuilt on every open with only today checked, so an earlier custom choice
        // is not shown as selected.
        parent_menu.setOnClickListener(v -> {
            ArrayList<CheckContainer> containers=new ArrayList<>();

            for(int i=0;i<days_in_future;i++){
                String d_label=getTodayFormatted(interval_1_day*i);
                CheckContainer cont=new CheckContainer(d_label,false);
                containers.add(cont);
            }
            containers.get(0).setChecked(true);

            SelectCheckFragment fragment=new SelectCheckFragment();
            fragment.data=containers;
            // An empty choice falls back to today. A single value equal to today is labelled
            // Today; any other selection is labelled Custom with its count, so three dates show
            // Custom (3).
            fragment.listeners=(list, values) -> {
                if(values.length==0)
                    values=new String[]{getTodayFormatted(0)};
                if(values.length==1)
                {
                    if(values[0].equalsIgnoreCase(getTodayFormatted(0)))
                        dates_txt.setText("Today");
                    else dates_txt.setText("Custom (1)");
                }else {
                    dates_txt.setText("Custom ("+values.length+")");
                }

                dates=values;
            };
            addFragmentWithTag(fragment,"F_SELECT",getBaseActivity());
        });

    }
    private boolean arrContainsText(String[] vals, String val1) {
        for(String a:vals)
            if(a.equalsIgnoreCase(val1))
                return true;
        return false;
    }
    private void initLeagues() {
        final TextView leagues_txt=rootView.findViewById(R.id.leagues_txt);
        leagues_txt.setText("All  ("+leagues_remote.size()+")");

        View parent_menu=rootView.findViewById(R.id.parent_leagues);
        parent_menu.setOnClickListener(v -> {
            // An empty list means the league download failed or never ran, so a tap retries the
            // download instead of opening an empty picker.
            if(leagues_remote.size()==0) {
                downloadLeagues();
                return;
            }
            showLeaguesFragment();
        });
    }
    private void showLeaguesFragment() {
        final TextView leagues_txt=rootView.findViewById(R.id.leagues_txt);

        UserSettings userSettings=SharedPrefsHandler.getUserSettings(getActivity());
        SelectCheckFragment fragment=new SelectCheckFragment();
        fragment.favorites=userSettings.favorite_leagues;
        // The same RemoteLeague objects are passed as picker data; their checked flags are the
        // ones resetFilters clears.
        fragment.data=leagues_remote;
        fragment.showHeaders=true;
        fragment.listeners=(list, values) -> {
            // No selection and a full selection both show All, and in both cases getArrForPost
            // later sends no league filter. Picking 4 of 40 shows Custom (4).
            if(values.length==0){
                values=new String[]{};
                leagues_txt.setText("All  ("+leagues_remote.size()+")");
            }else if(values.length==list.size()) {
                leagues_txt.setText("All  ("+values.length+")");
            }else{
                leagues_txt.setText("Custom  ("+values.length+")");
            }
            leagues=values;
        };
        addFragmentWithTag(fragment,"F_SELECT",getBaseActivity());
    }
    private void downloadLeaguesPredictions() {
        // Leagues cached on GlobalSingleton by an earlier download are reused, so only the first
        // visit hits the network; until then the empty list stays.
        if(GlobalSingleton.leagues_remote!=null) {
            leagues_remote= GlobalSingleton.leagues_remote;
            downloadPredictions();
        } else downloadLeagues();
    }
    private void downloadLeagues() {
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        // Fetches the league list with the saved user id. Success and failure both continue to
        // downloadPredictions, which hides the loading indicator shown here.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.betapp.example/clients/app/apps/aiapp3/appApi.php?fn=paramLeagues&daysAfter=4&daysBefore=0&order=true"+"&user_id="+SharedPrefsHandler.getSavedUserId(getActivity()),
                response -> {
                    try {
                        JSONObject jo_root=new JSONObject(response);
                        JSONArray ja=jo_root.getJSONArray("leagues");
                        Gson gson=new GsonBuilder().create();
                        leagues_remote=new ArrayList<>();
                        for(int i=0;i<ja.length();i++){
                            RemoteLeague ra=gson.fromJson(ja.getJSONObject(i).toString(),RemoteLeague.class);
                            // Null country names become empty strings so the case-insensitive sort
                            // below cannot throw on them; those leagues sort first.
                            if(ra.country_name==null)
                                ra.country_name="";
                            leagues_remote.add(ra);
                        }
                        Collections.sort(leagues_remote, (o1, o2) -> o1.country_name.compareToIgnoreCase(o2.country_name));

                        // The cache is written only after the whole array has parsed. A
                        // JSONException skips this step and leaves whatever leagues_remote held at
                        // that point.
                        GlobalSingleton.leagues_remote=leagues_remote;
                    } catch (JSONException e) {
                    }
                    downloadPredictions();
                }, error -> {
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                    downloadPredictions();
        });

        queue.add(stringRequest);
    }
    private void downloadPredictions() {
        // Prediction types come from the local nomenclator rather than the network. This method is
        // where the filter controls get wired and the loading indicator is hidden, after both
        // downloads and cache hits.
        predictions_remote=new ArrayList<>();
        for(NomBetGenContainer predi:NomenclatorHandler.loadNomenclatoare(getBaseActivity()).odd_details_betgen) {
            RemotePrediction rp=new RemotePrediction();
            rp.label=predi.l_name;
            rp.code=predi.code;
            predictions_remote.add(rp);
        }

        initFilterComponents();
        hideLoading();
    }
    private void initPredictions() {

        final TextView predictions_txt=rootView.findViewById(R.id.predictions_txt);
        predictions_txt.setText("All  ("+predictions_remote.size()+")");

        View parent_menu=rootView.findViewById(R.id.parent_predictions);
        parent_menu.setOnClickListener(v -> {
            // An empty list triggers a rebuild from the nomenclator instead of opening the picker.
            if(predictions_remote.size()==0) {
                downloadPredictions();
                return;
            }
            showPredictionsFragment();
        });
    }
    private void showPredictionsFragment() {
        final TextView predictions_txt=rootView.findViewById(R.id.predictions_txt);
        SelectCheckFragment fragment=new SelectCheckFragment();
        fragment.data=predictions_remote;
        fragment.listeners=(list, values) -> {
            // The labels follow the same rule as leagues: none or all selected shows All, any
            // strict subset shows Custom with its count.
            if(values.length==0) {
                values=new String[]{};
                predictions_txt.setText("All ("+predictions_remote.size()+")");
            }else if(values.length==list.size()) {
                predictions_txt.setText("All ("+values.length+")");
            }else predictions_txt.setText("Custom ("+values.length+")");
            predictions=values;
        };
        addFragmentWithTag(fragment,"F_SELECT",getBaseActivity());
    }
    private void initNoGames() {
        rootView.findViewById(R.id.add_games).setOnClickListener(v -> {
            // Clamped to the range 2 to 15: a tap at 15 leaves 15, and removing at 2 leaves 2. The
            // odds summary is recomputed because it depends on the game count.
            noGames++;
            noGames=Math.min(noGames,max_games);
            refreshNoGames();
            refreshOddsRange();
        });
        rootView.findViewById(R.id.remove_games).setOnClickListener(v -> {
            noGames--;
            noGames=Math.max(noGames,min_games);
            refreshNoGames();
            refreshOddsRange();
        });
    }
    private void refreshNoGames() {
        ((TextView)rootView.findViewById(R.id.no_games)).setText(""+noGames);
    }
    private void initOddRange() {
        RangeBar bar1=rootView.findViewById(R.id.rangebar1);
        bar1.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onTouchStarted(RangeBar rangeBar) {

            }

            @Override
            public void onTouchEnded(RangeBar rangeBar) {

            }

            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex,
                                              int rightPinIndex, String leftPinValue, String rightPinValue) {
                // pin values are odds multiplied by 100
                minOdd=Float.parseFloat(leftPinValue)/100;
                maxOdd=Float.parseFloat(rightPinValue)/100;

                refreshOddsRange();
            }

        });
        refreshOddsRange();
    }

    TextView txt_odds;
    TextView txt_min;
    TextView txt_max;
    /**
     * Looks up the three labels once and reuses them. Below 1.99 the summary shows minOdd and
     * maxOdd raised to noGames. At 1.99 or above, the upper end is open-ended: it shows 2.0+ and
     * uses 2 for the power. With 3 games at 1.10 to 2.00 this gives Min 1.331 and Max 8 with a
     * plus sign, before formatOdd formats them.
     */
    private void refreshOddsRange() {
        if(txt_odds==null){
            txt_odds=rootView.findViewById(R.id.odds);
            txt_min=rootView.findViewById(R.id.txt_min);
            txt_max=rootView.findViewById(R.id.txt_max);
        }
        if(maxOdd<1.99f) {
            txt_odds.setText("Min  "+ AppUtils.formatOdd(getOddPow(noGames,minOdd))+"\nMax  "+AppUtils.formatOdd(getOddPow(noGames,maxOdd)));
            txt_min.setText(AppUtils.formatOdd(minOdd+""));
            txt_max.setText(AppUtils.formatOdd(maxOdd+""));
        }
        else {
            txt_odds.setText("Min  "+ AppUtils.formatOdd(getOddPow(noGames,minOdd))+"\nMax  "+AppUtils.formatOdd(getOddPow(noGames,2f))+"+");
            txt_min.setText(AppUtils.formatOdd(minOdd+""));
            txt_max.setText("2.0+");
        }
    }
    /**
     * Returns the combined odds of noGames legs at the same odd as the string form of a double;
     * 1.5 with 2 games gives 2.25.
     */
    private String getOddPow(int noGames, float odd) {
        return ""+ Math.pow(odd,noGames);
    }
    private void initGeneration() {
        rootView.findViewById(R.id.generate).setOnClickListener(v -> {
            // With video ads off, every tap generates directly.
            if(GlobalSingleton.video_ads_enabled==0){
                generateGames();
                return;
            }
            // When huawei_ads_enabled is 0 and Google Play services are missing, the request also
            // goes straight through.
            if(GlobalSingleton.huawei_ads_enabled==0){
                if(!AppUtils.isGooglePlayServicesAvailable(GlobalSingleton.activity)) {
                    generateGames();
                    return;
                }
            }


            // A logged-in user with any valid transaction whose productid is 30 skips the ad gate.
            if(SharedPrefsHandler.isLoggedIn(getActivity())) {
                RemoteTransaction[] list = SharedPrefsHandler.getReadableTransactions(getActivity());
                for(RemoteTransaction r:list)
                    if(r.productid==30 && r.isValid())
                    {
                        generateGames();
                        return;
                    }
            }

            // a few free generations per day, then a rewarded video is required
            String dateL = GlobalSingleton.getStringPersistant("d_l_viewed", getActivity());
            String today = AppUtils.getTodayStringDateFormatTip();

            int counter = GlobalSingleton.getIntPersistant("counter_viewed", getActivity());
            // The first tap on a new day stores the date, sets two remaining free uses and
            // generates. That allows three generations a day without a video: the day's first tap,
            // then counter 2 to 1, then 1 to 0.
            if(!dateL.equalsIgnoreCase(today)){

                GlobalSingleton.setStringPersistant(today, "d_l_viewed",getActivity());
                GlobalSingleton.setIntPersistant(2,"counter_viewed",getActivity());
                generateGames();
            }else{
                if(counter>0) {
                    counter--;
                    GlobalSingleton.setIntPersistant(counter,"counter_viewed",getActivity());

                    generateGames();
                }else {

                    // Only a displayed ad leads to generation. When the ad is not loaded or is
                    // denied, the callbacks just return false and no ticket is requested.
                    RewardedVideoWrapper.startRewardedVideo(getBaseActivity(), new RewardedVideoWrapper.RewardedVideoCallbacks() {
                        @Override
                        public boolean adNotLoaded() {

                            return false;
                        }

                        @Override
                        public void adWasDisplayed() {

                            generateGames();
                        }

                        @Override
                        public boolean onAdDenied() {
                            return false;
                        }
                    });
                }
            }
        });

    }

    /**
     * Set from the last successful response and passed to the results fragment together with the
     * games.
     */
    public String hash=null;
    final void generateGames() {
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        // Posts the current filters as a JSON body. Every outcome ends with hideLoading, and any
        // exception while parsing or opening the results shows the same error toast as a network
        // failure.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.betapp.example/clients/app/apps/aiapp3/appApi.php?fn=generateTicketMatches"+"&user_id="+SharedPrefsHandler.getSavedUserId(getActivity()),
                response -> {
                    try {
                        JSONObject jo_root=new JSONObject(response);
                        hash=jo_root.getString("hash");
                        // The "hash" field is read before "games", so a reply without a hash skips
                        // the results screen entirely; the catch tells the user and the loading
                        // indicator is still hidden afterwards.
                        JSONArray ja=jo_root.getJSONArray("games");
                        Gson gson=new GsonBuilder().create();
                        ArrayList<RemoteTicketPrediction> rpreds=new ArrayList<>();
                        for(int i=0;i<ja.length();i++){
                            rpreds.add(gson.fromJson(ja.getJSONObject(i).toString(),RemoteTicketPrediction.class));
                        }

                        showTicketPredictionsFragment(rpreds);
                    } catch (Exception e) {
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                   hideLoading();
                }, error -> {
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
        }){
            @Override
            public byte[] getBody() throws AuthFailureError {
                // Body keys: dates as chosen, leagues only when a strict subset is selected,
                // predictions as the subset or else every known code, limit as the game count, and
                // odds as [min, max] strings.
                JSONObject jo=new JSONObject();
                try {
                    jo.put("dates",getArrForPost(dates));

                    JSONArray ja_l=getArrForPost(leagues,leagues_remote);
                    if(ja_l.length()>0)
                        jo.put("leagues",ja_l);

                    // Unlike leagues, an absent prediction filter is sent as the full list of
                    // lowercased codes rather than leaving the key out.
                    JSONArray ja_p=getArrForPost(predictions,predictions_remote);
                    if(ja_p.length()>0)
                        jo.put("predictions",ja_p);
                    else jo.put("predictions",getCodesArray(predictions_remote));

                    jo.put("limit",noGames);

                    JSONArray arrOdds=new JSONArray();
                    arrOdds.put(AppUtils.formatOdd(minOdd+""));
                    arrOdds.put(getMaxOdd());
                    jo.put("odds",arrOdds);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every backslash is stripped from the serialized JSON, so any escape sequence
                // org.json produced, such as an escaped slash, arrives without its backslash.
                String requestBody = jo.toString().replace("\\","");

                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
            private String getMaxOdd() {
                // Any maxOdd above 1.99 is sent as the fixed upper bound 2.90 instead of the
                // slider value, matching the open-ended 2.0+ shown on screen.
                if(maxOdd>1.99)
                    return "2.90";
                return AppUtils.formatOdd(maxOdd+"");
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };

        queue.add(stringRequest);
    }
    private JSONArray getCodesArray(ArrayList<RemotePrediction> predictions_remote) {
        JSONArray jr=new JSONArray();
        for(int i=0;i<predictions_remote.size();i++)
            jr.put(predictions_remote.get(i).code.toLowerCase());
        return jr;
    }

    // selecting every entry sends no filter at all
    private JSONArray getArrForPost(String[] values,  ArrayList list) {
        JSONArray jr=new JSONArray();
        // With 3 of 10 leagues selected, three lowercased labels are sent. With 10 of 10 the array
        // is empty, and an empty selection also yields an empty array because the loop adds
        // nothing.
        if(values.length==list.size())
            return jr;
        for(int i=0;i<values.length;i++){

            jr.put(values[i].toLowerCase());

        }
        return jr;
    }
    /**
     * Dates are copied as they are, without lowercasing.
     */
    private JSONArray getArrForPost(String[] values) {
        JSONArray jr=new JSONArray();

        for(int i=0;i<values.length;i++){
            jr.put(values[i]);
        }
        return jr;
    }


    /**
     * Opens the results screen with the parsed games and the hash from the same response.
     */
    private void showTicketPredictionsFragment(ArrayList<RemoteTicketPrediction> rpreds) {
        BetGenResultsFragment fragment=new BetGenResultsFragment();
        fragment.games=rpreds;
        fragment.hash=hash;
        addFragmentWithTag(fragment,"F_GEN_RES_GAMES",getBaseActivity());
    }
}
