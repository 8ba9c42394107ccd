// Stand-in for the SMS SDK's cn.smssdk.SMSSDK (not served). The app asks its own server for SMS codes and
// calls no SDK request, so here the SDK only keeps its key and the handlers registered for its events.
package cn.smssdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SMSSDK {
    public static final int RESULT_COMPLETE = -1;

    static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    static String appKey;

    public static void initSDK(Context context, String key, String secret) {
        appKey = key;
    }

    public static synchronized void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }
}
