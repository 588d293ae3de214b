/*
 * Feeds an ExpandableListView with one group per league and one child row per game, finding each
 * league's games in the map by league id. The constructor marks leagues as favorite or touched
 * from stored user settings, then calls resortItems. resortItems puts favorites first, sorts each
 * part, syncs expanded and collapsed groups with parentList, chooses which leagues show a smart
 * banner and records where the two section headers go. Tapping a league's star flips its favorite
 * flag, re-sorts and writes favorite and touched ids back to settings. settings.prediction_option
 * decides the header labels, the child layout and which probabilities fill the three percent
 * columns.
 */
package com.syrafen.apps.aiapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteGame;
import com.syrafen.apps.aiapp.storage.ShortLeague;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.backup.UserSettings;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class GamesExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Receives the game whose row was tapped; the constructor stores it and each child row's click
     * listener calls it.
     */
    public interface OnGameSelectedListener {
        void onGameSelected(RemoteGame game);
    }

    /**
     * Assigned from outside the class; while it is null, resortItems does not expand or collapse
     * groups and does not update show_banner.
     */
    public ExpandableListView parentList;
    private Context context;
    /**
     * resortItems replaces this reference with a new ordered list, so the caller's list keeps its
     * order although its ShortLeague objects are changed, and group positions can differ after
     * every resort.
     */
    private ArrayList<ShortLeague> leagues;
    /**
     * Keyed by league id; every league in leagues needs an entry, since getChildrenCount,
     * getChild, getChildId and resortItems use the looked-up list without a null check.
     */
    private LinkedHashMap<Long, ArrayList<RemoteGame>> games;
    private OnGameSelectedListener listeners;
    private UserSettings settings;
    /**
     * Shown beside both section headers; a new value appears the next time a header group is
     * bound.
     */
    private String dateStr = "";
    /**
     * One banner slot per 40 games counted across expanded leagues in display order; see the loop
     * in resortItems.
     */
    public static final int DELTA_SMART_BANNER = 40;
    /**
     * Group positions of the "FAVORITE LEAGUES" and "OTHER LEAGUES" headers, -1 meaning unset;
     * resortItems only fills a value that is still -1, so both must be reset before a resort that
     * can move leagues, as the star click does.
     */
    int first_fav_league_index = -1, first_other_league_index = -1;
    public ShortLeague getLeagueByGroupIdx(int groupPosition) {
        return leagues.get(groupPosition);
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    /**
     * Favorites must be read from settings before resortItems, because resortItems splits leagues
     * by their favorite flag; refresh is false because no list is showing this adapter yet.
     */
    public GamesExpandableAdapter(Context context, ArrayList<ShortLeague> leagues, LinkedHashMap<Long, ArrayList<RemoteGame>> games, OnGameSelectedListener plistener) {
        this.context = context;
        this.leagues = leagues;
        this.games = games;
        this.settings = SharedPrefsHandler.getUserSettings(context);
        listeners = plistener;
        retrieveFavoritesForCurrentLeagues();
        resortItems(false);
    }

    @Override
    public int getGroupCount() {
        return leagues.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws NullPointerException if games has no entry for the league's id.
        return games.get(leagues.get(groupPosition).id).size();
    }

    @Override
    public ShortLeague getGroup(int groupPosition) {
        return leagues.get(groupPosition);
    }

    @Override
    public RemoteGame getChild(int groupPosition, int childPosititon) {
        return games.get(leagues.get(groupPosition).id).get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return leagues.get(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Group ids are league ids and child ids are match ids, which hasStableIds declares to
        // stay tied to the same items across data changes.
        return games.get(getGroupId(groupPosition)).get(childPosition).match_id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A reused convertView keeps the state of whatever league it showed before, so every
        // visibility, text and image below is set on each bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_exp_league, null);
        }
        TextView txt_1 = convertView.findViewById(R.id.txt_1);
        TextView txt_2 = convertView.findViewById(R.id.txt_2);
        TextView txt_3 = convertView.findViewById(R.id.txt_3);
        // Reset first because a reused view may have txt_1 GONE from a two-column prediction
        // option.
        txt_1.setVisibility(View.VISIBLE);
        txt_2.setVisibility(View.VISIBLE);
        txt_3.setVisibility(View.VISIBLE);
        // Layout weight for txt_league: 53 with three columns, 64 with the two-column options, so
        // the league name takes the space left by hiding txt_1; applied further down only when it
        // differs.
        int weight = 53;
        switch (settings.prediction_option) {
            case UserSettings.PREDICTION_1X_X2_12:
                txt_1.setVisibility(View.VISIBLE);
                txt_1.setText("1X");
                txt_2.setText("12");
                txt_3.setText("X2");
                break;
            case UserSettings.PREDICTION_GG_NGG:
                weight = 64;
                txt_1.setVisibility(View.GONE);
                txt_2.setText("GG");
                txt_3.setText("NGG");
                break;
            case UserSettings.PREDICTION_O25_U25:
                weight = 64;
                txt_1.setVisibility(View.GONE);
                txt_2.setText("+2.5");
                txt_3.setText("-2.5");
                break;
            default:
                txt_1.setVisibility(View.VISIBLE);
                txt_1.setText("1");
                txt_2.setText("X");
                txt_3.setText("2");
        }

        // INVISIBLE rather than GONE keeps the column space in collapsed groups, so the league
        // name does not shift when a group is expanded.
        if (!isExpanded) {
            txt_1.setVisibility(View.INVISIBLE);
            txt_2.setVisibility(View.INVISIBLE);
            txt_3.setVisibility(View.INVISIBLE);
        }


        final ShortLeague league = getGroup(groupPosition);

        final ImageView img_banner = convertView.findViewById(R.id.img_banner);
        View cell = convertView.findViewById(R.id.cell);
        // Hidden leagues still return a view, with the cell, header and banner GONE; the rest of
        // the binding is skipped.
        if (league.hidden) {
            cell.setVisibility(View.GONE);
            convertView.findViewById(R.id.league_header_parent).setVisibility(View.GONE);
            img_banner.setVisibility(View.GONE);
            return convertView;
        } else
            cell.setVisibility(View.VISIBLE);

        // show_banner is set only by resortItems. The banner is picked again on each bind by
        // SmartBannerView from the list at key 3 of smartBannersMap; type "hidden" hides it, type
        // "img" loads content with the "image_url=" prefix removed and attaches its actions, and
        // any other type leaves img_banner's visibility as it was.
        if (league.show_banner) {
            if (GlobalSingleton.smartBannersMap != null) {
                SmartBannerItemSettings visibleSmartBanner = SmartBannerView.getSettingsRandomBasedOnPercent(GlobalSingleton.activity, GlobalSingleton.smartBannersMap.get(3));

                if (visibleSmartBanner.type.equalsIgnoreCase("hidden"))
                    img_banner.setVisibility(View.GONE);
                else
                if (visibleSmartBanner.type.equalsIgnoreCase("img")) {
                    String url = visibleSmartBanner.content.replace("image_url=", "");
                    Picasso.get().load(url).into(img_banner);
                    SmartBannerView.setActionsToBanner(img_banner, visibleSmartBanner, GlobalSingleton.activity);
                    img_banner.setVisibility(View.VISIBLE);
                }
            } else
                img_banner.setVisibility(View.GONE);
        } else
            img_banner.setVisibility(View.GONE);

        final ImageView img_favorite = convertView.findViewById(R.id.img_favorite);
        final View img_favorite_right = convertView.findViewById(R.id.img_favorite_right);
        // Setting touched stops resortItems from re-applying league_favorite, so the user's choice
        // holds. The click clears both header indexes, resorts with refresh so the league moves to
        // the other section, then stores the new favorites and touched ids.
        img_favorite.setOnClickListener(v -> {
            league.touched = true;
            league.favorite = !league.favorite;
            if (league.favorite)
                img_favorite.setImageResource(R.drawable.star);
            else
                img_favorite.setImageResource(R.drawable.star_off);
            first_fav_league_index = -1;
            first_other_league_index = -1;
            resortItems(true);
            saveFavoritesTouched();
        });
        img_favorite_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "working", Toast.LENGTH_LONG).show();
            }
        });
        // Set on every bind because a reused view may show another league's star.
        if (league.favorite)
            img_favorite.setImageResource(R.drawable.star);
        else
            img_favorite.setImageResource(R.drawable.star_off);


        final TextView txt_league = convertView.findViewById(R.id.txt_league);
        txt_league.setText(league.country + ": " + league.name);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) txt_league.getLayoutParams();
        if (params.weight != weight) {
            params.weight = weight;
            txt_league.setLayoutParams(params);
        }

        final View padding_view_bottom = convertView.findViewById(R.id.padding_view_bottom);
        // Only the last group gets bottom padding, and only while collapsed; when it is expanded
        // getChildView puts the padding under its last child instead.
        if (groupPosition == getGroupCount() - 1) {//4 last group
            if (isExpanded) {
                padding_view_bottom.setVisibility(View.GONE);
            } else
                padding_view_bottom.setVisibility(View.VISIBLE);
        } else
            padding_view_bottom.setVisibility(View.GONE);

        final ImageView img_group = convertView.findViewById(R.id.img_group);
        if (isExpanded)
            img_group.setImageResource(R.drawable.go_up);
        else
            img_group.setImageResource(R.drawable.go_down);

        final TextView league_header = convertView.findViewById(R.id.league_header);
        final TextView league_header_date = convertView.findViewById(R.id.league_header_date);
        final View league_header_parent = convertView.findViewById(R.id.league_header_parent);
        // Headers sit above the first group of each section; with two favorites followed by
        // others, first_fav_league_index is 0 and first_other_league_index is 2. With no
        // favorites, first_fav_league_index stays -1 and only the other header shows, at 0.
        if (first_fav_league_index == groupPosition) {
            league_header.setText("FAVORITE LEAGUES");
            league_header_parent.setVisibility(View.VISIBLE);
            league_header_date.setText(dateStr);
        } else if (first_other_league_index == groupPosition) {
            league_header.setText("OTHER LEAGUES     ");
            league_header_parent.setVisibility(View.VISIBLE);
            league_header_date.setText(dateStr);
        } else {
            league_header_parent.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is chosen only when inflating; a reused convertView keeps the layout it
            // was created with.
            if (settings.prediction_option == UserSettings.PREDICTION_GG_NGG || settings.prediction_option == UserSettings.PREDICTION_O25_U25)//BTS or +2.5
                convertView = inflate.inflate(R.layout.cell_games_short, null);
            else
                convertView = inflate.inflate(R.layout.cell_games, null);
        }
        final RemoteGame game = getChild(groupPosition, childPosition);

        View cell = convertView.findViewById(R.id.cell);
        // Games of favorite leagues get the darker background.
        if (getGroup(groupPosition).favorite)
            cell.setBackgroundColor(Color.parseColor("#737373"));
        else
            cell.setBackgroundColor(Color.parseColor("#c1c1c1"));
        // Attached before the hidden check, so hidden rows carry the listener too.
        convertView.setOnClickListener(v -> listeners.onGameSelected(game));
        if (game.hidden) {
            cell.setVisibility(View.GONE);
            return convertView;
        } else
            cell.setVisibility(View.VISIBLE);

        TextView hour = convertView.findViewById(R.id.hour);
        TextView minute = convertView.findViewById(R.id.minute);
        TextView txt_ft = convertView.findViewById(R.id.txt_ft);
        boolean postponed = false;
        // Postponed games show "N/A" and also get "-" percentages further down; finished or old
        // games show "FT"; otherwise match_time is split at ':', so "19:45" gives hour "19" and
        // minute "45", and a time without ':' throws ArrayIndexOutOfBoundsException.
        if (game.isPostponed())
        {
            hour.setText("");
            minute.setText("");
            txt_ft.setText("N/A");
            postponed = true;
        }else
        if (game.match_status.equalsIgnoreCase("finished") || game.isOld()) {
            hour.setText("");
            minute.setText("");
            txt_ft.setText("FT");
        } else {
            hour.setText(game.match_time.split(":")[0]);
            minute.setText(game.match_time.split(":")[1]);
            txt_ft.setText("");
        }

        TextView team_1 = convertView.findViewById(R.id.team_1);
        TextView team_2 = convertView.findViewById(R.id.team_2);
        TextView score_1 = convertView.findViewById(R.id.score_1);
        TextView score_2 = convertView.findViewById(R.id.score_2);
        team_1.setText(game.match_hometeam_name);
        team_2.setText(game.match_awayteam_name);

        // A score shows only when it is non-empty and AppUtils.isInt does not accept match_status;
        // otherwise "-" is shown. The value from getExtraScoreTeam_1 is appended to the score.
        if (game.match_hometeam_score.length() > 0 && !AppUtils.isInt(game.match_status))
            score_1.setText(game.match_hometeam_score + game.getExtraScoreTeam_1());
        else
            score_1.setText("-");
        if (game.match_awayteam_score.length() > 0 && !AppUtils.isInt(game.match_status))
            score_2.setText(game.match_awayteam_score + game.getExtraScoreTeam_2());
        else
            score_2.setText("-");
        // The higher score is coloured #e81d62 and the other white, so 2-1 colours score_1; draws
        // and missing scores are both white. Integer.parseInt throws NumberFormatException on a
        // non-empty score that is not a whole number.
        if (game.match_hometeam_score.length() > 0 && game.match_awayteam_score.length() > 0 && !AppUtils.isInt(game.match_status)) {
            int score_1_int = Integer.parseInt(game.match_hometeam_score);
            int score_2_int = Integer.parseInt(game.match_awayteam_score);
            if (score_1_int > score_2_int) {
                score_1.setTextColor(Color.parseColor("#e81d62"));
                score_2.setTextColor(Color.parseColor("#ffffff"));
            } else if (score_1_int < score_2_int) {
                score_1.setTextColor(Color.parseColor("#ffffff"));
                score_2.setTextColor(Color.parseColor("#e81d62"));
            } else {
                score_1.setTextColor(Color.parseColor("#ffffff"));
                score_2.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            score_1.setTextColor(Color.parseColor("#ffffff"));
            score_2.setTextColor(Color.parseColor("#ffffff"));
        }

        ImageView logo1 = convertView.findViewById(R.id.img_1);
        ImageView logo2 = convertView.findViewById(R.id.img_2);
        // With no badge URL, any pending Picasso load for the reused ImageView is cancelled so an
        // earlier request cannot overwrite the placeholder.
        if (game.team_home_badge.length() > 0)
            Picasso.get().load(game.team_home_badge).into(logo1);
        else {
            Picasso.get().cancelRequest(logo1);
            logo1.setImageResource(R.drawable.round_white);
        }

        if (game.team_away_badge.length() > 0)
            Picasso.get().load(game.team_away_badge).into(logo2);
        else {
            Picasso.get().cancelRequest(logo2);
            logo2.setImageResource(R.drawable.round_white);
        }

        TextView percent_1 = convertView.findViewById(R.id.percent_1);
        TextView percent_2 = convertView.findViewById(R.id.percent_2);
        TextView percent_3 = convertView.findViewById(R.id.percent_3);
        // Each probability string is cut at its first '.', so "47.85" shows as "47%" (truncated,
        // not rounded). The first three lines set home/draw/away values, and the switch then
        // replaces them for the chosen option; the two-column options put "-" in percent_1.
        if (game.probability_data != null && !postponed) {
            percent_1.setText(game.probability_data.prob_HW.split("\\.")[0] + "%");
            percent_2.setText(game.probability_data.prob_D.split("\\.")[0] + "%");
            percent_3.setText(game.probability_data.prob_AW.split("\\.")[0] + "%");
            switch (settings.prediction_option)
            {
                case UserSettings.PREDICTION_1X_X2_12:
                    percent_1.setText(game.probability_data.prob_HW_D.split("\\.")[0] + "%");
                    percent_2.setText(game.probability_data.prob_HW_AW.split("\\.")[0] + "%");
                    percent_3.setText(game.probability_data.prob_AW_D.split("\\.")[0] + "%");
                    break;
                case UserSettings.PREDICTION_GG_NGG:
                    percent_1.setText("-");
                    percent_2.setText(game.probability_data.prob_bts.split("\\.")[0] + "%");
                    percent_3.setText(game.probability_data.prob_ots.split("\\.")[0] + "%");
                    break;
                case UserSettings.PREDICTION_O25_U25:
                    percent_1.setText("-");
                    percent_2.setText(game.probability_data.prob_O_2.split("\\.")[0] + "%");
                    percent_3.setText(game.probability_data.prob_U_2.split("\\.")[0] + "%");
                    break;
                default:
                    percent_1.setText(game.probability_data.prob_HW.split("\\.")[0] + "%");
                    percent_2.setText(game.probability_data.prob_D.split("\\.")[0] + "%");
                    percent_3.setText(game.probability_data.prob_AW.split("\\.")[0] + "%");
            }
        } else {
            percent_1.setText("-");
            percent_2.setText("-");
            percent_3.setText("-");
        }

        final View padding_view_bottom = convertView.findViewById(R.id.padding_view_bottom);
        // Mirrors the group padding: the padding appears under the last child of the last group
        // only.
        if (groupPosition == getGroupCount() - 1)//4 last group
        {
            if (isLastChild) {
                padding_view_bottom.setVisibility(View.VISIBLE);
            } else
                padding_view_bottom.setVisibility(View.GONE);
        } else
            padding_view_bottom.setVisibility(View.GONE);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; taps reach the listener set on each child view instead.
        return false;
    }

    private int isUserFavorite(long league_id)
    {
        for (long fav_league_id : settings.favorite_leagues) {
        }
        return 0;
    }

    //resort leagues: favorites first, then the rest, each part sorted by country
    public void resortItems(boolean refresh)
    {
        // Reloaded on every resort so collapsed_leagues and prediction_option match the latest
        // saved values.
        settings = SharedPrefsHandler.getUserSettings(context);
        ArrayList<ShortLeague> favorite_leagues = new ArrayList<>();
        ArrayList<ShortLeague> other_leagues = new ArrayList<>();

        if (leagues == null)
            leagues = new ArrayList<>();

        for (ShortLeague league : leagues)
        {
            // league_favorite 1 makes a league a favorite only until the user touches its star;
            // after that, league.favorite alone decides. This line never clears the flag.
            if (league.league_favorite == 1 && !league.touched)
                league.favorite = true;

            if (league.favorite)
                favorite_leagues.add(league);
            else
                other_leagues.add(league);
        }

        // Orders by country ignoring case; within one country, higher league_star comes first,
        // then name ignoring case. Two leagues of one country with stars 3 and 1 sort with the
        // star-3 league first.
        Comparator<ShortLeague> cc = (o1, o2) -> {
            if (o1.country.equalsIgnoreCase(o2.country))
            {
                if (o2.league_star != o1.league_star)
                    return Integer.compare(o2.league_star, o1.league_star);
                else
                    return o1.name.compareToIgnoreCase(o2.name);
            }
            else
                return o1.country.compareToIgnoreCase(o2.country);
        };

        Collections.sort(favorite_leagues, cc);
        Collections.sort(other_leagues, cc);

        leagues = new ArrayList<>();
        leagues.addAll(favorite_leagues);
        leagues.addAll(other_leagues);

        // Notifying before the expand and collapse loop gives the list the new order before groups
        // are toggled by their new index.
        if (refresh) notifyDataSetChanged();

        if (parentList != null) {
            int total_pos = 0;
            for (int i = 0; i < leagues.size(); i++) {
                ShortLeague league = leagues.get(i);
                league.collapsed = false;
                // A league is collapsed if its id appears in settings.collapsed_leagues and
                // expanded otherwise; exceptions thrown while toggling a group are caught and
                // ignored.
                for (long collapsed_id : settings.collapsed_leagues)
                    if (league.id == collapsed_id) {
                        league.collapsed = true;
                    }

                if (league.collapsed) {
                    if (parentList.isGroupExpanded(i)) {
                        try {
                            parentList.collapseGroup(i);
                        }catch (Exception e) {
                        }
                    }
                } else {
                    if (!parentList.isGroupExpanded(i)) {
                        try {
                            parentList.expandGroup(i);
                        }catch (Exception e) {
                        }
                    }
                    // total_pos counts games of expanded leagues in display order, and a league
                    // shows a banner if any of its games brings the count to a multiple of 40.
                    // With 25 and 20 games, the second league covers counts 26 to 45, which
                    // include 40, so it shows one. Collapsed leagues add nothing and keep their
                    // previous show_banner.
                    boolean show_banner = false;
                    ArrayList<RemoteGame> arr_games = games.get(league.id);
                    for (RemoteGame game : arr_games) {
                        total_pos++;
                        if (total_pos % DELTA_SMART_BANNER == 0) {
                            show_banner = true;
                        }
                    }

                    league.show_banner = show_banner;
                }
            }
        }

        // Finds the first favorite and first other league in the new order, filling only indexes
        // still at -1.
        for (int i = 0; i < leagues.size(); i++) {
            ShortLeague league = leagues.get(i);
            if (first_fav_league_index == -1 && league.favorite)
                first_fav_league_index = i;
            if (first_other_league_index == -1 && !league.favorite)
                first_other_league_index = i;
        }

        // Second notify so the header positions found above are drawn.
        if (refresh) notifyDataSetChanged();
    }

    /**
     * Re-reads stored settings and replaces both favorite_leagues and touched_leagues with the ids
     * of the current leagues, keeping the stored ids of leagues that are not loaded now.
     */
    private void saveFavoritesTouched()
    {
        // Example: stored favorites {5, 9} and loaded leagues 5 and 7 with only 7 a favorite give
        // {9, 7}; league 5 drops out because it is loaded and no longer a favorite.
        UserSettings s = SharedPrefsHandler.getUserSettings(context);
        ArrayList<Long> favorite_leauges_pure = storedIdsOfOtherLeagues(s.favorite_leagues);
        for (ShortLeague league : leagues)
            if (league.favorite)
                favorite_leauges_pure.add(league.id);
        long[] faves = new long[favorite_leauges_pure.size()];
        int i = 0;
        for (long x : favorite_leauges_pure)
            faves[i++] = x;

        ArrayList<Long> touched_leauges_pure = storedIdsOfOtherLeagues(s.touched_leagues);
        for (ShortLeague league : leagues)
            if (league.touched)
                touched_leauges_pure.add(league.id);
        long[] touched = new long[touched_leauges_pure.size()];
        int ii = 0;
        for (long x : touched_leauges_pure)
            touched[ii++] = x;

        s.favorite_leagues = faves;
        s.touched_leagues = touched;
        SharedPrefsHandler.saveUserSettings(s.toJSON(), context);
    }

    /**
     * Returns the stored ids that match no loaded league, in stored order and keeping duplicates;
     * an empty array gives an empty list.
     */
    private ArrayList<Long> storedIdsOfOtherLeagues(long[] stored)
    {
        ArrayList<Long> ids = new ArrayList<>();
        for (long id : stored) {
            boolean loaded = false;
            for (ShortLeague league : leagues)
                loaded |= league.id == id;
            if (!loaded)
                ids.add(id);
        }
        return ids;
    }

    /**
     * Only sets favorite and touched to true and never clears them; nothing changes when the
     * settings or leagues are null.
     */
    private void retrieveFavoritesForCurrentLeagues()
    {
        UserSettings s = SharedPrefsHandler.getUserSettings(context);
        if (s == null)
            return;
        for (long fave_league_id : s.favorite_leagues) {
            if (leagues != null)
                for (ShortLeague league : leagues) {
                    if (league.id == fave_league_id) {
                        league.favorite = true;
                    }
                }
        }

        for (long touched_league_id : s.touched_leagues) {
            if (leagues != null)
                for (ShortLeague league : leagues) {
                    if (league.id == touched_league_id) {
                        league.touched = true;
                    }
                }
        }
    }

    private boolean hasNoProbGames(ShortLeague league_1, LinkedHashMap<Long, ArrayList<RemoteGame>> games)
    {
        return false;
    }
}
