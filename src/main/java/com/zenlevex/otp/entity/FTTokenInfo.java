/*
 * Holds token settings as a plain mutable bean: six int and five String fields, each read and
 * written only through its own getter and setter, with no validation or cross-field checks.
 */
package com.zenlevex.otp.entity;

public class FTTokenInfo {

	public int getAlgid() {
		return algid;
	}
	public int getAuthnum() {
		return authnum;
	}
	public String getCrsuite() {
		return crsuite;
	}
	public String getCvssuite() {
		return cvssuite;
	}
	public int getInterval() {
		return interval;
	}
	public int getOtplen() {
		return otplen;
	}
	public String getPubkey() {
		return pubkey;
	}
	public String getSignsuite() {
		return signsuite;
	}
	public String getSn() {
		return sn;
	}
	public int getType() {
		return type;
	}
	public int getValidatetime() {
		return validatetime;
	}
	public void setAlgid(int algid) {
		this.algid = algid;
	}
	public void setAuthnum(int authnum) {
		this.authnum = authnum;
	}
	public void setCrsuite(String crsuite) {
		this.crsuite = crsuite;
	}
	public void setCvssuite(String cvssuite) {
		this.cvssuite = cvssuite;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	public void setOtplen(int otplen) {
		this.otplen = otplen;
	}
	public void setPubkey(String pubkey) {
		this.pubkey = pubkey;
	}
	public void setSignsuite(String signsuite) {
		this.signsuite = signsuite;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setValidatetime(int validatetime) {
		this.validatetime = validatetime;
	}

	/**
	 * Unset int fields stay 0, so callers cannot tell an unset value from an explicit zero.
	 */
	private int algid, authnum, interval, otplen, type, validatetime;
	/**
	 * Unset String fields stay null and the getters return them as they are, so callers must
	 * handle null.
	 */
	private String crsuite, cvssuite, pubkey, signsuite, sn;
}
