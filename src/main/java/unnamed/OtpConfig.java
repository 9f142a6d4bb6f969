/*
 * Plain holder for one row of the otpconfig table, read and written column by column by
 * OtpConfigDaoImpl. A new instance carries the defaults an insert would store: version 2.0, five
 * password retries, ten answer retries, a lock life of 60 and a checkpwdtime of 60. Setters only
 * change the object and check nothing, so a DAO call must follow for a change to be stored.
 */
package unnamed;

public class OtpConfig {
  /**
   * Set from the id column when read, and every DAO update uses it in its where clause. insert
   * leaves it out, so a new instance keeps 0.
   */
  private int configId;
  /*
   * 版本号
   */
  private String version = "2.0";
  /*
   * 版权信息
   */
  private String copyright = "Copyright (C) 2007-2014 Sample Vendor";
  /*
   * UDID
   */
  private String udid = "";
  /*
   * 服务器与设备时间差
   */
  private long gmtDrift = 0;
  /*
   * 标志是否成功校准过时间
   */
  private int succSyncTime = 0;
  /*
   * 初始化密码
   */
  private String initPin = "";
  /* 是否破解：0否、1是 */
  private int root = 0;
  /**
   * Stored as an int flag in the autocalibration column; updateAutoCalibration writes it alone, as
   * updateWifiCalibration does for the next field.
   */
  private int autoCalibration = 0;
  private int wifiCalibration = 0;
  /**
   * 0 until set; written by updatePasswordLock and updatePasswordState together with the other
   * password lock fields.
   */
  private long passwordLockTime;

  private int passwordRetry = 5;//密码最大重试次数
  /**
   * Starts equal to passwordRetry, so a fresh config begins with every retry left.
   */
  private int passwordCurrentRetry = 5;//密码当前可以重试的次数
  private int passwordLockLife = 60;//解锁等待时间
  private int passwordLockTimes = 0;//已锁定次数
  private int lockCustom = 0;//锁定开关：0关闭、1开启

  private int answerRetry = 10;//答案最大重试次数
  private int answerCurrentRetry = 10;//答案当前可以重试的次数
  /**
   * Written together with answerCurrentRetry by updateAnswerLock.
   */
  private long answerLockTime;
  /**
   * Written alone by updateCheckPwdTime.
   */
  private int checkpwdtime = 60;

  public int getLockCustom() {
    return lockCustom;
  }

  public void setLockCustom(int lockCustom) {
    this.lockCustom = lockCustom;
  }

  /**
   * Only changes the object; updateGmtDrift stores it.
   */
  public void setGmtDrift(long gmtDrift) {
    this.gmtDrift = gmtDrift;
  }

  /**
   * updateInitPin stores this value quoted and escaped.
   */
  public void setInitPin(String initPin) {
    this.initPin = initPin;
  }

  public int getConfigId() {
    return configId;
  }

  public void setConfigId(int configId) {
    this.configId = configId;
  }

  public void setPasswordLockTime(long blockTime) {
    this.passwordLockTime = blockTime;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getVersion() {
    return version;
  }

  public void setRoot(int root) {
    this.root = root;
  }

  public void setAnswerLockTime(long blockTime) {
    this.answerLockTime = blockTime;
  }

  public void setCopyright(String copyright) {
    this.copyright = copyright;
  }

  public String getInitPin() {
    return initPin;
  }

  public void setAutoCalibration(int autoCalibration) {
    this.autoCalibration = autoCalibration;
  }

  public void setUdid(String udid) {
    this.udid = udid;
  }

  public String getCopyright() {
    return copyright;
  }

  public void setWifiCalibration(int wifiCalibration) {
    this.wifiCalibration = wifiCalibration;
  }

  public String getUdid() {
    return udid;
  }

  public void setSuccSyncTime(int isSuccess) {
    this.succSyncTime = isSuccess;
  }

  public int getRoot() {
    return root;
  }

  public void setPasswordRetry(int retry) {
    this.passwordRetry = retry;
  }

  public int getAutoCalibration() {
    return autoCalibration;
  }

  public void setPasswordCurrentRetry(int currentRetry) {
    this.passwordCurrentRetry = currentRetry;
  }

  public int getWifiCalibration() {
    return wifiCalibration;
  }

  public void setPasswordLockLife(int lockLife) {
    this.passwordLockLife = lockLife;
  }

  public long getGmtDrift() {
    return gmtDrift;
  }

  public void setPasswordLockTimes(int lockTimes) {
    this.passwordLockTimes = lockTimes;
  }

  public int getSuccSyncTime() {
    return succSyncTime;
  }

  public void setAnswerRetry(int retry) {
    this.answerRetry = retry;
  }

  public int getPasswordRetry() {
    return passwordRetry;
  }

  public void setAnswerCurrentRetry(int currentRetry) {
    this.answerCurrentRetry = currentRetry;
  }

  public int getPasswordCurrentRetry() {
    return passwordCurrentRetry;
  }

  public void setCheckpwdtime(int checkpwdtime) {
    this.checkpwdtime = checkpwdtime;
  }

  public long getPasswordLockTime() {
    return passwordLockTime;
  }

  public int getPasswordLockLife() {
    return passwordLockLife;
  }

  public int getPasswordLockTimes() {
    return passwordLockTimes;
  }

  public int getAnswerRetry() {
    return answerRetry;
  }

  public int getAnswerCurrentRetry() {
    return answerCurrentRetry;
  }

  public long getAnswerLockTime() {
    return answerLockTime;
  }

  public int getCheckpwdtime() {
    return checkpwdtime;
  }
}
