/*
 * Builds one notification per call. The tap target is chosen first and wrapped in a PendingIntent,
 * then the channel is made and the notification posted. The request code and the notification id
 * both come from the current time, so each call gets its own PendingIntent and a new notification
 * rather than replacing the last one. bigImage is not read.
 */
package notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import easy.to.read.kjv.bible.R;
import easy.to.read.kjv.bible.ui.LaunchActivity;

/**
 * Posts the app's notifications. A tap opens the link, or else the app with the extra action
 * queued as "ExtraData".
 */
public enum NotificationHelper {
    INSTANCE;

    private static final String CHANNEL = "bible";

    public void showNotification(Context context, String title, String description, String link, String extra,
                                 String bigImage) {
        Intent open;
        if (!link.isEmpty()) {
            open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            open = new Intent(context, LaunchActivity.class);
            open.putExtra("ExtraData", extra);
        }
        // The activity is started from a notification, outside any task, so NEW_TASK is needed.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_IMMUTABLE is required from Android 12. The time-based request code keeps
        // FLAG_UPDATE_CURRENT from overwriting the extras of an earlier notification.
        PendingIntent tap = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8. Creating one that already exists keeps the single
        // existing channel, so doing it on every call adds no duplicates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setContentIntent(tap)
                .setAutoCancel(true);
        // The cast keeps the low 32 bits of the milliseconds. Two calls in the same millisecond
        // share an id, and the second replaces the first.
        manager.notify((int) System.currentTimeMillis(), notification.build());
    }
}
