package com.syrafen.apps.aiapp.storage;

/**
 * A game with its details (getGameDetails). odds_cmp and statistics are parsed loosely: odds_cmp
 * as a map of market code to {"odd": ...}, statistics as a list that the caller turns into
 * statistics_data.
 */
public class RemoteGameEx extends RemoteGame {
    public long match_hometeam_id, match_awayteam_id;
    public Object odds_cmp;
    public Standing[] standing;
    public H2H h2h;
    public Object statistics;
    /**
     * Filled by the caller from statistics; null until then.
     */
    public Statistic[] statistics_data;

    public static class H2H {
        public RemoteGame[] firstTeam_VS_secondTeam;
        public RemoteGame[] firstTeam_lastResults;
        public RemoteGame[] secondTeam_lastResults;
    }

    /**
     * The shoot-out result of both teams, e.g. "Penalties 4 : 3", or "" without one.
     */
    public String getExtraScoreBothTeams() {
        // Shown when either side has a shoot-out score; only both empty gives "".
        if (getExtraScoreTeam_1().length() == 0 && getExtraScoreTeam_2().length() == 0)
            return "";
        return "Penalties " + match_hometeam_penalty_score + " : " + match_awayteam_penalty_score;
    }
}
