/*
 * Collects stateless helpers used across the app: unit conversion, date and odd formatting, the
 * rate flag in shared preferences, screen and resource lookups, and intents that open the store or
 * a URL. Formatting uses Locale.US, so digits and month names do not depend on the device
 * language. Dates are parsed in the device's default time zone.
 */
package com.syrafen.apps.sdk.helpers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.view.WindowManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syrafen.apps.sdk.constants.Constants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    public static float convertDpToPixel(float dp, Context context) {
        // Multiplies by the display density, e.g. 8 dp at density 2.0 gives 16 px. The result is
        // not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Rewrites a date from one pattern to another, e.g. "2024-03-05", "yyyy-MM-dd", "dd MMM" gives
     * "05 Mar"; text that does not parse is returned as is.
     */
    public static String formatDate(String date, String fromFormat, String toFormat) {
        try {
            return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Zero-padded year, month (1-12) and day joined by separator, e.g. 2024, 3, 5, "-" gives
     * "2024-03-05".
     */
    public static String formatDate(int year, int month, int day, String separator) {
        // month is written as given, so a zero-based Calendar month must be increased by one
        // first.
        return String.format(Locale.US, "%04d%s%02d%s%02d", year, separator, month, separator, day);
    }

    /**
     * Two decimals with a dot, e.g. "3.375" gives "3.38".
     */
    public static String formatOdd(String odd) {
        // Double.parseDouble throws NumberFormatException for text that is not a number, such as
        // an empty odd.
        return String.format(Locale.US, "%.2f", Double.parseDouble(odd));
    }

    public static boolean getDidRate(Context ctx) {
        // Reads the file and key that saveDidRate writes; it stays false until that has run once.
        return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(Constants.KEY_RATE, false);
    }

    public static void saveDidRate(Context ctx) {
        ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constants.KEY_RATE, true).apply();
    }

    public static int getResourceId(Context ctx, String name, String type, String packageName) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return ctx.getResources().getIdentifier(name, type, packageName);
    }

    public static Point getScreenSize(Context ctx) {
        Point size = new Point();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Milliseconds of a "yyyy-MM-dd" date and "HH:mm" time in the device's time zone; 0 when they
     * do not parse.
     */
    public static Long getTSFromDateString(String date, String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + time).getTime();
        } catch (ParseException e) {
            // A 0 result is the epoch, so RemoteGame.isOld treats a kick-off that cannot be parsed
            // as long past.
            return 0L;
        }
    }

    public static String getTodayStringDateFormatTip() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static boolean isGooglePlayServicesAvailable(Context ctx) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS;
    }

    public static boolean isInt(String text) {
        try {
            // Text with a decimal point, text outside int range, and null all give false, e.g.
            // "2.5" or "3000000000".
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void openDevMarketIntent(String developer, Context ctx) {
        // Uri.encode escapes spaces and reserved characters in the name before it goes into the
        // query.
        openUrlIntent("market://search?q=pub:" + Uri.encode(developer), ctx);
    }

    public static void openMarketIntent(String packageName, Context ctx) {
        openUrlIntent("market://details?id=" + packageName, ctx);
    }

    public static void openUrlIntent(String url, Context ctx) {
        // startActivity throws ActivityNotFoundException when no installed app handles the URI.
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void rateUs(Context ctx) {
        openMarketIntent(ctx.getPackageName(), ctx);
    }
}
