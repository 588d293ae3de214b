/*
 * Pads single-digit numbers, so 7 becomes "07" and 12 stays "12".
 */
package com.syrafen.apps.sdk.helpers;

public class TextUtils {

    public static String intToDate(int d){
        if(d >= 10)
            return d+"";
        return "0"+d;
    }
}
