package voice;

/**
 * CRC16 (CCITT: poly 0x1021, init 0xFFFF) over symbol values, one byte each.
 */
public class CRC {
    public static int calc_crc16(int[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len; ++i) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int k = 0; k < 8; ++k) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}
