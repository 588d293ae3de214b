/*
 * Stores the downloaded syndicate JSON in private shared preferences and parses it back into a
 * Syndicate for display. onDownloadData saves the raw JSON. hasNewContent and showSyndicate both
 * reload it through getLoadSyndicateFromJsonString, which fills in missing fields so callers can
 * loop without null checks. The preferences file is the same one MediaViewedHelper uses for
 * per-item viewed flags.
 */
package com.syrafen.apps.sdk.sy;

import android.content.Context;

import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrafen.apps.sdk.sy.storage.SyApp;
import com.syrafen.apps.sdk.sy.storage.SyNews;
import com.syrafen.apps.sdk.sy.storage.Syndicate;
import com.syrafen.apps.sdk.sy.ui.MediaViewedHelper;
import com.syrafen.apps.sdk.sy.ui.SyndicateMainMenuFragment;
import com.syrafen.apps.sdk.ui.base.BaseActivity;

import org.json.JSONObject;

public class SyndicateWrapper {
    private static final String KEY_JSON_SY = "js_r32se44";

    /**
     * Counts items whose stored viewed flag is still 0 and whose is_new is 1, across both apps and
     * news. For example, one unviewed new app plus one already viewed new news item gives a count
     * of 1, so the method returns true.
     */
    public static boolean hasNewContent(Context context) {
        Syndicate sy = getLoadSyndicateFromJsonString(loadJson(context));
        int cnt = 0;
        for (SyApp app : sy.apps) {
            if (MediaViewedHelper.getMediaViewed(app.id + "", context) == 0) {
                if (app.is_new==1) {
                    cnt++;
                }
            }
        }
        for (SyNews news : sy.news) {
            if (MediaViewedHelper.getMediaViewed(news.id + "", context) == 0) {
                if (news.is_new==1) {
                    cnt++;
                }
            }
        }
        return (cnt > 0);
    }

    public static void onDownloadData(JSONObject js, Context context) {
        saveJson(js, context);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * later loadJson in the same process already sees the new JSON.
     */
    private static void saveJson(JSONObject js, Context context) {
        context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putString(KEY_JSON_SY, js.toString()).apply();
    }

    /**
     * Before any download, the default JSON has an empty about and empty arrays, so parsing it
     * yields an empty Syndicate.
     */
    private static String loadJson(Context context) {
        return context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getString(KEY_JSON_SY, "{\"about\":\"\",\"news\":[],\"apps\":[]}");

    }

    /**
     * Gson leaves absent fields null, and they are replaced here with "" and empty arrays. For
     * example, a saved {"about":"x"} gives zero apps and zero news.
     */
    private static Syndicate getLoadSyndicateFromJsonString(String loadJson) {
        Gson gson = new GsonBuilder().create();
        Syndicate sy = gson.fromJson(loadJson, Syndicate.class);
        if (sy.about == null) {
            sy.about = "";
        }
        if (sy.apps == null) {
            sy.apps = new SyApp[0];
        }
        if (sy.news == null) {
            sy.news = new SyNews[0];
        }
        return sy;
    }

    /**
     * The Syndicate is set on the fragment before the commit. "SY_MAIN" on the back stack lets
     * back remove the menu. commitAllowingStateLoss does not throw if the activity state is
     * already saved.
     */
    public static void showSyndicate(int container, BaseActivity activity) {
        Syndicate syndicate = getLoadSyndicateFromJsonString(loadJson(activity));
        SyndicateMainMenuFragment menuFragment = new SyndicateMainMenuFragment();
        menuFragment.sy = syndicate;
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(container, menuFragment);
        fragmentTransaction.addToBackStack("SY_MAIN");
        fragmentTransaction.commitAllowingStateLoss();
    }
}
