/*
 * Holds one game as received remotely and turns its score text into one display line per team:
 * getScoreUpper takes the first number of each "a-b" pair, and getScoreLower takes the second.
 */
package com.syrafen.apps.sdk.backup;

public class RemoteGameSimple {
    public int id;
    public String title;
    public int sport;
    public String league;
    public String match_date;
    public String match_time;
    public String time_v2;

    public String ref_match_odd;

    public String odd, ref_match_id, external_match_id, app;

    public String team_home_badge, team_away_badge;

    public float total_odd = 0;

    public String time;

    public String win;
    public String score, prediction;

    /**
     * Example: "2-1" gives "2". "2-1 (1-0)" splits into three parts on "-", loses its spaces and
     * ")", splits on "(" into "2-1" and "1-0", and gives "2  (1)". A null or malformed score ends
     * in the catch and gives "?".
     */
    public String getScoreUpper() {
        try {
            if (score.equalsIgnoreCase("?"))
                return "?";

            if (score.split("-").length == 3) {
                String s = score;
                s = s.replaceAll(" ", "");
                s = s.replaceAll("\\)", "");

                String[] aux = s.split("\\(");
                String ps1 = aux[0].trim().split("-")[0];
                String ps2 = aux[1].trim().split("-")[0];

                return ps1 + "  (" + ps2 + ")";
            }

            return score.split("-")[0];
        } catch (Exception e) {
            return "?";
        }

    }

    /**
     * Same steps with the second number of each pair, so "2-1 (1-0)" gives "1  (0)".
     */
    public String getScoreLower() {
        try {
            if (score.equalsIgnoreCase("?"))
                return "?";

            if (score.split("-").length == 3) {
                String s = score;
                s = s.replaceAll(" ", "");
                s = s.replaceAll("\\)", "");

                String[] aux = s.split("\\(");
                String ps1 = aux[0].trim().split("-")[1];
                String ps2 = aux[1].trim().split("-")[1];

                return ps1 + "  (" + ps2 + ")";
            }

            return score.split("-")[1];
        } catch (Exception e) {
            return "?";
        }

    }
}
