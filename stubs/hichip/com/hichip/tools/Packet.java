// Stand-in for the HiChip camera SDK's Packet helpers (not served).
package com.hichip.tools;

public class Packet {

    /** The bytes up to the first 0, as text. */
    public static String getString(byte[] data) {
        int n = 0;
        while (n < data.length && data[n] != 0) {
            n++;
        }
        return new String(data, 0, n);
    }

    public static int byteArrayToInt_Little(byte[] data, int pos) {
        return (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8 | (data[pos + 2] & 0xFF) << 16 | (data[pos + 3] & 0xFF) << 24;
    }
}
