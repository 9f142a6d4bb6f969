/*
 * Looks up one token by the serial in the tokenNum extra and fills a detail page with its serial,
 * name, counter date, OTP length, interval and the cr type label.
 */
package com.dorvenor.otp.activity.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import unnamed.DateUtil;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;
import unnamed.ValueUtil;

public class AboutCrTknActivity extends BaseActivity{
	/**
	 * Created per activity instance at construction and used only for the single lookup in
	 * loadTokenInfo.
	 */
	private TokenDao tokenManager = TokenDaoFactory.create(this);
	TextView tokenNumText;
	TextView validateText;
	TextView titleText;
	TextView typeText;
	TextView lengthText;
	TextView intervalText;
	TokenItem tokenInfo = null;
	
	/**
	 * The layout is set first because the findViewById calls below need it; the launching intent
	 * must carry extras with tokenNum, as TokenInfoActivity.openTokenDetail supplies.
	 */
	private void loadTokenInfo(){
		setContentView(R.layout.about_token_cr_page);
		tokenNumText = (TextView)findViewById(R.id.tkn_num);
		validateText = (TextView)findViewById(R.id.tkn_validate);
		titleText    = (TextView)findViewById(R.id.tkn_info_title_tv);
		typeText     = (TextView)findViewById(R.id.tkn_type);
		lengthText   = (TextView)findViewById(R.id.tkn_length);
		intervalText    = (TextView)findViewById(R.id.tkn_interval);
		String tokenSerial = getIntent().getExtras().getString("tokenNum");
		if (tokenSerial != null) {
			// Escape quotes so the serial stays inside the SQL literal
			tokenSerial = tokenSerial.replace("'", "''");
		}
		// For a serial O'Neil the clause becomes token='O''Neil'.
		String where = "token='"+tokenSerial+"'";
		tokenInfo = tokenManager.findOne(where);
		// When no row matches, only a toast is shown and every row keeps its layout default text.
		if (!ValueUtil.isNotNull(tokenInfo)) {
			Toast.makeText(this, getResources().getString(R.string.act_get_token_info_error), Toast.LENGTH_SHORT).show();
		}else{
			// The counter is shown as a date-time, the OTP length fills the length row and the
			// interval fills the interval row.
			String validate = DateUtil.formatDateTimeSeconds(tokenInfo.getCounter(), true);
			String type = getResources().getString(R.string.about_tokne_type_cr);
			tokenNumText.setText(tokenInfo.getSn());
			validateText.setText(validate);
			titleText.setText(tokenInfo.getName());
			// Numbers go through String.valueOf because setText with an int would be taken as a
			// string resource id.
			lengthText.setText(String.valueOf(tokenInfo.getOtplen()));
			intervalText.setText(String.valueOf(tokenInfo.getInterval()));
			typeText.setText(type);
		}
	}
	
	@Override
    public void back(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().registerActivity(this);
        loadTokenInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
