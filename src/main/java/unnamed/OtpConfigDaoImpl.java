/*
 * Maps OtpConfig objects to rows of the otpconfig table through OtpDatabaseHelper. Every statement
 * is built with String.format: text values are escaped and wrapped in single quotes, and numbers
 * go in unquoted. query turns each matching row into an OtpConfig and returns the first one.
 * insert writes every column except id, and each update method writes a fixed set of columns to
 * the row whose id equals the given config id.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import java.util.ArrayList;
import java.util.List;

public class OtpConfigDaoImpl implements OtpConfigDao {

  /**
   * Set once in the constructor; all reads and writes go through it.
   */
  private OtpDatabaseHelper database = null;

  public OtpConfigDaoImpl(Context context) {
    database = OtpDatabaseHelper.getInstance(context);
  }

  /** Doubles single quotes so a value can sit inside a quoted SQL literal. */
  private static String escape(String value) {
    // For example, O'Neil becomes O''Neil. A null stays null, and %s then writes the text null
    // inside the quotes.
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * The where text goes to queryConfig as given, so callers build and quote it. A SQLException
   * yields null instead of a list, and no match yields an empty list.
   */
  private List queryList(String where) {
    List configs = new ArrayList();
    Cursor cursor = null;
    try {
      cursor = database.queryConfig(where);
    } catch (SQLException e) {
      return null;
    }
    while (cursor.moveToNext()) {
      OtpConfig config = new OtpConfig();
      // These column names must match the ones used by insert and the update statements.
      config.setConfigId(cursor.getInt(cursor.getColumnIndex("id")));
      config.setVersion(cursor.getString(cursor.getColumnIndex("version")));
      config.setCopyright(cursor.getString(cursor.getColumnIndex("copyRight")));
      config.setUdid(cursor.getString(cursor.getColumnIndex("udid")));
      config.setGmtDrift(cursor.getLong(cursor.getColumnIndex("gmtDrift")));
      config.setSuccSyncTime(cursor.getInt(cursor.getColumnIndex("succSyncTime")));
      config.setInitPin(cursor.getString(cursor.getColumnIndex("initpin")));
      config.setRoot(cursor.getInt(cursor.getColumnIndex("isroot")));
      config.setAutoCalibration(cursor.getInt(cursor.getColumnIndex("autocalibration")));
      config.setWifiCalibration(cursor.getInt(cursor.getColumnIndex("iswificalibration")));
      config.setPasswordRetry(cursor.getInt(cursor.getColumnIndex("passwordRetry")));
      config.setPasswordCurrentRetry(cursor.getInt(cursor
          .getColumnIndex("passwordCurrentRetry")));
      config.setPasswordLockTime(cursor.getInt(cursor.getColumnIndex("passwordLockTime")));
      config.setPasswordLockLife(cursor.getInt(cursor.getColumnIndex("passwordLockLife")));
      config.setPasswordLockTimes(cursor.getInt(cursor
          .getColumnIndex("passwordLockTimes")));
      config.setLockCustom(cursor.getInt(cursor.getColumnIndex("lockCustom")));
      config.setAnswerRetry(cursor.getInt(cursor.getColumnIndex("answerRetry")));
      config.setAnswerCurrentRetry(cursor
          .getInt(cursor.getColumnIndex("answerCurrentRetry")));
      config.setAnswerLockTime(cursor.getInt(cursor
          .getColumnIndex("answerLockTime")));
      config.setCheckpwdtime(cursor.getInt(cursor.getColumnIndex("checkpwdtime")));
      configs.add(config);
    }
    cursor.close();
    return configs;
  }

  @Override
  public OtpConfig query(String where) {
    List configs = queryList(where);
    // If ValueUtil.isNotEmpty rejects the list, null is returned; otherwise the first row from the
    // cursor is returned, and any later rows are dropped.
    return ValueUtil.isNotEmpty(configs) ? (OtpConfig) configs.get(0) : null;
  }

  @Override
  public void updateRoot(int configId, int root) {
    // Numbers take %s without quotes: root 1 and configId 3 give update otpconfig set isroot=1
    // where id=3.
    String sql = String.format("update otpconfig set isroot=%s where id=%s", root, configId);
    database.execSql(sql);
  }

  @Override
  public void insert(OtpConfig config) {
    // Nineteen columns and nineteen placeholders, in the same order. The four text values are
    // quoted and escaped, and the rest go in as plain numbers. A new column must be added to the
    // list, the values and the arguments at the same position.
    String sql = String
        .format(
            "insert into otpconfig(version,copyRight,udid,gmtDrift,succSyncTime,initpin,isroot,autocalibration,iswificalibration,passwordRetry,"
                + "passwordCurrentRetry,passwordLockTime,passwordLockLife,passwordLockTimes,lockCustom,answerRetry,answerCurrentRetry,"
                + "answerLockTime,checkpwdtime) values('%s','%s','%s', %s, %s,'%s', %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s)",
            escape(config.getVersion()), escape(config.getCopyright()), escape(config.getUdid()), config
                .getGmtDrift(), config.getSuccSyncTime(), escape(config.getInitPin()),
            config.getRoot(), config.getAutoCalibration(), config
                .getWifiCalibration(), config.getPasswordRetry(),
            config.getPasswordCurrentRetry(), config.getPasswordLockTime(),
            config.getPasswordLockLife(), config.getPasswordLockTimes(), config
                .getLockCustom(), config.getAnswerRetry(),
            config.getAnswerCurrentRetry(), config.getAnswerLockTime(), config
                .getCheckpwdtime());
    database.execSql(sql);
  }

  @Override
  public void updateAutoCalibration(int configId, int autoCalibration) {
    String sql = String.format(
        "update otpconfig set autocalibration=%s where id=%s", autoCalibration,
        configId);
    database.execSql(sql);
  }

  @Override
  public void updateGmtDrift(OtpConfig config) {
    // Writes only gmtDrift, taking the id from the same config object.
    String sql = String.format("update otpconfig set gmtDrift=%s where id=%s",
        config.getGmtDrift(), config.getConfigId());
    database.execSql(sql);
  }

  @Override
  public void updateWifiCalibration(int configId, int wifiCalibration) {
    String sql = String.format(
        "update otpconfig set iswificalibration=%s where id=%s", wifiCalibration,
        configId);
    database.execSql(sql);
  }

  @Override
  public void updatePasswordLock(OtpConfig config) {
    // Writes the password lock state: remaining retries, lock time, lock count and lock life.
    // passwordRetry and lockCustom stay as they were; updatePasswordState writes those too.
    String sql = String
        .format(
            "update otpconfig set passwordCurrentRetry=%s, passwordLockTime=%s, passwordLockTimes=%s, passwordLockLife=%s where id=%s",
            config.getPasswordCurrentRetry(), config.getPasswordLockTime(),
            config.getPasswordLockTimes(), config.getPasswordLockLife(), config.getConfigId());
    database.execSql(sql);
  }

  @Override
  public void updateCheckPwdTime(int configId, int checkpwdtime) {
    String sql = String.format(
        "update otpconfig set checkpwdtime=%s where id=%s", checkpwdtime,
        configId);
    database.execSql(sql);
  }

  @Override
  public void updatePasswordState(OtpConfig config) {
    // Writes the same four columns as updatePasswordLock plus passwordRetry and lockCustom, all
    // from one config object.
    String sql = String
        .format(
            "update otpconfig set passwordCurrentRetry=%s, passwordRetry=%s,lockCustom=%s, passwordLockTime=%s, passwordLockTimes=%s, passwordLockLife=%s where id=%s",
            config.getPasswordCurrentRetry(), config.getPasswordRetry(),
            config.getLockCustom(), config.getPasswordLockTime(), config.getPasswordLockTimes(),
            config.getPasswordLockLife(), config.getConfigId());
    database.execSql(sql);
  }

  @Override
  public void updateLockSettings(OtpConfig config) {
    // Writes the lock settings: switch, lock life, maximum retries and remaining retries. Lock
    // time and lock count stay as they were.
    String sql = String
        .format(
            "update otpconfig set lockCustom=%s, passwordLockLife=%s, passwordRetry=%s, passwordCurrentRetry=%s where id=%s",
            config.getLockCustom(), config.getPasswordLockLife(), config
                .getPasswordRetry(), config.getPasswordCurrentRetry(),
            config.getConfigId());
    database.execSql(sql);
  }

  @Override
  public void updateInitPin(OtpConfig config) {
    // The only update with a text value, so the pin is escaped and quoted.
    String sql = String.format("update otpconfig set initpin='%s' where id=%s",
        escape(config.getInitPin()), config.getConfigId());
    database.execSql(sql);
  }

  @Override
  public void updateAnswerLock(OtpConfig config) {
    // Writes only the two answer lock columns; answerRetry is written only by insert in this
    // class.
    String sql = String.format("update otpconfig set answerCurrentRetry=%s, answerLockTime=%s where id=%s", config
        .getAnswerCurrentRetry(), config.getAnswerLockTime(), config.getConfigId());
    database.execSql(sql);
  }
}
