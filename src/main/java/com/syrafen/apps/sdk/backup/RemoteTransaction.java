package com.syrafen.apps.sdk.backup;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds a purchase record parsed from the stored transactions JSON.
 */
public class RemoteTransaction {
    public int productid;
    public String time_end;
    /**
     * Text comparison works only because both sides use the same fixed-width layout; fractional
     * seconds after "." are dropped first.
     */
    public boolean isValid(){
        // valid while the end time is not earlier than now
        return time_end.split("\\.")[0].compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) >= 0;
    }
}
