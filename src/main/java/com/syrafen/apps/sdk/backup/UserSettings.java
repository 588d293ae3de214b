/*
 * Holds the user's list preferences as Gson-serializable fields: league ids that are collapsed,
 * favorite or touched, plus sort, prediction, notification and ads options set from the int
 * constants below. Each league list is a long array that is replaced by a new array on every
 * change. Each lookup and change first turns a null list into an empty array, since JSON can
 * restore a list as null.
 */
package com.syrafen.apps.sdk.backup;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;

public class UserSettings {
    public long[] collapsed_leagues = new long[0];
    public long[] favorite_leagues = new long[0];
    public long[] touched_leagues = new long[0];

    public int sort_option = SORT_LEAGUE_NAMES;
    public static final int SORT_LEAGUE_NAMES = 1;
    public static final int SORT_GAMES_TIME = 2;

    public int prediction_option = PREDICTION_1_X_2;
    public static final int PREDICTION_1_X_2 = 1;
    public static final int PREDICTION_1X_X2_12 = 2;
    public static final int PREDICTION_GG_NGG = 3;
    public static final int PREDICTION_O25_U25 = 4;

    public int notif_status = ON;
    public int adds_status = ON;

    public static final int ON = 1;
    public static final int OFF = 0;

    public UserSettings() {
    }



    /**
     * Copies every other entry into an array one shorter, so [5, 7, 9] without 7 gives [5, 9].
     * This assumes the id occurs once, which collapseLeague keeps by never adding an id already
     * present.
     */
    public void expandLeague(long id) {
        Log.e("settings_tag", "expand = " + id);

        if (!isCollapsed(id)) {
            Log.e("settings_tag", "already expanded");
            return;
        }

        if(collapsed_leagues == null){
            collapsed_leagues = (new long[0]);
        }

        long new_list[] = new long[collapsed_leagues.length - 1];
        int cnt = 0;
        for(long i : collapsed_leagues){
            if(i != id){
                new_list[cnt] = i;
                cnt++;
            }
        }

        collapsed_leagues = new_list;
    }

    /**
     * Appends the id at the end, so [5, 9] collapsing 7 gives [5, 9, 7]; an id already collapsed
     * is left as it is.
     */
    public void collapseLeague(long id) {

        Log.e("settings_tag", "collapse = " + id);

        if (isCollapsed(id)) {
            Log.e("settings_tag", "already collapsed");

            return;
        }

        if(collapsed_leagues == null){
            collapsed_leagues = (new long[0]);
        }

        long[] new_list = new long[collapsed_leagues.length + 1];

        int cnt = 0;
        for(long i : collapsed_leagues){
            new_list[cnt] = i;
            cnt++;
        }
        new_list[cnt] = id;

        collapsed_leagues = new_list;
    }

    /**
     * Appends without checking for the id, so repeated touches store duplicates, and isTouched
     * only reports presence.
     */
    public void touchLeague(final long id){
        Log.e("settings_tag", "touch = " + id);

        if(touched_leagues == null){
            touched_leagues = (new long[0]);
        }

        long[] new_list = new long[touched_leagues.length + 1];

        int cnt = 0;
        for(long i : touched_leagues){
            new_list[cnt] = i;
            cnt++;
        }
        new_list[cnt] = id;

        touched_leagues = new_list;
    }

    private boolean isCollapsed(final long id) {
        if(collapsed_leagues == null){
            collapsed_leagues = (new long[0]);
        }

        for (int i = 0; i < collapsed_leagues.length; i++){
            if(collapsed_leagues[i] == id)
                return true;
        }

        return false;
    }

    public boolean isTouched(final long id){

        if(touched_leagues == null){
            touched_leagues = (new long[0]);
        }
        for (int i = 0; i < touched_leagues.length; i++){
            if(touched_leagues[i] == id)
                return true;
        }

        return false;
    }

    public boolean isFavorite(final long id){

        if(favorite_leagues == null){
            favorite_leagues = (new long[0]);
        }

        for (int i = 0; i < favorite_leagues.length; i++){
            if(favorite_leagues[i] == id)
                return true;
        }

        return false;
    }

    /**
     * Gson writes the instance fields and skips the static constants, so the output matches what
     * SharedPrefsHandler.getUserSettings parses.
     */
    public String toJSON(){
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    @Override
    public String toString() {
        // touched_leagues and the notification and ads statuses are left out of this text.
        return "UserSettings{" +
                "collapsed_leagues=" + Arrays.toString(collapsed_leagues) +
                ", favorite_leagues=" + Arrays.toString(favorite_leagues) +
                ", sort_option=" + sort_option +
                ", prediction_option=" + prediction_option +
                '}';
    }
}
