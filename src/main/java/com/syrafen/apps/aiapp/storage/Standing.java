package com.syrafen.apps.aiapp.storage;

/**
 * One row of a league table; the counts arrive as text.
 */
public class Standing {
    public long team_id;
    public String team_name;
    public String league_round;
    /**
     * Counts stay text, e.g. "12", so parse before sorting or summing.
     */
    public String overall_league_W, overall_league_D, overall_league_L;
    public String overall_league_GF, overall_league_GA, overall_league_PTS;
    public String overall_promotion;
}
