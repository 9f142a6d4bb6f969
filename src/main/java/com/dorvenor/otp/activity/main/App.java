package com.dorvenor.otp.activity.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import unnamed.LockPatternUtils;
import unnamed.ScreenStateReceiver;
import unnamed.SessionTimeoutManager;

/**
 * Holds the lock-flow state for the whole process. getInstance returns null until onCreate has
 * run, so anything that reads it must start after the Application is created.
 */
public class App extends Application {

    private static App instance;

    // Flag indicating the app needs to be re-authenticated.
    public boolean needsUnlock = false;
    // When true, the main menu tab is opened right after the PIN check succeeds.
    public boolean openMenuAfterUnlock = false;
    // Set during a PIN-reset (forgot password) flow, so the app doesn't try to lock again.
    public boolean pinResetPending = false;

    private LockPatternUtils lockPatternUtils;

    private SessionTimeoutManager lockManager;

    ScreenStateReceiver screenReceiver;
    IntentFilter screenFilter;

    public static App getInstance() {
        return instance;
    }

    // All activities register themselves so they can be closed together on exit.
    private List activities = new LinkedList();

    public void registerActivity(Activity activity) {
        activities.add(new WeakReference(activity));
    }

    public LockPatternUtils getLockPatternUtils() {
        return lockPatternUtils;
    }

    // Derived from the PIN once it has been checked; kept only in memory.
    public String pinHash = "";
    public int pendingTab = 0;
    public String extraToken = "";

    /**
     * Finishes every registered activity still alive, and the finally block always ends the
     * process, even if a finish call throws. The list holds weak references, so destroyed
     * activities can be freed.
     */
    public void exitApp() {
        try {
            for (Object reference : activities) {
                Activity activity = (Activity) ((WeakReference) reference).get();
                if (activity != null) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance works for every activity created after this.
        instance = this;
        lockPatternUtils = new LockPatternUtils(this);
        lockManager = SessionTimeoutManager.getInstance(this);
        // Watch for the screen going off/on.
        screenReceiver = new ScreenStateReceiver(this);
        screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on/off broadcasts reach only receivers registered at runtime, which is why this
        // receiver is registered here in code.
        registerReceiver(screenReceiver, screenFilter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(screenReceiver);
    }

}
