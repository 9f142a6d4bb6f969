package unnamed;

/**
 * 带校验加密算法实现
 */
public class SecretCodecImpl implements OtpAlgorithm {
	
	/**
	 * 用前缀加令牌值派生密钥，重新加密令牌的公钥字段
	 */
	@Override
	public TokenItem updateToken(TokenItem token, String prefix, String key) {
		if (token == null) {
			return null;
		}
		String encodeDevId = token.getSerialNumber();
		
		String otp = computeOtp(prefix + token.getOtpNumber(), key , encodeDevId);
		token.setSerialNumber(otp);
		return token;
	}

	/**
	 * 加密并转为Base64字符串
	 */
	@Override
	public String computeOtp(String clgChallenge, String clgConfirm, String encodeDevId) {
		byte[] crypted = ChecksumCodec.encryptWithChecksum(clgChallenge, clgConfirm, encodeDevId);
		String base64String = Base64Util.encode(crypted);		
		return base64String;
	}

	/**
	 * Base64解码后解密，校验失败返回null
	 */
	@Override
	public String computeResponse(String challenge, String clgConfirm, String response
			) {
		byte[] rep = Base64Util.decode(response);
		
		return ChecksumCodec.decryptWithChecksum(challenge, clgConfirm, rep);
	}

}
