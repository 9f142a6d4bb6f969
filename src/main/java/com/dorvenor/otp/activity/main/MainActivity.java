/*
 * Launcher screen that decides where the app goes on start. onCreate loads the "isfirst"
 * preferences and calls init, which shows the root warning layout, may start a time-sync thread
 * and, on first launch, creates the device config record. init then either hands control to the
 * root-warning checkbox listener or calls routeNextScreen. routeNextScreen sends a first launch to
 * the intro pages, lock type 1 to a PIN screen, lock type 2 to the gesture unlock activity in mode
 * "1", and type 0 to the menu or the one-time init screen. prefs must be loaded before init, and
 * pwdManager must be set in init before any routing or sync check reads it.
 */
package com.dorvenor.otp.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.introduct.ScrollLayoutActivity;

import java.io.DataOutputStream;

import unnamed.MainActivityCheckedListener;
import unnamed.MainActivityMenuClickListener;
import unnamed.MainActivityTimeSyncThread;
import unnamed.OtpConfig;
import unnamed.OtpConfigDao;
import unnamed.OtpConfigDaoFactory;
import unnamed.OtpHelper;
import unnamed.SessionTimeoutManager;

public class MainActivity extends BaseActivity {
    private LayoutInflater inflater;
    /**
     * Container inside app_init_warn; showInitScreen swaps its children for the app_init layout.
     */
    private RelativeLayout contentLayout;

    /**
     * Shared SessionTimeoutManager instance that supplies lock type, root warning state and
     * calibration flags.
     */
    private SessionTimeoutManager pwdManager;
    /**
     * Backed by the "isfirst" preferences file: "first" means the intro has not been shown and
     * "firstInit" means the init screen has not been shown. Both default to true, so a missing key
     * counts as a first launch.
     */
    private SharedPreferences prefs = null;
    private CheckBox rootCheckBox;

    /**
     * Shows the root warning layout first. The root check is skipped when getRootWarnState() is 1.
     * When root is found, routing waits for the checkbox listener; otherwise routeNextScreen runs
     * at once.
     */
    private void init() {
        this.setContentView(R.layout.app_init_warn);
        contentLayout = (RelativeLayout) findViewById(R.id.content_rl);
        pwdManager = SessionTimeoutManager.getInstance(this);
        inflater = LayoutInflater.from(this);

        // Runs before the root check, so a sync can start even while routing waits on the warning
        // checkbox; it needs pwdManager, assigned just above.
        startSyncIfNeeded();
        // Still true until routeNextScreen shows the intro, so the device record is created before
        // the intro; a failure only shows a toast and startup continues.
        if (prefs.getBoolean("first", true)) {
            try {
                initUdid();
            } catch (Exception e) {
                Toast.makeText(this, getResources().getString(R.string.act_init_udid_error), Toast.LENGTH_SHORT).show();
            }
        }

        // Check if rooted; if so, show the warning and wait for the user's confirmation.
        if (pwdManager.getRootWarnState() != 1 && isRooted()) {
            App.getInstance().openMenuAfterUnlock = true;
            rootCheckBox = (CheckBox) findViewById(R.id.root_cb);
            // Routing is left to MainActivityCheckedListener, which is given this activity.
            rootCheckBox.setOnCheckedChangeListener(new MainActivityCheckedListener(this));
        } else {
            routeNextScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        // Must be assigned before init, because init and routeNextScreen both read it.
        prefs = getSharedPreferences("isfirst", Context.MODE_PRIVATE);
        init();
    }

    /**
     * The intro check comes first, then lock type 1 (PIN), 2 (gesture) and 0 (none). Any other
     * type falls back to the init screen.
     */
    public void routeNextScreen() {
        // commit writes synchronously, so the cleared flag is on disk before finish and the next
        // launch skips the intro.
        if (prefs.getBoolean("first", true)) {
            startActivity(new Intent(this, ScrollLayoutActivity.class));
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("first", false);
            edit.commit();// save user status
            finish();
        } else if (pwdManager.getLockType() == 1) { // PIN
            App.getInstance().openMenuAfterUnlock = true;
            goToPinScreen();
        } else if (pwdManager.getLockType() == 2) { // Gesture password
            App.getInstance().openMenuAfterUnlock = true;
            Bundle bundle = new Bundle();
            // Mode "1" makes the gesture screen show the unlock prompt and ask for confirmation on
            // the back key.
            bundle.putString("checkpwd_mark", "1");
            Intent intent = new Intent(MainActivity.this,
                    UnlockGesturePasswordActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else if (pwdManager.getLockType() == 0) {
            // "firstInit" is cleared by showInitScreen. With no lock, the init screen therefore
            // appears once, and later launches open the menu directly.
            if (prefs.getBoolean("firstInit", true)) {
                showInitScreen();
            } else {
                App.getInstance().openMenuAfterUnlock = false;
                startActivity(new Intent(MainActivity.this,
                        CustomMenuTabActivity.class));
                finish();
            }
        } else {
            showInitScreen();
        }
    }

    /**
     * Static accessor so code outside this class can reach the private pwdManager.
     */
    public static SessionTimeoutManager getPwdManager(MainActivity mainActivity) {
        return mainActivity.pwdManager;
    }

    public void showInitScreen() {
        contentLayout.removeAllViews();
        View contentView = inflater.inflate(R.layout.app_init, null);
        contentLayout.addView(contentView);
        TextView udidText = (TextView) contentView.findViewById(R.id.init_udid);
        Button btnActivate = (Button) contentView.findViewById(R.id.btn_activate);
        // Digits of the device id are shown in groups of five
        String udid = getResources().getString(R.string.main_init_udid_tip)
                + OtpHelper.getDeviceFingerprint(MainActivity.this).replaceAll("\\d{5}(?!$)", "$0 ");
        udidText.setText(udid);
        // Opens the same "isfirst" file as prefs; clearing "firstInit" is what limits this screen
        // to one showing under lock type 0.
        SharedPreferences firstprefs = getSharedPreferences("isfirst", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = firstprefs.edit();
        edit.putBoolean("firstInit", false);
        edit.commit();// save user status
        btnActivate.setOnClickListener(
                new MainActivityMenuClickListener(this));
    }

    /**
     * True only when an active network exists, reports connected and is in state CONNECTED; a null
     * manager, no active network or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null
                        && info.isConnected()
                        && info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // If the manager or the returned wifi info is null, the dereference throws and the
            // catch returns false.
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiInfo.getState() == NetworkInfo.State.CONNECTED;
        } catch (Exception e) {
            return false;
        }
    }

    public void goToPinScreen() {
        // A non-zero lock time from the password error state sends the user to
        // LockAppCheckPinActivity instead of the normal PIN login; either way this activity
        // finishes.
        if (OtpHelper.getPwdErrorState(this).getPasswordLockTime() != 0) {
            startActivity(new Intent(this, LockAppCheckPinActivity.class));
            this.finish();
        } else {
            startActivity(new Intent(this, LoginByPinActivity.class));
            this.finish();
        }
    }

    /**
     * Takes a View so it has the shape of a layout onClick handler; it simply resumes routing.
     */
    public void continu(View view) {
        routeNextScreen();
    }

    // Runs "su"; an exit code of 0 means root access is available
    public synchronized boolean isRooted() {
        Process process = null;
        DataOutputStream os = null;
        boolean isRooted = false;
        try {
            // If "su" cannot be run, exec throws and the result stays false.
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            // Ends the su shell so waitFor returns; waitFor blocks the calling thread, which is
            // the UI thread when called from init.
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                isRooted = true;
            }
        } catch (Exception e) {
            isRooted = false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                // If exec threw, process is still null and this throws; the empty catch swallows
                // it.
                process.destroy();
            } catch (Exception e) {
            }
        }
        return isRooted;
    }

    /**
     * Starts at most one sync thread. With isWifiCalibration() set, wifi must be connected whatever
     * isAutoCalibration() says. Otherwise isAutoCalibration() and any active network are needed.
     */
    public void startSyncIfNeeded() {
        boolean autoCalibration = pwdManager.isAutoCalibration();
        boolean wifiCalibration = pwdManager.isWifiCalibration();
        // Example: automatic calibration on, wifi calibration off, mobile data connected starts
        // one thread; automatic off, wifi calibration on and wifi connected also starts one.
        if (autoCalibration && isNetworkAvailable(this)) {
            if (wifiCalibration) {
                if (isWifiConnected(this)) {
                    new MainActivityTimeSyncThread(this).start();
                }
            } else {
                new MainActivityTimeSyncThread(this).start();
            }
        } else if (wifiCalibration && isWifiConnected(this)) {
            new MainActivityTimeSyncThread(this).start();
        }
    }

    public void exit(View view) {
        finish();
    }

    public void initUdid() {
        // Inserts a config with a random udid, then reads back a row with the match-all condition
        // "1=1" to store a random encrypted init PIN on it.
        OtpConfigDao configDao = OtpConfigDaoFactory.create(this);
        try {
            String udid = OtpHelper.generateRandomKey();
            OtpConfig conf = new OtpConfig();
            conf.setUdid(udid);
            configDao.insert(conf);
            OtpConfig config = configDao.query("1=1");
            String initPin = OtpHelper.getRandomEncryptedKey(this);
            config.setInitPin(initPin);
            configDao.updateInitPin(config);
        } catch (Exception e) {
            // Rethrown unchanged so init can show the udid error toast.
            throw e;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is delegated to BaseActivity.handleKeyDown.
        return super.handleKeyDown(keyCode, event);
    }
}
