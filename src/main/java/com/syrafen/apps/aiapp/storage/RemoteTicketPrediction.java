package com.syrafen.apps.aiapp.storage;

/**
 * One game of a ticket: the match, the predicted code, its odd as text and the result (win "1"
 * won, "0" lost, "2" void, null unknown).
 */
public class RemoteTicketPrediction {
    public RemoteGame match;
    /**
     * Text here, while match.match_id is a long.
     */
    public String match_id;
    public String odd;
    public String prediction;
    public String win;
}
