package unnamed;

/**
 * 索引表算法实现
 */
public class KeyTableCodec {
	private static final int iterations = AppConstants.maxTokens;// 加密的迭代次数
	private static final int keyLength = AppConstants.hoursPerDay; // 加密的密钥初始化长度
	// 索引表
	private static final byte[] keyTable = new byte[] {
		1, 2, 3, 4, 
		5, 6, 7, 8,
		2, 3, 4, 5, 
		6, 7, 8, 9, 
		3, 4, 5, 6 };
	
	/**
	 * 带校验方法解密方法
	 * @param clgChallenge
	 * @param clgConfirm
	 * @param encodeDevId
	 * @return 校验失败返回null
	 */
	public static String decryptWithChecksum(String clgChallenge, String clgConfirm, byte[] encodeDevId){
		byte[] key =
				Pbkdf2Util.pbkdf2(clgChallenge.getBytes(), clgConfirm.getBytes(), iterations, keyLength);
		Digest sha1Digest = new Sha1Digest();
		byte[] shaKey = new byte[sha1Digest.getDigestSize()];
		sha1Digest.update(key, 0, key.length);
		sha1Digest.doFinal(shaKey, 0);
		for (int i = 0, begin = encodeDevId.length - shaKey.length; i < shaKey.length; i++) {
			if (shaKey[i] != encodeDevId[begin + i]) {
				return null;
			}
		}
		byte[] newEncodeDevId = new byte[encodeDevId.length - shaKey.length];
		System.arraycopy(encodeDevId, 0, newEncodeDevId, 0, newEncodeDevId.length);
		
		byte[] decodeBytes = Pkcs7Cipher.decryptPkcs7(key, newEncodeDevId);
		return new String(decodeBytes);
	}

	/**
	 * 索引表加密方法
	 * @param clgChallenge
	 * @param clgConfirm
	 * @return
	 */
	public static byte[] encryptWithKeyTable(String clgChallenge, String clgConfirm){
		byte[] key =
				Pbkdf2Util.pbkdf2(clgChallenge.getBytes(), clgConfirm.getBytes(), iterations, keyLength);
		byte[] output = HmacSha1Util.hmacSha1(keyTable, key);		
		return output;
	}
	
	/**
	 * 带校验方法加密方法
	 * @param clgChallenge
	 * @param clgConfirm
	 * @param encodeDevId
	 * @return 密文后接校验值
	 */
	public static byte[] encryptWithChecksum(String clgChallenge, String clgConfirm, String encodeDevId) {
		byte[] key =
				Pbkdf2Util.pbkdf2(clgChallenge.getBytes(), clgConfirm.getBytes(), iterations, keyLength);
		byte[] encrypted =
				Pkcs7Cipher.encryptPkcs7(key, encodeDevId.getBytes());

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
