package unnamed;

public class HashUtil {
  public static String hash(String strToHash) {
    Digest digest = new Sha1Digest();
    // Sized by digest.getDigestSize() so that the single doFinal takes the whole output.
    byte[] buf = new byte[digest.getDigestSize()];
    byte[] strBytes = strToHash.getBytes();
    digest.update(strBytes, 0, strBytes.length);
    digest.doFinal(buf, 0);
    return Base64Util.encode(buf);
  }
}
