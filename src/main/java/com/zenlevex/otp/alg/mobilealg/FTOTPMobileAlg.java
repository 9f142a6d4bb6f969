/*
 * Exposes five native methods implemented in a platform library; three of them take an FTTokenInfo
 * alongside string inputs and return an int.
 */
package com.zenlevex.otp.alg.mobilealg;

import com.zenlevex.otp.entity.FTTokenInfo;

public class FTOTPMobileAlg {

	public native String genCROTP(byte[] btSeed, int nTime, String strSuite,String strData);
	public native int resolveAC(String strActiveCode, String strPassword, String strSerial, String strDeviceId, FTTokenInfo tokenInfo);
	public native String genOTP(int nAlgID, int nOtpType, byte[] btSeed, int nOtpLen, int nTime, int nTimeBase, int nInterval, int nCounter);
	public native int resolveOfflineQRCode(String strQrCode, String strAccessCode, String strDeviceId, FTTokenInfo tokenInfo);
	public native int resolveOnlineACData(String strParams, String strData, String strSerial, String strAccessCode, String strDeviceId, FTTokenInfo tokenInfo);

	static {
		// Runs at class initialization, before any native call can happen; a missing library
		// throws UnsatisfiedLinkError.
		System.loadLibrary("FTOTPMobileAlg");
	}
}
