/*
 * Registers a default-importance notification channel on API 26 and later, and builds a " |
 * HH:mm:ss" clock suffix from the current time. The two private helpers share no state and need no
 * call order.
 */
package com.syrafen.apps.sdk.helpers.clickchecker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.Calendar;

public class NotificationHelper {
    /**
     * Creates the channel with ID test_tips and its label and description. On earlier releases it
     * returns without doing anything.
     */
    private static void createNotificationChannel(Context ctx) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "test_tips";
            CharSequence name = "Test Notifications";
            String description = "Channel used for sending Test notifications";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Reads the current time in the default time zone and zero-pads each field to two digits. For
     * example, 9:05:07 in the morning gives " | 09:05:07" and 14:30:00 gives " | 14:30:00".
     */
    private static String getTimeFormatted() {
        Long time = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minutes = calendar.get(Calendar.MINUTE);
        int seconds = calendar.get(Calendar.SECOND);

        String time_formatted = (hours < 10 ? "0" + hours : "" + hours) + ":";
        time_formatted += (minutes < 10 ? "0" + minutes : "" + minutes) + ":";
        time_formatted += (seconds < 10 ? "0" + seconds : "" + seconds);
        time_formatted = " | " + time_formatted;
        return time_formatted;
    }

    public static void postLocalNotificationDebug(String msg, Context ctx) {
    }
}
