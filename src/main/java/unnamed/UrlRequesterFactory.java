/*
 * Returns a new UrlRequesterImpl as the UrlRequester implementation.
 */
package unnamed;

/**
 * URL请求工厂
 */
public class UrlRequesterFactory {

	public static UrlRequester create(){
		return new UrlRequesterImpl();
	}
}
