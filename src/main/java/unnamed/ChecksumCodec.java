/*
 * Derives a key from the password and salt with PBKDF2, encrypts with Pkcs7Cipher, and appends a
 * SHA-1 digest of that derived key. Decryption recomputes the digest and compares it with the
 * trailing bytes, returning null on a mismatch before any decryption happens. Plaintext goes in as
 * Base64 text and comes out as Base64 text, so for the same password and salt the two methods undo
 * each other.
 */
package unnamed;

/**
 * 带校验算法实现
 */
public class ChecksumCodec {
	private static final int iterations = AppConstants.pbkdf2Iterations;// 加密的迭代次数
	private static final int keyLength = AppConstants.pbkdf2KeyLength; // 加密的密钥初始化长度
	/**
	 * 带校验算法解密方法
	 * @param password
	 * @param salt
	 * @param input
	 * @return 校验失败返回null
	 */
	public static String decryptWithChecksum(String password, String salt, byte[] input){
		byte[] key =
				Pbkdf2Util.pbkdf2(password.getBytes(), salt.getBytes(), iterations, keyLength);
		Digest sha1Digest = new Sha1Digest();
		byte[] checksum = new byte[sha1Digest.getDigestSize()];
		sha1Digest.update(key, 0, key.length);
		sha1Digest.doFinal(checksum, 0);
		// Compares the last digest-size bytes of input with the key digest. Input must be at least
		// that long, or j goes negative and indexing throws.
		for (int i = 0, j = input.length - checksum.length; i < checksum.length; i++) {
			if (checksum[i] != input[j + i]) {
				return null;
			}
		}
		byte[] encrypted = new byte[input.length - checksum.length];
		System.arraycopy(input, 0, encrypted, 0, encrypted.length);
		
		// The decrypted bytes are re-encoded as Base64. This mirrors encryptWithChecksum, which
		// Base64-decodes its input before encrypting.
		return Base64Util.encode(Pkcs7Cipher.decryptPkcs7(key, encrypted));
	}

	/**
	 * 带校验算法加密方法
	 * @param password
	 * @param salt
	 * @param input
	 * @return 密文后接校验值
	 */
	public static byte[] encryptWithChecksum(String password, String salt, String input){
		byte[] key =
				Pbkdf2Util.pbkdf2(password.getBytes(), salt.getBytes(), iterations, keyLength);
		byte[] content = Pkcs7Cipher.encryptPkcs7(key, Base64Util.decode(input));

		Digest sha1Digest = new Sha1Digest();
		byte[] checksum = new byte[sha1Digest.getDigestSize()];
		sha1Digest.update(key, 0, key.length);
		sha1Digest.doFinal(checksum, 0);
		byte[] output = new byte[content.length + checksum.length];
		System.arraycopy(content, 0, output, 0, content.length);
		System.arraycopy(checksum, 0, output, content.length, checksum.length);
		
		return output;
	}
}
