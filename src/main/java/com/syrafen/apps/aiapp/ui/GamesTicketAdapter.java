/*
 * Binds each ticket prediction to a reusable match row: the league header, the kick-off time or FT
 * mark, team names, scores, badges, the predicted bet label and the odd. The nomenclator is loaded
 * once in the constructor and turns prediction codes into short labels. One flag, set through
 * setShowStatuses, switches the row icon between two roles. It is either a delete button that
 * reports the match id to the registered listener, or a won, push, lost or unknown result marker.
 * Rows are recycled, so every branch sets each text, color and image again instead of relying on
 * layout defaults.
 */
package com.syrafen.apps.aiapp.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrafen.apps.aiapp.R;
import com.syrafen.apps.aiapp.storage.RemoteTicketPrediction;
import com.syrafen.apps.aiapp.storage.nomenclator.NomContainer;
import com.syrafen.apps.aiapp.storage.nomenclator.NomenclatorHandler;
import com.syrafen.apps.sdk.helpers.AppUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GamesTicketAdapter extends ArrayAdapter<RemoteTicketPrediction> {

    /**
     * Read on every bind, so a change only shows on rows bound after it; it also decides whether a
     * tap on the icon deletes.
     */
    private boolean show_status = false;
    /**
     * Optional; while it is null, taps on the delete icon do nothing.
     */
    TicketGameDeleteListeners listeners;
    NomContainer nCont;

    public GamesTicketAdapter(Context context, int resource, List<RemoteTicketPrediction> objects) {
        super(context, resource, objects);
        // Loaded once per adapter and reused for every row's prediction label.
        nCont = NomenclatorHandler.loadNomenclatoare(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous match's content, which the code below overwrites
        // field by field.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.cell_games_simple, null);
        }

        RemoteTicketPrediction game = getItem(position);
        View parent_league = convertView.findViewById(R.id.parent_league);
        TextView txt_league = convertView.findViewById(R.id.txt_league);
        TextView txt_day = convertView.findViewById(R.id.txt_day);
        txt_league.setText(game.match.country_name + ": " + game.match.league_name);
        txt_day.setText(game.match.match_date);

        // The league header appears only where the league changes, so the list must already be
        // grouped by league. For league ids A, A, B, rows 0 and 2 show it and row 1 hides it; row
        // 0 always shows it.
        if (position > 0) {
            RemoteTicketPrediction prev_game = getItem(position - 1);
            if (prev_game.match.league_id == game.match.league_id) {
                parent_league.setVisibility(View.GONE);
            } else {
                parent_league.setVisibility(View.VISIBLE);
            }
        } else {
            parent_league.setVisibility(View.VISIBLE);
        }

        TextView hour = convertView.findViewById(R.id.hour);
        TextView minute = convertView.findViewById(R.id.minute);
        TextView txt_ft = convertView.findViewById(R.id.txt_ft);
        ImageView info = convertView.findViewById(R.id.percent_3);
        // Without statuses the icon is the delete mark of the editing mode.
        if(!show_status)
            info.setImageResource(R.drawable.close);

        // Postponed matches keep the scheduled time. match_time must contain a colon, so "19:45"
        // fills hour with 19 and minute with 45.
        if (game.match.isPostponed()) {
            hour.setText(game.match.match_time.split(":")[0]);
            minute.setText(game.match.match_time.split(":")[1]);
            txt_ft.setText("");

            if(show_status)
                info.setImageResource(R.drawable.push);
        } else if (game.match.match_status.equalsIgnoreCase("finished") || game.match.isOld()) {
            hour.setText("");
            minute.setText("");
            txt_ft.setText("FT");

            if(show_status) {
                if(game.win != null) {
                    if (game.win.equalsIgnoreCase("1"))
                        info.setImageResource(R.drawable.won);
                    else if (game.win.equalsIgnoreCase("2"))
                        info.setImageResource(R.drawable.push);
                    else if (game.win.equalsIgnoreCase("0"))
                        info.setImageResource(R.drawable.lost);
                    else
                        info.setImageResource(R.drawable.unknown);
                } else {
                    info.setImageResource(R.drawable.unknown);
                }
            }
        } else {
            // Any other match shows its time and, while statuses are shown, an unknown result.
            if(show_status)
                info.setImageResource(R.drawable.unknown);

            hour.setText(game.match.match_time.split(":")[0]);
            minute.setText(game.match.match_time.split(":")[1]);
            txt_ft.setText("");
        }

        TextView txt_home = convertView.findViewById(R.id.team_1);
        TextView txt_away = convertView.findViewById(R.id.team_2);

        TextView score_home = convertView.findViewById(R.id.score_1);
        TextView score_away = convertView.findViewById(R.id.score_2);

        txt_home.setText(game.match.match_hometeam_name);
        txt_away.setText(game.match.match_awayteam_name);

        // A score is shown with its extra suffix only when it is non-empty and the status is not
        // an integer; otherwise a dash is shown.
        if (game.match.match_hometeam_score.length() > 0 && !AppUtils.isInt(game.match.match_status)) {
            score_home.setText(game.match.match_hometeam_score + game.match.getExtraScoreTeam_1());
        } else {
            score_home.setText("-");
        }

        if (game.match.match_awayteam_score.length() > 0 && !AppUtils.isInt(game.match.match_status)) {
            score_away.setText(game.match.match_awayteam_score + game.match.getExtraScoreTeam_2());
        } else {
            score_away.setText("-");
        }

        // Colors are compared only when both scores are present, and Integer.parseInt needs them
        // to be plain integers. The higher score gets the accent color and the other stays white,
        // so 2-1 colors the home score. Ties and missing scores set both back to white, which
        // recycled rows need.
        if (game.match.match_hometeam_score.length() > 0 && game.match.match_awayteam_score.length() > 0 &&
                !AppUtils.isInt(game.match.match_status)) {
            int score_1 = Integer.parseInt(game.match.match_hometeam_score);
            int score_2 = Integer.parseInt(game.match.match_awayteam_score);
            if (score_1 > score_2) {
                score_home.setTextColor(Color.parseColor("#e81d62"));
                score_away.setTextColor(Color.parseColor("#ffffff"));
            } else if (score_1 < score_2) {
                score_home.setTextColor(Color.parseColor("#ffffff"));
                score_away.setTextColor(Color.parseColor("#e81d62"));
            } else {
                score_home.setTextColor(Color.parseColor("#ffffff"));
                score_away.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            score_home.setTextColor(Color.parseColor("#ffffff"));
            score_away.setTextColor(Color.parseColor("#ffffff"));
        }

        ImageView logo_home = convertView.findViewById(R.id.img_1);
        ImageView logo_away = convertView.findViewById(R.id.img_2);

        // An empty badge URL cancels a pending load and falls back to a local placeholder, so a
        // row never shows the previous row's logo.
        if (game.match.team_home_badge.length() > 0) {
            Picasso.get().load(game.match.team_home_badge).into(logo_home);
        } else {
            Picasso.get().cancelRequest(logo_home);
            logo_home.setImageResource(R.drawable.round_white);
        }

        if (game.match.team_away_badge.length() > 0) {
            Picasso.get().load(game.match.team_away_badge).into(logo_away);
        } else {
            Picasso.get().cancelRequest(logo_away);
            logo_away.setImageResource(R.drawable.round_white);
        }

        TextView percent_1 = convertView.findViewById(R.id.percent_1);
        TextView percent_2 = convertView.findViewById(R.id.percent_2);

        // The prediction code goes through the nomenclator to a short label; the odd is shown as
        // received.
        percent_1.setText(nCont.getBetGenShortLabelByCode(game.prediction));
        percent_2.setText(game.odd);

        // Set on every bind so the handler captures this row's game; match_id must parse as an
        // int.
        info.setOnClickListener(view -> {
            if(listeners != null && !show_status)
                listeners.onGameDelete(Integer.parseInt(game.match_id));
        });

        return convertView;
    }

    /**
     * Does not refresh the list itself; rows change when they are next bound.
     */
    public void setShowStatuses(boolean show_status) {
        this.show_status = show_status;
    }

    public void setListener(TicketGameDeleteListeners l) {
        this.listeners = l;
    }

    /**
     * Receives the int match id of the tapped row, and only while statuses are hidden.
     */
    public interface TicketGameDeleteListeners {
        public void onGameDelete(int match_id);
    }
}
