package unnamed;

/**
 * URL请求接口
 */
public interface UrlRequester {
	/**
	 * 发起GET请求
	 */
	String fetch(String url, int retryTimes);

	/**
	 *	构建URL
	 */
	String buildUrl(String baseUrl, String appId, 
			String uid, String tkid, String deviceId);
}
