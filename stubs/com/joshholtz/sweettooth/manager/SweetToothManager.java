/**
 * Stand-in for the SweetTooth library, which no registry serves: only the service UUID check
 * on a raw BLE advertisement that the app uses.
 */
package com.joshholtz.sweettooth.manager;

import java.util.UUID;

public class SweetToothManager {

    // Bluetooth base UUID 00000000-0000-1000-8000-00805F9B34FB
    private static final long BASE_MSB = 0x0000000000001000L;
    private static final long BASE_LSB = 0x800000805F9B34FBL;

    private SweetToothManager() {
    }

    /**
     * True when one of the advertisement's service UUID lists (AD types 0x02-0x07) holds uuid.
     * Each AD structure is: length byte (covering type and data), type byte, data.
     */
    public static boolean scanRecordHasService(String uuid, byte[] scanRecord) {
        if (uuid == null || scanRecord == null) {
            return false;
        }
        UUID wanted = UUID.fromString(uuid);
        int i = 0;
        while (i < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            int start = i + 2;
            int end = i + 1 + length; // exclusive
            int size = 0;
            if (type == 0x02 || type == 0x03) {
                size = 2;
            } else if (type == 0x04 || type == 0x05) {
                size = 4;
            } else if (type == 0x06 || type == 0x07) {
                size = 16;
            }
            if (size > 0) {
                for (int p = start; p + size <= end; p += size) {
                    if (wanted.equals(toUuid(scanRecord, p, size))) {
                        return true;
                    }
                }
            }
            i = end;
        }
        return false;
    }

    // Reads a little-endian UUID of 2, 4 or 16 bytes.
    private static UUID toUuid(byte[] data, int offset, int size) {
        if (size == 16) {
            long msb = 0;
            long lsb = 0;
            for (int k = 15; k >= 8; k--) {
                msb = (msb << 8) | (data[offset + k] & 0xFF);
            }
            for (int k = 7; k >= 0; k--) {
                lsb = (lsb << 8) | (data[offset + k] & 0xFF);
            }
            return new UUID(msb, lsb);
        }
        long value = 0;
        for (int k = size - 1; k >= 0; k--) {
            value = (value << 8) | (data[offset + k] & 0xFF);
        }
        return new UUID((value << 32) | BASE_MSB, BASE_LSB);
    }
}
