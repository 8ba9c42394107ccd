// Stand-in for the HiChip camera SDK's HiLog (not served): logs through android.util.Log.
package com.hichip.base;

import android.util.Log;

public class HiLog {
    private static final String TAG = "HiChip";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
