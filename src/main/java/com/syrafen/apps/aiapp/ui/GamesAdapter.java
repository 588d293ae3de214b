/*
 * Binds a list of RemoteGame matches to list rows, one row per match, through ArrayAdapter's
 * getView callback. The user's prediction option is read once in the constructor. It picks the row
 * layout and decides which probability fields and labels fill the three percentage slots. A row
 * may also show a smart banner image every DELTA_SMART_BANNER positions, a league header when its
 * league differs from the previous shown row, and bottom padding if it is the last row. Hidden
 * games keep their list position, but their cell and header views are collapsed.
 */
package com.syrafen.apps.aiapp.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteGame;
import com.syrafen.apps.sdk.backup.SharedPrefsHandler;
import com.syrafen.apps.sdk.backup.UserSettings;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.syrafen.apps.sdk.helpers.smartbanners.SmartBannerView;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GamesAdapter extends ArrayAdapter<RemoteGame> {

    /**
     * Loaded only in the constructor, so the prediction option stays fixed for this adapter's
     * lifetime; a changed option takes effect only in a new adapter.
     */
    private UserSettings settings;
    private String dateStr = "";

    public GamesAdapter(Context context, int textViewResourceId, List<RemoteGame> games) {
        super(context, textViewResourceId, games);

        settings = SharedPrefsHandler.getUserSettings(context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is passed in. Because the prediction option
        // can't change within this adapter, a recycled row already has the right short or full
        // layout.
        View rowView = convertView;
        if (convertView == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // prediction options 3 (both teams score) and 4 (over/under) use the short cell
            if(settings.prediction_option == UserSettings.PREDICTION_GG_NGG ||
                    settings.prediction_option == UserSettings.PREDICTION_O25_U25){
                rowView = vi.inflate(R.layout.cell_games_short, null);
            }
            else{
                rowView = vi.inflate(R.layout.cell_games, null);
            }
        }

        final RemoteGame m = getItem(position);

        ImageView img_banner_tbl = rowView.findViewById(R.id.img_banner_tbl);
        // The banner slot applies only at nonzero multiples of
        // GamesExpandableAdapter.DELTA_SMART_BANNER. The banner is chosen at random on each bind
        // from entry 3 of the shared map, so a row scrolled back into view may show a different
        // banner. For type "img", the "image_url=" prefix is stripped from content to get the URL
        // that Picasso loads.
        if(position % GamesExpandableAdapter.DELTA_SMART_BANNER == 0 && position != 0) {
            if (GlobalSingleton.smartBannersMap != null) {
                SmartBannerItemSettings itemSettings = SmartBannerView.getSettingsRandomBasedOnPercent(GlobalSingleton.activity, GlobalSingleton.smartBannersMap.get(3));
                if(itemSettings.type.equalsIgnoreCase("hidden"))
                    img_banner_tbl.setVisibility(View.GONE);
                else if(itemSettings.type.equalsIgnoreCase("img")){
                    Picasso.get().load(itemSettings.content.replace("image_url=","")).into(img_banner_tbl);
                    SmartBannerView.setActionsToBanner(img_banner_tbl, itemSettings, GlobalSingleton.activity);
                    img_banner_tbl.setVisibility(View.VISIBLE);
                }

            } else {
                img_banner_tbl.setVisibility(View.GONE);
            }
        }else{
            img_banner_tbl.setVisibility(View.GONE);
        }



        View cell = rowView.findViewById(R.id.cell);

        // Both branches set a background, so a recycled row never keeps the previous match's
        // favorite colour.
        if(m.favorite){
            cell.setBackgroundColor(Color.parseColor("#737373"));
        }else{
            cell.setBackgroundColor(Color.parseColor("#c1c1c1"));
        }

        View league_header = rowView.findViewById(R.id.league_header);

        // Hidden games collapse the cell and league header, but the banner image above is decided
        // separately, so a hidden row can still show a banner.
        if(!m.hidden){
            cell.setVisibility(View.VISIBLE);
            league_header.setVisibility(View.VISIBLE);

            TextView hour = rowView.findViewById(R.id.hour);
            TextView minute = rowView.findViewById(R.id.minute);
            TextView txt_ft = rowView.findViewById(R.id.txt_ft);

            boolean noOdds = false;
            // Postponed wins over finished, and it sets noOdds, which later forces all three
            // percentages to "-". For other games, match_time must hold "HH:MM": "19:45" gives
            // hour "19" and minute "45", while a value without a colon throws
            // ArrayIndexOutOfBoundsException.
            if (m.isPostponed()) {
                hour.setText("");
                minute.setText("");
                txt_ft.setText("N/A");
                noOdds = true;
            } else if(m.match_status.equalsIgnoreCase("finished") || m.isOld()){
                hour.setText("");
                minute.setText("");
                txt_ft.setText("FT");
            }else{
                hour.setText(m.match_time.split(":")[0]);
                minute.setText(m.match_time.split(":")[1]);
                txt_ft.setText("");
            }

            TextView team_1 = rowView.findViewById(R.id.team_1);
            TextView team_2 = rowView.findViewById(R.id.team_2);
            TextView score_1 = rowView.findViewById(R.id.score_1);
            TextView score_2 = rowView.findViewById(R.id.score_2);

            team_1.setText(m.match_hometeam_name);
            team_2.setText(m.match_awayteam_name);

            // A score is shown only when it is non-empty and AppUtils.isInt rejects match_status;
            // otherwise the slot shows "-". The text from getExtraScoreTeam_1 is appended directly
            // after the number.
            if (m.match_hometeam_score.length() > 0 && !AppUtils.isInt(m.match_status)){
                score_1.setText(m.match_hometeam_score + m.getExtraScoreTeam_1());
            }else
                score_1.setText("-");
            if (m.match_awayteam_score.length() > 0 && !AppUtils.isInt(m.match_status))
                score_2.setText(m.match_awayteam_score + m.getExtraScoreTeam_2());
            else
                score_2.setText("-");

            // Both scores are parsed with Integer.parseInt, so they must be plain integers here or
            // a NumberFormatException is thrown. The higher score gets the highlight colour: 2 vs
            // 1 highlights score_1, and 1 vs 1 leaves both in the default colour. Every path sets
            // both colours, so recycled rows don't keep old highlights.
            if(m.match_hometeam_score.length() > 0 && m.match_awayteam_score.length() > 0 && !AppUtils.isInt(m.match_status)){
                int scoreHome = Integer.parseInt(m.match_hometeam_score);
                int scoreAway = Integer.parseInt(m.match_awayteam_score);

                if(scoreHome > scoreAway){
                    score_1.setTextColor(Color.parseColor("#e81d62"));
                    score_2.setTextColor(Color.parseColor("#ffffff"));
                }else if(scoreHome < scoreAway){
                    score_1.setTextColor(Color.parseColor("#ffffff"));
                    score_2.setTextColor(Color.parseColor("#e81d62"));
                }else {
                    score_1.setTextColor(Color.parseColor("#ffffff"));
                    score_2.setTextColor(Color.parseColor("#ffffff"));
                }

            }else{
                score_1.setTextColor(Color.parseColor("#ffffff"));
                score_2.setTextColor(Color.parseColor("#ffffff"));
            }

            ImageView img_1 = rowView.findViewById(R.id.img_1);
            ImageView img_2 = rowView.findViewById(R.id.img_2);

            // An empty badge URL cancels a pending load and falls back to a plain round drawable
            // so the recycled row doesn't show another team's badge.
            if(m.team_home_badge.length() > 0)
                Picasso.get().load(m.team_home_badge).into(img_1);
            else {
                // Cancelling first stops an earlier Picasso load into this recycled view from
                // landing after the fallback drawable is set.
                Picasso.get().cancelRequest(img_1);
                img_1.setImageResource(R.drawable.round_white);
            }

            if(m.team_away_badge.length () > 0)
                Picasso.get().load(m.team_away_badge).into(img_2);
            else {
                Picasso.get().cancelRequest(img_2);
                img_2.setImageResource(R.drawable.round_white);
            }

            TextView percent_1 = rowView.findViewById(R.id.percent_1);
            TextView percent_2 = rowView.findViewById(R.id.percent_2);
            TextView percent_3 = rowView.findViewById(R.id.percent_3);

            // Each probability string is cut at its first dot, which truncates rather than rounds:
            // "47.8" shows "47%", and a value with no dot is shown whole. The switch below
            // overwrites the three texts set just before it. For over/under and both-teams-score,
            // the first slot gets "-" while the later label switch hides its label.
            if (m.probability_data != null && !noOdds) {

                percent_1.setText(m.probability_data.prob_HW.split("\\.")[0] + "%");
                percent_2.setText(m.probability_data.prob_D.split("\\.")[0] + "%");
                percent_3.setText(m.probability_data.prob_AW.split("\\.")[0] + "%");

                switch (settings.prediction_option){

                    default:{
                        percent_1.setText(m.probability_data.prob_HW.split("\\.")[0] + "%");
                        percent_2.setText(m.probability_data.prob_D.split("\\.")[0] + "%");
                        percent_3.setText(m.probability_data.prob_AW.split("\\.")[0] + "%");
                        break;
                    }
                    case UserSettings.PREDICTION_O25_U25:{
                        percent_1.setText("-");
                        percent_2.setText(m.probability_data.prob_O_2.split("\\.")[0] + "%");
                        percent_3.setText(m.probability_data.prob_U_2.split("\\.")[0] + "%");
                        break;
                    }
                    case UserSettings.PREDICTION_GG_NGG:{
                        percent_1.setText("-");
                        percent_2.setText(
                                m.probability_data.prob_bts.split("\\.")[0]
                                        + "%");
                        percent_3.setText(
                                m.probability_data.prob_ots.split("\\.")[0]
                                        + "%");
                        break;
                    }
                    case UserSettings.PREDICTION_1X_X2_12:{
                        percent_1.setText(m.probability_data.prob_HW_D.split("\\.")[0] + "%");
                        percent_2.setText(m.probability_data.prob_HW_AW.split("\\.")[0] + "%");
                        percent_3.setText(m.probability_data.prob_AW_D.split("\\.")[0] + "%");
                        break;
                    }

                }

            } else {
                percent_1.setText("-");
                percent_2.setText("-");
                percent_3.setText("-");
            }

            View padding_bottom = rowView.findViewById(R.id.padding_view_bottom);
            // Only the last row, at getCount() - 1, shows the bottom padding; every other row
            // hides it so a recycled last row doesn't carry it elsewhere.
            if(position == getCount() - 1){
                padding_bottom.setVisibility(View.VISIBLE);
            }else
                padding_bottom.setVisibility(View.GONE);

            TextView league_name = rowView.findViewById(R.id.txt_league);
            View cell_league_bg = rowView.findViewById(R.id.cell_league);
            league_name.setText(m.country_name + ": " + m.league_name);

            // A league header is shown above the first shown row and wherever the "country: league"
            // text differs from the shown row before, ignoring case; hidden rows are skipped. This
            // relies on the list being sorted by league so each league gets one header.
            if(position == 0){
                cell_league_bg.setVisibility(View.VISIBLE);
            }else{
                // Walks back over hidden rows to the nearest shown one, stopping at index 0. For
                // example, at position 4 with item 3 hidden, prev ends at 2. If the walk reaches 0
                // and item 0 is also hidden, m_prev.hidden is true and the header is shown.
                int prev = position - 1;
                while(prev > 0 && getItem(prev).hidden)
                    prev--;
                RemoteGame m_prev = getItem(prev);
                String league_this = m.country_name + ": " + m.league_name;
                String league_prev = m_prev.country_name + ": " + m_prev.league_name;

                if(m_prev.hidden || !league_prev.equalsIgnoreCase(league_this))
                    cell_league_bg.setVisibility(View.VISIBLE);
                else
                    cell_league_bg.setVisibility(View.GONE);

            }

            TextView p1_txt = rowView.findViewById(R.id.txt_1);
            TextView p2_txt = rowView.findViewById(R.id.txt_2);
            TextView p3_txt = rowView.findViewById(R.id.txt_3);

            // The labels match the percentage switch above: 1/X/2 by default, 1X/12/X2 for double
            // chance, and two labels with the first hidden for over/under and both-teams-score. A
            // new option needs a case here, a case in the percentage switch, and a check in the
            // layout choice at inflation.
            switch (settings.prediction_option){

                default:{
                    p1_txt.setVisibility(View.VISIBLE);
                    p1_txt.setText("1");
                    p2_txt.setText("X");
                    p3_txt.setText("2");
                    break;
                }
                case UserSettings.PREDICTION_O25_U25:{
                    p1_txt.setVisibility(View.GONE);
                    p2_txt.setText("+2.5");
                    p3_txt.setText("-2.5");
                    break;
                }
                case UserSettings.PREDICTION_GG_NGG:{
                    p1_txt.setVisibility(View.GONE);
                    p2_txt.setText("GG");
                    p3_txt.setText("NGG");
                    break;
                }
                case UserSettings.PREDICTION_1X_X2_12:{
                    p1_txt.setVisibility(View.VISIBLE);
                    p1_txt.setText("1X");
                    p2_txt.setText("12");
                    p3_txt.setText("X2");
                    break;
                }

            }

         }
        else{
            // The item stays in the adapter with only its cell and header collapsed, so the
            // positions used above still count hidden games. These include the banner multiples,
            // the header walk and the last-row padding.
            cell.setVisibility(View.GONE);
            league_header.setVisibility(View.GONE);
        }



        return rowView;
    }

    /**
     * Only stores the value; this call doesn't rebind or refresh any rows.
     */
    public void setDateStr(String dateStr){
        this.dateStr = dateStr;
    }
}
