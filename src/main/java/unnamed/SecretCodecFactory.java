/*
 * Supplies SecretCodec instances, each call building a new SecretCodecImpl.
 */
package unnamed;

public class SecretCodecFactory {

  /**
   * Nothing is cached, so callers never share one codec.
   */
  public static SecretCodec create() {
    // factory method
    return new SecretCodecImpl();
  }
}
