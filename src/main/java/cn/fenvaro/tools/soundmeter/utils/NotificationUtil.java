/*
 * Posts a low-importance notification on one fixed channel, and tapping it opens the given
 * activity. On Android 8 and later the channel is created before each post. On Android 6 and later
 * the PendingIntent is also marked immutable.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.fenvaro.tools.soundmeter.R;

public class NotificationUtil {
    private static final String CHANNEL_ID = "sound_meter";

    /**
     * Posts (or replaces) notification id with the given texts and icons; a tap opens intent.
     * The large icon is copied, since callers recycle their bitmap right after this call.
     */
    public static void showNotification(Context context, Intent intent, String title, String text,
                                        int smallIcon, Bitmap largeIcon, int id,
                                        NotificationManager notificationManager) {
        // Channels exist only from API 26; calling createNotificationChannel again with an
        // existing id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.utils_channel_name), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, calls whose intents match share one
        // PendingIntent, and its extras are replaced by this intent's.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIcon)
                .setLargeIcon(largeIcon.copy(largeIcon.getConfig(), false))
                .setContentIntent(pendingIntent);
        notificationManager.notify(id, builder.build());
    }
}
