package unnamed;

public class Pbkdf2Util {

	/**
	 * 根据salt进行pbkdf2导出密钥
	 * @param password 密码
	 * @param salt 盐(盐值偏离，常使用hash函数(已知hash函数没有刻画出除盐值偏离外的性质因此为了加强安全性避免字典攻击等常使用随机数作为盐值偏离，在传统密码学中一般要求将盐值与密文等公开)由于hash函数)
	 * @param iterationCount 迭代次数(此项用于加大运算难度延长破解时间，但加大运算难度的同时会使引入服务器拒绝服务攻击缺陷)
	 * @param keyLength 所需要的密钥长度
	 * @return 根据参数导出的字节密钥
	 */
	public static byte[] pbkdf2(byte[] password, byte[] salt, int iterationCount, int keyLength)
	{

        // HMAC-SHA1 is the PRF and encoding is passed as null. A keyLength of 0 yields 20 bytes,
        // the HMAC-SHA1 size.
        Pbkdf2Parameters params=new Pbkdf2Parameters("HMacSHA1", null, salt, iterationCount);

        Pbkdf2Generator pbkdf2=new Pbkdf2Generator(params);

        return pbkdf2.generateBytes(password,keyLength);
	}


}
