/*
 * Runs token activation from the activation string passed in the intent extra "acmsg" and the
 * password typed by the user. activeTkn picks a path: if the string contains "tkid" it builds an
 * online activation URL and starts PwdOnlineActivateThread; otherwise it resolves the string
 * locally as an offline QR code into tokenInfo. Outcomes are reported through postResult, which
 * packs a reply code and a notice string id into a Message for SetPwdHandler. Both threads and the
 * listeners are handed the activity itself. The static accessors at the end give outside code read
 * or write access to the private fields, and isAlive stays true until onDestroy.
 */
package com.dorvenor.otp.activity.add;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.zenlevex.otp.alg.mobilealg.FTOTPMobileAlg;
import com.zenlevex.otp.entity.FTTokenInfo;
import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import java.util.List;

import unnamed.DismissPwdDialogsListener;
import unnamed.NoOpClickListener;
import unnamed.PwdOnlineActivateThread;
import unnamed.SecretCodec;
import unnamed.SecretCodecFactory;
import unnamed.OtpHelper;
import unnamed.PwdActivateTokenThread;
import unnamed.AlertHelper;
import unnamed.SetPwdHandler;
import unnamed.StartSetPwdThreadListener;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;
import unnamed.UrlRequester;
import unnamed.UrlRequesterFactory;
import unnamed.ValueUtil;

/**
 * 描述：激活令牌
 */
public class SetActPwdActivity extends BaseActivity {
	private SecretCodec secretCodec = SecretCodecFactory.create();
	private UrlRequester activationClient = UrlRequesterFactory.create();
	private TokenDao tokenDatabase = TokenDaoFactory.create(this);
	/**
	 * Set once in initView. activeTkn then branches on whether this string contains "tkid".
	 */
	private String activationMessage = "";// 激活的OTP App令牌或二维码信息字符串
	private EditText activePwdEdit;// 激活密码
	private FTTokenInfo tokenInfo = new FTTokenInfo();
	public AlertDialog.Builder noticeBuilder = null;// 提示对话
	private ProgressDialog progressDialog = null;// 加载动画对话框
	AlertDialog noticeDialog = null;// 提示对话框
	public AlertDialog tipDialog = null;
	private String activationUrl = "";// 在线激活请求URL
	private TokenItem tokenParams;
	private String deviceId = "";// 设备标识
	private String activePwd = "";// 激活密码
	private String matchedSn = "";// 已存令牌与激活令牌匹配成功的令牌序列号
	private String pendingSerial;// 令牌序列号
	private List existingTokens;// 已存令牌列表
	/**
	 * postResult parses this into msg.what, so every failure reaches the handler as what == -1.
	 */
	private final String failureCode = "-1";// 失败回复码
	private int pendingType;// 令牌类型
	/**
	 * Cleared in onDestroy and exposed only through the static isAlive(activity).
	 */
	private boolean isAlive = true;// 判断Activity是否是活动的

	/**
	 * @description：返回按钮监听
	 * @param v
	 *            界面返回按钮变量
	 */
	@Override
	public void back(View v) {
		finish();
	}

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
		setContentView(R.layout.set_active_pwd);
		activePwdEdit = (EditText) findViewById(R.id.et_active_pwd);// 激活密码
		// The launching intent must carry extras. If the "acmsg" key is absent this field becomes
		// null, and the indexOf call in activeTkn then throws; the catch there reports
		// act_acttive_app_error.
		activationMessage = getIntent().getExtras().getString("acmsg");// 获取激活令牌的OTP
																		// App或二维码信息
	}

	/*
	 * 子线程使用此函数更新Handler消息
	 */
	private void postResult(String code, int noticeKey) {
		// what carries the numeric reply code, so "-1" becomes -1. arg1 carries the string
		// resource id of the notice, such as R.string.act_online_url_error.
		int what = ValueUtil.parseIntOrZero(code);

		Message msg = new Message();
		msg.arg1 = noticeKey;
		msg.what = what;
		// Results are queued through the handler instead of touching views directly, so this can
		// be called from the worker threads as well as from the UI thread.
		handler.sendMessage(msg);
	}

	/*
	 * 处理激活结果消息
	 */
	private Handler handler = new SetPwdHandler(this);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy so isAlive(activity) reports false from here on.
		isAlive = false;
	}

	/**
	 * @description：关闭已显示的对话框
	 * @param 无
	 * @return 无
	 */
	@Override
	protected void onPause() {
		// Each dialog is null-checked because it exists only after activeTkn, or its confirmation
		// branch, has run.
		if (noticeDialog != null) {
			noticeDialog.dismiss();
		}
		if (tipDialog != null) {
			tipDialog.dismiss();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 描述：单击激活令牌事件
	 * 
	 * @param event
	 *            传入单击控件的值
	 */
	public void activeTkn(View event) {
		activePwd = activePwdEdit.getText().toString();
		// A blank password only shows an alert. No dialog, thread or result message is created.
		if (!ValueUtil.isNotBlank(activePwd)) {
			AlertHelper.showAlertDialog(this, getResources().getString(R.string.act_input_active_pwd));
		} else {
			// Built here with a title and an OK button but not shown by this method. It is a
			// public field so other code can complete and show it.
			noticeBuilder = new AlertDialog.Builder(this).setTitle(R.string.act_important_notice).setPositiveButton(R.string.btn_OK, new NoOpClickListener(this));
			noticeBuilder.setCancelable(false);
			// This indeterminate progress dialog is opened before either path. It stays up until
			// other code dismisses it or onPause does.
			progressDialog = ProgressDialog.show(this, getResources().getString(R.string.act_just_a_moment),
					getResources().getString(R.string.act_is_activated), true);
			// 在线激活的逻辑处理
			try {
				// "tkid" may appear anywhere in the string to select online activation.
				if (activationMessage.indexOf("tkid") != -1) {
					String onlineUrl = activationMessage.substring(3);
					if (!URLUtil.isNetworkUrl(onlineUrl)) {
						postResult(failureCode, R.string.act_online_url_error);
					} else {
						deviceId = OtpHelper.getDeviceFingerprint(SetActPwdActivity.this);
						activationUrl = activationClient.buildUrl(onlineUrl, activePwd, "", "", deviceId);
						existingTokens = OtpHelper.getTokenSerials(SetActPwdActivity.this);
						// The first stored token name that appears as a substring of
						// activationUrl becomes matchedSn; list order decides when several
						// match.
						if (ValueUtil.isNotEmpty(existingTokens)) {
							// Cleared so a match from an earlier click is not reused. When the
							// stored list is empty this reset is skipped, and matchedSn keeps its
							// earlier value.
							matchedSn = "";
							for (int i = 0; i < existingTokens.size(); i++) {
								String sn = (String) existingTokens.get(i);
								int index = activationUrl.indexOf(sn);// 判断sn号是否匹配
								if (index != -1) {
									matchedSn = sn;
									break;
								}
							}
						}
						// activationUrl, deviceId and matchedSn are all set above before the
						// thread starts.
						PwdOnlineActivateThread onlineAct = new PwdOnlineActivateThread(SetActPwdActivity.this);
						onlineAct.start();
					}
				} else {
					// 离线激活的逻辑处理
					String udid = OtpHelper.parseSubField(activationMessage);
					String fingerprint = OtpHelper.getDeviceFingerprint(SetActPwdActivity.this);
					// The device check runs only when the string carries a non-blank udid. A blank
					// udid skips straight to decoding, and a udid that differs from this device's
					// fingerprint after trimming is rejected.
					if (ValueUtil.isNotBlank(udid) && !ValueUtil.equalsTrimmed(fingerprint, udid)) {
						postResult(failureCode, R.string.act_offline_act_udid_err);
					} else {
						// A zero return means tokenInfo was filled in. Any non-zero return is
						// reported as a wrong activation password.
						int ret = new FTOTPMobileAlg().resolveOfflineQRCode(activationMessage, activePwd, fingerprint, tokenInfo);
						if (ret != 0) {
							postResult(failureCode, R.string.act_active_pwd_is_err);
						} else {
							matchedSn = tokenInfo.getSn();
							existingTokens = OtpHelper.getTokenSerials(SetActPwdActivity.this);
							// If the decoded serial is already stored, a confirmation dialog
							// decides: OK goes to StartSetPwdThreadListener and Cancel goes to
							// DismissPwdDialogsListener. A new serial starts
							// PwdActivateTokenThread directly.
							if (ValueUtil.isNotEmpty(existingTokens) && existingTokens.contains(matchedSn)) {
								AlertDialog.Builder builder = new AlertDialog.Builder(SetActPwdActivity.this).setTitle(R.string.act_important)
										.setMessage(R.string.act_active_tkn_tip);
								builder.setPositiveButton(R.string.btn_OK, new StartSetPwdThreadListener(this));
								builder.setNegativeButton(R.string.btn_cancel, new DismissPwdDialogsListener(this));
								builder.setCancelable(false);
								tipDialog = builder.show();
							} else {
								new PwdActivateTokenThread(SetActPwdActivity.this).start();
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception from either path becomes the generic app error notice. The inner
				// try discards a failure while posting that notice.
				try {
					postResult(failureCode, R.string.act_acttive_app_error);
				} catch (Exception e1) {
					// 空异常
				}
			}
		}
	}

	/**
	 * From here on, static accessors read or write private fields. Each setter returns the value
	 * it stored.
	 */
	public static int setPendingType(SetActPwdActivity activity, int type) {
		activity.pendingType = type;
		return type;
	}

	/**
	 * The parsed serial number is used as both the sn and the display name.
	 */
	private TokenItem toTokenParams(FTTokenInfo token) {
		TokenItem tokenParams = new TokenItem();
		tokenParams.setSn(token.getSn());
		tokenParams.setAlgid(token.getAlgid());
		tokenParams.setPubkey(token.getPubkey());
		tokenParams.setAuthnum(token.getAuthnum());
		tokenParams.setType(token.getType());
		tokenParams.setCounter(token.getValidatetime());
		tokenParams.setInterval(token.getInterval());
		tokenParams.setOtplen(token.getOtplen());
		tokenParams.setName(token.getSn());
		tokenParams.setCrsuite(token.getCrsuite());
		tokenParams.setCvssuite(token.getCvssuite());
		tokenParams.setSignsuite(token.getSignsuite());
		return tokenParams;
	}

	public static TokenItem setTokenParams(SetActPwdActivity activity, TokenItem params) {
		activity.tokenParams = params;
		return params;
	}

	public static TokenItem convertTokenInfo(SetActPwdActivity activity, FTTokenInfo token) {
		return activity.toTokenParams(token);
	}

	public static UrlRequester getActivationClient(SetActPwdActivity activity) {
		return activity.activationClient;
	}

	public static ProgressDialog getProgressDialog(SetActPwdActivity activity) {
		return activity.progressDialog;
	}

	public static ProgressDialog setProgressDialog(SetActPwdActivity activity, ProgressDialog dialog) {
		activity.progressDialog = dialog;
		return dialog;
	}

	public static String setPendingSerial(SetActPwdActivity activity, String serial) {
		activity.pendingSerial = serial;
		return serial;
	}

	public static List setExistingTokens(SetActPwdActivity activity, List tokens) {
		activity.existingTokens = tokens;
		return tokens;
	}

	public static void postResultFor(SetActPwdActivity activity, String code, int noticeKey) {
		activity.postResult(code, noticeKey);
	}

	public static String getActivationUrl(SetActPwdActivity activity) {
		return activity.activationUrl;
	}

	public static String getActivePwd(SetActPwdActivity activity) {
		return activity.activePwd;
	}

	public static String getDeviceId(SetActPwdActivity activity) {
		return activity.deviceId;
	}

	public static FTTokenInfo getTokenInfo(SetActPwdActivity activity) {
		return activity.tokenInfo;
	}

	public static TokenItem getTokenParams(SetActPwdActivity activity) {
		return activity.tokenParams;
	}

	public static SecretCodec getSecretCodec(SetActPwdActivity activity) {
		return activity.secretCodec;
	}

	public static List getExistingTokens(SetActPwdActivity activity) {
		return activity.existingTokens;
	}

	public static TokenDao getTokenDatabase(SetActPwdActivity activity) {
		return activity.tokenDatabase;
	}

	public static String getPendingSerial(SetActPwdActivity activity) {
		return activity.pendingSerial;
	}

	public static int getPendingType(SetActPwdActivity activity) {
		return activity.pendingType;
	}

	public static String getMatchedSn(SetActPwdActivity activity) {
		return activity.matchedSn;
	}

	/**
	 * Returns false once onDestroy has run.
	 */
	public static boolean isAlive(SetActPwdActivity activity) {
		return activity.isAlive;
	}
}
