package com.syrafen.apps.aiapp.storage;

/**
 * One match statistic, e.g. type "Ball Possession" with home "55%" and away "45%".
 */
public class Statistic {
    public String type;
    /**
     * Values keep their units as sent, e.g. "55%".
     */
    public String home;
    public String away;
}
