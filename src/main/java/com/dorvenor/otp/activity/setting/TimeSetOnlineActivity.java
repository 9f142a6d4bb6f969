/*
 * Online clock-sync screen with an auto-calibration toggle, a Wi-Fi calibration toggle, live time
 * displays and a manual sync button. onCreate sets prefs before initView, because initView reads
 * the stored toggle states from it. bindListeners runs after that, so the initial setChecked calls
 * do not fire AutoSetListener or WifiSetListener. initView starts a TimeSetOnlineTickThread, and
 * pressing sync shows a cancelable progress dialog and starts a SyncThread. Helper classes reach
 * this activity's state through the static accessors, and results come back through refreshTime,
 * which posts a SyncResultRunnable to uiHandler. active turns false after onDestroy so helpers can
 * tell the screen is gone.
 */
package com.dorvenor.otp.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import unnamed.AutoSetListener;
import unnamed.OnlineSyncHandler;
import unnamed.OtpConfigDao;
import unnamed.OtpConfigDaoFactory;
import unnamed.SessionTimeoutManager;
import unnamed.SyncResultRunnable;
import unnamed.SyncThread;
import unnamed.TimeSetCancelListener;
import unnamed.TimeSetDialogClickListener;
import unnamed.TimeSetOnlineTickThread;
import unnamed.WifiSetListener;

// 时间设置的在线设置页面
public class TimeSetOnlineActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout autoSetLayout;
	private RelativeLayout wifiSetLayout;
	private ToggleButton autoSetToggle;
	private ToggleButton wifiSetToggle;
	
	public TextView nowTimeView;
	public TextView standardTimeView;
	
	private Button syncButton;
	
	private OtpConfigDao dao = OtpConfigDaoFactory.create(this);
	
	private Dialog progressDialog = null;
	
	/**
	 * Both texts are written and read by helper classes through the static setters and getters.
	 */
	private String nowTimeText = "";
	private String standardTimeText = "";
	
	/**
	 * Rebuilt on every click with a title, an icon and an OK button handled by
	 * TimeSetDialogClickListener; it is public so helpers can show it.
	 */
	public AlertDialog.Builder alertBuilder = null;
	
	public boolean synced = false;
	
	/**
	 * Stays 0 until a helper sets it through setOffsetSeconds.
	 */
	private long offsetSeconds = 0;
	
	/**
	 * 标识此Activity是否仍未被销毁
	 */
	private boolean active = true;
	
	/**
	 * Created at construction, so it exists before initView starts any thread that posts to it.
	 */
	private Handler uiHandler = new OnlineSyncHandler(this);
	
	public static long setOffsetSeconds(TimeSetOnlineActivity activity, long offset) {
		activity.offsetSeconds = offset;
		return offset;
	}
	
	public static String getStandardTimeText(TimeSetOnlineActivity activity) {
		return activity.standardTimeText;
	}
	
	public static String setNowTimeText(TimeSetOnlineActivity activity, String text) {
		activity.nowTimeText = text;
		return text;
	}
	
	public static String getNowTimeText(TimeSetOnlineActivity activity) {
		return activity.nowTimeText;
	}
	
	public static String setStandardTimeText(TimeSetOnlineActivity activity, String text) {
		activity.standardTimeText = text;
		return text;
	}
	
	public static SessionTimeoutManager getPrefs(TimeSetOnlineActivity activity) {
		return activity.prefs;
	}
	
	public static RelativeLayout getWifiSetLayout(TimeSetOnlineActivity activity) {
		return activity.wifiSetLayout;
	}
	
	public static ToggleButton getWifiSetToggle(TimeSetOnlineActivity activity) {
		return activity.wifiSetToggle;
	}
	
	public static Button getSyncButton(TimeSetOnlineActivity activity) {
		return activity.syncButton;
	}
	
	/**
	 * Lets helper classes reopen the sync progress dialog on this activity.
	 */
	public static void displaySyncProgress(TimeSetOnlineActivity activity) {
		activity.showSyncProgress();
	}
	
	public static OtpConfigDao getDao(TimeSetOnlineActivity activity) {
		return activity.dao;
	}
	
	public static long getOffsetSeconds(TimeSetOnlineActivity activity) {
		return activity.offsetSeconds;
	}
	
	public static Handler getUiHandler(TimeSetOnlineActivity activity) {
		return activity.uiHandler;
	}
	
	public static boolean isActive(TimeSetOnlineActivity activity) {
		return activity.active;
	}
	
	public static Dialog getProgressDialog(TimeSetOnlineActivity activity) {
		return activity.progressDialog;
	}
	
	private void initView() {
		setContentView(R.layout.time_setting_online_page);
		autoSetLayout = (RelativeLayout) findViewById(R.id.layout_auto_set);
		wifiSetLayout = (RelativeLayout) findViewById(R.id.layout_is_wifi_set);
		autoSetToggle = (ToggleButton) findViewById(R.id.toggle_auto_set);
		wifiSetToggle = (ToggleButton) findViewById(R.id.toggle_is_wifi_set);
		
		boolean isAutoSet =prefs.isAutoCalibration();
		autoSetToggle.setChecked(isAutoSet);
		boolean isWifiSet = prefs.isWifiCalibration();
		wifiSetToggle.setChecked(isWifiSet);
		// The Wi-Fi row is visible only while auto calibration is on.
		if (isAutoSet) {
			wifiSetLayout.setVisibility(View.VISIBLE);
		} else {
			wifiSetLayout.setVisibility(View.GONE);
		}
		
		nowTimeView = (TextView) findViewById(R.id.now_time_view);
		standardTimeView = (TextView) findViewById(R.id.standard_time_view);
		syncButton = (Button) findViewById(R.id.sync_time_btn);
		// The tick thread starts as soon as the views are found, before bindListeners attaches any
		// listener.
		new TimeSetOnlineTickThread(this).start();
	}
	
	// 更新UI时间的相关信息
	public static void refreshTime(TimeSetOnlineActivity activity,
			String result, String message) {
		activity.postTime(result, message);
	}
	
	private void postTime(String result, String message) {
		// Posting through uiHandler runs the SyncResultRunnable on the handler's thread rather
		// than on the caller's thread.
		uiHandler.post(new SyncResultRunnable(this, message));
	}
	
	private void bindListeners() {
		autoSetToggle.setOnCheckedChangeListener(new AutoSetListener(this));
		wifiSetToggle.setOnCheckedChangeListener(new WifiSetListener(this));
		
		// 为同步按钮绑定事件
		syncButton.setOnClickListener(this);
	}
	
	private SessionTimeoutManager prefs;
	
	@Override
	public void back(final View v) {
		this.finish();
	}
	
	public void onClick(View v) {
		alertBuilder = new AlertDialog.Builder(this)
		.setTitle(R.string.act_tip)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(R.string.btn_OK, new TimeSetDialogClickListener(this));
		// Only the sync button starts a sync.
		if (v == syncButton) {
			// 弹出同步等待对话框
			showSyncProgress();
			new SyncThread(this).start();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().registerActivity(this);
		prefs = SessionTimeoutManager.getInstance(this);
		initView();
		bindListeners();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Helpers can check isActive to learn the screen has been destroyed.
		this.active = false;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Shows an indeterminate progress dialog that the user can cancel; cancelling goes to
	 * TimeSetCancelListener.
	 */
	private void showSyncProgress() {
		progressDialog = ProgressDialog.show(this, 
				getString(R.string.timesync_now_title),
				getString(R.string.timesync_now_details), 
				true, 
				true);
		progressDialog.setOnCancelListener(new TimeSetCancelListener(this));
	}
}
