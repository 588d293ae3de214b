/*
 * Keeps a betting-odds nomenclator as JSON text in the app's private shared preferences and turns
 * it back into a NomContainer on demand. saveNomenclatoare stores a caller's JSONObject as one
 * string under a fixed key, and loadNomenclatoare reads that string back, or a built-in default
 * when nothing was ever saved. The loaded text is parsed with org.json first and then mapped onto
 * NomContainer with Gson. The two methods share only the preference file name and key, and need no
 * call order, since a load before any save simply gets the default.
 */
package com.syrafen.apps.aiapp.storage.nomenclator;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so callers use the class directly with any
 * Context that can open shared preferences.
 */
public class NomenclatorHandler {

    /**
     * Preference key shared by save and load; changing it leaves earlier saved data unreachable,
     * and loads would then fall back to the built-in default.
     */
    private static final String KEY_SAVE_N = "0942NAYF24e_nonemclator";

    /**
     * Replaces any previously stored nomenclator as a whole. The JSON should have the shape
     * NomContainer expects, because loadNomenclatoare maps it through Gson; a null json throws
     * NullPointerException when toString is called on it.
     */
    public static void saveNomenclatoare(JSONObject json, Context context) {

        // The file name must match the one in loadNomenclatoare, or a load will not see what was
        // saved here.
        SharedPreferences sharedPreferences = context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        // apply() updates the in-memory preferences at once, so a later load in the same process
        // sees the new text, while the disk write happens in the background and reports no success
        // or failure.
        sharedPreferences.edit().putString(KEY_SAVE_N, json.toString()).apply();

    }

    /**
     * Returns null when the stored text is not a valid JSON object; in that case it does not fall
     * back to the built-in default, so a bad saved value keeps producing null until it is
     * overwritten.
     */
    public static NomContainer loadNomenclatoare(Context context) {

        // Opens the same private preference file that saveNomenclatoare writes to.
        SharedPreferences sharedPreferences = context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE);
        // Falls back to the built-in nomenclator when nothing has been saved yet
        String jsonStr = sharedPreferences.getString(KEY_SAVE_N, json_initial);


        JSONObject json_data = null;
        NomContainer nomContainer;
        try {
            // Throws JSONException when the text is not a JSON object, for example a stored array
            // or cut-off text, which sends control to the catch block below.
            json_data = new JSONObject(jsonStr);
            // Gson reads the text that org.json re-serializes from the parsed object, not the raw
            // stored string, and fills NomContainer fields by matching JSON names such as
            // odds_info_general.
            nomContainer = new GsonBuilder().create().fromJson(json_data.toString(), NomContainer.class);
        } catch (JSONException e) {
            e.printStackTrace();
            // Null is the only failure signal callers get; the exception itself is only printed.
            nomContainer = null;
        }


        // May be null, so callers must check before reading the container.
        return nomContainer;
    }

    /**
     * Built-in nomenclator used when no saved one exists, built from string literals only. It has
     * three top-level arrays: odds_info_general lists bet titles with an explanation and a group
     * heading; odd_details_betgen maps long and short names to a code such as ODD_1;
     * odds_format_game_screen is a list of rows, each an array of cells whose type is pink (a
     * heading title), gray (a label plus a code like ODD_1 that matches a betgen code) or empty (a
     * blank cell with only a type).
     */
    private static final String json_initial = "{\n" +
            "\t\"odds_info_general\":[\n" +
            "\t\t{\"title\":\"+1.5\",\"explanation\":\"Over 1.5 Goals (2 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\t\t{\"title\":\"-1.5\",\"explanation\":\"Under 1.5 Goals (1 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\t\t{\"title\":\"+2.5\",\"explanation\":\"Over 2.5 Goals (3 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\t\t{\"title\":\"-2.5\",\"explanation\":\"Under 2.5 Goals (2 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\t\t{\"title\":\"+3.5\",\"explanation\":\"Over 3.5 Goals (4 or more goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\t\t{\"title\":\"-3.5\",\"explanation\":\"Under 3.5 Goals (3 or less goals scored)\",\"group\":\"*Over / Under\"},\n" +
            "\n" +
            "\t\t{\"title\":\"W1\",\"explanation\":\"Home team wins draw no bet (for draw the game gets a push)\",\"group\":\"*WDNB (Wins Draw No Bet)\"},\n" +
            "\t\t{\"title\":\"W2\",\"explanation\":\"Away team wins draw no bet (for draw the game gets a push)\",\"group\":\"*WDNB (Wins Draw No Bet)\"},\n" +
            "\n" +
            "\t\t{\"title\":\"1/1\",\"explanation\":\"Home wins 1st half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"1/X\",\"explanation\":\"Home wins 1st half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"1/2\",\"explanation\":\"Home wins 1st half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"X/1\",\"explanation\":\"Draw 1st Half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"X/X\",\"explanation\":\"Draw 1st Half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"X/2\",\"explanation\":\"Draw 1st Half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"2/2\",\"explanation\":\"Away wins 1st half and Away wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"2/X\",\"explanation\":\"Away wins 1st half and Draw final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\t\t{\"title\":\"2/1\",\"explanation\":\"Away wins 1st half and Home wins final time\",\"group\":\"*HT / FT (Half Time / Final Time)\"},\n" +
            "\n" +
            "\t\t{\"title\":\"AH(-1,5) 1\",\"explanation\":\"Home Wins by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
            "\t\t{\"title\":\"AH(-1,5) 2\",\"explanation\":\"Home does not Win by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
            "\t\t{\"title\":\"AH(+1,5) 1\",\"explanation\":\"Away does not Win by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"},\n" +
            "\t\t{\"title\":\"AH(+1,5) 2\",\"explanation\":\"Away Wins by 2 ore more goals difference\",\"group\":\"*AH (Asian Handicap)\"}\n" +
            "\t\t],\n" +
            "\t\n" +
            "\t\"odd_details_betgen\":[\n" +
            "\t\t{\"l_name\":\"1 (home wins)\",\"s_name\":\"1\",\"code\":\"ODD_1\"},\n" +
            "\t\t{\"l_name\":\"X (draw)\",\"s_name\":\"X\",\"code\":\"ODD_X\"},\n" +
            "\t\t{\"l_name\":\"2 (away wins)\",\"s_name\":\"2\",\"code\":\"ODD_2\"},\n" +
            "\t\t\n" +
            "\t\t{\"l_name\":\"1X (home or draw)\",\"s_name\":\"1X\",\"code\":\"ODD_1X\"},\n" +
            "\t\t{\"l_name\":\"X2 (away or draw)\",\"s_name\":\"X2\",\"code\":\"ODD_X2\"},\n" +
            "\t\t{\"l_name\":\"12 (home or away)\",\"s_name\":\"12\",\"code\":\"ODD_12\"},\n" +
            "\t\t\n" +
            "\t\t{\"l_name\":\"GG  (goal goal) \",\"s_name\":\"GG\",\"code\":\"BTS_YES\"},\n" +
            "\t\t{\"l_name\":\"NGG  (no goal goal) \",\"s_name\":\"NGG\",\"code\":\"BTS_NO\"},\n" +
            "\t\t\n" +
            "\t\t{\"l_name\":\"+1.5 (over 1.5)\",\"s_name\":\"+1.5\",\"code\":\"O/U_OVER+1.5\"},\n" +
            "\t\t{\"l_name\":\"-1.5 (under 1.5)\",\"s_name\":\"-1.5\",\"code\":\"O/U_UNDER+1.5\"},\n" +
            "\t\t{\"l_name\":\"+2.5 (over 2.5)\",\"s_name\":\"+2.5\",\"code\":\"O/U_OVER+2.5\"},\n" +
            "\t\t{\"l_name\":\"-2.5 (under 2.5)\",\"s_name\":\"-2.5\",\"code\":\"O/U_UNDER+2.5\"},\n" +
            "\t\t{\"l_name\":\"+3.5 (over 3.5)\",\"s_name\":\"+3.5\",\"code\":\"O/U_OVER+3.5\"},\n" +
            "\t\t{\"l_name\":\"-3.5 (under 3.5)\",\"s_name\":\"-3.5\",\"code\":\"O/U_UNDER+3.5\"},\n" +
            "\t\t\n" +
            "\t\t{\"l_name\":\"W1   (home wins draw no bet)\",\"s_name\":\"W1\",\"code\":\"WI_1\"},\n" +
            "\t\t{\"l_name\":\"W2   (away wins draw no bet)\",\"s_name\":\"W2\",\"code\":\"WI_2\"},\n" +
            "\t\t\n" +
            "\t\t{\"l_name\":\"1/1  (half time 1 / final time 1)\",\"s_name\":\"1/1\",\"code\":\"HT/FT_1/1\"},\n" +
            "\t\t{\"l_name\":\"2/2  (half time 2 / final time 2)\",\"s_name\":\"2/2\",\"code\":\"HT/FT_2/2\"},\n" +
            "\n" +
            "\t],\n" +
            "\t\"odds_format_game_screen\":[\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*1X2\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"ODD_1\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"X / \",\"code\":\"ODD_X\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"ODD_2\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*Double chance\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1X / \",\"code\":\"ODD_1X\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"X2 / \",\"code\":\"ODD_X2\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"12 / \",\"code\":\"ODD_12\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*GG / NGG\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"GG / \",\"code\":\"BTS_YES\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"NGG / \",\"code\":\"BTS_NO\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"O / U 1.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"+1.5 / \",\"code\":\"O/U_OVER+1.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"-1.5 / \",\"code\":\"O/U_UNDER+1.5\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"O / U 2.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"+2.5 / \",\"code\":\"O/U_OVER+2.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"-2.5 / \",\"code\":\"O/U_UNDER+2.5\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"O / U 3.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"+3.5 / \",\"code\":\"O/U_OVER+3.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"-3.5 / \",\"code\":\"O/U_UNDER+3.5\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*WDNB\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"W1 / \",\"code\":\"WI_1\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"W2 / \",\"code\":\"WI_2\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*HT / FT\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1/1 / \",\"code\":\"HT/FT_1/1\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1/X / \",\"code\":\"HT/FT_1/X\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1/2 / \",\"code\":\"HT/FT_1/2\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"empty\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2/1 / \",\"code\":\"HT/FT_2/1\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2/X / \",\"code\":\"HT/FT_2/X\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2/2 / \",\"code\":\"HT/FT_2/2\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"empty\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"X/1 / \",\"code\":\"HT/FT_X/1\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"X/X / \",\"code\":\"HT/FT_X/X\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"X/2 / \",\"code\":\"HT/FT_X/2\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*AH (-1.5)\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"HA_1_-1.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"HA_2_-1.5\"}\n" +
            "\t\t],\n" +
            "\t\t[\n" +
            "\t\t\t{\"type\":\"pink\",\"title\":\"*AH (+1.5)\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"1 / \",\"code\":\"HA_1_+1.5\"},\n" +
            "\t\t\t{\"type\":\"gray\",\"title\":\"2 / \",\"code\":\"HA_2_+1.5\"}\n" +
            "\t\t],\n" +
            "\t\t\n" +
            "\t]\n" +
            "\n" +
            "}";

}
