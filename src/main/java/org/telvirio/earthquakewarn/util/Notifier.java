/*
 * Posts app notifications through one reused NotificationCompat.Builder, creating a low-importance
 * channel first on Android O and later. notifyNormal increments a counter and uses it as both the
 * PendingIntent request code and the notification id, so each call shows a separate notification.
 * notifyPush makes the given service foreground with a fixed id and uses the current counter value
 * as its request code. Tapping that notification opens MainActivity.
 */
package org.telvirio.earthquakewarn.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.ui.activity.MainActivity;

/**
 * 通知器定义应用通知
 *
 */
public class Notifier {

    private Context mContext;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private NotificationCompat.InboxStyle inboxStyle;

    String channelId = "warncome";
    String name = "预警推送";

    private Integer code = 0;

    public Notifier(Context context) {
        mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
    }

    public void notifyNormal(Intent intent, String title, String info) {
        // Starting from 0, the first call uses id 1 and the next uses id 2. FLAG_CANCEL_CURRENT
        // cancels any earlier PendingIntent with the same code and replaces it.
        code++;

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, code, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        builder.setContentIntent(contentIntent);
        builder.setContentTitle(title);
        builder.setContentText(info);
        builder.setTicker(info);
        builder.setSmallIcon(R.drawable.ic_launcher);

        // DEFAULT_ALL turns on the default sound, vibration and lights. Because the builder is
        // shared, this setting also carries into later notifyPush calls.
        builder.setDefaults(Notification.DEFAULT_ALL);

        Notification notification = builder.build();
        notification.when = System.currentTimeMillis();
        // Auto-cancel removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(code, notification);
    }

    public void notifyPush(Service service, String info) {

        PendingIntent contentIntent = PendingIntent.getActivity(mContext, code, new Intent(service, MainActivity.class), 0);

        builder.setContentIntent(contentIntent);
        builder.setContentTitle("地震预警");
        builder.setContentText(info);
        builder.setTicker(info);
        builder.setSmallIcon(R.drawable.ic_launcher);


        Notification notification = builder.build();
        notification.when = System.currentTimeMillis();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Calling startForeground again with the same 0x111 id updates the single foreground
        // notification instead of adding another.
        service.startForeground(0x111, notification);

    }
}
