/*
 * Online clock-sync screen without the calibration toggles. initView creates a TimeSetHandler,
 * then starts an OnlineTimeThread and a LocalTimeThread, which update the two time views through
 * the shared texts and the handler. The sync button shows a cancelable progress dialog and starts
 * a TimeSyncThread. Results come back through refreshTime, which posts a TimeSetMessageUpdater to
 * uiHandler. Helper classes reach the dao, offset, texts, handler and dialog only through the
 * static accessors.
 */
package com.dorvenor.otp.activity.setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import unnamed.LocalTimeThread;
import unnamed.OnlineTimeThread;
import unnamed.OtpConfigDao;
import unnamed.OtpConfigDaoFactory;
import unnamed.TimeSetCancelListener;
import unnamed.TimeSetDialogClickListener;
import unnamed.TimeSetHandler;
import unnamed.TimeSetMessageUpdater;
import unnamed.TimeSyncThread;

// 时间设置的在线设置页面
public class TimeSetOnlineNowActivity extends BaseActivity implements View.OnClickListener {

	public TextView nowTimeView;
	
	public TextView standardTimeView;
	
	private Button syncButton;
	
	/**
	 * Assigned in initView before any thread starts, so getUiHandler returns it whenever those
	 * threads ask for it.
	 */
	private Handler uiHandler;
	
	private Thread onlineTimeThread;
	
	private OtpConfigDao dao = OtpConfigDaoFactory.create(this);
	
	private Dialog progressDialog = null;
	
	private String nowTimeText = "";
	private String standardTimeText = "";
	
	/**
	 * Rebuilt on every click, with an OK button handled by TimeSetDialogClickListener; it is
	 * public so helpers can show it.
	 */
	public AlertDialog.Builder alertBuilder = null;
	
	public boolean synced = false;
	
	/**
	 * Stays 0 until a helper sets it through setOffsetSeconds.
	 */
	private long offsetSeconds = 0;
	
	public static long setOffsetSeconds(TimeSetOnlineNowActivity activity, long offset) {
		activity.offsetSeconds = offset;
		return offset;
	}
	
	public static String getStandardTimeText(TimeSetOnlineNowActivity activity) {
		return activity.standardTimeText;
	}
	
	public static String setStandardTimeText(TimeSetOnlineNowActivity activity, String text) {
		activity.standardTimeText = text;
		return text;
	}
	
	public static String getNowTimeText(TimeSetOnlineNowActivity activity) {
		return activity.nowTimeText;
	}
	
	public static String setNowTimeText(TimeSetOnlineNowActivity activity, String text) {
		activity.nowTimeText = text;
		return text;
	}
	
	public static OtpConfigDao getDao(TimeSetOnlineNowActivity activity) {
		return activity.dao;
	}
	
	public static long getOffsetSeconds(TimeSetOnlineNowActivity activity) {
		return activity.offsetSeconds;
	}
	
	public static Handler getUiHandler(TimeSetOnlineNowActivity activity) {
		return activity.uiHandler;
	}
	
	public static Dialog getProgressDialog(TimeSetOnlineNowActivity activity) {
		return activity.progressDialog;
	}
	
	private void initView() {
		setContentView(R.layout.time_setting_online_now_page);
		
		nowTimeView = (TextView) findViewById(R.id.now_time_view);
		standardTimeView = (TextView) findViewById(R.id.standard_time_view);
		syncButton = (Button) findViewById(R.id.sync_time_btn);
		// The click listener is bound here in initView, as soon as the button is found.
		syncButton.setOnClickListener(this);
		// The handler must exist before the two threads below start.
		uiHandler = new TimeSetHandler(this);
		onlineTimeThread = new OnlineTimeThread(this);
		onlineTimeThread.start();
		new LocalTimeThread(this).start();
	}
	
	// 更新UI时间的相关信息
	public static void refreshTime(TimeSetOnlineNowActivity activity,
			String result, String message) {
		// Static entry point for helper threads; only the message is passed to
		// TimeSetMessageUpdater.
		activity.postTime(result, message);
	}
	
	private void postTime(String result, String message) {
		// Posting runs the updater on the handler's thread rather than on the caller's.
		uiHandler.post(new TimeSetMessageUpdater(this, message));
	}
	
	@Override
	public void back(final View v) {
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		alertBuilder = new AlertDialog.Builder(this)
		.setTitle(R.string.act_tip)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setPositiveButton(R.string.btn_OK, new TimeSetDialogClickListener(this));
		if (v == syncButton) {
			// 弹出同步等待对话框
			showSyncProgress();
			new TimeSyncThread(this).start();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().registerActivity(this);
		initView();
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
