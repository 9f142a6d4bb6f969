/*
 * Lets the user name a token, starting from its serial number passed as the "tokenNum" extra. The
 * name field is limited to 32 bytes. On OK the name must be non-blank and, unless it equals the
 * serial, not already used by another token in TokenDao; it is then saved for that serial and the
 * menu tabs are opened. The back key goes to the menu when SessionTimeoutManager.hasAnyRecord()
 * returns 1, and to AddActivity otherwise.
 */
package com.dorvenor.otp.activity.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;

import unnamed.ByteLengthFilter;
import unnamed.AlertHelper;
import unnamed.SessionTimeoutManager;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;
import unnamed.ValueUtil;

/**
 * 描述：设置显示令牌名称
 */
public class SetTokenNameActivity extends BaseActivity {
	private EditText tokenNameEdit;// 令牌名称
	private String tokenNum;// 令牌序列号
	private String tokenName;// 令牌名称
	private TokenDao tokenDatabase = TokenDaoFactory.create(this);
	private SessionTimeoutManager addModeHelper;// 添加类型标识

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().registerActivity(this);// 注册Activity
		initView();
	}

	/**
	 * @description：初始化界面视图
	 * @param 无
	 * @return 无
	 */
	private void initView() {
		setContentView(R.layout.set_token_name);
		addModeHelper = SessionTimeoutManager.getInstance(this);
		tokenNameEdit = (EditText) findViewById(R.id.token_name);// 令牌名称
		tokenNum = getIntent().getExtras().getString("tokenNum");
		tokenNameEdit.setText(tokenNum);
		// The field is prefilled with the serial, so the cursor is placed at its end. A missing
		// "tokenNum" extra would make length() throw here.
		tokenNameEdit.setSelection(tokenNum.length());// 设置光标最后
		ByteLengthFilter.setFilter(this, tokenNameEdit, 32, getResources().getString(R.string.act_tkn_name_length_tip));// 令牌名称最大32个字节
	}

	/**
	 * @description：界面Ok按钮监听事件
	 * @param v
	 *            界面Ok按钮变量
	 */
	public void ok(View v) {
		tokenName = tokenNameEdit.getText().toString();
		if (!ValueUtil.isNotBlank(tokenName)) {
			AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_input_tkn_name));
		} else {
			// Keeping the default name, the serial compared after trimming, skips the duplicate
			// lookup entirely.
			if (!ValueUtil.equalsTrimmed(tokenNum, tokenName)) {
				// 单引号转义，避免破坏查询条件
				String conditions = "tknname=" + "'" + tokenName.replace("'", "''") + "'";
				TokenItem token = tokenDatabase.findOne(conditions);
				if (ValueUtil.isNotNull(token)) {
					AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_tkn_name_is_exist));
					return;
				}
			}
			// The arguments are the new name first and the serial second.
			tokenDatabase.updateNameByToken(tokenName, tokenNum);
			Intent menuIntent = new Intent(SetTokenNameActivity.this, CustomMenuTabActivity.class);
			// This activity is not finished here, so it stays in the back stack under the menu.
			SetTokenNameActivity.this.startActivity(menuIntent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * @description：按键监听事件
	 * @param keyCode
	 *            事件标识码
	 * @param event
	 *            实例化事件对象
	 * @return 父类的处理结果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the exact value 1 leads to the menu. Any other return opens AddActivity.
			if (addModeHelper.hasAnyRecord() == 1) {
				Intent menuIntent = new Intent(SetTokenNameActivity.this, CustomMenuTabActivity.class);
				SetTokenNameActivity.this.startActivity(menuIntent);
			} else {
				Intent addIntent = new Intent(SetTokenNameActivity.this, AddActivity.class);
				SetTokenNameActivity.this.startActivity(addIntent);
			}
			// After finishing, the key is still passed to super.onKeyDown, and that result is
			// returned.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
