/*
 * Holds one league group of the games list. The constructor sets the id, name, country and the two
 * server flags, while the five display flags start false and are public for callers to change.
 */
package com.syrafen.apps.aiapp.storage;

/**
 * One league group of the games list, with its display state.
 */
public class ShortLeague {
    public long id;
    public String name;
    public String country;
    public int league_favorite;
    public int league_star;

    public boolean favorite = false;
    public boolean touched = false;
    public boolean hidden = false;
    public boolean collapsed = false;
    public boolean show_banner = false;

    public ShortLeague(long id, String name, String country, int league_favorite, int league_star) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.league_favorite = league_favorite;
        this.league_star = league_star;
    }
}
