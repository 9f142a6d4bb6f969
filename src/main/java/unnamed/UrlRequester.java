package unnamed;

/**
 * URL请求接口
 */
public interface UrlRequester {
	/**
	 * 发起GET请求
	 */
	String fetch(String paramString, int i);

	/**
	 *	构建URL
	 */
	String buildUrl(String saveParamUrl, String appId, 
			String accountId, String userId, String deviceId);
}
