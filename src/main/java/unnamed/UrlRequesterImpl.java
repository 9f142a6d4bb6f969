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
	public String fetch(String paramString, int retryTimes){
		byte[] arrayOfByte = new byte[1024];
		// The whole reply, however many reads it takes
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int count;
		String scheme = paramString.substring(0, paramString.indexOf(":"));
		InputStream stream = null;
		try{
			if ("http".equalsIgnoreCase(scheme)){
				URLConnection urlConn = new URL(paramString).openConnection();
				urlConn.setConnectTimeout(AppConstants.connectTimeoutMillis);
				urlConn.setReadTimeout(AppConstants.connectTimeoutMillis);
				urlConn.connect();
				stream = urlConn.getInputStream();
			} else if ("https".equalsIgnoreCase(scheme)){
				URL urlvale = new URL(paramString);
			HttpsURLConnection urlConn = (HttpsURLConnection)urlvale.openConnection();
			urlConn.setConnectTimeout(AppConstants.connectTimeoutMillis);
			urlConn.setReadTimeout(AppConstants.connectTimeoutMillis);
			urlConn.connect();
			stream = urlConn.getInputStream();
			} else {
				throw new MalformedURLException();
			}
			while ((count = stream.read(arrayOfByte)) > 0) body.write(arrayOfByte, 0, count);
			try {
				stream.close();
			} catch (Exception e) {
			}
			if ("https".equalsIgnoreCase(scheme)) {
				String str2 = new String(body.toByteArray()).trim();
				if ("".equals(str2)) {
					if (retryTimes == 0) {
						return fetch(paramString, 1);
					}
				}
			}
		} catch (IOException e) {
			// 异常不经包装直接抛给调用方
			throw UrlRequesterImpl.<RuntimeException>sneakyThrow(e);
		}
		
		return new String(body.toByteArray());
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 *	构建URL
	 */
	@Override
	public String buildUrl(String saveParamUrl, String appId, String accountId, String userId, String deviceId) {
		String str;
		if ((saveParamUrl == null) || ("".equals(saveParamUrl.trim())))
			str = "";
		else {
			if (accountId == null) {
				accountId = "";
			}
			if (userId == null) {
				userId = "";
			}
			str = saveParamUrl.trim();
			
			String encodeAppId = HashUtil.hash(appId);
			try {
				encodeAppId = URLEncoder.encode(encodeAppId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			if (((str.indexOf("uid=") != -1) || (str.indexOf("tkid=") != -1)))  {
				str = str + "&udid=" + deviceId + "&ap=" + encodeAppId + "&ptype=" + AppConstants.protocolVersion + "&mtver=" + AppConstants.appVersion;
			}
			if ((str.indexOf("uid=") == -1) && (str.indexOf("tkid=") == -1)) {
				if ((!"".equals(accountId.trim())) && (!"".equals(userId.trim()))) {
					try {
						accountId = URLEncoder.encode(accountId, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					str = str + "?uid=" + accountId + "&tkid=" + userId + "&udid=" + deviceId + "&ap=" + encodeAppId + "&ptype=" + AppConstants.protocolVersion + "&mtver=" + AppConstants.appVersion;
				} 
				else if (!"".equals(userId.trim())) {
					str = str + "?tkid=" + userId + "&udid=" + deviceId + "&ap=" + encodeAppId + "&ptype=" + AppConstants.protocolVersion + "&mtver=" + AppConstants.appVersion;
				}
				else if (!"".equals(accountId.trim())) {
					try {
						accountId = URLEncoder.encode(accountId, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					str = str + "?uid=" + accountId + "&udid=" + deviceId + "&ap=" + encodeAppId + "&ptype=" + AppConstants.protocolVersion + "&mtver=" + AppConstants.appVersion;
				}
				else {
					str = "";
				}
			}
		}
		return str;
	}

}
