package unnamed;

/**
 * Implemented by SecretCodecImpl, which OtpAlgorithmFactory returns.
 */
public interface OtpAlgorithm {

  public TokenItem updateToken(TokenItem item, String challenge, String userdata);

  public String computeOtp(String secret, String challenge, String response);

  public String computeResponse(String secret, String challenge, String userdata);

}
