/*
 * Binds RemoteGameSimple items to list rows, reusing recycled rows. Each item is compared with the
 * one before it to decide which headers show, so grouping depends on the list already being
 * ordered by date and league. Odd labels come from nomenclator data loaded once in the
 * constructor, and badges load through Picasso. The win field picks the result icon and whether
 * the kick-off time or "FT" shows, and the parsed score decides which side is highlighted.
 */
package com.syrafen.apps.sdk.backup;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.nomenclator.NomContainer;
import com.syrafen.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RemoteSimpleGamesAdapter extends ArrayAdapter<RemoteGameSimple> {

    /**
     * Nomenclator data read once per adapter; getView maps each game's ref_match_odd to a short
     * label through it.
     */
    NomContainer nomContainer;

    public RemoteSimpleGamesAdapter(Context context, int resource, List<RemoteGameSimple> objects) {
        super(context, resource, objects);
        nomContainer = NomenclatorHandler.loadNomenclatoare(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row still carries the previous game's values, so the views below are set
        // explicitly on each call, including back to hidden or white.
        View row = convertView;
        if (row == null)
            row = View.inflate(getContext(), R.layout.cell_games_simple_tips, null);


        final RemoteGameSimple g = getItem(position);

        TextView leagueView = row.findViewById(R.id.txt_league);
        TextView dateView = row.findViewById(R.id.league_header_date);

        View parentLeague = row.findViewById(R.id.parent_league);
        View headerDateParent = row.findViewById(R.id.league_header_parent);
        View expandedContainer = row.findViewById(R.id.tabs_txt);

        leagueView.setText(g.league);
        dateView.setText(AppUtils.formatDate(g.match_date, "yyyy-MM-dd", "dd MMM"));

        // The league header hides when the previous game has the same league and date, compared
        // case-insensitively. The date header hides whenever the date repeats. For example, two
        // games of one league on one date show both headers on the first row only.
        if (position > 0) {
            RemoteGameSimple previousGame = getItem(position - 1);
            if (previousGame.league.equalsIgnoreCase(g.league) && previousGame.match_date.equalsIgnoreCase(g.match_date))
                parentLeague.setVisibility(View.GONE);
            else
                parentLeague.setVisibility(View.VISIBLE);

            if (!previousGame.match_date.equalsIgnoreCase(g.match_date)) {
                headerDateParent.setVisibility(View.VISIBLE);
            } else headerDateParent.setVisibility(View.GONE);
        } else {
            parentLeague.setVisibility(View.VISIBLE); // prima lista
            headerDateParent.setVisibility(View.VISIBLE);
        }

        expandedContainer.setVisibility(View.GONE);

        TextView txtOddCount = row.findViewById(R.id.t_odd);

        View oddMainParent = row.findViewById(R.id.total_odd);
        // Hidden first so a recycled row drops an earlier odd; it is shown only for a positive
        // total, so the default 0 keeps it hidden.
        oddMainParent.setVisibility(View.GONE);
        if (g.total_odd > 0) {
            oddMainParent.setVisibility(View.VISIBLE);
            txtOddCount.setText(AppUtils.formatOdd("" + g.total_odd));
        }

        TextView team_1 = row.findViewById(R.id.team_1);
        TextView team_2 = row.findViewById(R.id.team_2);

        TextView sc_1 = row.findViewById(R.id.score_1);
        TextView sc_2 = row.findViewById(R.id.score_2);

        TextView hour = row.findViewById(R.id.hour);
        TextView minute = row.findViewById(R.id.minute);
        TextView txt_ft = row.findViewById(R.id.txt_ft);

        ImageView img_result = row.findViewById(R.id.percent_3);

        // The title is split on "-", so "Home - Away" gives "Home" and "Away".
        team_1.setText(g.title.split("-")[0].trim());
        team_2.setText(g.title.split("-")[1].trim());

        // Both getters catch their own failures and return "?", so a bad score normally shows "?"
        // rather than "-".
        try {
            sc_1.setText(g.getScoreUpper());
            sc_2.setText(g.getScoreLower());
        } catch (Exception e) {
            sc_1.setText("-");
            sc_2.setText("-");
        }

        TextView code_1 = row.findViewById(R.id.percent_1);
        TextView code_2 = row.findViewById(R.id.percent_2);

        // The provider code is mapped to a short label and shown upper-case beside the raw odd.
        code_1.setText(nomContainer.getShortLabelByProviderCode(g.ref_match_odd).toUpperCase());

        code_2.setText(g.odd);

        ImageView img_1 = row.findViewById(R.id.img_1);
        ImageView img_2 = row.findViewById(R.id.img_2);

        // An "&amp;" in the badge URL is turned back into "&" before loading. An empty string
        // shows a placeholder, and null leaves the image view untouched.
        if (g.team_home_badge != null) {
            if (g.team_home_badge.length() > 0)
                Picasso.get().load(g.team_home_badge.replace("&amp;", "&")).into(img_1);
            else
                img_1.setImageResource(R.drawable.round_white);
        }

        if (g.team_away_badge != null) {
            if (g.team_away_badge.length() > 0)
                Picasso.get().load(g.team_away_badge.replace("&amp;", "&")).into(img_2);
            else
                img_2.setImageResource(R.drawable.round_white);
        }

        // A win of "1", "2" or "0" shows the won, push or lost icon with "FT" and a blank time.
        // Any other value shows the unknown icon and the kick-off time, where "19:45" becomes hour
        // "19" and minute "45".
        if (g.win != null) {
            if (g.win.equalsIgnoreCase("1")) {
                img_result.setImageResource(R.drawable.won);
                hour.setText("");
                minute.setText("");

                txt_ft.setText("FT");

            } else if (g.win.equalsIgnoreCase("2")) {
                img_result.setImageResource(R.drawable.push);
                hour.setText("");
                minute.setText("");
                txt_ft.setText("FT");
            } else if (g.win.equalsIgnoreCase("0")) {
                img_result.setImageResource(R.drawable.lost);
                hour.setText("");
                minute.setText("");
                txt_ft.setText("FT");
            } else {
                img_result.setImageResource(R.drawable.unknown);
                hour.setText(g.match_time.split(":")[0]);
                minute.setText(g.match_time.split(":")[1]);
                txt_ft.setText("");
            }

            // The home score is the text before the first "-", and the away score keeps only the
            // leading digits after it. So "2-1 (1-0)" gives 2 and 1 and highlights the home score.
            // A score that does not parse, such as "?", leaves both scores white.
            try{
                int score1 = Integer.parseInt(g.score.split("-")[0].trim());
                int score2 = Integer.parseInt(g.score.split("-")[1].trim().split("\\D")[0]);

                if (score1 > score2){
                    // prima echipa castiga
                    sc_1.setTextColor(Color.parseColor("#e81d62")); // pink highlight
                    sc_2.setTextColor(Color.parseColor("#ffffff"));

                } else if (score1 < score2){
                    // a doua echipa castiga
                    sc_1.setTextColor(Color.parseColor("#ffffff"));
                    sc_2.setTextColor(Color.parseColor("#e81d62")); // pink highlight

                } else {
                    // egalitate
                    sc_1.setTextColor(Color.parseColor("#ffffff"));
                    sc_2.setTextColor(Color.parseColor("#ffffff"));
                }
            }
            catch (Exception e){
                sc_1.setTextColor(Color.parseColor("#ffffff"));
                sc_2.setTextColor(Color.parseColor("#ffffff"));
            }


        } else {
            // Time and colours are set as for a game not yet played, so a recycled row keeps
            // nothing of the previous game.
            img_result.setImageResource(R.drawable.unknown);
            hour.setText(g.match_time.split(":")[0]);
            minute.setText(g.match_time.split(":")[1]);
            txt_ft.setText("");
            sc_1.setTextColor(Color.parseColor("#ffffff"));
            sc_2.setTextColor(Color.parseColor("#ffffff"));
        }

        return row;
    }
}
