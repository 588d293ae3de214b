/*
 * Turns the server's JSON reply into app state. saveSettings copies ad switches into
 * GlobalSingleton, passes the settings to AppUpdateHelper and rebuilds the smart banner map.
 * triggerResponseFromDownload converts each games array that is present into a list of Tip objects
 * and hands all the lists to one callback. Both expect the payload under a top-level "results"
 * object.
 */
package com.syrafen.apps.sdk.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrafen.apps.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.syrafen.apps.sdk.singleton.GlobalSingleton;
import com.syrafen.apps.sdk.storage.Tip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesDownloader {
    static String[] JSON_EXPECTED_KEYS = {"games","games_1","games_2","games_3","games_4","games_5","games_6","games_7"};
    private static void saveSettings(String results, Context context) throws JSONException {

        JSONObject json = new JSONObject(results);
        // Any missing key here or below throws to the caller. AppUpdateHelper.init has already run
        // by then, and the fields assigned before the failing key keep their new values.
        JSONObject settings = json.getJSONObject("results").getJSONObject("settings");

        AppUpdateHelper.init(context, settings);

        GlobalSingleton.video_ads_enabled = settings.getInt("video_ads_enabled");
        GlobalSingleton.interstitial_ads_enabled = settings.getInt("interstitial_ads_enabled");

        GlobalSingleton.ads_interstitial_delta_2 = settings.getInt("ads_interstitial_delta");

        JSONArray banners = json.getJSONObject("results").getJSONObject("banners").getJSONArray("smart_banners");
        initSmartBanners(banners);

    }

    private static void initSmartBanners(JSONArray banners){

        Gson gson = new GsonBuilder().create();
        // The map is keyed by banner id, so a later banner with the same id replaces an earlier
        // one; the finished map replaces the global one in a single assignment.
        Map<Integer,SmartBannerData> data = new HashMap<>();

        for(int i = 0;i < banners.length();i++) {
            SmartBannerData smartBanner = null;
            try {
                smartBanner = gson.fromJson(banners.getJSONObject(i).toString(),SmartBannerData.class);
                data.put(smartBanner.id, smartBanner);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        GlobalSingleton.smartBannersMap = data;
    }

    private static void triggerResponseFromDownload(String results, DownloadGamesResponse responseInterface) throws JSONException {

        JSONObject json = new JSONObject(results).getJSONObject("results");

        List<ArrayList<Tip>> databases = new ArrayList<>();
        // Keys are checked in array order and absent keys are skipped, so positions shift: a reply
        // with only "games" and "games_2" yields two lists, the second from "games_2".
        for(int i = 0;i < JSON_EXPECTED_KEYS.length;i++){
            if(json.has(JSON_EXPECTED_KEYS[i])){
                databases.add(getMatchesFromJSONArray(json.getJSONArray(JSON_EXPECTED_KEYS[i])));
            }
        }
        // The callback gets one list per key that is present, possibly none.
        responseInterface.onDownloadGames(databases.toArray(new ArrayList[databases.size()]));

    }

    private static ArrayList<Tip> getMatchesFromJSONArray(JSONArray jsonArray){
        if (null == jsonArray) {
            return null;
        } else {
            ArrayList<Tip> tips = new ArrayList<>();
            Gson gson = new GsonBuilder().create();
            // a tip that fails to parse or fill is skipped, the later ones are still read
            for(int i = 0;i < jsonArray.length();i++){
                try {
                        // fillData and setTrustArtificial run on every parsed tip before it is
                        // kept.
                        Tip tip = gson.fromJson(jsonArray.getJSONObject(i).toString(),Tip.class);
                        tip.fillData();
                        tip.setTrustArtificial();
                        tips.add(tip);
                } catch (Exception ignored) {
                }
            }
            return tips;
        }
    }

    public interface DownloadDelayed{
        void OnDownloadDelayed();
    }
    public interface ErrorResponse{
        void OnErrorResponse();

    }
    public interface DownloadGamesResponse{
        void onDownloadGames(ArrayList<Tip>... gameDatabases);
    }
}
