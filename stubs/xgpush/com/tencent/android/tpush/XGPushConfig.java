// Stand-in for the Tencent XG push SDK's XGPushConfig (not served): debug flag and this device's token.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    /** The token registerPush made for this device, or null before registration. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
    }
}
