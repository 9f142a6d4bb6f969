/*
 * Declares a token update that takes a key prefix and salt, and string encryption and decryption
 * keyed by a password and salt.
 */
package unnamed;

/**
 * Implemented by SecretCodecImpl, which SecretCodecFactory returns.
 */
public interface SecretCodec {

  public TokenItem updateToken(TokenItem token, String keyPrefix, String salt);

  public String encrypt(String password, String salt, String plainText);

  public String decrypt(String password, String salt, String cipherText);

}
