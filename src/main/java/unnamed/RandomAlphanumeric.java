/*
 * Builds random strings by drawing each character with SecureRandom from the start of a fixed
 * character table.
 */
package unnamed;

import java.security.SecureRandom;

/**
 * 随机字母数字串生成器，用于token生成
 */
public class RandomAlphanumeric {
    private static String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static int ALPHABET_LENGTH = 62;  //alphabet的字符数量
    private static int DEFAULT_LENGTH = 16;
    private static int SHORT_LENGTH = 10;  //实际使用的字符范围

    public static String randomAlphanumeric(int length)
    {
        // SHORT_LENGTH, which is 10, is passed as the alphabet size, so only the first ten table
        // entries, the digits 0 to 9, can appear; a length of 5 gives something like "40718".
        return buildRandomString(SHORT_LENGTH, length);
    }

    private static String buildRandomString(int alphabetSize, int length)
    {
        StringBuffer sb = new StringBuffer(length);
        // A new SecureRandom is created for each string, and a length of 0 returns an empty
        // string.
        SecureRandom rand = new SecureRandom();
        for (int i = 0; i < length; i++)
        {
            // Draws uniformly from the first alphabetSize characters of ALPHABET; here that is
            // SHORT_LENGTH characters.
            int n = rand.nextInt(alphabetSize);
            char c = ALPHABET.charAt(n);
            sb.append(c);
        }

        return sb.toString();
    }
}
