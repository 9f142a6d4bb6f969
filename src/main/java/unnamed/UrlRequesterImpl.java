/*
 * Performs plain GET requests over http or https. It also builds request URLs that carry user,
 * token, device, hashed application and version parameters. fetch reads the whole reply into
 * memory and decodes it with the platform charset. It retries an empty https reply once and lets
 * any IOException escape unchecked.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * URL请求实现类
 */
public class UrlRequesterImpl implements UrlRequester{
	private static final int iterations = AppConstants.pbkdf2Iterations;// 迭代次数
	private static final int keyLength = AppConstants.pbkdf2KeyLength; // 密钥长度
	/**
	 * 发起GET请求，https返回内容为空时重试一次
	 */
	@Override
	public String fetch(String url, int retryTimes){
		byte[] buffer = new byte[1024];
		// The whole reply, however many reads it takes
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int count;
		// The scheme is the text before the first colon; a url without a colon makes substring
		// throw.
		String scheme = url.substring(0, url.indexOf(":"));
		InputStream stream = null;
		try{
			if ("http".equalsIgnoreCase(scheme)){
				URLConnection urlConn = new URL(url).openConnection();
				urlConn.setConnectTimeout(AppConstants.connectTimeoutMillis);
				urlConn.setReadTimeout(AppConstants.connectTimeoutMillis);
				urlConn.connect();
				stream = urlConn.getInputStream();
			} else if ("https".equalsIgnoreCase(scheme)){
				URL httpsUrl = new URL(url);
			HttpsURLConnection urlConn = (HttpsURLConnection)httpsUrl.openConnection();
			urlConn.setConnectTimeout(AppConstants.connectTimeoutMillis);
			urlConn.setReadTimeout(AppConstants.connectTimeoutMillis);
			urlConn.connect();
			stream = urlConn.getInputStream();
			} else {
				// Any other scheme fails as MalformedURLException, which the IOException handler
				// below rethrows.
				throw new MalformedURLException();
			}
			while ((count = stream.read(buffer)) > 0) body.write(buffer, 0, count);
			try {
				stream.close();
			} catch (Exception e) {
			}
			if ("https".equalsIgnoreCase(scheme)) {
				String text = new String(body.toByteArray()).trim();
				if ("".equals(text)) {
					// A retryTimes of 0 marks the first attempt, and the repeat passes 1. So at
					// most one retry happens, and its result is returned even if it is also empty.
					// Any nonzero value passed in disables the retry.
					if (retryTimes == 0) {
						return fetch(url, 1);
					}
				}
			}
		} catch (IOException e) {
			// 异常不经包装直接抛给调用方
			throw UrlRequesterImpl.<RuntimeException>sneakyThrow(e);
		}
		
		// Non-https replies, and https replies with content, are decoded with the platform default
		// charset.
		return new String(body.toByteArray());
	}

	/**
	 * The cast to a type variable is erased at run time, so the checked exception is thrown
	 * unchanged while the compiler sees only an unchecked throw. The RuntimeException return type
	 * lets callers write throw, which never completes.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 *	构建URL
	 */
	@Override
	public String buildUrl(String baseUrl, String appId, String uid, String tkid, String deviceId) {
		String url;
		// A null or blank base yields an empty URL and skips every parameter.
		if ((baseUrl == null) || ("".equals(baseUrl.trim())))
			url = "";
		else {
			if (uid == null) {
				uid = "";
			}
			if (tkid == null) {
				tkid = "";
			}
			url = baseUrl.trim();
			
			// The appId is hashed and then URL-encoded; if encoding fails, the plain hash is used.
			String encodeAppId = HashUtil.hash(appId);
			try {
				encodeAppId = URLEncoder.encode(encodeAppId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			// A base that already contains uid= or tkid= gets only the device, app, protocol and
			// version parameters, appended with &. In that case the uid and tkid arguments are
			// ignored, because the next test then fails.
			if (((url.indexOf("uid=") != -1) || (url.indexOf("tkid=") != -1)))  {
				url = url + "&udid=" + deviceId + "&ap=" + encodeAppId + "&ptype=" + AppConstants.protocolVersion + "&mtver=" + AppConstants.appVersion;
			}
			if ((url.indexOf("uid=") == -1) && (url.indexOf("tkid=") == -1)) {
				// Only uid is URL-encoded, while tkid and deviceId are appended as given. For
				// example, base B with uid a b, tkid 7 and device D gives
				// B?uid=a+b&tkid=7&udid=D&ap= followed by the rest.
				if ((!"".equals(uid.trim())) && (!"".equals(tkid.trim()))) {
					try {
						uid = URLEncoder.encode(uid, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					url = url + "?uid=" + uid + "&tkid=" + tkid + "&udid=" + deviceId + "&ap=" + encodeAppId + "&ptype=" + AppConstants.protocolVersion + "&mtver=" + AppConstants.appVersion;
				} 
				else if (!"".equals(tkid.trim())) {
					url = url + "?tkid=" + tkid + "&udid=" + deviceId + "&ap=" + encodeAppId + "&ptype=" + AppConstants.protocolVersion + "&mtver=" + AppConstants.appVersion;
				}
				else if (!"".equals(uid.trim())) {
					try {
						uid = URLEncoder.encode(uid, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					url = url + "?uid=" + uid + "&udid=" + deviceId + "&ap=" + encodeAppId + "&ptype=" + AppConstants.protocolVersion + "&mtver=" + AppConstants.appVersion;
				}
				else {
					// With neither uid nor tkid present, the whole result becomes empty instead of
					// a bare base.
					url = "";
				}
			}
		}
		return url;
	}

}
