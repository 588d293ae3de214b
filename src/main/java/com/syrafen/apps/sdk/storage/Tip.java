package com.syrafen.apps.sdk.storage;

/**
 * One tip of a downloaded games list, parsed by Gson. trust is a percent.
 */
public class Tip {
    public String match_date, match_time, prediction, odd;
    public int trust;

    /**
     * Missing texts become "" so the lists can read them.
     */
    public void fillData() {
        // Run before setTrustArtificial, which needs odd to be non-null.
        match_date = match_date == null ? "" : match_date;
        match_time = match_time == null ? "" : match_time;
        prediction = prediction == null ? "" : prediction;
        odd = odd == null ? "" : odd;
    }

    /**
     * Without a trust from the server, the chance implied by the odd is used, e.g. odd 1.60 gives
     * 63.
     */
    public void setTrustArtificial() {
        if (trust == 0 && odd.length() > 0)
            trust = Math.round(100 / Float.parseFloat(odd));
    }
}
