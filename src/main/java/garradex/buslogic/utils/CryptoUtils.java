/*
 * Computes a 16-bit CRC-CCITT checksum of a byte array and logs it in hex.
 */
package garradex.buslogic.utils;

import garradex.buslogic.log.LogLevel;
import garradex.buslogic.log.LogManager;

public class CryptoUtils {

    private static final String TAG = CryptoUtils.class.getSimpleName();

    /**
     * Processes bits most-significant first, starting from crc 0 with polynomial 0x1021: {0x01}
     * gives 0x1021, and empty input gives 0.
     */
    public static int CRC16CCITT(byte[] bytes) {
        int crc = 0x0000;
        int polynomial = 0x1021;

        for (byte b : bytes) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b   >> (7-i) & 1) == 1);
                boolean c15 = ((crc >> 15    & 1) == 1);
                crc <<= 1;
                if (c15 ^ bit) crc ^= polynomial;
            }
        }

        // Left shifts leave bits above bit 15 in the int; those bits never reach bit 15, so a
        // single final mask is enough.
        crc &= 0xffff;

        LogManager.getInstance().log(LogLevel.INFO, TAG, "CRC16-CCITT = " + Integer.toHexString(crc));
        return crc;
    }
}
