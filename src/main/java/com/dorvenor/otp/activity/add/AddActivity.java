/*
 * Turns a scanned QR payload into an activated OTP token. scanRl opens CaptureActivity for a
 * result, and onActivityResult reads the decoded text and branches on its third character. Flag
 * "1" asks the user for an activation password. A payload containing "tkid" is treated as an
 * online activation URL and handed to OnlineActivateThread. Any other payload is resolved offline
 * into tokenInfo, then either confirmed for reactivation or passed to ActivateTokenThread.
 * Outcomes go through queueResultMessage to AddActivityHandler, and static accessors let code
 * outside the class read and write the fields this flow fills in.
 */
package com.dorvenor.otp.activity.add;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.zenlevex.otp.alg.mobilealg.FTOTPMobileAlg;
import com.zenlevex.otp.entity.FTTokenInfo;
import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import java.util.List;
import java.util.Locale;

import unnamed.ActivateTokenThread;
import unnamed.AddActivityHandler;
import unnamed.DismissActivateListener;
import unnamed.NoOpClickListener;
import unnamed.AppConstants;
import unnamed.OnlineActivateThread;
import unnamed.SecretCodec;
import unnamed.SecretCodecFactory;
import unnamed.OtpHelper;
import unnamed.ReactivateOkListener;
import unnamed.SessionTimeoutManager;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;
import unnamed.UrlRequester;
import unnamed.UrlRequesterFactory;
import unnamed.ValueUtil;

/**
 * 扫一扫激活
 * 
 */
public class AddActivity extends BaseActivity {

	/**
	 * Rebuilt in scanRl, before the scanner opens, with a title and an OK button wired to
	 * NoOpClickListener; no message is set on it in this class.
	 */
	public AlertDialog.Builder noticeDialogBuilder;
	private TokenDao storageHelper = TokenDaoFactory.create(this);

	private SecretCodec secretCodec = SecretCodecFactory.create();

	/**
	 * Created in the constructor and filled in place by resolveOfflineQRCode, so after an offline
	 * scan it holds the decoded token.
	 */
	private FTTokenInfo tokenInfo;
	private TokenItem tokenEntity;

	/**
	 * Static so updateActiveIndicator can be called without an instance; they hold the views of
	 * the most recently laid-out AddActivity until it is destroyed.
	 */
	private static ImageView activeImageView;
	private static ImageView inactiveImageView;

	/**
	 * Passed to startActivityForResult in scanRl and matched again in onActivityResult, so only
	 * results from that scan launch are handled.
	 */
	private final int scanRequestCode = 1;
	/**
	 * queueResultMessage parses this into msg.what, so failures reach the handler as -1.
	 */
	private final String failureCode = "-1";

	private SessionTimeoutManager sessionManager;
	private String scanResult = "";
	private String pendingSerial;
	private int pendingType;
	private String activationUrl = "";
	private String deviceId = "";
	private String appKey = "";

	/**
	 * Raw list whose elements are cast to String when they are searched.
	 */
	private List existingSerials;
	/**
	 * Holds the serial already on the device that this scan refers to, or "" when none matched in
	 * the online branch.
	 */
	private String matchedSerial = "";
	/**
	 * Cleared in onDestroy and exposed through isAlive(activity), so other code can tell whether
	 * the activity has been destroyed.
	 */
	private boolean isAlive = true;

	private ProgressDialog progressDialog = null;
	private UrlRequester activateService = UrlRequesterFactory.create();
	AlertDialog messageDialog = null;
	public AlertDialog confirmDialog = null;

	/**
	 * Receives every outcome queued by queueResultMessage and is constructed with a reference to
	 * this activity.
	 */
	private Handler messageHandler = new AddActivityHandler(this);

	public AddActivity() {
		tokenInfo = new FTTokenInfo();
	}

	/**
	 * Copies the decoded token field by field into a storable TokenItem. The validatetime value is
	 * stored as the counter, and the display name starts out equal to the serial number.
	 */
	private TokenItem buildTokenEntity(FTTokenInfo token) {

		TokenItem entity = new TokenItem();
		entity.setSn(token.getSn());
		entity.setAlgid(token.getAlgid());
		entity.setPubkey(token.getPubkey());
		entity.setAuthnum(token.getAuthnum());
		entity.setType(token.getType());
		entity.setCounter(token.getValidatetime());
		entity.setInterval(token.getInterval());
		entity.setOtplen(token.getOtplen());
		entity.setName(token.getSn());
		entity.setCrsuite(token.getCrsuite());
		entity.setCvssuite(token.getCvssuite());
		entity.setSignsuite(token.getSignsuite());
		return entity;
	}

	/**
	 * The CN and TW locales get add_page, and every other locale gets add_page_uk. Each layout
	 * uses its own IDs for the two indicator images, so the IDs must match the layout that was
	 * inflated.
	 */
	private void initLayout() {
		Locale locale = getResources().getConfiguration().locale;
		String country = locale.getCountry();
		if ("CN".equals(country) || "TW".equals(country)) {
			setContentView(R.layout.add_page);
			AddActivity.activeImageView = (ImageView) this
					.findViewById(R.id.activeImg);
			AddActivity.inactiveImageView = (ImageView) this
					.findViewById(R.id.unactive);
		} else {
			setContentView(R.layout.add_page_uk);
			AddActivity.activeImageView = (ImageView) this
					.findViewById(R.id.activeImg_uk);
			AddActivity.inactiveImageView = (ImageView) this
					.findViewById(R.id.unactive_uk);
		}
		this.sessionManager = SessionTimeoutManager.getInstance(this);
		// The views must be found before this call, or updateActiveIndicator sees null views and
		// changes nothing.
		AddActivity.updateActiveIndicator(this.sessionManager.hasTokenRecord());

	}

	/**
	 * State 0 shows the inactive image and state 1 shows the active one. Any other value, or a
	 * call made before layout or after onDestroy (when the views are null), leaves the images
	 * unchanged.
	 */
	public static void updateActiveIndicator(int state) {
		if (state == 0) {
			if (activeImageView != null && inactiveImageView != null) {
				AddActivity.activeImageView.setVisibility(View.GONE);
				AddActivity.inactiveImageView.setVisibility(View.VISIBLE);
			}
		} else if (state == 1) {
			if (activeImageView != null && inactiveImageView != null) {
				AddActivity.activeImageView.setVisibility(View.VISIBLE);
				AddActivity.inactiveImageView.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Opens the manual activation screen, HandActiveActivity, as the alternative to scanning.
	 */
	public void handActivateRl(View view) {
		Intent intent = new Intent(this.getApplicationContext(),
				HandActiveActivity.class);
		this.startActivity(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or unrelated results skip all parsing.
		if (requestCode == scanRequestCode && resultCode == RESULT_OK) {

			if (null != data) {
				Bundle bundle = data.getExtras();
				// CaptureActivity.handleDecode returns the decoded text under the "scanner" extra.
				this.scanResult = bundle.getString("scanner");
				// Shown before the payload is parsed, so it is already on screen when any of the
				// checks below rejects the payload.
				this.progressDialog = ProgressDialog.show(this, this
						.getResources().getString(R.string.act_just_a_moment),
						this.getResources().getString(
								R.string.act_is_activated), true);
				this.appKey = AppConstants.defaultKey;
				try {
					// Character index 2 is read next, so shorter payloads are rejected; "10", for
					// example, fails here.
					if (!ValueUtil.isNotBlank(this.scanResult)
							|| this.scanResult.length() < 3) {
						this.queueResultMessage(this.failureCode,
								R.string.act_not_parsed_date);
						return;
					}

					// 第三位：1 需要激活密码，0 可直接激活
					String flag = String.valueOf(this.scanResult.charAt(2));
					if (!"1".equals(flag) && !"0".equals(flag)) {
						this.queueResultMessage(this.failureCode,
								R.string.act_not_parsed_date);
						return;
					}

					// Code "50" reaches the handler as msg.what 50, with the prompt for an
					// activation password.
					if ("1".equals(flag)) {
						this.progressDialog.dismiss();
						this.queueResultMessage("50", R.string.act_need_active_pwd);
						return;
					} else if (this.scanResult.indexOf("tkid") != -1) {
						String onlineUrl = this.scanResult.substring(3);
						// URLUtil.isNetworkUrl accepts only http and https URLs.
						if (!URLUtil.isNetworkUrl(onlineUrl)) {
							this.queueResultMessage(this.failureCode,
									R.string.act_online_url_error);
							return;
						}
						this.deviceId = OtpHelper.getDeviceFingerprint(this);
						// The URL sent to the server carries the default app key and this device's
						// fingerprint; the two empty arguments are passed as "".
						this.activationUrl = this.activateService.buildUrl(
								onlineUrl, this.appKey, "", "", this.deviceId);
						// Picks the first existing serial, in list order, that occurs anywhere in
						// activationUrl. This is a substring test: with serials ["A1", "B2"] and a
						// URL containing "B2", matchedSerial becomes "B2".
						this.existingSerials = OtpHelper.getTokenSerials(this);
						if (ValueUtil.isNotEmpty(this.existingSerials)) {
							this.matchedSerial = "";
							int index = 0;
							// The loop ends through break, either on a match or once index reaches
							// the list size; when nothing matches, matchedSerial stays "".
							while (true) {
								if (index < this.existingSerials.size()) {
									String serial = (String) this.existingSerials
											.get(index);
									if (this.activationUrl.indexOf(serial) == -1) {
										++index;
										continue;
									}
									this.matchedSerial = serial;
								}
								break;
							}
						}
						// Started only after activationUrl, deviceId and matchedSerial are set,
						// because the thread can read them only through the static getters.
						new OnlineActivateThread(this).start();
					} else {
						// A payload that reaches this branch without "tkid" but with "http" in it
						// is rejected rather than decoded offline.
						if (this.scanResult.indexOf("http") != -1) {
							this.queueResultMessage(this.failureCode,
									R.string.act_not_parsed_date);
							return;
						}
						// A non-blank device ID in the QR code binds the token to one device, and
						// a mismatch after trimming is refused. A blank ID skips this check.
						String qrUdid = OtpHelper.parseSubField(this.scanResult);
						String fingerprint = OtpHelper.getDeviceFingerprint(this);
						if (ValueUtil.isNotBlank(qrUdid)
								&& !ValueUtil.equalsTrimmed(fingerprint, qrUdid)) {
							this.queueResultMessage(this.failureCode,
									R.string.act_offline_act_udid_err);
							return;
						}
						// Any non-zero return means the offline code could not be resolved. On
						// zero, tokenInfo holds the decoded token.
						int ret = new FTOTPMobileAlg().resolveOfflineQRCode(
								this.scanResult, "", fingerprint, this.tokenInfo);
						if (ret != 0) {
							this.queueResultMessage(this.failureCode,
									R.string.act_sweet_active_error);
							return;
						}
						this.matchedSerial = this.tokenInfo.getSn();
						this.existingSerials = OtpHelper.getTokenSerials(this);
						// If the decoded serial already exists, the user must confirm the
						// overwrite. The dialog cannot be cancelled, so either OK
						// (ReactivateOkListener) or Cancel (DismissActivateListener) decides what
						// happens next.
						if (ValueUtil.isNotEmpty(this.existingSerials)
								&& this.existingSerials
										.contains(this.matchedSerial)) {
							AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
									R.string.act_important).setMessage(
									R.string.act_active_tkn_tip);
							builder.setPositiveButton(R.string.btn_OK,
									new ReactivateOkListener(this));
							builder.setNegativeButton(R.string.btn_cancel,
									new DismissActivateListener(this));
							builder.setCancelable(false);
							this.confirmDialog = builder.show();
						} else {
							new ActivateTokenThread(this).start();
						}
					}
				} catch (Exception ex) {
					// Any exception during parsing is reported as a general activation error; the
					// inner catch keeps a failure while reporting from escaping this method.
					try {
						this.queueResultMessage(this.failureCode,
								R.string.act_acttive_app_error);
						return;
					} catch (Exception e) {
					}
				}

			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 激活消息显示
	 */
	private void queueResultMessage(String code, int resultResId) {
		Message msg = new Message();
		msg.arg1 = resultResId;
		msg.what = ValueUtil.parseIntOrZero(code);
		this.messageHandler.sendMessage(msg);
	}

	/*
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling, including the back key, is delegated to BaseActivity.handleKeyDown.
		return super.handleKeyDown(keyCode, event);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getInstance().registerActivity(this);
		initLayout();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Lets code that checks isAlive(activity) skip work once this instance is gone.
		this.isAlive = false;
		// Lets this activity's views go unless a newer instance has already taken over.
		if (AddActivity.activeImageView != null && AddActivity.activeImageView.getContext() == this) {
			AddActivity.activeImageView = null;
			AddActivity.inactiveImageView = null;
		}
	}

	@Override
	protected void onPause() {
		// Each dialog is dismissed when the activity leaves the foreground so that no dialog
		// window outlives its activity's window.
		if (this.messageDialog != null) {
			this.messageDialog.dismiss();
		}

		if (this.confirmDialog != null) {
			this.confirmDialog.dismiss();
		}

		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The request code here must match the one checked in onActivityResult.
	 */
	public void scanRl(View view) {
		this.noticeDialogBuilder = new AlertDialog.Builder(this).setTitle(
				R.string.act_important_notice).setPositiveButton(
				R.string.btn_OK, new NoOpClickListener(this));
		Intent intent = new Intent(this, CaptureActivity.class);
		this.startActivityForResult(intent, this.scanRequestCode);
	}

	/**
	 * These static methods read or write private fields for code outside the class, taking the
	 * activity as a parameter; each setter returns the value it stored.
	 */
	public static int setPendingType(AddActivity activity, int type) {
		activity.pendingType = type;
		return type;
	}

	public static TokenItem setTokenEntity(AddActivity activity, TokenItem entity) {
		activity.tokenEntity = entity;
		return entity;
	}

	public static TokenItem convertTokenInfo(AddActivity activity, FTTokenInfo token) {
		return activity.buildTokenEntity(token);
	}

	public static ProgressDialog getProgressDialog(AddActivity activity) {
		return activity.progressDialog;
	}

	public static ProgressDialog setProgressDialog(AddActivity activity, ProgressDialog dialog) {
		activity.progressDialog = dialog;
		return dialog;
	}

	public static String setPendingSerial(AddActivity activity, String serial) {
		activity.pendingSerial = serial;
		return serial;
	}

	public static List setExistingSerials(AddActivity activity, List serials) {
		activity.existingSerials = serials;
		return serials;
	}

	public static void postResultMessage(AddActivity activity, String code, int resultResId) {
		activity.queueResultMessage(code, resultResId);
	}

	public static FTTokenInfo getTokenInfo(AddActivity activity) {
		return activity.tokenInfo;
	}

	public static SecretCodec getSecretCodec(AddActivity activity) {
		return activity.secretCodec;
	}

	public static List getExistingSerials(AddActivity activity) {
		return activity.existingSerials;
	}

	public static TokenDao getStorageHelper(AddActivity activity) {
		return activity.storageHelper;
	}

	public static String getActivationUrl(AddActivity activity) {
		return activity.activationUrl;
	}

	public static UrlRequester getActivateService(AddActivity activity) {
		return activity.activateService;
	}

	public static String getDeviceId(AddActivity activity) {
		return activity.deviceId;
	}

	public static TokenItem getTokenEntity(AddActivity activity) {
		return activity.tokenEntity;
	}

	public static String getScanResult(AddActivity activity) {
		return activity.scanResult;
	}

	public static String getPendingSerial(AddActivity activity) {
		return activity.pendingSerial;
	}

	public static int getPendingType(AddActivity activity) {
		return activity.pendingType;
	}

	public static String getMatchedSerial(AddActivity activity) {
		return activity.matchedSerial;
	}

	public static boolean isAlive(AddActivity activity) {
		return activity.isAlive;
	}

}
