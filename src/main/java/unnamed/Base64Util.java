package unnamed;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * Standard Base64 without line breaks, the big-endian int packing SHA-1 uses, and random strings.
 */
public class Base64Util {
    private static final String DIGITS = "0123456789";
    private static final String ALPHANUMERIC =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * @return null for null input
     */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }

    /**
     * Writes value big-endian into out[off..off+3].
     */
    public static void intToBytes(int value, byte[] out, int off) {
        out[off] = (byte) (value >>> 24);
        out[off + 1] = (byte) (value >>> 16);
        out[off + 2] = (byte) (value >>> 8);
        out[off + 3] = (byte) value;
    }

    /**
     * @param mode 1 letters and digits, otherwise digits only
     * @param length number of characters
     */
    public static String randomString(int mode, int length) {
        String chars = mode == 1 ? ALPHANUMERIC : DIGITS;
        SecureRandom rand = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(rand.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
