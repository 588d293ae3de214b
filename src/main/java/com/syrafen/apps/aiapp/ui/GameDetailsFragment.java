/*
 * Builds the detail screen for a single match. After the activity is created, it sets up an
 * optional rating banner and sends a GET request for the match in match_id. The first entry of the
 * response's "games" array is parsed with Gson into a RemoteGameEx and passed to initInterface.
 * That method fills the header, four tab panels (odds, standings, head-to-head, statistics) and
 * the syndicate button. The tab label and panel fields are set once in initSelection and then
 * shared by the tab click handlers, hideTabs, unselectTabs and the panel builders. The views_1 to
 * views_3 lists keep the extra head-to-head rows that are built the first time "Show More" is
 * pressed.
 */
package com.syrafen.apps.aiapp.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteGame;
import com.syrafen.apps.aiapp.storage.RemoteGameEx;
import com.syrafen.apps.aiapp.storage.Standing;
import com.syrafen.apps.aiapp.storage.Statistic;
import com.syrafen.apps.aiapp.storage.nomenclator.NomGameContainer;
import com.syrafen.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.sy.SyndicateWrapper;
import com.syrafen.apps.sdk.ui.base.BaseFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameDetailsFragment extends BaseFragment {

    /**
     * Must be set before onActivityCreated runs, because startDownload adds it to the query string
     * as is. A null value is sent as the text "null" by string concatenation.
     */
    public String match_id;


    /**
     * Assigned in initSelection so that every tab handler can scroll the content back to the top.
     */
    ScrollView scroll;

    /**
     * The four tab labels, assigned in initSelection. unselectTabs resets all of them to gray
     * before the tapped one is highlighted.
     */
    TextView txt_odds, txt_standings, txt_h2h, txt_stats;

    /**
     * The four panel containers, assigned in initSelection. initOdds, initStandings and initStats
     * add their rows here, so initSelection has to run before those methods.
     */
    LinearLayout parent_odds, parent_standings, parent_h2h, parent_stats;

    /**
     * Only indexes 0 and 4 are read, in initStandings, as the promotion and relegation row
     * backgrounds.
     */
    private static final String[] colors = {"#004781", "#840029", "#cd0083", "#4e4e4e", "#c40002"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // No parent is passed, so the inflated view is not attached here; the fragment attaches
        // the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_game_details, null);
        // Every init method finds its views through this inherited rootView field, so it has to be
        // set before onActivityCreated.
        this.rootView = rootView;
        return rootView;
    }

    /**
     * Shows the rating banner only while the global flag allows it and the user has not yet rated.
     * Otherwise the banner is hidden for this screen.
     */
    private void initRateView() {
        View rateView = rootView.findViewById(R.id.rateView);
        if (GlobalSingleton.rateCoveringGamesEnabled() && !AppUtils.getDidRate(getContext())) {
            rateView.setVisibility(View.VISIBLE);
            rateView.setOnClickListener(v -> {
                // The rated flag is saved before the rating flow opens, so the banner will not
                // return even if the user leaves that flow without rating.
                AppUtils.saveDidRate(getContext());
                AppUtils.rateUs(getContext());
                // The Handler is bound to the looper of the click thread, so the runnable hides
                // the banner on the UI thread 5000 ms later. Any exception thrown then is
                // swallowed.
                new Handler().postDelayed(() -> {
                    try {
                        rateView.setVisibility(View.GONE);
                    } catch (Exception ex) {

                    }
                }, 5000);
            });
            // Closing only hides the banner for this screen and records nothing, so it can appear
            // again the next time the screen opens.
            rateView.findViewById(R.id.closeRate).setOnClickListener(v -> rateView.setVisibility(View.GONE));
        }else
            rateView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRateView();
        // The banner is set up before the download starts, so it is visible while the request is
        // still pending.
        startDownload();
    }

    private void startDownload() {

        // The loading indicator is hidden again in both the success callback and the error
        // callback.
        showLoading();

        RequestQueue queue = GlobalSingleton.getRequestQueue(getActivity());
        String url = "https://www.sports-api.example/clients/apps/appApi.php?fn=getGameDetails";
        // The user id from saved preferences is sent along with the match id.
        url = url + "&match_id=" + match_id + "&user_id=" + SharedPrefsHandler.getSavedUserId(getActivity());

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                response -> {
                    try {
                        // Hidden before any parsing takes place, so the indicator disappears even
                        // if a parse step below throws.
                        hideLoading();
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("games");

                        // Only the first game is used. An empty array throws here, the outer catch
                        // swallows the exception, and the screen stays unfilled.
                        JSONObject selectedJson = jsonArray.getJSONObject(0);
                        Gson gson = new GsonBuilder().create();
                        // The JSON object is turned back into text so Gson can map it onto
                        // RemoteGameEx.
                        RemoteGameEx selectedGame = gson.fromJson(selectedJson.toString(), RemoteGameEx.class);

                        //calculate stats
                        try {
                            // When the statistics value arrived as an ArrayList, it is written
                            // back to JSON and read again as Statistic[], so initStats gets typed
                            // entries. With any other shape, statistics_data is left untouched and
                            // the stats tab stays empty.
                            if(selectedGame.statistics != null && selectedGame.statistics instanceof ArrayList) {
                                selectedGame.statistics_data = gson.fromJson(gson.toJson(selectedGame.statistics), Statistic[].class);
                            }
                        }catch (Exception ex) {}

                        // Any exception thrown from the view building below also ends up in the
                        // outer catch. The steps after the one that failed are then skipped
                        // without notice.
                        initInterface(selectedGame);

                    } catch (Exception ex) {

                    }
                }, error -> {
                    hideLoading();
                    // Network and HTTP errors only show a toast. No retry is made.
                    showToastRelease("Service temporary unavailable. Please try again Later.");
        });
        // Volley runs the callbacks above on the main thread, which lets them touch views
        // directly.
        queue.add(stringRequest);
    }

    /**
     * The order matters: initSelection assigns the panel fields that initOdds, initStandings and
     * initStats write to. It also selects the odds tab before any content exists. The syndicate
     * button gets its listener only if every step before it completes without an exception.
     */
    private void initInterface(RemoteGameEx game) {
        initHeader(game);
        initSelection();
        initOdds(game);
        initStandings(game);
        initH2H(game);
        initStats(game);

        initSyndicateAction();
    }

    private void initSyndicateAction() {
        View.OnClickListener listener = v -> {
            // The syndicate screen is shown in the container with id R.id.container of the base
            // activity.
            SyndicateWrapper.showSyndicate(R.id.container, getBaseActivity());
        };

        rootView.findViewById(R.id.sy_btn).setOnClickListener(listener);
    }

    private void initHeader(RemoteGameEx game) {
        TextView txt_league_name;
        TextView txt_game_time;
        TextView txt_team_home_name;
        TextView txt_team_away_name;
        TextView txt_game_score;
        TextView txt_game_extra_score;

        ImageView img_team_home;
        ImageView img_team_away;

        txt_league_name = rootView.findViewById(R.id.league);
        txt_game_time = rootView.findViewById(R.id.time);
        txt_team_home_name = rootView.findViewById(R.id.team_1);
        txt_team_away_name = rootView.findViewById(R.id.team_2);
        txt_game_score = rootView.findViewById(R.id.score);
        txt_game_extra_score = rootView.findViewById(R.id.score_2);

        img_team_home = rootView.findViewById(R.id.img_1);
        img_team_away = rootView.findViewById(R.id.img_2);

        // Shows the country and league joined by ": ".
        txt_league_name.setText(game.country_name + ": " + game.league_name);
        txt_game_time.setText(game.match_time);
        txt_team_home_name.setText(game.getDecodedTeam1Name());
        txt_team_away_name.setText(game.getDecodedTeam2Name());
        txt_game_extra_score.setText(game.getExtraScoreBothTeams());

        // The numeric score appears only when both score strings are non-empty and AppUtils.isInt
        // rejects the status. For example, scores "2" and "1" with a status that isInt rejects
        // show "2 : 1"; a status that isInt accepts shows "-:-" instead.
        if (game.match_hometeam_score.length() > 0 && game.match_awayteam_score.length() > 0 && !AppUtils.isInt(game.match_status)) {
            txt_game_score.setText(game.match_hometeam_score + " : " + game.match_awayteam_score);
        } else {
            txt_game_score.setText("-:-");
        }

        // A badge is loaded only when its URL is non-empty; otherwise the image from the layout
        // stays in place.
        if (game.team_home_badge != null && game.team_home_badge.length() > 0) {
            Picasso.get().load(game.team_home_badge).into(img_team_home);
        }

        if (game.team_away_badge != null && game.team_away_badge.length() > 0) {
            Picasso.get().load(game.team_away_badge).into(img_team_away);
        }
    }

    private void initSelection() {
        scroll = rootView.findViewById(R.id.scroll);

        txt_odds = rootView.findViewById(R.id.btn_odds);
        txt_standings = rootView.findViewById(R.id.btn_standings);
        txt_h2h = rootView.findViewById(R.id.btn_h2h);
        txt_stats = rootView.findViewById(R.id.btn_stats);

        parent_odds = rootView.findViewById(R.id.parent_odds);
        parent_standings = rootView.findViewById(R.id.parent_standings);
        parent_h2h = rootView.findViewById(R.id.parent_h2h);
        parent_stats = rootView.findViewById(R.id.parent_stats);

        // Each tab handler follows the same order. It scrolls to the top, greys every tab, hides
        // every panel, then shows its own panel and colours itself pink. If unselectTabs ran after
        // the pink colour was set, it would undo the highlight.
        txt_odds.setOnClickListener(v -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_odds.setVisibility(View.VISIBLE);
            v.setBackgroundColor(Color.parseColor("#e81d62"));
        });

        txt_standings.setOnClickListener(v -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_standings.setVisibility(View.VISIBLE);
            v.setBackgroundColor(Color.parseColor("#e81d62"));
        });

        txt_h2h.setOnClickListener(v -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_h2h.setVisibility(View.VISIBLE);
            v.setBackgroundColor(Color.parseColor("#e81d62"));
        });

        txt_stats.setOnClickListener(v -> {
            scroll.fullScroll(ScrollView.FOCUS_UP);
            unselectTabs();
            hideTabs();
            parent_stats.setVisibility(View.VISIBLE);
            v.setBackgroundColor(Color.parseColor("#e81d62"));
        });

        // Makes the odds tab the default selection when the screen is first filled.
        txt_odds.callOnClick();
    }

    private void hideTabs() {
        parent_odds.setVisibility(View.GONE);
        parent_standings.setVisibility(View.GONE);
        parent_h2h.setVisibility(View.GONE);
        parent_stats.setVisibility(View.GONE);
    }

    private void unselectTabs() {
        txt_odds.setBackgroundColor(Color.parseColor("#737373"));
        txt_standings.setBackgroundColor(Color.parseColor("#737373"));
        txt_h2h.setBackgroundColor(Color.parseColor("#737373"));
        txt_stats.setBackgroundColor(Color.parseColor("#737373"));
    }

    /**
     * The odds map is read only when Gson produced a LinkedTreeMap, which means the odds arrived
     * as a JSON object. Any other value, null included, leaves the odds tab empty.
     */
    private void initOdds(RemoteGameEx game) {
        if (!(game.odds_cmp instanceof LinkedTreeMap)) {
            return;
        }

        LinkedTreeMap<String, Object> odds_cmp = (LinkedTreeMap) game.odds_cmp;

        // The nomenclator's odds_format_game_screen decides the grid. Each array becomes one row
        // view, and each container in that array becomes one cell.
        for (NomGameContainer[] current_line : NomenclatorHandler.loadNomenclatoare(getActivity()).odds_format_game_screen) {
            LinearLayout parent = (LinearLayout) View.inflate(getActivity(), R.layout.cell_parent_odd, null);
            LinearLayout line_parent = parent.findViewById(R.id.parent);
            parent_odds.addView(parent);

            for (NomGameContainer container : current_line) {
                View odd_cell = View.inflate(getActivity(), R.layout.cell_odd, null);
                View container_parent = odd_cell.findViewById(R.id.parent_odd);
                TextView txt_title_cell = odd_cell.findViewById(R.id.txt_oddz);
                TextView txt_value_cell = odd_cell.findViewById(R.id.txt_oddz_2);

                // An "empty" cell hides its title but keeps its width share, so it serves as a
                // spacer in the row.
                if (container.type.equalsIgnoreCase("empty")) {
                    txt_title_cell.setVisibility(View.INVISIBLE);
                }

                String value = "";

                if (container.type.equalsIgnoreCase("gray")) {
                    // The container code is lowercased to form the key, and the nested map's "odd"
                    // entry is read as a String. A code that is missing from the map shows "N/A".
                    LinkedTreeMap<String, Object> cmp = (LinkedTreeMap<String, Object>) odds_cmp.get(container.code.toLowerCase());
                    if(cmp != null)
                        value = (String) cmp.get("odd");
                    else {
                        value = "N/A";
                    }
                    container_parent.setBackgroundColor(Color.parseColor("#1e1e1e"));
                    txt_title_cell.setText(container.title);
                    txt_value_cell.setText(value);
                } else if (container.type.equalsIgnoreCase("pink")) {
                    container_parent.setBackgroundColor(Color.parseColor("#e81d62"));
                    txt_title_cell.setText(container.title);
                    if (container.title.startsWith("*"))
                        container_parent.setOnClickListener(v -> addFragmentWithTag(new InfoFragment(), "F_INFO", getBaseActivity()));

                }

                // For non-pink cells, a value of "1.00" or a blank value is replaced. A cell with
                // title text shows " N/A"; a cell with empty title text shows nothing. For
                // example, a gray cell whose odd is "1.00" ends up showing " N/A".
                if (!container.type.equalsIgnoreCase("pink")) {
                    if (txt_value_cell.getText().toString().trim().equalsIgnoreCase("1.00") || txt_value_cell.getText().toString().trim().length() == 0) {
                        if (txt_title_cell.getText().toString().length() > 0)
                            txt_value_cell.setText(" N/A");
                        else
                            txt_value_cell.setText("");

                    }
                }

                line_parent.addView(odd_cell);
                // Zero width with weight 1 gives every cell in a row an equal share. A row of
                // three containers gives each cell one third of the width.
                odd_cell.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            }
        }
    }

    private void initStandings(RemoteGameEx game) {
        if(game.standing == null)
            return;

        // The column header is added once, above every row and every group header.
        LinearLayout header = (LinearLayout) View.inflate(getActivity(), R.layout.cell_header_standings, null);
        parent_standings.addView(header);

        // The position number counts up across all rows and is not reset when a new group header
        // appears, so it always equals the row index plus one.
        int counter = 1;

        for (int i = 0; i < game.standing.length; i++) {

            Standing standing = game.standing[i];

            // A group header goes before the first row if that row has a round. Later rows get one
            // when both they and the previous row have non-empty rounds that differ ignoring case.
            // Rounds "Group A", "Group A", "Group B" give headers before rows 1 and 3.
            if (i == 0 && (standing.league_round.length() > 0)) {
                LinearLayout group_header = (LinearLayout) View.inflate(getActivity(), R.layout.cell_header_groups, null);
                TextView title = group_header.findViewById(R.id.title);
                title.setText(standing.league_round);
                parent_standings.addView(group_header);
            }else if(i > 0 && standing.league_round.length() > 0 && game.standing[i - 1].league_round.length() > 0
                    && !standing.league_round.equalsIgnoreCase(game.standing[i - 1].league_round)) {
                LinearLayout group_header = (LinearLayout) View.inflate(getActivity(), R.layout.cell_header_groups, null);
                TextView title = group_header.findViewById(R.id.title);
                title.setText(standing.league_round);
                parent_standings.addView(group_header);
            }

            LinearLayout stand_line = (LinearLayout) View.inflate(getActivity(), R.layout.cell_standings, null);
            TextView txt_no = stand_line.findViewById(R.id.txt_no);
            TextView txt_title = stand_line.findViewById(R.id.txt_title);
            TextView txt_gp = stand_line.findViewById(R.id.txt_gp);
            TextView txt_g = stand_line.findViewById(R.id.txt_g);
            TextView txt_p = stand_line.findViewById(R.id.txt_p);

            txt_no.setText(counter + "");
            txt_title.setText(standing.team_name);

            // The rows of the two teams playing this match are shown in bold pink.
            if (standing.team_id == game.match_hometeam_id || standing.team_id == game.match_awayteam_id) {
                txt_title.setTypeface(null, Typeface.BOLD);
                txt_title.setTextColor(Color.parseColor("#e81d62"));
            }

            // Games played is the sum of the parsed win, draw and loss counts; "10", "5" and "3"
            // give 18. A non-numeric count throws and stops the rest of the interface setup.
            int total_games = Integer.parseInt(standing.overall_league_W) + Integer.parseInt(standing.overall_league_D) +
                    Integer.parseInt(standing.overall_league_L);

            txt_gp.setText(total_games + "");

            txt_g.setText(standing.overall_league_GF + " : " + standing.overall_league_GA);
            txt_p.setText(standing.overall_league_PTS);

            // Promotion text picks the background of the number and stat cells. Empty text gives
            // black, text containing "promotion" gives colors[0], and text containing "relegation"
            // gives colors[4]. Promotion is checked first, so text that contains both words gets
            // colors[0]. Any other text keeps the layout's colours.
            if (standing.overall_promotion.length() == 0) {
                txt_no.setBackgroundColor(Color.parseColor("#000000"));
                txt_gp.setBackgroundColor(Color.parseColor("#000000"));
                txt_g.setBackgroundColor(Color.parseColor("#000000"));
                txt_p.setBackgroundColor(Color.parseColor("#000000"));
            } else if (standing.overall_promotion.toLowerCase().contains("promotion")) {
                txt_no.setBackgroundColor(Color.parseColor(colors[0]));
                txt_gp.setBackgroundColor(Color.parseColor(colors[0]));
                txt_g.setBackgroundColor(Color.parseColor(colors[0]));
                txt_p.setBackgroundColor(Color.parseColor(colors[0]));
            } else if (standing.overall_promotion.toLowerCase().contains("relegation")) {
                txt_no.setBackgroundColor(Color.parseColor(colors[4]));
                txt_gp.setBackgroundColor(Color.parseColor(colors[4]));
                txt_g.setBackgroundColor(Color.parseColor(colors[4]));
                txt_p.setBackgroundColor(Color.parseColor(colors[4]));
            }

            parent_standings.addView(stand_line);

            counter++;
        }
    }

    /**
     * Null until the first "Show More" in the matching section. After that they hold the extra
     * rows, so later toggles only switch their visibility and do not inflate the rows again.
     */
    ArrayList<View> views_1, views_2, views_3;

    /**
     * Fills three sections: direct meetings, the home team's recent results and the away team's
     * recent results. Each section shows at most five games at first, and the rest sit behind its
     * toggle.
     */
    private void initH2H(RemoteGameEx game) {
        TextView direct_vs_title, team_1_title, team_2_title;
        TextView load_1, load_2, load_3;

        direct_vs_title = rootView.findViewById(R.id.title_1_h);
        team_1_title = rootView.findViewById(R.id.title_2_h);
        team_2_title = rootView.findViewById(R.id.title_3_h);

        load_1 = rootView.findViewById(R.id.load_1);
        load_2 = rootView.findViewById(R.id.load_2);
        load_3 = rootView.findViewById(R.id.load_3);

        // Without head-to-head data, the titles and toggles are hidden and the three list
        // containers stay empty.
        if(game.h2h == null) {
            direct_vs_title.setVisibility(View.GONE);
            team_1_title.setVisibility(View.GONE);
            team_2_title.setVisibility(View.GONE);

            load_1.setVisibility(View.GONE);
            load_2.setVisibility(View.GONE);
            load_3.setVisibility(View.GONE);
            return;
        }

        LinearLayout parent_1 = rootView.findViewById(R.id.parent_1);
        LinearLayout parent_2 = rootView.findViewById(R.id.parent_2);
        LinearLayout parent_3 = rootView.findViewById(R.id.parent_3);

        // The team names are inserted into HTML so they appear in bold after the label. The &nbsp;
        // entities keep the spacing that plain spaces would collapse.
        direct_vs_title.setText(Html.fromHtml("Direct Matches" + "   &nbsp;&nbsp;<b> " + game.getDecodedTeam1Name() + " - " + game.getDecodedTeam2Name() + "</b>"));
        team_1_title.setText(Html.fromHtml("Form" + "  &nbsp;&nbsp;<b> " + game.getDecodedTeam1Name() + "</b>"));
        team_2_title.setText(Html.fromHtml("Form" + "   &nbsp;&nbsp;<b> " + game.getDecodedTeam2Name() + "</b>"));

        RemoteGame[] first_5_direct = getFirstFiveItems(game.h2h.firstTeam_VS_secondTeam);
        RemoteGame[] last_direct = getLastItems(game.h2h.firstTeam_VS_secondTeam);

        // When there are no games, the toggle stays visible as a "No Games" label with no click
        // listener, and the empty list is hidden.
        if (first_5_direct.length == 0) {
            load_1.setText("No Games");
            parent_1.setVisibility(View.GONE);
        } else {

            // With five or fewer games, getLastItems returns nothing, so the toggle has nothing to
            // show and is hidden.
            if (last_direct.length < 1) {
                load_1.setVisibility(View.GONE);
            }

            for (RemoteGame remoteGame : first_5_direct) {
                parent_1.addView(getDirectH2HView(remoteGame));
            }
            // The toggle reads its state from its own label. "Show More" in any letter case
            // expands the list, and any other text collapses it.
            load_1.setOnClickListener(v -> {
                if (load_1.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_1 != null) {
                        for (View view : views_1) {
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_1 = new ArrayList<View>();
                        for (RemoteGame remoteGame : last_direct) {
                            View view = getDirectH2HView(remoteGame);
                            views_1.add(view);
                            parent_1.addView(view);
                        }
                    }
                    load_1.setText("Show Less");
                } else {
                    if (views_1 != null) {
                        for (View view : views_1) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    load_1.setText("Show More");
                }
            });
        }

        // Uses the same pattern as the direct section, except that the rows come from getH2HView
        // and show a W/L/D badge from the home team's point of view.
        RemoteGame[] first_5_team_1 = getFirstFiveItems(game.h2h.firstTeam_lastResults);
        RemoteGame[] last_team_1 = getLastItems(game.h2h.firstTeam_lastResults);

        if (first_5_team_1.length == 0) {
            load_2.setText("No Games");
            parent_2.setVisibility(View.GONE);
        } else {
            if (last_team_1.length < 1) {
                load_2.setVisibility(View.GONE);
            }
            for (RemoteGame remoteGame : first_5_team_1) {
                parent_2.addView(getH2HView(remoteGame, game.getDecodedTeam1Name()));
            }
            load_2.setOnClickListener(v -> {
                if (load_2.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_2 != null) {
                        for (View view : views_2) {
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_2 = new ArrayList<View>();
                        for (RemoteGame remoteGame : last_team_1) {
                            View view = getH2HView(remoteGame, game.getDecodedTeam1Name());
                            views_2.add(view);
                            parent_2.addView(view);
                        }
                    }
                    load_2.setText("Show Less");
                } else {
                    if (views_2 != null) {
                        for (View view : views_2) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    load_2.setText("Show More");
                }
            });
        }

        // Uses the same pattern again for the away team, with its decoded name as the reference
        // side for the badge.
        RemoteGame[] first_5_team_2 = getFirstFiveItems(game.h2h.secondTeam_lastResults);
        RemoteGame[] last_team_2 = getLastItems(game.h2h.secondTeam_lastResults);

        if (first_5_team_2.length == 0) {
            load_3.setText("No Games");
            parent_3.setVisibility(View.GONE);
        } else {
            if (last_team_2.length < 1) {
                load_3.setVisibility(View.GONE);
            }
            for (RemoteGame remoteGame : first_5_team_2) {
                parent_3.addView(getH2HView(remoteGame, game.getDecodedTeam2Name()));
            }
            load_3.setOnClickListener(v -> {
                if (load_3.getText().toString().equalsIgnoreCase("Show More")) {
                    if (views_3 != null) {
                        for (View view : views_3) {
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        views_3 = new ArrayList<View>();
                        for (RemoteGame remoteGame : last_team_2) {
                            View view = getH2HView(remoteGame, game.getDecodedTeam2Name());
                            views_3.add(view);
                            parent_3.addView(view);
                        }
                    }
                    load_3.setText("Show Less");
                } else {
                    if (views_3 != null) {
                        for (View view : views_3) {
                            view.setVisibility(View.GONE);
                        }
                    }
                    load_3.setText("Show More");
                }
            });
        }
    }

    /**
     * Builds a direct-meeting row with no W/L/D badge. The winning side's name is shown in bold
     * pink. A draw, or a score that does not parse, leaves both names plain.
     */
    private View getDirectH2HView(RemoteGame remoteGame) {
        View view = View.inflate(getActivity(), R.layout.cell_h2h, null);

        TextView txt_date = view.findViewById(R.id.txt_date);
        TextView txt_team_1 = view.findViewById(R.id.txt_team_1);
        TextView txt_team_2 = view.findViewById(R.id.txt_team_2);
        TextView txt_score_1 = view.findViewById(R.id.txt_score_1);
        TextView txt_score_2 = view.findViewById(R.id.txt_score_2);
        TextView txt_won= view.findViewById(R.id.txt_won);

        txt_won.setVisibility(View.GONE);

        String date = remoteGame.match_date;
        // A date in YYYY-MM-DD form is rearranged into DD.MM.YY, keeping only the last two digits
        // of the year. A date without two "-" separators throws here.
        String[] date_list = date.split("-");
        txt_date.setText(date_list[2] + "." + date_list[1] + "." + date_list[0].substring(2));

        txt_team_1.setText(remoteGame.getDecodedTeam1Name());
        txt_team_2.setText(remoteGame.getDecodedTeam2Name());
        txt_score_1.setText(remoteGame.match_hometeam_score);
        txt_score_2.setText(remoteGame.match_awayteam_score);

        try {
            int first_score = Integer.parseInt(remoteGame.match_hometeam_score);
            int second_score = Integer.parseInt(remoteGame.match_awayteam_score);

            if (first_score > second_score) {
                txt_team_1.setTextColor(Color.parseColor("#e81d62"));
                txt_team_1.setTypeface(null, Typeface.BOLD);
            } else if (second_score > first_score) {
                txt_team_2.setTextColor(Color.parseColor("#e81d62"));
                txt_team_2.setTypeface(null, Typeface.BOLD);
            }
        } catch (Exception ex) {
        }

        return view;
    }

    /**
     * Builds a form row judged from the side of full_team_name. When that name matches the home
     * name ignoring case, the team is treated as home; otherwise it is treated as away. For team
     * A, "A 2 B 1" gives W, "B 2 A 1" gives L and "A 1 B 1" gives D.
     */
    private View getH2HView(RemoteGame remoteGame, String full_team_name) {
        View view = View.inflate(getActivity(), R.layout.cell_h2h, null);

        TextView txt_date = view.findViewById(R.id.txt_date);
        TextView txt_team_1 = view.findViewById(R.id.txt_team_1);
        TextView txt_team_2 = view.findViewById(R.id.txt_team_2);
        TextView txt_score_1 = view.findViewById(R.id.txt_score_1);
        TextView txt_score_2 = view.findViewById(R.id.txt_score_2);
        TextView txt_won= view.findViewById(R.id.txt_won);

        String date = remoteGame.match_date;
        String[] date_list = date.split("-");
        txt_date.setText(date_list[2] + "." + date_list[1] + "." + date_list[0].substring(2));

        txt_team_1.setText(remoteGame.getDecodedTeam1Name());
        txt_team_2.setText(remoteGame.getDecodedTeam2Name());
        txt_score_1.setText(remoteGame.match_hometeam_score);
        txt_score_2.setText(remoteGame.match_awayteam_score);

        // If either score does not parse as an integer, the exception is swallowed. The row then
        // keeps the badge from the layout and no name is bolded.
        try {
            boolean is_first_team = remoteGame.getDecodedTeam1Name().equalsIgnoreCase(full_team_name);

            int first_score = Integer.parseInt(remoteGame.match_hometeam_score);
            int second_score = Integer.parseInt(remoteGame.match_awayteam_score);

            if (is_first_team) {
                if (first_score > second_score) {
                    txt_team_1.setTypeface(null, Typeface.BOLD);
                    txt_won.setText("W");
                    txt_won.setBackgroundColor(Color.parseColor("#0ab255"));
                } else if (second_score > first_score) {
                    txt_team_2.setTypeface(null, Typeface.BOLD);
                    txt_won.setText("L");
                    txt_won.setBackgroundColor(Color.parseColor("#e81d1d"));
                } else {
                    txt_won.setText("D");
                    txt_won.setBackgroundColor(Color.parseColor("#dbc406"));
                }
            } else {
                if (first_score > second_score) {
                    txt_team_1.setTypeface(null, Typeface.BOLD);
                    txt_won.setText("L");
                    txt_won.setBackgroundColor(Color.parseColor("#e81d1d"));
                } else if (second_score > first_score) {
                    txt_team_2.setTypeface(null, Typeface.BOLD);
                    txt_won.setText("W");
                    txt_won.setBackgroundColor(Color.parseColor("#0ab255"));
                } else {
                    txt_won.setText("D");
                    txt_won.setBackgroundColor(Color.parseColor("#dbc406"));
                }
            }
        } catch (Exception ex) {
        }

        return view;
    }

    /**
     * Copies at most the first five games, in order; an input of three games returns all three.
     */
    private RemoteGame[] getFirstFiveItems(RemoteGame[] games) {
        int size = Math.min(5, games.length);
        RemoteGame[] result = new RemoteGame[size];
        for (int i = 0; i < size; i++) {
            result[i] = games[i];
        }
        return result;
    }

    /**
     * Returns everything after index 4, so the result together with getFirstFiveItems covers the
     * whole array. Eight games give indexes 5 to 7, and five or fewer give an empty array.
     */
    private RemoteGame[] getLastItems(RemoteGame[] games) {
        if (games.length <= 5)
            return new RemoteGame[]{};

        int size = games.length - 5;

        RemoteGame[] result = new RemoteGame[size];
        for (int i = 0; i < size; i++) {
            result[i] = games[i + 5];
        }
        return result;
    }


    /**
     * Adds one row per statistic: home value, statistic type and away value, with the larger side
     * highlighted in pink.
     */
    private void initStats(RemoteGameEx game) {
        if(game.statistics_data == null)
            return;

            for (Statistic current_statistic : game.statistics_data) {
                LinearLayout statLine = (LinearLayout) View.inflate(getActivity(), R.layout.cell_statistic, null);
                TextView txt_1 = statLine.findViewById(R.id.txt_1);
                TextView txt_type = statLine.findViewById(R.id.txt_title);
                TextView txt_2 = statLine.findViewById(R.id.txt_2);

                txt_1.setText(current_statistic.home);
                txt_type.setText(current_statistic.type);
                txt_2.setText(current_statistic.away);

                // A trailing "%" is removed before comparing, so "55%" against "45%" highlights
                // the home value, and decimals such as "1.4" compare as numbers. Equal values
                // highlight neither side.
                double homeV = Double.parseDouble(current_statistic.home.replace("%", ""));
                double awayV = Double.parseDouble(current_statistic.away.replace("%", ""));

                // A value that Double.parseDouble rejects throws out of this loop. Statistic rows
                // added before it remain, and the syndicate button setup that follows in
                // initInterface is skipped.
                if (homeV > awayV) {
                    txt_1.setBackgroundColor(Color.parseColor("#e81d62"));
                } else if (awayV > homeV) {
                    txt_2.setBackgroundColor(Color.parseColor("#e81d62"));
                }

                // Rows are appended in the order the response lists them.
                parent_stats.addView(statLine);
            }
    }

}
