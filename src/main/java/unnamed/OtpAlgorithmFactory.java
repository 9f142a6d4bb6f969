package unnamed;

public class OtpAlgorithmFactory {

  /**
   * Each call creates a new SecretCodecImpl; no instance is shared.
   */
  public static OtpAlgorithm create() {
    OtpAlgorithm algorithm = new SecretCodecImpl();
    // factory method
    return algorithm;
  }
}
