/*
 * Time-settings menu with two entries. offlineRl opens the screen for typing in a time by hand,
 * onlineRl opens the network sync screen, and back closes this screen.
 */
package com.dorvenor.otp.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

// 设置界面的进入的修改时间界面
public class TimeSetActivity extends BaseActivity {

	private void initView() {
		setContentView(R.layout.time_setting_page);
	}
	
	@Override
	public void back(final View v){
		this.finish();
	}
	public void offlineRl(View v){
		startActivity(new Intent(getApplicationContext(),
				TimeSetOfflineActivity.class));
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
	public void onlineRl(View v){
		startActivity(new Intent(getApplicationContext(),
				TimeSetOnlineActivity.class));
	}
}
