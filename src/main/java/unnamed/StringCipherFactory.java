/*
 * Returns a new StringCipherImpl as the StringCipher implementation.
 */
package unnamed;

/**
 * 字符串加密解密工厂
 */
public class StringCipherFactory {
	
	public static StringCipher create(){
		return new StringCipherImpl();
	}
}
