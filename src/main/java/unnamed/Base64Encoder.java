package unnamed;

/**
 * Standard Base64 with no line breaks; the text goes into the activation URL.
 */
public class Base64Encoder {
    public static String encode(byte[] data) {
        return Base64Util.encode(data);
    }
}
