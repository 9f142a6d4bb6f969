package com.zenlevex.otp.alg.mobilealg;

import com.zenlevex.otp.entity.FTTokenInfo;

public class FTOTPMobileAlg {

	public native String genCROTP(byte[] bPin, int nOtpLen, String strCR,String strPubkey);
	public native int resolveAC(String strCR, String strSign, String strInitVec, String strData, FTTokenInfo TokenInfo);
	public native String genOTP(int nAlgID, int nOtpType, byte[] btSeed, int nInterval, int nAuthNum, int nOtpLen, int nTimeBase, int nCounter);
	public native int resolveOfflineQRCode(String strUrl, String strAccessCode, String strSeedSuite, FTTokenInfo TokenInfo);
	public native int resolveOnlineACData(String strQrCode, String strAccessCode, String strPrikey, String strInitVec, String strData, FTTokenInfo tokenInfo);

	static {
		// Runs once at class initialization, before any native method can be called. If the
		// library can't be found, class loading fails with UnsatisfiedLinkError.
		System.loadLibrary("FTOTPMobileAlg");
	}
}
