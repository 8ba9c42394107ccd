// Stand-in for the HiChip camera SDK's HiChipSDK (not served): no native library to load, so init succeeds.
package com.hichip.sdk;

public class HiChipSDK {

    public interface HiChipInitCallback {
        void onSuccess();

        void onFali(int code, int errorCode);
    }

    public static void init(HiChipInitCallback callback) {
        callback.onSuccess();
    }
}
