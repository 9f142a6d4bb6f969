/*
 * Handles patterns drawn on the unlock screen. If the stored retry count is zero, a finished
 * pattern is refused with a toast giving the unlock time. Otherwise the pattern is checked inside
 * one transaction on the shared database. A match clears the error state, keeps a hash derived
 * from the pattern in App, and routes to a next screen chosen by the activity's mark. A miss
 * counts an error, shows a shaking red tip, and at the retry limit schedules the activity's
 * lockRunnable.
 */
package unnamed;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;
import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;
import com.dorvenor.otp.activity.setting.CreateGesturePasswordActivity;
import com.dorvenor.otp.activity.setting.SafePinCodeActivity;
import com.dorvenor.otp.activity.setting.SafeQuestionActivity;

import java.util.List;

/**
 * Listener for unlock gesture password activity.
 */
public class UnlockGestureListener implements PatternListener {

  final UnlockGesturePasswordActivity activity;

  public UnlockGestureListener(UnlockGesturePasswordActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPatternStart() {
    // Starting a new gesture cancels a pending reset, so the view is not cleared in the middle of
    // drawing.
    UnlockGesturePasswordActivity.getLockPatternView(activity).removeCallbacks(
        UnlockGesturePasswordActivity.getResetRunnable(activity));
    clearPendingState();
  }

  @Override
  public void onPatternCleared() {
    // A cleared pattern also drops any pending reset.
    UnlockGesturePasswordActivity.getLockPatternView(activity).removeCallbacks(
        UnlockGesturePasswordActivity.getResetRunnable(activity));
  }

  /**
   * Called on every pattern start; its body is empty, so it changes nothing.
   */
  private void clearPendingState() {
  }

  @Override
  public void onPatternCellAdded(List pattern) {
  }

  @Override
  public void onPatternDetected(List pattern) {
    // Determine whether to lock
    OtpConfig pwdErrorState = OtpHelper.getPwdErrorState(activity);
    int currentRetry = pwdErrorState.getPasswordCurrentRetry();
    // A zero retry count means the lock is active. The unlock time is lock start plus lock life,
    // in seconds, converted to milliseconds. For example, start 1000 and life 300 give 1300000.
    if (currentRetry == 0) {
      long lockTime = pwdErrorState.getPasswordLockTime();
      String unlockTime = DateUtil.formatDateTime((pwdErrorState.getPasswordLockLife() + lockTime) * 1000);
      UnlockGesturePasswordActivity.showToast(activity, activity.getResources().getString(
          R.string.act_error_pwd_exceeded_limit)
          + unlockTime);
      return;
    }

    // A null pattern is ignored: there is no check, no error count and no message.
    if (pattern != null) {
      OtpDatabaseHelper helper = OtpDatabaseHelper.getInstance(activity);
      SQLiteDatabase db = helper.getReadableDatabase();
      // If anything throws, setTransactionSuccessful is skipped, so the transaction is ended
      // without being marked successful and the exception is shown as a toast.
      try {
        db.beginTransaction();
        if (App.getInstance().getLockPatternUtils().checkPattern(pattern)) {// Password is correct
          OtpHelper.resetPwdErrorState(activity, pwdErrorState);
          UnlockGesturePasswordActivity.getLockPatternView(activity).setDisplayMode(
              DisplayMode.Correct);
          String patternDigits = UnlockGesturePasswordActivity.getPatternString(activity, pattern);
          // The hash is derived from the pattern's digit string. It stays in App for later key
          // lookups; mark 3 uses it and then clears it.
          App.getInstance().pinHash = OtpHelper.encryptWithNewKey(activity, patternDigits);
          App.getInstance().needsUnlock = false;
          // Mark 5 only closes this screen. All other marks start a target activity and then
          // finish.
          if ("5".equals(UnlockGesturePasswordActivity.getMark(activity))) {
            activity.finish();
          } else {
            Intent intent = new Intent();
            if ("1".equals(UnlockGesturePasswordActivity.getMark(activity))) {// Unlock
              // Mark 1 is a plain unlock. The menu flag is cleared before going to the tab menu.
              App.getInstance().openMenuAfterUnlock = false;
              intent.setClass(activity, CustomMenuTabActivity.class);
              UnlockGesturePasswordActivity.showToast(activity,
                  activity.getResources().getString(R.string.act_unlock_success));
            } else if ("2".equals(UnlockGesturePasswordActivity.getMark(activity))) {// Set gesture password
              intent.setClass(activity, CreateGesturePasswordActivity.class);
            } else if ("3".equals(UnlockGesturePasswordActivity.getMark(activity))) {
              // Mark 3 removes the safe record. The remaining steps run only when one exists, and
              // in either case the app goes to the menu on tab 1.
              OtpSafeDao otpSafeDao = OtpSafeDaoFactory.create(activity);
              OtpConfigDao otpConfigDao = OtpConfigDaoFactory.create(activity);
              OtpSafe otpSafe = otpSafeDao.findOne("1=1");
              if (ValueUtil.isNotNull(otpSafe)) {
                // Remove lock state
                OtpHelper.resetLockDefaults(activity, pwdErrorState);
                // Must run while pinHash still holds the value just derived, because pinHash is
                // cleared a few lines below.
                String oldKey = OtpHelper.getSavedHandKey(activity, App.getInstance().pinHash);
                // Save new wrapping random password and re-encrypt token data
                String handKey = OtpHelper.getRandomEncryptedKey(activity);
                // The new init PIN is stored before the device key is read and the tokens are
                // moved from oldKey to newKey.
                pwdErrorState.setInitPin(handKey);
                // The new init PIN is stored before the device key is read. The tokens are then
                // re-encrypted from the old key to the new one, and only after that are the safe
                // rows deleted.
                otpConfigDao.updateInitPin(pwdErrorState);
                String newKey = OtpHelper.getEncryptedDeviceKey(activity);
                OtpHelper.reencryptTokens(oldKey, newKey, activity);
                otpSafeDao.deleteAll();
                // Clear the in-memory PIN hash
                App.getInstance().pinHash = "";
                // Writes 60 as the check-password time for this config row.
                otpConfigDao.updateCheckPwdTime(pwdErrorState.getConfigId(), 60);
              }
              intent.setClass(activity, CustomMenuTabActivity.class);
              // pendingTab is set before the security screens are finished, so the menu opens on
              // tab 1.
              App.getInstance().pendingTab = 1;
              OtpHelper.finishSecurityActivities();
            } else if ("4".equals(UnlockGesturePasswordActivity.getMark(activity))) {// Safe PIN code
              intent.setClass(activity, SafePinCodeActivity.class);
            } else if ("6".equals(UnlockGesturePasswordActivity.getMark(activity))) {// Security questions
              // Mark 6 replaces the intent so that the flag extra "1" is delivered with
              // SafeQuestionActivity.
              Bundle bundle = new Bundle();
              bundle.putString("flag", "1");
              intent = new Intent(activity, SafeQuestionActivity.class);
              intent.putExtras(bundle);
            }
            activity.startActivity(intent);
            activity.finish();
          }
        } else {
          UnlockGesturePasswordActivity.getLockPatternView(activity).setDisplayMode(
              DisplayMode.Wrong);
          // A pattern with fewer than 4 cells only gets a length toast and is not counted as an
          // error, but the limit check below still runs.
          if (pattern.size() >= 4) {// Patterns shorter than 4 points are rejected
            UnlockGesturePasswordActivity.incrementErrorCount(activity);
            // This is read from the state loaded before this attempt, so it is the retry count
            // before this error.
            int leftErrorCount = pwdErrorState.getPasswordCurrentRetry();
            String errorTip = OtpHelper.onPwdErrorAndGetTip(activity, leftErrorCount);
            UnlockGesturePasswordActivity.getTipText(activity).setText(errorTip);
            UnlockGesturePasswordActivity.getTipText(activity).setTextColor(Color.RED);
            UnlockGesturePasswordActivity.getTipText(activity).startAnimation(
                UnlockGesturePasswordActivity.getShakeAnimation(activity));
          } else {
            UnlockGesturePasswordActivity.showToast(activity,
                activity.getResources().getString(R.string.act_hpwd_length_error));
          }
          // The activity's own error counter is compared with the configured limit. For example, a
          // limit of 5 trips on the fifth counted error.
          if (UnlockGesturePasswordActivity.getErrorCount(activity) >= pwdErrorState
              .getPasswordRetry()) {
            // At the limit, the forgot link is disabled, lockRunnable runs after one second and
            // needsUnlock is set.
            UnlockGesturePasswordActivity.getForgetPwdText(activity).setClickable(false);
            // Disables the forgot link and runs lockRunnable after one second. needsUnlock marks
            // the app as still locked.
            UnlockGesturePasswordActivity.getHandler(activity).postDelayed(activity.lockRunnable,
                1000);
            App.getInstance().needsUnlock = true;
            // Only mark 1 keeps this screen open to show the countdown; every other mark closes it
            // at once.
            if (!ValueUtil.equalsTrimmed(UnlockGesturePasswordActivity.getMark(activity), "1")) {
              activity.finish();
            }
          } else {
            UnlockGesturePasswordActivity.getForgetPwdText(activity).setClickable(true);
            // Below the limit, the wrong pattern is cleared after one second unless a new gesture
            // cancels it in onPatternStart.
            UnlockGesturePasswordActivity.getLockPatternView(activity).postDelayed(
                UnlockGesturePasswordActivity.getResetRunnable(activity), 1000);
          }
        }
        db.setTransactionSuccessful();
      } catch (Exception e) {
        e.printStackTrace();
        UnlockGesturePasswordActivity.showToast(activity,
            activity.getResources().getString(R.string.act_app_is_exception));
      } finally {
        db.endTransaction();
      }
    }
  }
}
