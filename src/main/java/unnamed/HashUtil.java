package unnamed;

public class HashUtil {
  public static String hash(String strToHash) {
    TokenDataSource sv = new Sha1Digest();
    // Sized by sv.size() so that the single read takes the whole output.
    byte[] buf = new byte[sv.size()];
    byte[] strBytes = strToHash.getBytes();
    sv.write(strBytes, 0, strBytes.length);
    sv.read(buf, 0);
    return Base64Encoder.encode(buf);
  }
}
