/*
 * Activates a token by hand from a serial number, an activation password and a 25-character
 * activation code. ok() validates the fields in order, gathers the device fingerprint, the stored
 * key and the serials already on the device, then resolves the code into tokenInfo with
 * FTOTPMobileAlg. If the serial already exists, a confirmation dialog starts HandActivateThread;
 * otherwise the thread starts at once. Results come back through postResult and handleResult,
 * which attach a follow-up OK action on success and post the message to the UI thread. Static
 * accessors expose the fields the thread and listeners need.
 */
package com.dorvenor.otp.activity.add;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenlevex.otp.alg.mobilealg.FTOTPMobileAlg;
import com.zenlevex.otp.entity.FTTokenInfo;
import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.BaseActivity;

import java.util.List;

import unnamed.AlertHelper;
import unnamed.DismissProgressListener;
import unnamed.GroupedCodeWatcher;
import unnamed.HandActivateThread;
import unnamed.NoOpClickListener;
import unnamed.OpenTokenNameFromHandListener;
import unnamed.SecretCodec;
import unnamed.SecretCodecFactory;
import unnamed.OtpHelper;
import unnamed.ShowMessageRunnable;
import unnamed.StartActivateListener;
import unnamed.TokenDao;
import unnamed.TokenDaoFactory;
import unnamed.ValueUtil;

/**
 * 手动激活事件监听 ，完成激活操作并验证结果反馈
 * 
 */
public class HandActiveActivity extends BaseActivity {

	private SecretCodec secretCodec = SecretCodecFactory.create();
	private TokenDao storageHelper = TokenDaoFactory.create(this);

	/**
	 * Handler() binds to the constructing thread's looper, which for an activity is the main
	 * thread, so ShowMessageRunnable runs on the UI thread even when handleResult is called from
	 * another thread.
	 */
	private Handler messageHandler = new Handler();

	private ProgressDialog progressDialog = null;
	/**
	 * Rebuilt by each ok() attempt before activation; handleResult needs it to be set, so it must
	 * not run before ok() has built it.
	 */
	public AlertDialog.Builder noticeDialogBuilder = null;

	private String storedKey;
	private String deviceId = null;
	/**
	 * Filled in place by resolveAC and exposed through getTokenInfo(activity).
	 */
	private FTTokenInfo tokenInfo = new FTTokenInfo();

    private EditText tokenEditText;
    private EditText passwordEditText;
    private EditText codeEditText;

	private String tokenSerial;
	private String activePassword;
	private String activationCode;

	private List existingSerials;

	private boolean isAlive = true;

	private int pendingType;

	private void initLayout() {
		setContentView(R.layout.hand_activate_page);

		tokenEditText = (EditText) findViewById(R.id.act_token);
		passwordEditText = (EditText) findViewById(R.id.act_pwd);
		codeEditText = (EditText) findViewById(R.id.act_code);
		// The default typeface is set before masking so the password field keeps the normal font
		// while its characters are hidden.
		passwordEditText.setTypeface(Typeface.DEFAULT);
		passwordEditText.setTransformationMethod(new PasswordTransformationMethod());

		// ok() removes spaces from the code before checking its length, so spaces typed or
		// inserted in this field do not count toward the 25 characters.
		codeEditText.addTextChangedListener(new GroupedCodeWatcher(this));
	}


	/**
	 * Only result code "0" replaces the OK action with OpenTokenNameFromHandListener, overriding
	 * the no-op listener set in ok(). Every result, success or not, then posts its message through
	 * the UI handler.
	 */
	private void handleResult(String resultCode, String resultMessage) {
		
		if ("0".equals(resultCode)) {
			this.noticeDialogBuilder.setPositiveButton(R.string.btn_OK, new OpenTokenNameFromHandListener(this));
		} 

		this.messageHandler.post(new ShowMessageRunnable(this, resultMessage));
	 }


	/*
     *手动激活处理逻辑
     */
    public void ok(View view) {
    	
        this.tokenSerial = this.tokenEditText.getText().toString();
        this.activePassword = this.passwordEditText.getText().toString();
        // For example, five groups of five characters separated by spaces give a 25-character
        // code.
        this.activationCode = this.codeEditText.getText().toString().replaceAll(" ", "");

        // 非空格式验证
        if (!ValueUtil.isNotBlank(this.tokenSerial)) {
            AlertHelper.showAlertDialog(HandActiveActivity.this, getResources().getString(R.string.act_input_tkn_num));
        } else if (!ValueUtil.isNotBlank(this.activePassword)) {
            AlertHelper.showAlertDialog(HandActiveActivity.this, getResources().getString(R.string.act_input_active_pwd));
        } else if (!ValueUtil.isNotBlank(this.activationCode)) {
            AlertHelper.showAlertDialog(HandActiveActivity.this, getResources().getString(R.string.act_input_active_code));
        } else if (this.activationCode.length() != 25) {
            AlertHelper.showAlertDialog(HandActiveActivity.this, getResources().getString(R.string.act_act_code_lenth_tip));
        } else {
        	
        	try {
				this.deviceId = OtpHelper.getDeviceFingerprint(this);
			} catch (Exception e1) {
				// No progress dialog has been shown yet, so nothing needs dismissing.
				Toast.makeText(this, getResources().getString(R.string.act_init_udid_error), Toast.LENGTH_SHORT).show();
				return;
			}
			this.storedKey = OtpHelper.getStoredKey(this);

		    this.existingSerials = OtpHelper.getTokenSerials(this);

            // A new builder on each attempt keeps the success action from an earlier attempt from
            // carrying over.
            this.noticeDialogBuilder = new AlertDialog.Builder(HandActiveActivity.this)
                    .setTitle(R.string.act_important_notice).setPositiveButton(R.string.btn_OK, new NoOpClickListener(this));

            //激活并判断是否成功
            try {
            	// The progress dialog appears before resolveAC, which can take time, and stays up
            	// until something dismisses it.
            	this.progressDialog = ProgressDialog.show(this, getResources().getString(R.string.act_just_a_moment), getResources().getString(R.string.act_is_activated), true);
            	int ret = (new FTOTPMobileAlg()).resolveAC(this.activationCode, this.activePassword, this.tokenSerial, this.deviceId, this.tokenInfo);
            	// Only a return of -1 is treated as failure here. Code "-2" is not "0", so
            	// handleResult attaches no success action.
            	if (ret == -1) {
            		this.handleResult("-2", this.getResources().getString(R.string.act_active_error));
            		return;
            	}
            } catch (Exception e3) {
            	// An exception while resolving is reported with the same error message; the inner
            	// catch swallows a failure while reporting it.
            	try {
            		this.handleResult("-2", this.getResources().getString(R.string.act_active_error));
            		return;
            	} catch (Exception e) {
				}
            }
            
            // The thread is created before the branch so that the confirmation listener can start
            // this same instance.
            Thread thread = new HandActivateThread(this);
            // 判断是否已经存在激活的令牌
            if (ValueUtil.isNotEmpty(this.existingSerials) && this.existingSerials.contains(this.tokenSerial)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.act_important).setMessage(R.string.act_active_tkn_tip);
                builder.setPositiveButton(R.string.btn_OK, new StartActivateListener(this, thread));
                builder.setNegativeButton(R.string.btn_cancel, new DismissProgressListener(this));
                builder.setCancelable(false);
                builder.show();
            } else {
            	// A new progress dialog is shown only if the field has been cleared since the one
            	// shown above.
            	if (this.progressDialog == null){
            		this.progressDialog = ProgressDialog.show(this, getResources().getString(R.string.act_just_a_moment), getResources().getString(R.string.act_is_activated), true);
            	}
				thread.start();
            }

        }
    }

    /**
     * 重置输入的激活信息
     */
    public void reset(View view) {
        // Clears all three inputs, so the next ok() starts from empty fields.
        this.passwordEditText.setText("");
        this.codeEditText.setText("");
        this.tokenEditText.setText("");
        this.tokenEditText.setFocusable(true);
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
	    // Lets code that checks isAlive(activity) detect that this instance is gone.
	    this.isAlive = false;
	}

	@Override
	protected void onResume() {
	    super.onResume();
	}
	
	@Override
	public void back(View view) {
		this.finish();
	}

	/**
	 * These static methods read or write private fields for code outside the class, taking the
	 * activity as a parameter; each setter returns the value it stored.
	 */
	public static int setPendingType(HandActiveActivity activity, int type) {
		activity.pendingType = type;
		return type;
	}

	public static ProgressDialog setProgressDialog(HandActiveActivity activity, ProgressDialog dialog) {
		activity.progressDialog = dialog;
		return dialog;
	}

	public static EditText getCodeEditText(HandActiveActivity activity) {
		return activity.codeEditText;
	}

	public static void postResult(HandActiveActivity activity, String resultCode, String resultMessage) {
		activity.handleResult(resultCode, resultMessage);
	}

	public static FTTokenInfo getTokenInfo(HandActiveActivity activity) {
		return activity.tokenInfo;
	}

	public static String getTokenSerial(HandActiveActivity activity) {
		return activity.tokenSerial;
	}

	public static String getStoredKey(HandActiveActivity activity) {
		return activity.storedKey;
	}

	public static String getDeviceId(HandActiveActivity activity) {
		return activity.deviceId;
	}

	public static SecretCodec getSecretCodec(HandActiveActivity activity) {
		return activity.secretCodec;
	}

	public static List getExistingSerials(HandActiveActivity activity) {
		return activity.existingSerials;
	}

	public static TokenDao getStorageHelper(HandActiveActivity activity) {
		return activity.storageHelper;
	}

	public static ProgressDialog getProgressDialog(HandActiveActivity activity) {
		return activity.progressDialog;
	}

	public static int getPendingType(HandActiveActivity activity) {
		return activity.pendingType;
	}

	public static boolean isAlive(HandActiveActivity activity) {
		return activity.isAlive;
	}

}
