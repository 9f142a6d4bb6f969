/*
 * Lets the user correct the clock offset by typing a date and time. initView loads the stored
 * config through dao.query("1=1") and keeps its GMT drift as offsetSeconds. It then fills the
 * input with device time plus that offset and starts a TimeTickThread that works together with a
 * TimeUpdateHandler. Those helpers read the text fields, offset, handler and destroyed flag
 * through the static accessors. Saving stores the drift as the entered time minus the device time,
 * in seconds, updating the record or inserting one, and then reads it back.
 */
package com.dorvenor.otp.activity.setting;

import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AlertHelper;
import unnamed.DateUtil;
import unnamed.OtpConfig;
import unnamed.OtpConfigDao;
import unnamed.OtpConfigDaoFactory;
import unnamed.StringEncoder;
import unnamed.TimeTickThread;
import unnamed.TimeUpdateHandler;
import unnamed.ValueUtil;

// 时间设置的线下设置
public class TimeSetOfflineActivity extends BaseActivity implements View.OnClickListener {

	public TextView currentTimeView;
	
	public TextView mtokenTimeView;
	
	TextView gmtTimeView;
	
	EditText offlineTimeInput;
	
	Button setButton;
	
	Button resetButton;
	
	private Handler timeHandler;
	
	private Thread timeThread;
	
	
	private OtpConfigDao dao = OtpConfigDaoFactory.create(this);
	
	
	/**
	 * These two texts are shared with the tick thread and handler through the static getters and
	 * setters, not set here.
	 */
	private String mtokenText = "";
	
	private String currentTimeText = "";
	
	public static String getMtokenText(TimeSetOfflineActivity activity) {
		return activity.mtokenText;
	}
	
	public static String setMtokenText(TimeSetOfflineActivity activity, String text) {
		activity.mtokenText = text;
		return text;
	}
	
	public static String getCurrentTimeText(TimeSetOfflineActivity activity) {
		return activity.currentTimeText;
	}
	
	public static String setCurrentTimeText(TimeSetOfflineActivity activity, String text) {
		activity.currentTimeText = text;
		return text;
	}
	
	public static boolean hasBeenDestroyed(TimeSetOfflineActivity activity) {
		return activity.destroyed;
	}
	
	public static long getOffsetSeconds(TimeSetOfflineActivity activity) {
		return activity.offsetSeconds;
	}
	
	public static Handler getTimeHandler(TimeSetOfflineActivity activity) {
		return activity.timeHandler;
	}
	
	private void initView() {
		setContentView(R.layout.time_setting_offline_page);
		currentTimeView = (TextView) findViewById(R.id.current_time);
		mtokenTimeView = (TextView) findViewById(R.id.mtoken_time);
		gmtTimeView = (TextView) findViewById(R.id.set_gmt_time_tv);
		offlineTimeInput = (EditText) findViewById(R.id.offline_time);
		setButton = (Button) findViewById(R.id.set_offling_time);
		resetButton = (Button) findViewById(R.id.reset_offling_time);
		String gmt = getResources().getString(R.string.set_GMT_time); 
		// The "$gmttime" placeholder in the resource string is replaced with the offset text from
		// DateUtil.
		String gmttime = DateUtil.getGmtOffset();
		gmt = gmt.replace("$gmttime", gmttime);
		gmtTimeView.setText(gmt);
		// The query has no filter; when no record exists, timeRecord stays null and offsetSeconds
		// stays 0.
		timeRecord = dao.query("1=1");
		if (ValueUtil.isNotNull(timeRecord)) {
			offsetSeconds = timeRecord.getGmtDrift();
		}
		setButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);
		offlineTimeInput.setText(formatCurrentTime());
		// The handler is assigned before the thread starts, so getTimeHandler already returns it
		// when the thread runs.
		timeHandler = new TimeUpdateHandler(this);
		timeThread = new TimeTickThread(this);
		timeThread.start();
	}
	
	/**
	 * Rounds device time down to whole seconds, adds the offset, and converts back to
	 * milliseconds. For example, 1000700 ms becomes 1000 s; with an offset of 30 that gives 1030
	 * s, which is formatted from 1030000 ms.
	 */
	private String formatCurrentTime() {
		SimpleDateFormat formatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long millis = (System.currentTimeMillis() / 1000 + offsetSeconds)* 1000;
		return formatTime.format(new Date(millis));
	}
	
	@Override
	public void back(final View v){
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		if(v == setButton){
			String gmt_time = offlineTimeInput.getText().toString();
			if (!ValueUtil.isNotBlank(gmt_time)) {
				AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_input_gmt_time));
			}else if(!StringEncoder.isValidTimeFormat(gmt_time)){
				AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_input_gmt_time_error));
			} else {
				// If the entered time is 60 s ahead of the device clock, gmtDrift is 60; if it is
				// behind, the drift is negative.
				long nowSeconds = System.currentTimeMillis() / 1000;
				long time = DateUtil.toMillis(DateUtil.parseDateTime(gmt_time)) / 1000;
				try {
					long gmtDrift  = time - nowSeconds;
					if (ValueUtil.isNotNull(timeRecord)) {
						timeRecord.setGmtDrift(gmtDrift);
						dao.updateGmtDrift(timeRecord);
					} else {
						OtpConfig newRecord = new OtpConfig();
						newRecord.setGmtDrift(gmtDrift);
						dao.insert(newRecord);
					}
					// Reading the record back gives timeRecord the stored row after an insert, and
					// keeps offsetSeconds equal to what was saved.
					timeRecord = dao.query("1=1");
					if (ValueUtil.isNotNull(timeRecord)) {
						offsetSeconds = timeRecord.getGmtDrift();
					}
					AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_set_gmt_time_success));
				} catch (SQLException e) {
					AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_set_gmt_time_error));
				}
			}
		} else if(v == resetButton){
			// Reset refills the input with device time plus the current offset, discarding what
			// the user typed.
			offlineTimeInput.setText(formatCurrentTime());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().registerActivity(this);
		initView();
	}
	
	/**
	 * These fields are declared after onCreate but are set at construction, before initView reads
	 * or writes them.
	 */
	private OtpConfig timeRecord = null;
	private long offsetSeconds = 0;

	private boolean destroyed = false;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once destroyed is set, helpers see it through hasBeenDestroyed.
		this.destroyed = true;
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
