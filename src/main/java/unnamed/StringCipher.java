/*
 * Declares string encryption by password and salt, with and without an appended checksum.
 */
package unnamed;

/**
 * 字符串加密解密接口
 */
public interface StringCipher {
	String encrypt(String password, String salt);
	
	String encryptWithChecksum(String password, String salt, String plainText);
	
	String decryptWithChecksum(String password, String salt, String cipherText);
}
