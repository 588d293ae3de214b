package com.syrafen.apps.sdk.helpers.smartbanners.storage;

import java.util.ArrayList;

/**
 * One banner slot, parsed by Gson: its id, the weighted choices and the margins in dp.
 */
public class SmartBannerData {
    public int id;
    public ArrayList<SmartBannerItemSettings> content;
    /**
     * In dp; convertDpToPixel turns them into pixels before use.
     */
    public int margin_left, margin_top, margin_right, margin_bottom;
}
