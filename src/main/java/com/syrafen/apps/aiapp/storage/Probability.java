package com.syrafen.apps.aiapp.storage;

/**
 * Percent chances of a game as text, e.g. "45.67": home win, draw, away win, the double chances,
 * both teams to score or not, over or under 2.5 goals.
 */
public class Probability {
    /**
     * All chances are text as sent, so parse them before comparing or summing.
     */
    public String prob_HW, prob_D, prob_AW;
    public String prob_HW_D, prob_HW_AW, prob_AW_D;
    public String prob_bts, prob_ots;
    public String prob_O_2, prob_U_2;
}
