/*
 * Exercises the gesture lock end to end under Robolectric. It covers setting a gesture from no
 * lock or from a PIN, unlocking later launches, lockout after wrong gestures, changing, disabling
 * or switching the lock, asking again on return, and both forgot-gesture paths. Shared helpers
 * reach the screens: setGesture creates one from the Settings tab, gestureScreen clears
 * App.pinHash and relaunches, and gestureSettings unlocks and opens the gesture settings. draw
 * turns a string of digits into finger MotionEvents sent to the window, using the grid's laid-out
 * position and width. Many tests read a token's code before a lock change and require the same
 * code afterwards.
 */
package com.dorvenor.otp.activity.gesture;

import static com.dorvenor.otp.activity.TestSupport.click;
import static com.dorvenor.otp.activity.TestSupport.clickHandler;
import static com.dorvenor.otp.activity.TestSupport.code;
import static com.dorvenor.otp.activity.TestSupport.idle;
import static com.dorvenor.otp.activity.TestSupport.launch;
import static com.dorvenor.otp.activity.TestSupport.next;
import static com.dorvenor.otp.activity.TestSupport.text;
import static com.dorvenor.otp.activity.TestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.TestSupport;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;
import com.dorvenor.otp.activity.main.MainActivity;
import com.dorvenor.otp.activity.main.UnlockGesturePasswordActivity;
import com.dorvenor.otp.activity.setting.CreateGesturePasswordActivity;
import com.dorvenor.otp.activity.setting.SafePinCodeActivity;
import com.dorvenor.otp.activity.setting.SetOpenHandPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.OtpHelper;
import unnamed.SessionTimeoutManager;
import unnamed.TokenDaoFactory;

/**
 * Gesture lock (L6-L8, gesture side of L10), driven from the app's start with a finger's
 * MotionEvents drawn across the 3x3 grid. Gestures are written as the digits 1-9 of the grid,
 * row by row.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
    /**
     * The serial stored with storeToken and read back with code in the tests that compare codes.
     */
    private static final String TOKEN = "G7000001";

    /** L6 from no lock, then L7: a later launch asks for the gesture, the right one opens the tabs. */
    @Test
    public void gestureSetFromNoLockUnlocksALaterLaunchWithCodesKept() {
        CustomMenuTabActivity tabs = TestSupport.startToTabs();
        TestSupport.storeToken(tabs, TOKEN);
        // Read before any lock exists; later reads in this test must return the same code.
        String code = code(tabs, TOKEN);
        CreateGesturePasswordActivity create = next(openSafety(tabs, "createHandPwd"));
        // The first draw only records the gesture and switches the prompt to the confirm text; the
        // second, identical draw saves it.
        draw(create, R.id.gesturepwd_create_lockview, "1478");
        assertEquals(create.getString(R.string.act_confirm_hpwd), text(create, R.id.gesturepwd_create_text));
        draw(create, R.id.gesturepwd_create_lockview, "1478");
        assertEquals(create.getString(R.string.act_set_hpwd_success), toast());
        // Lock type 2 marks a gesture. The other tests read 0 with no lock and 1 after a PIN.
        assertEquals(2, SessionTimeoutManager.getInstance(create).getLockType());
        declineQuestion(create);
        // Declining the question offer leads back to the tab host.
        assertTrue(next(create) instanceof CustomMenuTabActivity);

        UnlockGesturePasswordActivity unlock = gestureScreen();
        assertEquals(unlock.getString(R.string.act_input_unlock_hpwd), text(unlock, R.id.gesturepwd_unlock_text));
        draw(unlock, R.id.gesturepwd_unlock_lockview, "1478");
        assertTrue(next(unlock) instanceof CustomMenuTabActivity);
        assertEquals(unlock.getString(R.string.act_unlock_success), toast());
        // The code after the gesture unlock must equal the one read before the lock was set.
        assertEquals(code, code(unlock, TOKEN));
    }

    /** L6: fewer than 4 dots and a confirmation that differs are refused; nothing is stored. */
    @Test
    public void shortGestureAndDifferingConfirmationAreRefused() {
        CustomMenuTabActivity tabs = TestSupport.startToTabs();
        CreateGesturePasswordActivity create = next(openSafety(tabs, "createHandPwd"));
        // Three dots are below the four-dot minimum, so a toast appears and the prompt stays at
        // the first step.
        draw(create, R.id.gesturepwd_create_lockview, "123");
        assertEquals(create.getString(R.string.act_hpwd_length_error), toast());
        assertEquals(create.getString(R.string.act_draw_gesture_pwd), text(create, R.id.gesturepwd_create_text));

        // Both gestures have four dots and differ only in the last one, so the confirmation is
        // rejected by the mismatch check, not by the length check.
        draw(create, R.id.gesturepwd_create_lockview, "1235");
        draw(create, R.id.gesturepwd_create_lockview, "1236");
        assertEquals(create.getString(R.string.act_two_hpwd_not_consistent), toast());
        assertEquals(create.getString(R.string.act_draw_gesture_pwd), text(create, R.id.gesturepwd_create_text));
        // No lock was saved, and no dialog, the question offer included, was ever shown.
        assertEquals(0, SessionTimeoutManager.getInstance(create).getLockType());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** L7: a wrong gesture is counted, a short one only told; at the limit the screen locks with a countdown. */
    @Test
    public void wrongGesturesCountDownAndLockTheScreen() {
        setGesture("1478");
        UnlockGesturePasswordActivity unlock = gestureScreen();
        // 36987 has a valid length but is wrong, so it costs one try and leaves 4.
        draw(unlock, R.id.gesturepwd_unlock_lockview, "36987");
        assertEquals(triesLeft(unlock, 4), text(unlock, R.id.gesturepwd_unlock_text));
        // Three dots are only reported, not counted, so four more wrong tries are needed to reach
        // the limit.
        draw(unlock, R.id.gesturepwd_unlock_lockview, "147");
        assertEquals(unlock.getString(R.string.act_hpwd_length_error), toast());
        for (int i = 0; i < 4; i++) {
            draw(unlock, R.id.gesturepwd_unlock_lockview, "3698");
        }
        // Five counted wrong tries in total, one above and four here, leave zero retries.
        assertEquals(0, OtpHelper.getPwdErrorState(unlock).getPasswordCurrentRetry());
        // Two seconds into the lock, the grid is disabled and the text begins with the
        // temporary-lock message.
        TestSupport.advance(2000);
        View grid = unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        assertFalse(grid.isEnabled());
        assertTrue(text(unlock, R.id.gesturepwd_unlock_text).startsWith(
                unlock.getString(R.string.act_safe_pwd_temp_lock)));
        // 63 more seconds bring the clock 65 s past the fifth try, beyond a one-minute lock, so
        // the grid is enabled again and the screen is still open.
        TestSupport.advance(63000);
        assertTrue(grid.isEnabled());
        assertFalse(unlock.isFinishing());
    }

    /** L6 from a PIN: confirm, the PIN is checked, the gesture replaces it and the codes stay. */
    @Test
    public void pinSwitchesToGestureWithCodesKept() {
        CustomMenuTabActivity tabs = TestSupport.startToTabs();
        TestSupport.storeToken(tabs, TOKEN);
        String code = code(tabs, TOKEN);
        // The PIN is set first, and its question offer is declined through the is_set_safe box
        // before the tabs return.
        SafePinCodeActivity pin = next(openSafety(tabs, "createPinPwd"));
        TestSupport.type(pin, R.id.set_first_pin, "2468");
        TestSupport.type(pin, R.id.set_confirm_pin, "2468");
        clickHandler(pin, "createPin");
        Dialog question = ShadowDialog.getLatestDialog();
        ((CheckBox) question.findViewById(R.id.is_set_safe)).setChecked(false);
        question.findViewById(R.id.btn_set_safe_ques).performClick();
        idle();
        tabs = next(pin);

        // With a PIN set, the safety row opens the PIN page; changePinLock asks for confirmation
        // before switching.
        pin = next(openSafety(tabs, "safeRl"));
        clickHandler(pin, "changePinLock");
        TestSupport.press(AlertDialog.BUTTON_POSITIVE);
        Activity check = next(pin);
        // The current PIN must pass this check before gesture creation opens.
        TestSupport.type(check, R.id.check_safe_pin_et, "2468");
        clickHandler(check, "openSetHSafePwd");
        CreateGesturePasswordActivity create = next(check);
        draw(create, R.id.gesturepwd_create_lockview, "75369");
        draw(create, R.id.gesturepwd_create_lockview, "75369");
        assertEquals(2, SessionTimeoutManager.getInstance(create).getLockType());
        assertEquals(code, code(create, TOKEN));
    }

    /** L8: change the gesture (old one checked first); the new one unlocks, the codes stay; Back asks to exit. */
    @Test
    public void changedGestureUnlocksAndCodesStay() {
        String code = setGesture("1478");
        SetOpenHandPwdActivity settings = gestureSettings();
        // modifyHPwd first shows the unlock screen to check the old gesture; creation opens only
        // after it passes.
        clickHandler(settings, "modifyHPwd");
        UnlockGesturePasswordActivity check = next(settings);
        draw(check, R.id.gesturepwd_unlock_lockview, "1478");
        CreateGesturePasswordActivity create = next(check);
        draw(create, R.id.gesturepwd_create_lockview, "2589");
        draw(create, R.id.gesturepwd_create_lockview, "2589");
        assertEquals(code, code(create, TOKEN));

        UnlockGesturePasswordActivity unlock = gestureScreen();
        // Back on the gesture screen shows the exit prompt, and the negative button keeps the app
        // open so drawing can go on.
        unlock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(unlock.getString(R.string.act_exit_tip), shadowOf(TestSupport.dialog()).getMessage());
        TestSupport.press(AlertDialog.BUTTON_NEGATIVE);
        // The old gesture now counts as a wrong try, which shows that it was replaced.
        draw(unlock, R.id.gesturepwd_unlock_lockview, "1478");
        assertEquals(triesLeft(unlock, 4), text(unlock, R.id.gesturepwd_unlock_text));
        draw(unlock, R.id.gesturepwd_unlock_lockview, "2589");
        assertTrue(next(unlock) instanceof CustomMenuTabActivity);
        assertEquals(code, code(unlock, TOKEN));
    }

    /** L8: turn the gesture off; the tokens go back to the device key, the codes stay. */
    @Test
    public void turnedOffGestureLeavesNoLockAndCodesStay() {
        String code = setGesture("1478");
        SetOpenHandPwdActivity settings = gestureSettings();
        // Turning the gesture off also asks for it first; afterwards the lock type is 0.
        clickHandler(settings, "disableHPwd");
        UnlockGesturePasswordActivity check = next(settings);
        draw(check, R.id.gesturepwd_unlock_lockview, "1478");
        assertTrue(next(check) instanceof CustomMenuTabActivity);
        assertEquals(0, SessionTimeoutManager.getInstance(check).getLockType());
        assertEquals(code, code(check, TOKEN));
        // With no lock, the main screen leads straight to the tab host.
        assertTrue(next(launchPastWarning()) instanceof CustomMenuTabActivity);
    }

    /** L8: switch to a PIN: confirm, the gesture is checked (mark 4), the PIN is set; the codes stay. */
    @Test
    public void gestureSwitchesToPinWithCodesKept() {
        String code = setGesture("1478");
        SetOpenHandPwdActivity settings = gestureSettings();
        // changeLock asks for confirmation, then the gesture check, then opens the PIN page.
        clickHandler(settings, "changeLock");
        TestSupport.press(AlertDialog.BUTTON_POSITIVE);
        UnlockGesturePasswordActivity check = next(settings);
        draw(check, R.id.gesturepwd_unlock_lockview, "1478");
        SafePinCodeActivity pin = next(check);
        TestSupport.type(pin, R.id.set_first_pin, "1357");
        TestSupport.type(pin, R.id.set_confirm_pin, "1357");
        clickHandler(pin, "createPin");
        // Lock type 1 after createPin shows that the PIN replaced the gesture.
        assertEquals(1, SessionTimeoutManager.getInstance(pin).getLockType());
        assertEquals(code, code(pin, TOKEN));
    }

    /** L7 on return: back after longer than the auto-lock time, the gesture screen covers the app. */
    @Test
    public void returnToTheAppAsksForTheGesture() {
        setGesture("1478");
        SetOpenHandPwdActivity settings = gestureSettings();
        // What onStop records when the app goes to the background, two minutes ago.
        SessionTimeoutManager.getInstance(settings).setLocked(true);
        // A start time 120000 ms in the past puts the absence beyond the auto-lock time.
        settings.getSharedPreferences("timeoutcheck", Context.MODE_PRIVATE).edit()
                .putLong("starttime", System.currentTimeMillis() - 120000).commit();
        clickHandler(settings, "unlockSetting");
        // The gesture screen is the activity started by the one that unlockSetting started.
        UnlockGesturePasswordActivity unlock = next(next(settings));
        draw(unlock, R.id.gesturepwd_unlock_lockview, "1478");
        // Unlocking on return finishes the gesture screen instead of opening the tabs, and clears
        // needsUnlock.
        assertTrue(unlock.isFinishing());
        assertFalse(App.getInstance().needsUnlock);
    }

    /** L10: forgot the gesture with no question set: re-activation wipes the tokens and the lock. */
    @Test
    public void forgotGestureWithoutQuestionOffersReactivation() {
        setGesture("1478");
        UnlockGesturePasswordActivity unlock = gestureScreen();
        clickHandler(unlock, "forgetPwd");
        Dialog reactivate = ShadowDialog.getLatestDialog();
        // With no question set, forgetPwd offers re-activation, and btn_go_on accepts it.
        reactivate.findViewById(R.id.btn_go_on).performClick();
        idle();
        assertTrue(next(unlock) instanceof CustomMenuTabActivity);
        assertEquals(0, SessionTimeoutManager.getInstance(unlock).getLockType());
        // findAll takes a where clause, and 1=1 matches every row, so no token is left.
        assertTrue(TokenDaoFactory.create(unlock).findAll("1=1").isEmpty());
    }

    /** L6's question offer taken, then L10: forgot the gesture, the right answer lets a new one be set, codes kept. */
    @Test
    public void forgotGestureWithQuestionSetsANewGestureWithCodesKept() {
        CustomMenuTabActivity tabs = TestSupport.startToTabs();
        TestSupport.storeToken(tabs, TOKEN);
        String code = code(tabs, TOKEN);
        CreateGesturePasswordActivity create = next(openSafety(tabs, "createHandPwd"));
        draw(create, R.id.gesturepwd_create_lockview, "1478");
        draw(create, R.id.gesturepwd_create_lockview, "1478");
        // Unlike declineQuestion, cb_set is left as it is, which takes the offer and opens the
        // question screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk_hand_pwd).performClick();
        idle();
        Activity question = next(create);
        ((Spinner) question.findViewById(R.id.safe_questions)).setSelection(2);
        idle();
        TestSupport.type(question, R.id.safe_question_answer, "rex");
        clickHandler(question, "setSafeQues");

        UnlockGesturePasswordActivity unlock = gestureScreen();
        clickHandler(unlock, "forgetPwd");
        Activity answer = next(unlock);
        TestSupport.type(answer, R.id.check_answer_et, "rex");
        clickHandler(answer, "checkAnswer");
        // The right answer leads straight to gesture creation, without asking for the forgotten
        // gesture.
        create = next(answer);
        draw(create, R.id.gesturepwd_create_lockview, "3574");
        draw(create, R.id.gesturepwd_create_lockview, "3574");
        assertEquals(code, code(create, TOKEN));
        unlock = gestureScreen();
        draw(unlock, R.id.gesturepwd_unlock_lockview, "3574");
        assertTrue(next(unlock) instanceof CustomMenuTabActivity);
    }

    // ---- app paths the tests share ----

    /** From no lock: sets the gesture through the Settings tab; returns the token's code. */
    private static String setGesture(String gesture) {
        CustomMenuTabActivity tabs = TestSupport.startToTabs();
        TestSupport.storeToken(tabs, TOKEN);
        String code = code(tabs, TOKEN);
        CreateGesturePasswordActivity create = next(openSafety(tabs, "createHandPwd"));
        draw(create, R.id.gesturepwd_create_lockview, gesture);
        draw(create, R.id.gesturepwd_create_lockview, gesture);
        declineQuestion(create);
        // The tab host started after the offer is taken here, so callers begin with no pending
        // started activity.
        next(create);
        return code;
    }

    /** A new launch's gesture screen; a new process holds no key. */
    private static UnlockGesturePasswordActivity gestureScreen() {
        App.getInstance().pinHash = "";
        return next(launchPastWarning());
    }

    private static MainActivity launchPastWarning() {
        MainActivity main = launch();
        // A finishing main screen has already moved on by itself; otherwise the warning's continue
        // button has to be pressed.
        if (!main.isFinishing()) {
            click(main, R.id.continu_btn);
        }
        return main;
    }

    /** Unlocks a new launch and opens Settings -> safety, which is the gesture settings with a gesture set. */
    private static SetOpenHandPwdActivity gestureSettings() {
        UnlockGesturePasswordActivity unlock = gestureScreen();
        draw(unlock, R.id.gesturepwd_unlock_lockview, "1478");
        CustomMenuTabActivity tabs = next(unlock);
        return next(openSafety(tabs, "safeRl"));
    }

    /** Settings tab -> safety row; with no lock the chooser's handler {@code choice} follows. */
    private static Activity openSafety(CustomMenuTabActivity tabs, String choice) {
        // Tab index 2 is the Settings tab.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        Activity setting = TestSupport.currentTab(tabs);
        clickHandler(setting, "safeRl");
        // For safeRl the settings tab itself is returned; its click has already started the screen
        // that the caller takes with next.
        if (choice.equals("safeRl")) {
            return setting;
        }
        Activity chooser = next(setting);
        clickHandler(chooser, choice);
        return chooser;
    }

    /** SafeDialog's DIALOG_HAND_PWD: no question now. */
    private static void declineQuestion(Activity create) {
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        ((CheckBox) offer.findViewById(R.id.cb_set)).setChecked(false);
        offer.findViewById(R.id.btnOk_hand_pwd).performClick();
        idle();
    }

    /** A finger down on the first dot, moving through the others, lifted on the last. */
    private static void draw(Activity activity, int gridId, String gesture) {
        View grid = activity.findViewById(gridId);
        int[] at = new int[2];
        // The grid's offset in the window puts the coordinates in window space, to match dispatch
        // through the decor view.
        grid.getLocationInWindow(at);
        // One cell is a third of the grid's width; the row positions use the same cell, so the
        // grid is treated as square.
        float cell = grid.getWidth() / 3f;
        View window = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < gesture.length(); i++) {
            // Digits 1-9 become 0-8, with column dot%3 and row dot/3. For example, '8' gives dot
            // 7, column 1 and row 2, so its centre lies 1.5 cells across and 2.5 cells down from
            // the grid's corner.
            int dot = gesture.charAt(i) - '1';
            float toX = at[0] + (dot % 3 + 0.5f) * cell;
            float toY = at[1] + (dot / 3 + 0.5f) * cell;
            // The first dot gets one DOWN event at its centre, because the step starts at 4. Each
            // later dot is reached by four MOVE events a quarter of the way apart, so the path
            // crosses points in between instead of jumping.
            for (int step = i == 0 ? 4 : 1; step <= 4; step++) {
                touch(window, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                        x + (toX - x) * step / 4, y + (toY - y) * step / 4);
            }
            x = toX;
            y = toY;
        }
        // The UP event at the last dot ends the gesture, and idle runs whatever the lock view
        // posts in response.
        touch(window, down, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    private static void touch(View window, long down, int action, float x, float y) {
        // Every event shares the same down time, so together they form one gesture; the meta state
        // is 0.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        // Once dispatched, the event is returned to the pool.
        event.recycle();
    }

    private static String triesLeft(Context context, int tries) {
        // The tip text holds a $times placeholder, which is replaced with the count.
        return context.getString(R.string.act_pwd_retry_times_tip).replace("$times", String.valueOf(tries));
    }
}
