/*
 * Serializable holder for one token's fields, filled through setters with no checks. The list
 * adapters read name, sn and type, and equals compares items by sn alone.
 */
package unnamed;

import java.io.Serializable;

public class TokenItem implements Serializable {
  private int tokenId;
  private String name;
  /**
   * The list adapters pick a row layout from this value: 0, then 1 or 25, then 2 or 24.
   */
  private int type;
  private String pubkey;
  /**
   * Shown as the number text in list rows, and the only field equals compares.
   */
  private String sn;
  private int algid;
  private int otplen;
  private int authnum;
  private int counter;
  private int interval;
  private int begintime;

  /**
   * The three suite strings are stored and returned as given, with no parsing here.
   */
  private String crsuite;
  private String signsuite;
  private String cvssuite;

  /**
   * Shown as the row title by both list adapters.
   */
  public String getName() {
    return name;
  }

  public void setTokenId(int id) {
    this.tokenId = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSn() {
    return sn;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setSn(String sn) {
    this.sn = sn;
  }

  public String getPubkey() {
    return pubkey;
  }

  public void setAlgid(int algid) {
    this.algid = algid;
  }

  public void setPubkey(String pubkey) {
    this.pubkey = pubkey;
  }

  /**
   * Read by both adapters on every getView call to choose the layout.
   */
  public int getType() {
    return type;
  }

  public void setOtplen(int otplen) {
    this.otplen = otplen;
  }

  public void setCrsuite(String crsuite) {
    this.crsuite = crsuite;
  }

  public int getAlgid() {
    return algid;
  }

  public void setAuthnum(int authnum) {
    this.authnum = authnum;
  }

  public void setSignsuite(String signsuite) {
    this.signsuite = signsuite;
  }

  /**
   * Equality uses only sn, ignoring case, so items with different ids or names can be
   * equal. Any non-null argument is cast to TokenItem, and its sn must be non-null.
   */
  @Override
  public boolean equals(Object item) {
    return item != null && ((TokenItem) item).getSn().equalsIgnoreCase(this.getSn());
  }

  public int getOtplen() {
    return otplen;
  }

  public void setCounter(int counter) {
    this.counter = counter;
  }

  public void setCvssuite(String cvssuite) {
    this.cvssuite = cvssuite;
  }

  public int getAuthnum() {
    return authnum;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public int getCounter() {
    return counter;
  }

  public void setBegintime(int begintime) {
    this.begintime = begintime;
  }

  public int getInterval() {
    return interval;
  }

  public int getBegintime() {
    return begintime;
  }

  public String getCrsuite() {
    return crsuite;
  }

  public String getSignsuite() {
    return signsuite;
  }

  public String getCvssuite() {
    return cvssuite;
  }
}
