package unnamed;

import android.os.SystemClock;

import com.dorvenor.otp.activity.main.MainActivity;

/**
 * Background thread that queries NTP servers and stores the clock drift.
 */
public class MainActivityTimeSyncThread extends Thread {

  final MainActivity activity;

  public MainActivityTimeSyncThread(MainActivity activity) {
    super();
    this.activity = activity;
  }

  public void run() {
    // Stays 0 unless one of the two servers answers, and is only used when synced is set.
    long now = 0;
    SntpClient sntpClient = new SntpClient();
    OtpConfigDao otpConfigDao = OtpConfigDaoFactory.create(activity.getApplicationContext());
    boolean synced = false;
    // Try the first NTP server, then the second one
    if (sntpClient.requestTime(AppConstants.ntpServerUs, AppConstants.ntpTimeoutMillis)) {
      // Adds the realtime elapsed since the NTP reference point to the NTP time, giving network
      // time now, unaffected by wall clock changes.
      now = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference();
      synced = true;
    } else if (sntpClient.requestTime(AppConstants.ntpServerCn, AppConstants.ntpTimeoutMillis)) {
      now = sntpClient.getNtpTime() + SystemClock.elapsedRealtime() - sntpClient.getNtpTimeReference();
      synced = true;
    }

    if (synced) {
      // Drift is network time minus device time in seconds. Example: network 2600 ms ahead rounds
      // to 3; 2400 ms behind rounds to -2.
      double driftSeconds = ((now - System.currentTimeMillis()) / 1000.0);
      long timeDrift = Math.round(driftSeconds);// Round to the nearest whole second
      // The config is handled as a single row: update it if present, else insert one holding only
      // the drift.
      OtpConfig otpConfig = otpConfigDao.query("1=1");
      if (ValueUtil.isNotNull(otpConfig)) {
        otpConfig.setGmtDrift(timeDrift);
        otpConfigDao.updateGmtDrift(otpConfig);
      } else {
        otpConfig = new OtpConfig();
        otpConfig.setGmtDrift(timeDrift);
        otpConfigDao.insert(otpConfig);
      }
    }
  }
}
