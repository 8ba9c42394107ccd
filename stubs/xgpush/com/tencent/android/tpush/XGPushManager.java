// Stand-in for the Tencent XG push SDK's XGPushManager (not served). There is no push cloud here: registration
// makes this device's token on this machine (kept across runs), local notifications are posted through
// Android's NotificationManager, and results reach the app's receivers (see XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import java.util.UUID;

public class XGPushManager {
    private static int nextId = 1;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = XGPushConfig.getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            XGPushConfig.prefs(context).edit().putString("token", token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
        XGPushBaseReceiver.deliverRegistered(context, new XGPushRegisterResult(token));
    }

    public static long addLocalNotification(Context context, XGLocalMessage msg) {
        int id;
        synchronized (XGPushManager.class) {
            id = nextId++;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("xg", "push", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(id, new Notification.Builder(context, "xg")
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getContent())
                .build());
        XGPushBaseReceiver.deliverShowed(context,
                new XGPushShowedResult(id, msg.getTitle(), msg.getContent(), msg.getType(), ""));
        return id;
    }
}
