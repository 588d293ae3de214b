package com.syrafen.apps.aiapp.storage;

import android.text.Html;

import com.syrafen.apps.sdk.helpers.AppUtils;

/**
 * A game from the games JSON, parsed by Gson. match_status is "" before kick-off, the running
 * minute while live, then e.g. "Finished" or "Postponed". Scores are text, "" until known.
 */
public class RemoteGame {
    // a game counts as played once this long has passed since kick-off
    private static final long GAME_LENGTH_MILLIS = 3 * 60 * 60 * 1000L;

    public long match_id;
    public long league_id;
    public String league_name;
    public String country_name;
    public int league_favorite;
    public int league_star;

    public String match_date;
    public String match_time;
    public String match_status;
    public String match_hometeam_name, match_awayteam_name;
    public String match_hometeam_score, match_awayteam_score;
    public String match_hometeam_penalty_score, match_awayteam_penalty_score;
    public String team_home_badge, team_away_badge;

    public Object probabilities;
    public Probability probability_data;

    /**
     * Display state of the app; both stay false unless the JSON carries them.
     */
    public boolean favorite = false;
    public boolean hidden = false;

    /**
     * Missing texts become "" so the lists can read them, and team names are decoded.
     */
    public void fillData() {
        league_name = orEmpty(league_name);
        country_name = orEmpty(country_name);
        match_date = orEmpty(match_date);
        match_time = orEmpty(match_time);
        match_status = orEmpty(match_status);
        // Decoded once here, so after fillData the fields hold plain text, and calling the getters
        // again decodes that text a second time.
        match_hometeam_name = getDecodedTeam1Name();
        match_awayteam_name = getDecodedTeam2Name();
        match_hometeam_score = orEmpty(match_hometeam_score);
        match_awayteam_score = orEmpty(match_awayteam_score);
        team_home_badge = orEmpty(team_home_badge);
        team_away_badge = orEmpty(team_away_badge);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * orEmpty first, so a missing name gives "" and never reaches fromHtml as null.
     */
    private static String decode(String s) {
        return Html.fromHtml(orEmpty(s), Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /**
     * Team names may carry HTML entities, e.g. "Brighton &amp; Hove" gives "Brighton & Hove".
     */
    public String getDecodedTeam1Name() {
        return decode(match_hometeam_name);
    }

    public String getDecodedTeam2Name() {
        return decode(match_awayteam_name);
    }

    /**
     * Kick-off was more than GAME_LENGTH_MILLIS ago, whatever the status says.
     */
    public boolean isOld() {
        // Kick-off at 18:00 counts as old from 21:00 device time; a date or time that does not
        // parse gives 0, so such a game is always old.
        return AppUtils.getTSFromDateString(match_date, match_time) + GAME_LENGTH_MILLIS < System.currentTimeMillis();
    }

    public boolean isPostponed() {
        // Case-insensitive prefix, so "Postponed" and "postp." both count; a null status is not
        // postponed.
        return match_status != null && match_status.toLowerCase().startsWith("postp");
    }

    /**
     * The score already includes extra time; a shoot-out is shown beside it, e.g. " (4)".
     */
    public String getExtraScoreTeam_1() {
        return extraScore(match_hometeam_penalty_score);
    }

    public String getExtraScoreTeam_2() {
        return extraScore(match_awayteam_penalty_score);
    }

    private static String extraScore(String penalties) {
        // A null or empty shoot-out score adds nothing to the shown score.
        if (penalties == null || penalties.length() == 0)
            return "";
        return " (" + penalties + ")";
    }
}
