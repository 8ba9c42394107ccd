/*
 * Receives broadcasts and does nothing with them, because its onReceive has an empty body.
 */
package com.pelsatra.ruicher.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TcpStatusBroadcastOpen extends BroadcastReceiver {
    public static String TAG = "TcpStatusBroadcastOpen";

    public TcpStatusBroadcastOpen() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
