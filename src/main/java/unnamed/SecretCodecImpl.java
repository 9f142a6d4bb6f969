/*
 * Wraps ChecksumCodec with Base64 so the ciphertext travels as text. It also re-encrypts a token's
 * pubkey field under a key tied to the token's serial.
 */
package unnamed;

/**
 * 带校验加密算法实现
 */
public class SecretCodecImpl implements SecretCodec {
	
	/**
	 * 用前缀加令牌值派生密钥，重新加密令牌的公钥字段
	 */
	@Override
	public TokenItem updateToken(TokenItem token, String keyPrefix, String salt) {
		if (token == null) {
			return null;
		}
		String seed = token.getPubkey();
		
		// The password is keyPrefix followed by the serial, and the token is changed in place and
		// returned. pubkey must be Base64 text, because ChecksumCodec decodes it before
		// encrypting.
		String encrypted = encrypt(keyPrefix + token.getSn(), salt , seed);
		token.setPubkey(encrypted);
		return token;
	}

	/**
	 * 加密并转为Base64字符串
	 */
	@Override
	public String encrypt(String password, String salt, String plainText) {
		byte[] crypted = ChecksumCodec.encryptWithChecksum(password, salt, plainText);
		return Base64Util.encode(crypted);
	}

	/**
	 * Base64解码后解密，校验失败返回null
	 */
	@Override
	public String decrypt(String password, String salt, String cipherText
			) {
		byte[] encrypted = Base64Util.decode(cipherText);
		
		return ChecksumCodec.decryptWithChecksum(password, salt, encrypted);
	}

}
