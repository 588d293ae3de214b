/*
 * Holds fixed values shared across the app: ad unit identifiers reached through getters, the
 * preference file and key names, and two endpoint addresses.
 */
package com.syrafen.apps.sdk.constants;

public class Constants {
    private static final String APP = "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX";
    private static final String INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String REWARDED_VIDEO = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    private static final String BANNER = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final int DELTA_TOUCHES_ADS = 2;
    /**
     * Names the preference file that AppUpdateHelper and RewardedVideoWrapper open in private
     * mode.
     */
    public static final String PREFS_NAME = "fgwr4t6566678w";
    public static final String KEY_RATE = "fewfr345";
    public static final String key_rate_count = "qwfertghyj35";

    public static final String API_URL_VIP = "https://www.api-host.example/clients/acme/apps/tipsai/purchase_api_v1.php";
    public static final String API_URL_VIP_GAMES = "https://www.api-host.example/clients/acme/apps/tipsai/vip_games.php";

    public static final String PP_URL = "";

    /**
     * Returns APP, the app-level identifier, not a banner unit; getBanner below returns the banner
     * unit.
     */
    public static final String getAppAddIdBanner(){
        return APP;
    }
    public static final String getInterstitial(){
        return INTERSTITIAL;
    }
    public static final String getRewardedVideo(){
        return REWARDED_VIDEO;
    }

    public static final String getBanner(){
        return BANNER;
    }
}
