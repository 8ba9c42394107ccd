// Stand-in for the Tencent XG push SDK's XGPushBaseReceiver (not served). Pushes reach the receivers the app
// declares in its manifest (subclasses of this one) through the deliver* methods: a push sender on this
// machine (server stand-in, tests) calls deliverText/deliverClicked; the SDK stand-in calls the others.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final int SUCCESS = 0;

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);

    /** A broadcast with extras title, content and custom_content is a pass-through message. */
    @Override
    public void onReceive(Context context, Intent intent) {
        onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
                intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
    }

    public static void deliverText(Context context, String title, String content, String customContent) {
        for (XGPushBaseReceiver r : receivers(context)) {
            r.onTextMessage(context, new XGPushTextMessage(title, content, customContent));
        }
    }

    public static void deliverClicked(Context context, long msgId, long actionType, String customContent) {
        for (XGPushBaseReceiver r : receivers(context)) {
            r.onNotifactionClickedResult(context, new XGPushClickedResult(msgId, actionType, customContent));
        }
    }

    static void deliverShowed(Context context, XGPushShowedResult result) {
        for (XGPushBaseReceiver r : receivers(context)) {
            r.onNotifactionShowedResult(context, result);
        }
    }

    static void deliverRegistered(Context context, XGPushRegisterResult result) {
        for (XGPushBaseReceiver r : receivers(context)) {
            r.onRegisterResult(context, SUCCESS, result);
        }
    }

    /** A new instance of each receiver in the manifest that extends this class. */
    static List<XGPushBaseReceiver> receivers(Context context) {
        List<XGPushBaseReceiver> list = new ArrayList<XGPushBaseReceiver>();
        try {
            ActivityInfo[] infos = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_RECEIVERS).receivers;
            if (infos != null) {
                for (ActivityInfo info : infos) {
                    Class<?> c = Class.forName(info.name, true, context.getClassLoader());
                    if (XGPushBaseReceiver.class.isAssignableFrom(c)) {
                        list.add((XGPushBaseReceiver) c.newInstance());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
