/*
 * Shows the introduction pages, using the main layout for CN and TW locales and main_uk for
 * others. It shows the device fingerprint in digit groups. It also records firstInit = false in
 * the "isfirst" preferences as soon as the screen is built. One indicator image per ScrollLayout
 * page is kept in an array, and the disabled image marks the current page. ScrollLayout reports
 * page changes through onPageChanged, which moves that mark and hides the indicator row on the
 * last page. The back key asks for confirmation before leaving.
 */
package com.dorvenor.otp.activity.introduct;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;

import java.util.Locale;

import unnamed.IntroStartClickListener;
import unnamed.OtpHelper;
import unnamed.PageChangeListener;
import unnamed.ScrollLayoutCancelListener;
import unnamed.ScrollLayoutExitListener;

/**
 * 描述：引导页
 */
public class ScrollLayoutActivity extends Activity implements PageChangeListener {
	private ScrollLayout scrollLayout;// 滑动控制父类
	private LinearLayout indicatorLayout;// 引导图标
	private ImageView[] pageIndicators;// 引导图标组
	private TextView udidText;// 引导页下面设备标识
	private Button startButton;// 开始按钮
	private int pageCount;// 引导页面总数
	private int currentPage;// 当前页码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 根据地区选择布局
		Locale locale = getResources().getConfiguration().locale;
		// CN and TW get the main layout and every other country gets main_uk.
		String country = locale.getCountry();
		if ("CN".equals(country) || "TW".equals(country)) {
			setContentView(R.layout.main);
		} else {
			setContentView(R.layout.main_uk);
		}

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so only the confirmation dialog decides
		// whether to exit.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder builder = new AlertDialog.Builder(ScrollLayoutActivity.this);
			builder.setTitle(R.string.act_tip)// 设置标题
					.setIcon(android.R.drawable.ic_dialog_alert)// 设置图标
					.setMessage(R.string.act_exit_tip)// 设置提示信息
					.setCancelable(true)// 可取消
					.setPositiveButton(R.string.btn_OK, new ScrollLayoutExitListener(this)).setNegativeButton(R.string.btn_back, new ScrollLayoutCancelListener(this));// 设置确定、返回按钮
			builder.create().show();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	/**
	 * @description：初始化界面视图
	 * @param 无
	 * @return 无
	 */
	private void initView() {
		scrollLayout = (ScrollLayout) findViewById(R.id.ScrollLayout);
		indicatorLayout = (LinearLayout) findViewById(R.id.llayout);
		udidText = (TextView) findViewById(R.id.init_udid);
		// The device id in groups of five digits, as MainActivity.showInitScreen shows it.
		udidText.setText(getResources().getString(R.string.main_init_udid_tip)
				+ OtpHelper.getDeviceFingerprint(this).replaceAll("\\d{5}(?!$)", "$0 "));

		// commit() writes synchronously, and the flag is stored on every creation of this screen.
		SharedPreferences preferences = getSharedPreferences("isfirst", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("firstInit", false);
		editor.commit();

		startButton = (Button) findViewById(R.id.startBtn1);
		startButton.setOnClickListener(startClickListener);

		pageCount = scrollLayout.getChildCount();
		pageIndicators = new ImageView[pageCount];
		// indicatorLayout must hold at least as many ImageView children as scrollLayout has pages,
		// or the cast or the array fill fails.
		for (int i = 0; i < pageCount; i++) {
			pageIndicators[i] = (ImageView) indicatorLayout.getChildAt(i);
			pageIndicators[i].setEnabled(true);
			// The tag stores each indicator's page index.
			pageIndicators[i].setTag(i);
		}

		// 初始化第一个页面定位
		currentPage = 0;
		// At least one page is required, since index 0 is used here. Disabled marks the current
		// page.
		pageIndicators[currentPage].setEnabled(false);
		scrollLayout.setPageListener(this);
	}

	/**
	 * @description：更新滑动指示
	 * @param index
	 *            滑动指示图标下标
	 * @return 无
	 */
	private void updateIndicator(int index) {
		// The indicator row is hidden only on the last page. For example, with 4 pages, index 3
		// hides it.
		if (index == pageCount - 1) {
			indicatorLayout.setVisibility(View.GONE);
		} else {
			indicatorLayout.setVisibility(View.VISIBLE);
		}

		// Out-of-range or unchanged indices leave the marks as they are. Otherwise the old page is
		// re-enabled and the new one disabled.
		if (index >= 0 && index <= pageCount - 1 && currentPage != index) {
			pageIndicators[currentPage].setEnabled(true);
			pageIndicators[index].setEnabled(false);
			currentPage = index;
		}
	}

	/**
	 * @description：点击启动时的事件监听器
	 */
	private View.OnClickListener startClickListener = new IntroStartClickListener(this);

	@Override
	public void onPageChanged(int whichPage) {
		updateIndicator(whichPage);
	}

	/**
	 * The two static accessors expose the pager and the indicator row to code outside the class.
	 */
	public static ScrollLayout getScrollLayout(ScrollLayoutActivity scrollLayoutAct) {
		return scrollLayoutAct.scrollLayout;
	}

	public static LinearLayout getIndicatorLayout(ScrollLayoutActivity scrollLayoutAct) {
		return scrollLayoutAct.indicatorLayout;
	}
}
