/*
 * Covers the PIN lock under Robolectric: setting it, entering it on later starts, lockouts after
 * wrong PINs that grow longer, the auto-lock on return from the background, changing and removing
 * the PIN, the security question with its answer lockout, forgot-PIN with and without a question,
 * and the lock options. Small helpers walk Settings to the security page, type a PIN twice, answer
 * the question offer and relaunch with App.pinHash cleared. Timing is moved by editing stored
 * state: rewindLock and the answer-lock edit pull a saved lock start back in OtpConfig, and
 * leaveAndReturn shifts the timeoutcheck start time. advance moves the clock for countdowns.
 * Checks compare the English text of toasts and alerts.
 */
package com.dorvenor.otp.activity.lock;

import static com.dorvenor.otp.activity.TestSupport.advance;
import static com.dorvenor.otp.activity.TestSupport.click;
import static com.dorvenor.otp.activity.TestSupport.clickHandler;
import static com.dorvenor.otp.activity.TestSupport.code;
import static com.dorvenor.otp.activity.TestSupport.currentTab;
import static com.dorvenor.otp.activity.TestSupport.idle;
import static com.dorvenor.otp.activity.TestSupport.launch;
import static com.dorvenor.otp.activity.TestSupport.next;
import static com.dorvenor.otp.activity.TestSupport.startToTabs;
import static com.dorvenor.otp.activity.TestSupport.storeToken;
import static com.dorvenor.otp.activity.TestSupport.text;
import static com.dorvenor.otp.activity.TestSupport.toast;
import static com.dorvenor.otp.activity.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.TestSupport;
import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;
import com.dorvenor.otp.activity.main.LockAppCheckPinActivity;
import com.dorvenor.otp.activity.main.LockScreenCheckPinActivity;
import com.dorvenor.otp.activity.main.LoginByPinActivity;
import com.dorvenor.otp.activity.setting.CheckAnserActivity;
import com.dorvenor.otp.activity.setting.SafePinCodeActivity;
import com.dorvenor.otp.activity.setting.SafeQuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Collections;

import unnamed.OtpConfig;
import unnamed.OtpConfigDao;
import unnamed.OtpConfigDaoFactory;
import unnamed.OtpHelper;
import unnamed.SessionTimeoutManager;
import unnamed.TokenDaoFactory;

/** L1-L5, L9-L11: the PIN lock, the security question, forgot PIN and the lock options. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Tab index 2 of the tab host is Settings.
     */
    private static Activity settings(CustomMenuTabActivity tabs) {
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        return currentTab(tabs);
    }

    /**
     * Returns the latest dialog of any kind, for custom dialogs, whereas alert reads the message
     * of TestSupport.dialog.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String alert() {
        return shadowOf(TestSupport.dialog()).getMessage().toString();
    }

    private static void typeIn(Dialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }

    /**
     * idle after the click lets the dialog's handler finish and any toast or started activity
     * appear.
     */
    private static void clickIn(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** Settings -> security -> PIN, the PIN typed twice; the question offer is left open. */
    private static SafePinCodeActivity typePin(CustomMenuTabActivity tabs, String pin, String again) {
        Activity set = settings(tabs);
        clickHandler(set, "safeRl");
        Activity open = next(set);
        clickHandler(open, "createPinPwd");
        SafePinCodeActivity page = next(open);
        type(page, R.id.set_first_pin, pin);
        type(page, R.id.set_confirm_pin, again);
        // After createPin the question offer dialog is showing; it is left for offer to answer.
        clickHandler(page, "createPin");
        return page;
    }

    /** Answers the question offer after a new PIN; without a question it returns the tabs. */
    private static Activity offer(Activity page, boolean question) {
        ((CheckBox) dialog().findViewById(R.id.is_set_safe)).setChecked(question);
        clickIn(dialog(), R.id.btn_set_safe_ques);
        return next(page);
    }

    private static CustomMenuTabActivity pinSet(CustomMenuTabActivity tabs) {
        // PIN 1234 with no question, the starting state for most tests.
        return (CustomMenuTabActivity) offer(typePin(tabs, "1234", "1234"), false);
    }

    /** A later start of the app, past the root warning; the key held in memory is gone. */
    private static Activity relaunch() {
        App.getInstance().pinHash = "";
        Activity main = launch();
        // A finishing main screen has moved on by itself; otherwise the root warning's continue
        // button is pressed. The screen started next is returned, whether the PIN screen, the lock
        // screen or the tabs.
        if (!main.isFinishing()) {
            click(main, R.id.continu_btn);
        }
        return next(main);
    }

    private static void login(Activity screen, int field, String handler, String pin) {
        type(screen, field, pin);
        clickHandler(screen, handler);
    }

    private static void wrongPins(Activity screen, int n) {
        for (int i = 0; i < n; i++) {
            // No PIN set in this class is 0000, so each call counts as one wrong try.
            login(screen, R.id.loginPin, "loginByPin", "0000");
        }
    }

    /** The clock moves on: the running PIN lock started that many seconds earlier. */
    private static void rewindLock(Context c, long seconds) {
        OtpConfigDao dao = OtpConfigDaoFactory.create(c);
        OtpConfig cfg = dao.query("1=1");
        // Subtracting seconds makes the lock look as if it began that much earlier; for example,
        // 60 lets a one-minute lock end at once.
        cfg.setPasswordLockTime(cfg.getPasswordLockTime() - seconds);
        dao.updatePasswordLock(cfg);
    }

    /** L1: a PIN is set, the question is offered, codes stay; a later start asks for the PIN. */
    @Test
    public void l1SetPinThenStartAsksForIt() {
        CustomMenuTabActivity tabs = startToTabs();
        storeToken(tabs, "L0000001");
        String before = code(tabs, "L0000001");
        SafePinCodeActivity page = typePin(tabs, "1234", "1234");
        assertEquals("The PIN is set.", toast());
        // The offer cannot be cancelled, so the user has to choose whether to set a question.
        assertFalse(shadowOf(dialog()).isCancelable());
        Activity settings = currentTab((CustomMenuTabActivity) offer(page, false));
        // The safety row now names PIN as the current lock.
        assertEquals("PIN", text(settings, R.id.safe_tv));
        assertEquals(before, code(settings, "L0000001"));

        Activity pinScreen = relaunch();
        assertTrue(pinScreen instanceof LoginByPinActivity);
        login(pinScreen, R.id.loginPin, "loginByPin", "1234");
        assertTrue(next(pinScreen) instanceof CustomMenuTabActivity);
        assertEquals(before, code(pinScreen, "L0000001"));
    }

    @Test
    public void shortAndDifferingPinsAreRefused() {
        CustomMenuTabActivity tabs = startToTabs();
        SafePinCodeActivity page = typePin(tabs, "123", "123");
        // Three characters break the 4-32 rule; the mismatch is checked next with valid lengths.
        assertEquals("The new PIN must be 4 to 32 characters.", alert());
        type(page, R.id.set_first_pin, "1234");
        type(page, R.id.set_confirm_pin, "1235");
        clickHandler(page, "createPin");
        assertEquals("The two PINs differ.", alert());
        // Neither refusal stored a lock.
        assertEquals(0, SessionTimeoutManager.getInstance(page).getLockType());
    }

    /** L2: wrong PINs count down; the fifth locks with a countdown; the next lock lasts longer. */
    @Test
    public void l2WrongPinsLockTheAppAndTheLockGrows() {
        pinSet(startToTabs());
        Activity pinScreen = relaunch();
        // Four wrong tries out of five leave one; the fifth locks the app for a minute and opens
        // the lock screen.
        wrongPins(pinScreen, 4);
        assertEquals("Wrong. 1 tries left.", toast());
        wrongPins(pinScreen, 1);
        assertEquals("Too many wrong tries. The app is locked for 1 minutes.", toast());
        LockAppCheckPinActivity locked = next(pinScreen);
        assertTrue(pinScreen.isFinishing());
        advance(3000);
        // Three seconds in, the countdown shows the seconds left.
        assertTrue(text(locked, R.id.lock_time_show).matches("Locked\\. Try again in \\d+ seconds\\."));
        // Even the right PIN is refused while locked, and the toast gives the unlock time.
        login(locked, R.id.lock_app_pin_et, "lockAppCheckPin", "1234");
        assertTrue(toast().startsWith("Too many wrong tries. Locked until "));
        // The lock is stored, so a relaunch also lands on the lock screen.
        assertTrue(relaunch() instanceof LockAppCheckPinActivity);

        // Rewinding the stored start by 60 s and advancing 60 s ends the lock, which hides the
        // countdown.
        rewindLock(locked, 60);
        advance(60000);
        assertEquals(View.GONE, locked.findViewById(R.id.lock_time_show).getVisibility());
        // Five more wrong tries lock the app again, this time for 5 minutes instead of 1.
        for (int i = 0; i < 5; i++) {
            login(locked, R.id.lock_app_pin_et, "lockAppCheckPin", "0000");
        }
        assertEquals("Too many wrong tries. The app is locked for 5 minutes.", toast());
    }

    /** The screen shown goes to the background and comes back; the clock moves on by {@code away} ms. */
    private static void leaveAndReturn(Activity app, long away) {
        // Drives the lifecycle by hand: onStop stores the start time, which is moved back before
        // onRestart, onStart and onResume measure the absence.
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        host.callActivityOnPause(app);
        host.callActivityOnStop(app);
        SharedPreferences prefs = app.getSharedPreferences("timeoutcheck", 0);
        // Subtracting away from the value stored at stop makes the absence look that much longer;
        // 0 leaves it as recorded.
        prefs.edit().putLong("starttime", prefs.getLong("starttime", 0) - away).commit();
        host.callActivityOnRestart(app);
        host.callActivityOnStart(app);
        host.callActivityOnResume(app);
        idle();
    }

    /** L3: back after the auto-lock time, the PIN screen covers the app until the PIN is given. */
    @Test
    public void l3ReturnAfterAutoLockTimeAsksForPin() {
        Activity settings = currentTab(pinSet(startToTabs()));
        ActivityManager am = (ActivityManager) settings.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager reports this app's process as cached, so the app looks
        // backgrounded while it is away.
        ActivityManager.RunningAppProcessInfo away = new ActivityManager.RunningAppProcessInfo(
                settings.getPackageName(), 1, null);
        away.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(away));
        // An absence of zero is within the auto-lock time, so no lock screen is started.
        leaveAndReturn(settings, 0);
        assertNull(shadowOf(settings).getNextStartedActivity());
        // 60000 ms reaches the default auto-lock time of 60 s, so the lock screen starts.
        leaveAndReturn(settings, 60000);
        LockScreenCheckPinActivity lock = next(settings);
        login(lock, R.id.lock_screen_pin_et, "lockScreenCheckPin", "1234");
        // The right PIN finishes the lock screen and clears needsUnlock.
        assertTrue(lock.isFinishing());
        assertFalse(App.getInstance().needsUnlock);
    }

    /** L4: the old PIN is checked, the new one replaces it, and codes stay the same. */
    @Test
    public void l4ChangePinKeepsCodes() {
        CustomMenuTabActivity tabs = startToTabs();
        storeToken(tabs, "L0000001");
        String before = code(tabs, "L0000001");
        Activity settings = currentTab(pinSet(tabs));
        clickHandler(settings, "safeRl");
        Activity page = next(settings);
        clickHandler(page, "modify");
        // modify asks for the old PIN in a dialog; btn_check_pin checks it before the new-PIN page
        // opens.
        typeIn(dialog(), R.id.check_old_pin, "1234");
        clickIn(dialog(), R.id.btn_check_pin);
        Activity modify = next(page);
        type(modify, R.id.new_pin, "5678");
        type(modify, R.id.conf_new_pin, "5678");
        clickHandler(modify, "modifyPin");
        assertEquals("The PIN is changed.", toast());
        // A change also ends with the question offer, declined here.
        offer(modify, false);
        assertEquals(before, code(modify, "L0000001"));

        Activity pinScreen = relaunch();
        // The old PIN now counts as a wrong try, leaving 4.
        login(pinScreen, R.id.loginPin, "loginByPin", "1234");
        assertEquals("Wrong. 4 tries left.", toast());
        login(pinScreen, R.id.loginPin, "loginByPin", "5678");
        assertTrue(next(pinScreen) instanceof CustomMenuTabActivity);
        assertEquals(before, code(pinScreen, "L0000001"));
    }

    /** L5: with the PIN, the lock is turned off; codes stay and the next start opens the tabs. */
    @Test
    public void l5TurnPinOffKeepsCodes() {
        CustomMenuTabActivity tabs = startToTabs();
        storeToken(tabs, "L0000001");
        String before = code(tabs, "L0000001");
        Activity settings = currentTab(pinSet(tabs));
        clickHandler(settings, "safeRl");
        Activity page = next(settings);
        // disenablePin asks for the PIN in a dialog; cbtnOk turns the lock off and finishes the
        // page.
        clickHandler(page, "disenablePin");
        typeIn(dialog(), R.id.check_old_pin, "1234");
        clickIn(dialog(), R.id.cbtnOk);
        assertTrue(page.isFinishing());
        assertEquals(0, SessionTimeoutManager.getInstance(page).getLockType());

        Activity next = relaunch();
        assertTrue(next instanceof CustomMenuTabActivity);
        assertEquals(before, code(next, "L0000001"));
    }

    private static SafeQuestionActivity answerQuestion(SafeQuestionActivity q, String answer) {
        ((Spinner) q.findViewById(R.id.safe_questions)).setSelection(2);
        idle();
        type(q, R.id.safe_question_answer, answer);
        clickHandler(q, "setSafeQues");
        return q;
    }

    /** L9: a question is set after the PIN; changing it needs the old answer, 10 wrong ones lock it. */
    @Test
    public void l9QuestionIsSetAndChangedWithAnswerLockout() {
        SafePinCodeActivity page = typePin(startToTabs(), "1234", "1234");
        SafeQuestionActivity q = (SafeQuestionActivity) offer(page, true);
        // Saving with no question chosen brings up the choose alert. A single space is then
        // refused as empty.
        clickHandler(q, "setSafeQues");
        assertEquals("Choose a question.", alert());
        answerQuestion(q, " ");
        assertEquals("Enter an answer.", alert());
        answerQuestion(q, "Rex");
        assertEquals("The security question is saved.", toast());
        Activity settings = currentTab((CustomMenuTabActivity) next(q));

        clickHandler(settings, "safeRl");
        page = next(settings);
        clickHandler(page, "modifyQues");
        Dialog check = dialog();
        assertEquals("Your Father Name", ((TextView) check.findViewById(R.id.check_safe_ques_name)).getText().toString());
        // Nine wrong answers each bring up the wrong-answer toast.
        for (int i = 0; i < 9; i++) {
            typeIn(check, R.id.check_safe_ques_answer, "Max");
            clickIn(check, R.id.mbtnOk);
            assertEquals("The answer is wrong.", toast());
        }
        // The tenth locks the answer check for a minute, so even the right answer Rex is refused
        // afterwards.
        typeIn(check, R.id.check_safe_ques_answer, "Max");
        clickIn(check, R.id.mbtnOk);
        assertEquals("Too many wrong answers. Try again in a minute.", toast());
        typeIn(check, R.id.check_safe_ques_answer, "Rex");
        clickIn(check, R.id.mbtnOk);
        assertEquals("Too many wrong answers. Try again in a minute.", toast());

        OtpConfigDao dao = OtpConfigDaoFactory.create(page);
        OtpConfig cfg = dao.query("1=1");
        // Pulling the stored answer lock start back 60 s ends that lock; the dialog still holds
        // Rex, so OK now passes.
        cfg.setAnswerLockTime(cfg.getAnswerLockTime() - 60);
        dao.updateAnswerLock(cfg);
        clickIn(check, R.id.mbtnOk);
        assertTrue(next(page) instanceof SafeQuestionActivity);
        // After the right answer the count is back to its full 10.
        assertEquals(10, OtpHelper.getAnswerErrorState(page).getAnswerCurrentRetry());
    }

    /** L10: forgot PIN on the lock screen with a question: the answer leads to a new PIN, codes kept. */
    @Test
    public void l10ForgotPinWithQuestionSetsNewPinKeepingCodes() {
        CustomMenuTabActivity tabs = startToTabs();
        storeToken(tabs, "L0000001");
        String before = code(tabs, "L0000001");
        answerQuestion((SafeQuestionActivity) offer(typePin(tabs, "1234", "1234"), true), "Rex");
        Activity pinScreen = relaunch();
        // Five wrong PINs lock the app; rewinding and 63 s of clock end the countdown before
        // forgot-PIN is tapped.
        wrongPins(pinScreen, 5);
        LockAppCheckPinActivity locked = next(pinScreen);
        rewindLock(locked, 60);
        advance(63000);
        click(locked, R.id.pin_forget_tv);
        // pinResetPending stays set from the forgot tap until the right answer, as checked below.
        assertTrue(App.getInstance().pinResetPending);
        CheckAnserActivity answer = next(locked);
        assertEquals("Your Father Name", text(answer, R.id.check_answer_ques));
        type(answer, R.id.check_answer_et, "Max");
        clickHandler(answer, "checkAnswer");
        assertEquals("The answer is wrong.", toast());
        // One wrong answer takes the count from 10 to 9.
        assertEquals(9, OtpHelper.getAnswerErrorState(answer).getAnswerCurrentRetry());
        type(answer, R.id.check_answer_et, "Rex");
        clickHandler(answer, "checkAnswer");
        assertFalse(App.getInstance().pinResetPending);
        SafePinCodeActivity page = next(answer);
        // The new-PIN page opens with its first-PIN field shown.
        assertTrue(page.findViewById(R.id.set_first_pin).isShown());
        type(page, R.id.set_first_pin, "9999");
        type(page, R.id.set_confirm_pin, "9999");
        clickHandler(page, "createPin");
        offer(page, false);
        assertEquals(before, code(page, "L0000001"));

        pinScreen = relaunch();
        login(pinScreen, R.id.loginPin, "loginByPin", "9999");
        assertTrue(next(pinScreen) instanceof CustomMenuTabActivity);
        assertEquals(before, code(pinScreen, "L0000001"));
    }

    /** L10: forgot PIN without a question: re-activation deletes the tokens and the lock. */
    @Test
    public void l10ForgotPinWithoutQuestionWipesTokens() {
        CustomMenuTabActivity tabs = startToTabs();
        storeToken(tabs, "L0000001");
        pinSet(tabs);
        Activity pinScreen = relaunch();
        // Without a question, forgetLoginPin offers re-activation, and btn_go_on accepts it.
        clickHandler(pinScreen, "forgetLoginPin");
        clickIn(dialog(), R.id.btn_go_on);
        assertTrue(next(pinScreen) instanceof CustomMenuTabActivity);
        assertTrue(TokenDaoFactory.create(pinScreen).findAll("1=1").isEmpty());
        assertEquals(0, SessionTimeoutManager.getInstance(pinScreen).getLockType());
    }

    /** L11: auto-lock time and a custom lockout are saved; 2 tries then lock for 30 s. */
    @Test
    public void l11LockOptionsAreSavedAndUsed() {
        Activity settings = currentTab(pinSet(startToTabs()));
        clickHandler(settings, "safeRl");
        Activity page = next(settings);
        clickHandler(page, "unlockSetting");
        Activity options = next(page);
        clickHandler(options, "lockSetting");
        Activity time = next(options);
        // The auto-lock time starts at 60 seconds.
        assertEquals("60", text(time, R.id.lock_time_et));
        type(time, R.id.lock_time_et, "");
        clickHandler(time, "saveCheckPwdTime");
        assertEquals("Enter the auto-lock time.", alert());
        // 601 is one above the range of 0 to 600.
        type(time, R.id.lock_time_et, "601");
        clickHandler(time, "saveCheckPwdTime");
        assertEquals("The auto-lock time must be 0 to 600 seconds.", alert());
        type(time, R.id.lock_time_et, "120");
        clickHandler(time, "saveCheckPwdTime");
        // 120 is saved as the timeout in seconds.
        assertEquals(120, SessionTimeoutManager.getInstance(time).getTimeoutSeconds());

        clickHandler(options, "unlockSetting");
        Activity unlock = next(options);
        ToggleButton custom = (ToggleButton) unlock.findViewById(R.id.toggle_custom_set);
        // The custom toggle shows the default of 5 tries; turning it off hides the save button.
        custom.setChecked(true);
        assertEquals("5", text(unlock, R.id.set_max_time));
        custom.setChecked(false);
        assertFalse(unlock.findViewById(R.id.set_lock_btn).isShown());
        custom.setChecked(true);
        // 2 tries and a 30-second lock replace the defaults.
        type(unlock, R.id.set_max_time, "2");
        type(unlock, R.id.set_lock_otp, "30");
        click(unlock, R.id.set_lock_btn);
        assertEquals("Saved.", toast());

        Activity pinScreen = relaunch();
        // One wrong try out of two leaves one; the second locks for 30 seconds instead of a
        // minute.
        wrongPins(pinScreen, 1);
        assertEquals("Wrong. 1 tries left.", toast());
        wrongPins(pinScreen, 1);
        assertEquals("Too many wrong tries. The app is locked for 30 seconds.", toast());
        assertTrue(next(pinScreen) instanceof LockAppCheckPinActivity);
    }
}
