/*
 * Adapts KeyTableCodec to strings. The results of both encrypt methods are Base64-encoded.
 * decryptWithChecksum Base64-decodes its input first and returns null when the checksum does not
 * match.
 */
package unnamed;

/**
 * 字符串加密解密实现类
 */
public class StringCipherImpl implements StringCipher {

	@Override
	public String encrypt(String password, String salt){
		return Base64Util.encode(KeyTableCodec.encryptWithKeyTable(password, salt));		
	}

	@Override
	public String encryptWithChecksum(String password, String salt,
			String input) {
		return Base64Util.encode(KeyTableCodec.encryptWithChecksum(password, salt, input));
	}

	@Override
	public String decryptWithChecksum(String password, String salt,
			String input) {
		return KeyTableCodec.decryptWithChecksum(password, salt, Base64Util.decode(input));
	}
}
