/*
 * Keeps the app's lock and timeout settings behind one process-wide instance. The first
 * getInstance call stores the context, creates the token, safe and settings DAOs, and opens the
 * "timeoutcheck" preferences. Most getters and setters read or update the settings record that the
 * settings DAO returns for condition "1=1", and fall back to fixed defaults when there is none.
 * recordStartTime saves a start time in preferences, and checkTimeout compares the elapsed time
 * with the stored timeout to set the App's needsUnlock flag. The locked flag lives only in memory.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvenor.otp.activity.main.App;

import java.util.List;

/**
 * 会话锁控制器，决定账户自动锁定的实现
 */
public class SessionTimeoutManager {
	public static SessionTimeoutManager instance = null;
	private static Context context = null;
	private static SharedPreferences prefs;  //保持通用的Sharedpreference
	private static OtpSafeDao safeDao = null;
	private static TokenDao tokenDao = null;
	private static OtpConfigDao settingsDao = null;

	private boolean locked = false;  //账户锁定标志

	private SessionTimeoutManager(){}

	/**
	 * Only the first call sets up the shared statics; later calls return the same instance and
	 * ignore their ctx argument.
	 */
	public static SessionTimeoutManager getInstance(Context ctx)
	{
		if(instance == null)
		{
			instance = new SessionTimeoutManager();
			context = ctx;
			tokenDao = TokenDaoFactory.create(context);
			safeDao = OtpSafeDaoFactory.create(context);
			settingsDao = OtpConfigDaoFactory.create(context);
			prefs = context.getSharedPreferences("timeoutcheck", Context.MODE_PRIVATE);
		}
		return instance;
	}

	public boolean isAppInForeground(){
		ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName=context.getPackageName();

			// A null process list, or no process of this package with foreground importance,
			// yields false.
			List<ActivityManager.RunningAppProcessInfo> appProcesses =
					am.getRunningAppProcesses();

			if (appProcesses != null) {
				for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
					if (appProcess.processName.equals(packageName)
						    &&appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
			return false;
	}

	/**
	 * Returns the safe record's type, or 0 when no safe record is found.
	 */
	public int getLockType(){
		OtpSafe safeInfo=safeDao.findOne("1=1");
		if(ValueUtil.isNotNull(safeInfo))
			return safeInfo.getSafeType();

		return 0;
	}

	public void setRootWarnState(int rootWarnState){
		OtpConfig config=settingsDao.query("1=1");
		if(ValueUtil.isNotNull(config))
		{
			settingsDao.updateRoot(config.getConfigId(),rootWarnState);
		}
	}
	public void setAutoCalibration(boolean autoCalibration){
		int calibration=0;
		// Stored as 1 for true and 0 for false; isAutoCalibration reads it back the same way.
		if(autoCalibration) calibration=1;

		OtpConfig config=settingsDao.query("1=1");
		if(ValueUtil.isNotNull(config))
		{
			settingsDao.updateAutoCalibration(config.getConfigId(),calibration);
		}
	}
	/**
	 * Returns 1 if any token or safe row exists, otherwise 0.
	 */
	public int hasAnyRecord(){
		List tokenlist=tokenDao.findAll("1=1");
		OtpSafe safeInfo=safeDao.findOne("1=1");

		if(ValueUtil.isNotEmpty(tokenlist)||ValueUtil.isNotNull(safeInfo))
		{
			return 1;
		}

		return 0;
	}
	public void setTimeoutSeconds(int seconds){
		OtpConfig config = settingsDao.query("1=1");
		if(ValueUtil.isNotNull(config)){
			settingsDao.updateCheckPwdTime(config.getConfigId(),seconds);
		}
	}

	public void setWifiCalibration(boolean wifiCalibration){
		int calibration=0;
		if(wifiCalibration) calibration=1;

		OtpConfig config=settingsDao.query("1=1");
		if(ValueUtil.isNotNull(config))
		{
			settingsDao.updateWifiCalibration(config.getConfigId(),calibration);
		}
	}

	/**
	 * Unlike hasAnyRecord, a safe record on its own does not count; only tokens do.
	 */
	public int hasTokenRecord(){
		List tokenlist=tokenDao.findAll("1=1");
		if(ValueUtil.isNotEmpty(tokenlist))
		{
			return 1;
		}
		return 0;
	}
	/**
	 * Held only on this instance; nothing here saves it, so it starts as false in a new process.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	public int getRootWarnState(){
		OtpConfig config=settingsDao.query("1=1");
		if(ValueUtil.isNotNull(config))
		{
			return config.getRoot();
		}
		return 0;
	}
	public boolean isAutoCalibration(){
		OtpConfig config=settingsDao.query("1=1");
		if(ValueUtil.isNotNull(config))
		{
			return (config.getAutoCalibration()==1);
		}
		return false;
	}
	public boolean isWifiCalibration(){
		OtpConfig config=settingsDao.query("1=1");
		if(ValueUtil.isNotNull(config))
		{
			return (config.getWifiCalibration()==1);
		}
		return false;
	}
	public boolean isLocked() {
		return locked;
	}
	/**
	 * The custom timeout counts as on only when the settings record's lock-custom value is exactly
	 * 1; a missing record means off.
	 */
	public boolean isTimeoutEnabled(){
		OtpConfig config=settingsDao.query("1=1");
		if(ValueUtil.isNotNull(config))
		{
			return (config.getLockCustom()==1);
		}
		return false;
	}

	/**
	 * Falls back to 60 seconds when no settings record is found.
	 */
	public int getTimeoutSeconds() {
		OtpConfig config=settingsDao.query("1=1");
		if(ValueUtil.isNotNull(config))
		{
			return config.getCheckpwdtime();
		}
		return 60;
	}

	/**
	 * Needs recordStartTime to have run first: with no stored start time, getStartTime returns 0,
	 * so the elapsed time is huge and needsUnlock is set. For example, a timeout of 60 and a start
	 * 61,000 ms ago gives 61000 >= 60000, so an unlock is required; this method never clears the
	 * flag.
	 */
	public void checkTimeout() {
		long now = System.currentTimeMillis();

		int timeoutSeconds = instance.getTimeoutSeconds();
		if ((now - getStartTime()) >= timeoutSeconds * 1000) {
			App.getInstance().needsUnlock=true;
		}
	}

	/**
	 * 记录进入账户的时间，用于判断会话超时
	 * (用于锁定账户或者指定时间锁定)
	 */
	public void recordStartTime() {
		// commit() writes synchronously, so the new start time is stored before this returns.
		prefs.edit().putLong("starttime", System.currentTimeMillis()).commit();
	}

	public long getStartTime() {
		return prefs.getLong("starttime", 0);
	}
}
