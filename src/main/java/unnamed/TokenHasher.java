/*
 * Produces random tokens and salted SHA-1 hashes of tokens, returning an encoded prefix of the
 * digest's Base64 form.
 */
package unnamed;

/**
 * 对Token进行哈希运算的工具类
 */
public class TokenHasher {
    /**
     * randomToken returns this many characters; since RandomAlphanumeric draws only digits, that
     * is 32 digits.
     */
    private static int randomLength = 32;    //指定随机数长度
    /**
     *
     * @return 随机Token字符串
     */
    public static String randomToken() {
        return RandomAlphanumeric.randomAlphanumeric(randomLength);
    }

    /**
     *
     * @param token 令牌字符串
     * @param deviceId 设备Id
     * @param salt 盐或者依赖因子(可直接使用随机数)
     * @return 哈希值字符串
     */
    public static String hashWithSalt(String token, String deviceId, String salt) {
        // A null or empty salt is replaced by a fresh random token, so two calls with the same
        // token then give different hashes.
        String toHash = token
                + (salt == null || salt.length() == 0 ? randomToken() : salt);

        Digest hash = new Sha1Digest();
        byte[] hashBytes = new byte[hash.getDigestSize()];
        // getBytes() with no argument uses the platform default charset.
        byte[] raw = toHash.getBytes();
        hash.update(raw, 0, raw.length);
        hash.doFinal(hashBytes, 0);

        // Only the first 20 Base64 characters are passed to StringEncoder.encode.
        return StringEncoder.encode(Base64Util.encode(hashBytes).substring(0,
                20));
    }
}
