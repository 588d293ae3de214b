package com.syrafen.apps.aiapp.storage;

import com.syrafen.apps.sdk.helpers.AppUtils;

/**
 * A saved ticket. f_match_date and f_match_time are filled by the list with its earliest game.
 */
public class RemoteTicket {
    public RemoteTicketPrediction[] games;
    public String hash;
    public String win;
    public String f_match_date, f_match_time;

    /**
     * Product of the games' odds, e.g. 1.5 and 2.0 give 3.00.
     */
    public String getOdd() {
        float odd = 1;
        for (RemoteTicketPrediction p : games)
            odd = odd * Float.parseFloat(p.odd);
        // Float product, then two decimals, e.g. 1.5, 2.0 and 1.25 give 3.75, shown as "3.75".
        return AppUtils.formatOdd("" + odd);
    }

    /**
     * One HTML line per game: "Home - Away <b>code</b>".
     */
    public String getTagline() {
        StringBuilder sb = new StringBuilder();
        for (RemoteTicketPrediction p : games) {
            // The break goes only between games, never before the first one.
            if (sb.length() > 0)
                sb.append("<br>");
            // Names appear as stored in each match, decoded only when fillData ran on it.
            sb.append(p.match.match_hometeam_name).append(" - ").append(p.match.match_awayteam_name)
                    .append(" <b>").append(p.prediction).append("</b>");
        }
        return sb.toString();
    }
}
