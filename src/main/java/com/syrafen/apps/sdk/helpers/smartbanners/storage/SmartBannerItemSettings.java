package com.syrafen.apps.sdk.helpers.smartbanners.storage;

/**
 * One banner choice: type "img", "admob" or "hidden"; content e.g. "image_url=..." or
 * "image_local=..."; action e.g. "url=...", "market=...", "dev=...", "app=rate", "app=sofa";
 * percent is its weight. For "dev=" actions, apps lists the developer's packages and
 * percent_apps is the installed share above which the choice is dropped.
 */
public class SmartBannerItemSettings {
    public String type;
    public String content;
    public String action;
    public int percent;
    public String[] apps;
    /**
     * A whole percent, e.g. 2 of 4 listed apps installed is 50.
     */
    public int percent_apps;
}
