/*
 * Derives a key from the password and salt with PBKDF2 and uses it in two ways. In the first, the
 * key and a fixed byte table go to HmacSha1Util.hmacSha1. In the second, the key drives
 * Pkcs7Cipher encryption, and a SHA-1 digest of the key is appended as a trailing check. Unlike
 * ChecksumCodec, the checksum pair works on raw string bytes in the platform charset rather than
 * on Base64 text.
 */
package unnamed;

/**
 * 索引表算法实现
 */
public class KeyTableCodec {
	private static final int iterations = AppConstants.pbkdf2Iterations;// 加密的迭代次数
	private static final int keyLength = AppConstants.pbkdf2KeyLength; // 加密的密钥初始化长度
	// 索引表
	private static final byte[] keyTable = new byte[] {
		1, 2, 3, 4, 
		5, 6, 7, 8,
		2, 3, 4, 5, 
		6, 7, 8, 9, 
		3, 4, 5, 6 };
	
	/**
	 * 带校验方法解密方法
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
		// The key digest must match the last digest-size bytes of input, or the result is null.
		// Input shorter than the digest makes begin negative and indexing throws.
		for (int i = 0, begin = input.length - checksum.length; i < checksum.length; i++) {
			if (checksum[i] != input[begin + i]) {
				return null;
			}
		}
		byte[] encrypted = new byte[input.length - checksum.length];
		System.arraycopy(input, 0, encrypted, 0, encrypted.length);
		
		byte[] decrypted = Pkcs7Cipher.decryptPkcs7(key, encrypted);
		// Decoded with the platform default charset, matching the getBytes call made when
		// encrypting.
		return new String(decrypted);
	}

	/**
	 * 索引表加密方法
	 * @param password
	 * @param salt
	 * @return
	 */
	public static byte[] encryptWithKeyTable(String password, String salt){
		byte[] key =
				Pbkdf2Util.pbkdf2(password.getBytes(), salt.getBytes(), iterations, keyLength);
		// Because keyTable never changes, an equal password and salt always give equal output.
		byte[] output = HmacSha1Util.hmacSha1(keyTable, key);		
		return output;
	}
	
	/**
	 * 带校验方法加密方法
	 * @param password
	 * @param salt
	 * @param input
	 * @return 密文后接校验值
	 */
	public static byte[] encryptWithChecksum(String password, String salt, String input) {
		byte[] key =
				Pbkdf2Util.pbkdf2(password.getBytes(), salt.getBytes(), iterations, keyLength);
		byte[] encrypted =
				Pkcs7Cipher.encryptPkcs7(key, input.getBytes());

		Digest sha1Digest = new Sha1Digest();
		byte[] checksum = new byte[sha1Digest.getDigestSize()];
		sha1Digest.update(key, 0, key.length);
		sha1Digest.doFinal(checksum, 0);
		byte[] output = new byte[encrypted.length + checksum.length];
		System.arraycopy(encrypted, 0, output, 0, encrypted.length);
		System.arraycopy(checksum, 0, output, encrypted.length, checksum.length);
		
		return output;
	}
}
