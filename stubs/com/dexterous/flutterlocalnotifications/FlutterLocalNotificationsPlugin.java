// Replaces the flutter_local_notifications plugin: posts real Android notifications, and hands the
// payload of a selected one to Flutter when the app opens from it.
package com.dexterous.flutterlocalnotifications;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import com.dexterous.flutterlocalnotifications.models.NotificationDetails;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterLocalNotificationsPlugin {
    private static final String CHANNEL = "dexterous.com/flutter/local_notifications";
    private static final String PAYLOAD = "payload";

    /**
     * Unlike the library, whose registerWith sets the plugin as the channel's handler for Dart's
     * calls, this stub sets no handler and sends selectNotification at registration when the
     * activity's intent carries a payload.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(registrar.messenger(), CHANNEL);
        Activity activity = registrar.activity();
        if (activity != null && activity.getIntent().hasExtra(PAYLOAD)) {
            channel.invokeMethod("selectNotification", activity.getIntent().getStringExtra(PAYLOAD));
        }
    }

    public static void showNotification(Context context, NotificationDetails details) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel =
                new NotificationChannel(details.channelId, details.channelName, details.importance);
        channel.setDescription(details.channelDescription);
        manager.createNotificationChannel(channel);

        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.putExtra(PAYLOAD, details.payload);
        PendingIntent contentIntent = PendingIntent.getActivity(context, details.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new Notification.Builder(context, details.channelId)
                .setSmallIcon(context.getResources().getIdentifier(details.icon, "drawable", context.getPackageName()))
                .setContentTitle(details.title)
                .setContentText(details.body)
                .setAutoCancel(details.autoCancel)
                .setContentIntent(contentIntent)
                .build();
        manager.notify(details.id, notification);
    }
}
