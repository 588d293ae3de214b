/*
 * Records per-item viewed flags in the same preferences file as the syndicate JSON, under the key
 * prefix followed by the item id. For example, id 7 gives the prefix plus "7".
 */
package com.syrafen.apps.sdk.sy.ui;

import android.content.Context;

public class MediaViewedHelper {
    public static final String KEY_APP_ = "24pApp134_";

    public static void setMediaViewed(int id, Context context) {
        context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).edit().putInt(KEY_APP_ + id, 1).apply();
    }

    /**
     * Takes the id as a string so callers pass id + "", which builds the same key as
     * setMediaViewed's int. It returns 0 when the item was never marked.
     */
    public static int getMediaViewed(String id, Context context) {
        return context.getSharedPreferences("fgwr4t6566678w", Context.MODE_PRIVATE).getInt(KEY_APP_ + id, 0);
    }
}
