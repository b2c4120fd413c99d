/**
 * Stand-in for the SweetTooth library, which no registry serves: splits a raw BLE advertisement
 * into its AD structures, keyed by type as two upper-case hex digits ("FF" = manufacturer data),
 * with each data byte as a two-digit upper-case hex string.
 */
package com.joshholtz.sweettooth;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BLEAdvertisementData {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private final Map<String, String[]> data = new HashMap<>();

    private BLEAdvertisementData() {
    }

    /** Parses the record; stops at a zero length or a structure running past the array. */
    public static BLEAdvertisementData parseAdvertisementData(byte[] scanRecord) {
        BLEAdvertisementData result = new BLEAdvertisementData();
        if (scanRecord == null) {
            return result;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            String type = hex(scanRecord[i + 1]);
            String[] bytes = new String[length - 1];
            for (int k = 0; k < bytes.length; k++) {
                bytes[k] = hex(scanRecord[i + 2 + k]);
            }
            // The first structure of a type wins (a scan response may repeat a type).
            if (!result.data.containsKey(type)) {
                result.data.put(type, bytes);
            }
            i += 1 + length;
        }
        return result;
    }

    /** The data bytes of the AD structure of the given type (e.g. "FF"), or null when absent. */
    public String[] get(String type) {
        if (type == null) {
            return null;
        }
        String[] bytes = data.get(type.toUpperCase(Locale.ROOT));
        return bytes == null ? null : bytes.clone();
    }

    /** A reversed copy of the array; null stays null. */
    public static String[] reverse(String[] values) {
        if (values == null) {
            return null;
        }
        String[] reversed = new String[values.length];
        for (int k = 0; k < values.length; k++) {
            reversed[k] = values[values.length - 1 - k];
        }
        return reversed;
    }

    private static String hex(byte b) {
        return new String(new char[] { HEX[(b >> 4) & 0x0F], HEX[b & 0x0F] });
    }
}
