package unnamed;

/**
 * query reads the rows matching the given where clause and yields one config or null. The update
 * methods change the row whose id matches configId.
 */
public interface OtpConfigDao {
  public OtpConfig query(String where);

  public void updateRoot(int configId, int root);

  public void updateAutoCalibration(int configId, int autoCalibration);

  public void insert(OtpConfig config);

  public void updateGmtDrift(OtpConfig config);

  public void updateWifiCalibration(int configId, int wifiCalibration);

  public void updateInitPin(OtpConfig config);

  public void updatePasswordLock(OtpConfig config);

  public void updateAnswerLock(OtpConfig config);

  public void updatePasswordState(OtpConfig config);

  public void updateLockSettings(OtpConfig config);

  public void updateCheckPwdTime(int configId, int checkpwdtime);
}
