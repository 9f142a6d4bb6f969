/*
 * Computes a one-shot HMAC-SHA1 of data under key, building a fresh digest and engine on every
 * call so no state is shared between calls.
 */
package unnamed;

public class HmacSha1Util {

	/**
	 * 计算HMAC-SHA1
	 * @param key 密钥(与自己约定的密钥，不应是以字符串形式公开的中序列)
	 * @param data 参与运算的数据
	 * @return HMAC结果字节
	 */
	public static byte[] hmacSha1(byte[] key, byte[] data)
	{
		KeyParameter params = new KeyParameter(key);
		Sha1Digest digest = new Sha1Digest();
		MacEngine hmac = new HMac(digest);

		hmac.init(params);
		hmac.update(data, 0, data.length);

		byte[] result = new byte[hmac.getMacSize()];
		hmac.doFinal(result, 0);

		return result;
	}


}
