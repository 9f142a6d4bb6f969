/*
 * Drives the app's token screens under Robolectric the way a user would, checking the list, the
 * code screens, rename, details, delete and the About tab. activate() has TestSupport.issue create
 * a token bound to this device and types the printed manual password and code into the
 * hand-activation screen. It waits for the success dialog, names the token and returns the printed
 * key/value map together with the OTP list tab, while otpTab() stores tokens directly instead.
 * Expected codes are recomputed from SEED_HEX with HMAC and dynamic truncation, at the device
 * clock plus the drift written to the config table, so test and app use the same time step. Code
 * screens passed through screen() are kept in SCREENS and destroyed after each test.
 */
package com.dorvenor.otp.activity.token;

import static com.dorvenor.otp.activity.TestSupport.clickHandler;
import static com.dorvenor.otp.activity.TestSupport.currentTab;
import static com.dorvenor.otp.activity.TestSupport.dialog;
import static com.dorvenor.otp.activity.TestSupport.idle;
import static com.dorvenor.otp.activity.TestSupport.next;
import static com.dorvenor.otp.activity.TestSupport.press;
import static com.dorvenor.otp.activity.TestSupport.text;
import static com.dorvenor.otp.activity.TestSupport.toast;
import static com.dorvenor.otp.activity.TestSupport.type;
import static com.dorvenor.otp.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.TestSupport;
import com.dorvenor.otp.activity.about.AboutActivity;
import com.dorvenor.otp.activity.about.AboutAppActivity;
import com.dorvenor.otp.activity.about.AboutHotpTknActivity;
import com.dorvenor.otp.activity.about.AboutTotpTknActivity;
import com.dorvenor.otp.activity.about.TokenInfoActivity;
import com.dorvenor.otp.activity.add.AddActivity;
import com.dorvenor.otp.activity.add.HandActiveActivity;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.OtpConfig;
import unnamed.OtpConfigDao;
import unnamed.OtpConfigDaoFactory;
import unnamed.OtpHelper;
import unnamed.TokenDaoFactory;

/**
 * T1-T9 and B1 from the app's start, with tokens the activation stand-in issued and the app
 * activated by hand. Codes are checked against RFC 4226/6238/6287 over the issuer's seed. The code
 * screens count down on threads that sleep in real time and read the device clock, so the tests
 * store a time drift that puts the app's clock 4 s before a period ends, and wait for it.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    /** Code screens left open: their countdown threads are stopped as leaving the screen does. */
    private static final List<Activity> SCREENS = new ArrayList<>();

    /**
     * Runs after every test, including failed ones, so countdown threads from one test do not keep
     * ticking into the next.
     */
    @After
    public void leaveScreens() {
        for (Activity screen : SCREENS) {
            new Instrumentation().callActivityOnDestroy(screen);
        }
        // SCREENS is static and shared by all tests, so clearing it keeps later tests from
        // destroying the same activities a second time.
        SCREENS.clear();
    }

    /** T1: rows for the stored tokens (tip gone); near expiry noticed once a day; an expired token refused. */
    @Test
    public void t1ListOpensTokenWithExpiryChecks() throws Exception {
        // Ten expiry days put VALIDATETIME ten day-boundaries ahead, and the test expects this to
        // trigger the important-notice dialog on the first tap.
        TokenActivity list = activate("T1-HOTP", "HOTP", "--expiry-days", "10").list;
        assertEquals(View.GONE, list.findViewById(R.id.sel_token_desc).getVisibility());
        assertEquals("T1-HOTP", view(row(list, 0), R.id.otp_token_no).getText().toString());

        // The first tap shows the notice, and after OK the code screen still starts. It is
        // finished at once so the second tap starts fresh.
        tap(list, 0);
        assertEquals(list.getString(R.string.act_important_notice), shadowOf(dialog()).getTitle().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        next(list).finish();

        // The notice is shown once a day, so this tap goes straight to the HOTP screen.
        tap(list, 0);
        assertTrue(next(list) instanceof HotpGenActivity);

        // A drift of 11 × 86400 = 950400 s moves the app's clock past the 10-day expiry, so the
        // tap shows the replace tip and starts nothing.
        setDrift(list, 11 * 86400);
        tap(list, 0);
        assertEquals(list.getString(R.string.act_tkn_expire_replace_tip), shadowOf(dialog()).getMessage().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** T2: the TOTP code, copied by a long press, and the next code when the period ends. */
    @Test
    public void t2TotpCodeMovesOnWithThePeriod() throws Exception {
        Token token = activate("T2-TOTP", "TOTP", "--interval", "90");
        // Must run after activation, because it writes to the config table that the list's context
        // reads.
        long drift = nearPeriodEnd(token, 90);
        tap(token.list, 0);
        TotpGenActivity totp = screen(next(token.list));
        String first = text(totp, R.id.totp_tkn);
        // Both reads happen at least 4 s before the step boundary, so the screen and this
        // computation land on the same counter.
        assertEquals(totp(token, drift, 90), first);

        totp.findViewById(R.id.totp_content_rl).performLongClick();
        assertEquals(first, clipboard(totp));
        assertEquals(totp.getString(R.string.otp_copy_otp_succ_tip), toast());

        // After 5.5 s the app's clock has crossed the boundary, so the counter is one higher and
        // the expected code is recomputed now.
        waitPastPeriodEnd();
        assertEquals(totp(token, drift, 90), text(totp, R.id.totp_tkn));
        assertNotEquals(first, text(totp, R.id.totp_tkn));
    }

    /** T3: the HOTP code for counter 0 on open; a tap waits for the cool-down, then counter 1. */
    @Test
    public void t3HotpNextCodeAfterCoolDown() throws Exception {
        Token token = activate("T3-HOTP", "HOTP");
        tap(token.list, 0);
        HotpGenActivity hotp = screen(next(token.list));
        String first = text(hotp, R.id.vpn_login_otp);
        assertEquals(hotp(token, 0), first);
        assertEquals("T3-HOTP", text(hotp, R.id.vpn_tkn_num));

        // A tap during the cool-down must leave counter 0's code on the screen.
        hotp.findViewById(R.id.vpn_login_otp).performClick();
        assertEquals(first, text(hotp, R.id.vpn_login_otp));
        hotp.findViewById(R.id.hotp_content_rl).performLongClick();
        assertEquals(first, clipboard(hotp));

        // Sleeps 16.5 s of real time while idling the main looper; the test expects the cool-down
        // to be over by then.
        runFor(16500);
        hotp.findViewById(R.id.vpn_login_otp).performClick();
        assertEquals(hotp(token, 1), text(hotp, R.id.vpn_login_otp));
        assertNotEquals(first, text(hotp, R.id.vpn_login_otp));
        // After codes for counters 0 and 1 have been shown, the stored count is expected to be 2,
        // the next counter to use.
        assertEquals(2, TokenDaoFactory.create(hotp).findOne("token='T3-HOTP'").getAuthnum());
    }

    /** T4: the CR token's menu opens its time code, which moves on with the period. */
    @Test
    public void t4CrTimeCode() throws Exception {
        Token token = activate("T4-CR", "CR");
        long drift = nearPeriodEnd(token, 30);
        CommonOTPActivity time = screen(crMenuItem(token, "timeCodeRl"));
        String first = text(time, R.id.common_tkn);
        // The CR token's time code is a plain 30 s TOTP over the same seed.
        assertEquals(totp(token, drift, 30), first);

        waitPastPeriodEnd();
        assertEquals(totp(token, drift, 30), text(time, R.id.common_tkn));
        assertNotEquals(first, text(time, R.id.common_tkn));
    }

    /** T5: an empty or short challenge is refused; the response is OCRA over the challenge, per period. */
    @Test
    public void t5ChallengeResponse() throws Exception {
        Token token = activate("T5-CR", "CR");
        SetChallengeCodeActivity input = crMenuItem(token, "challengeCodeRl");
        // Each refusal must show its message dialog and start no activity; the empty check comes
        // before the length check.
        assertRefused(input, R.id.challenge_code, "", "genCrOtp", R.string.act_challenge_code_is_not_null);
        assertRefused(input, R.id.challenge_code, "abc", "genCrOtp", R.string.act_challenge_code_length_tip);

        long drift = nearPeriodEnd(token, 30);
        type(input, R.id.challenge_code, "A1b2C3");
        clickHandler(input, "genCrOtp");
        ChallengeTknLoginActivity cr = screen(next(input));
        String first = text(cr, R.id.challenge_tkn);
        // CRSUITE is the printed suite, for a default CR token (algid 1, length 6, interval 30)
        // OCRA-1:HOTP-SHA1-6:QA08-T30S.
        assertEquals(ocra(token, "CRSUITE", "A1b2C3", drift), first);

        waitPastPeriodEnd();
        assertEquals(ocra(token, "CRSUITE", "A1b2C3", drift), text(cr, R.id.challenge_tkn));
        assertNotEquals(first, text(cr, R.id.challenge_tkn));
    }

    /** T6: empty and 3-character data are refused; the signature is OCRA over the data, per period. */
    @Test
    public void t6TransactionSignature() throws Exception {
        Token token = activate("T6-CR", "CR");
        SetTransDataActivity input = crMenuItem(token, "transSignCodeRl");
        assertRefused(input, R.id.trans_data, "", "genTransOtp", R.string.act_trans_data_is_not_null);
        assertRefused(input, R.id.trans_data, "abc", "genTransOtp", R.string.act_trans_data_length);

        long drift = nearPeriodEnd(token, 30);
        // Twelve characters, which the test expects to pass the length check that "abc" fails.
        type(input, R.id.trans_data, "PAY100TOACME");
        clickHandler(input, "genTransOtp");
        TransSignOtpGenActivity sign = screen(next(input));
        String first = text(sign, R.id.sign_tkn);
        assertEquals(ocra(token, "SIGNSUITE", "PAY100TOACME", drift), first);

        waitPastPeriodEnd();
        assertEquals(ocra(token, "SIGNSUITE", "PAY100TOACME", drift), text(sign, R.id.sign_tkn));
        assertNotEquals(first, text(sign, R.id.sign_tkn));
    }

    /** T4, T5: a code screen whose token was deleted after its menu opened says so and closes cleanly. */
    @Test
    public void crCodeScreensForADeletedToken() throws Exception {
        Token token = activate("T4-GONE", "CR");
        tap(token.list, 0);
        CrOtpSelectActivity menu = next(token.list);
        // The token is deleted after the menu is open, so each screen finds it missing only when
        // it starts and reads it.
        TokenDaoFactory.create(menu).deleteByToken("T4-GONE");
        clickHandler(menu, "timeCodeRl");
        CommonOTPActivity time = next(menu);
        assertEquals("Could not read the token.", toast());
        clickHandler(menu, "challengeCodeRl");
        SetChallengeCodeActivity input = next(menu);
        type(input, R.id.challenge_code, "A1b2C3");
        clickHandler(input, "genCrOtp");
        ChallengeTknLoginActivity cr = next(input);
        assertEquals("Could not read the token.", toast());
        // These two screens were not registered with screen(), so they are destroyed here.
        new Instrumentation().callActivityOnDestroy(time);
        new Instrumentation().callActivityOnDestroy(cr);
    }

    /** T7: a rename to another token's name is refused; a new name is stored and listed. */
    @Test
    public void t7RenameMustBeUnique() {
        // Stores "mail" and then "bank"; the test expects "mail" in row 0.
        TokenActivity list = otpTab(TestSupport.startToTabs(), "mail", "bank");
        menu(list, 0, R.string.otp_list_modify_tkn_name);
        Dialog rename = ShadowDialog.getLatestDialog();
        assertEquals("mail", view(rename.getWindow().getDecorView(), R.id.old_token_name).getText().toString());

        // Renaming to an existing name must show a toast and leave the dialog open.
        view(rename.getWindow().getDecorView(), R.id.new_token_name).setText("bank");
        rename.findViewById(R.id.btn_save).performClick();
        assertEquals(list.getString(R.string.act_tkn_name_is_exist), toast());
        assertTrue(rename.isShowing());

        view(rename.getWindow().getDecorView(), R.id.new_token_name).setText("work");
        rename.findViewById(R.id.btn_save).performClick();
        // Lets the posted list refresh run before the row is read.
        idle();
        assertEquals(list.getString(R.string.act_modify_success), toast());
        assertEquals("work", view(row(list, 0), R.id.name).getText().toString());
        // Only the display name changes; the token is still found by its serial "mail".
        assertEquals("work", TokenDaoFactory.create(list).findOne("token='mail'").getName());
    }

    /** T8: the details of a TOTP token: serial, name, type, code length, period and expiry date. */
    @Test
    public void t8TokenDetails() throws Exception {
        Token token = activate("T8-TOTP", "TOTP", "--length", "8", "--interval", "60");
        menu(token.list, 0, R.string.otp_list_view);
        AboutTotpTknActivity about = next(token.list);
        assertEquals("T8-TOTP", text(about, R.id.tkn_num));
        assertEquals("T8-TOTP", text(about, R.id.tkn_info_title_tv));
        assertEquals(about.getString(R.string.about_tokne_type_totp), text(about, R.id.tkn_type));
        assertEquals("8", text(about, R.id.tkn_length));
        assertEquals("60", text(about, R.id.tkn_interval));
        // VALIDATETIME is epoch seconds on a day boundary, and the test formats it in the JVM's
        // default zone, as it expects the screen to.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(
                Long.parseLong(token.issued.get("VALIDATETIME")) * 1000), text(about, R.id.tkn_validate));
    }

    /** T9: a confirmed delete removes the token; with none left, the tip and the Add tab. */
    @Test
    public void t9DeleteLastTokenGoesToAdd() {
        CustomMenuTabActivity tabs = TestSupport.startToTabs();
        TokenActivity list = otpTab(tabs, "mail");
        menu(list, 0, R.string.otp_list_delete);
        assertEquals(list.getString(R.string.otp_list_delete_tip).replace("$token", "mail"),
                shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);

        assertNull(TokenDaoFactory.create(list).findOne("token='mail'"));
        assertEquals(0, ((ListView) list.findViewById(R.id.token_lv)).getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.sel_token_desc).getVisibility());
        // Tab 0 is the Add tab, the one activate() reads as AddActivity.
        assertEquals(0, tabs.getTabHost().getCurrentTab());
    }

    /** B1: the About tab opens the app info (device id in groups of five, long press copies) and token details. */
    @Test
    public void b1AboutTab() {
        CustomMenuTabActivity tabs = TestSupport.startToTabs();
        TestSupport.storeToken(tabs, "mail");
        // Tab 3 is the About tab, while otpTab() opens tab 1.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        AboutActivity about = currentTab(tabs);

        clickHandler(about, "aboutAppRl");
        AboutAppActivity app = next(about);
        String udid = OtpHelper.getDeviceFingerprint(app);
        // Inserts a space after each five digits that are not at the end, e.g. "123456789012"
        // becomes "12345 67890 12" and "1234567890" becomes "12345 67890".
        assertEquals(udid.replaceAll("\\d{5}(?!$)", "$0 "), text(app, R.id.phone_udid));
        app.findViewById(R.id.aboutapp_content_rl).performLongClick();
        assertEquals(text(app, R.id.phone_udid), clipboard(app));
        assertEquals(app.getString(R.string.otp_copy_udit_succ_tip), toast());

        clickHandler(about, "tokenInfoRl");
        TokenInfoActivity info = next(about);
        ListView rows = info.findViewById(R.id.token_lv);
        rows.performItemClick(row(info, 0), 0, 0);
        AboutHotpTknActivity details = next(info);
        assertEquals("mail", text(details, R.id.tkn_num));
        // storeToken stores a HOTP token, so the details screen is the HOTP one, with a code
        // length of 6 and a count of 0.
        assertEquals("6", text(details, R.id.tkn_length));
        assertEquals("0", text(details, R.id.tkn_authnum));
    }

    // ---- the user's steps ----

    /** A token the stand-in issued, activated by hand for this device and named as its serial. */
    private static final class Token {
        /**
         * The issuer's printed lines, such as SEED_HEX, MANUAL_PASSWORD, MANUAL_CODE, CRSUITE,
         * SIGNSUITE and VALIDATETIME.
         */
        Map<String, String> issued;
        TokenActivity list;
    }

    /**
     * Options are passed on to the issuer as flag/value pairs after the device id.
     */
    private static Token activate(String serial, String type, String... options) throws Exception {
        CustomMenuTabActivity tabs = TestSupport.startToTabs();
        AddActivity add = currentTab(tabs);
        // The manual code is printed only when a device is given and is bound to it, so the app's
        // own fingerprint must be passed.
        List<String> args = new ArrayList<>(Arrays.asList("--device", OtpHelper.getDeviceFingerprint(add)));
        args.addAll(Arrays.asList(options));
        Token token = new Token();
        token.issued = TestSupport.issue(serial, type, args.toArray(new String[0]));
        clickHandler(add, "handActivateRl");
        HandActiveActivity hand = next(add);
        type(hand, R.id.act_token, serial);
        type(hand, R.id.act_pwd, token.issued.get("MANUAL_PASSWORD"));
        type(hand, R.id.act_code, token.issued.get("MANUAL_CODE"));
        clickHandler(hand, "ok");
        String success = hand.getString(R.string.act_active_success);
        // Activation completes asynchronously. Matching the success message keeps an earlier or
        // error dialog from ending the wait.
        waitFor(() -> dialog() != null && dialog().isShowing()
                && success.equals(String.valueOf(shadowOf(dialog()).getMessage())));
        press(AlertDialog.BUTTON_POSITIVE);
        Activity naming = next(hand);
        type(naming, R.id.token_name, serial);
        clickHandler(naming, "ok");
        // Naming returns to the tab screen, whose current tab is expected to be the token list.
        token.list = currentTab(next(naming));
        return token;
    }

    /** Stores HOTP tokens as activation does and opens the OTP tab. */
    private static TokenActivity otpTab(CustomMenuTabActivity tabs, String... serials) {
        for (String serial : serials) {
            TestSupport.storeToken(tabs, serial);
        }
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        return currentTab(tabs);
    }

    private static View row(Activity list, int position) {
        ListView rows = list.findViewById(R.id.token_lv);
        // Measures and lays out at 480×800 so the ListView creates child rows; position is a child
        // index, so only rows laid out within that height can be reached.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        return rows.getChildAt(position);
    }

    private static void tap(TokenActivity list, int position) {
        ((ListView) list.findViewById(R.id.token_lv)).performItemClick(row(list, position), position, position);
        idle();
    }

    /** Long-presses the row and picks the context menu's item with that title. */
    private static void menu(TokenActivity list, int position, int title) {
        row(list, position).performLongClick();
        idle();
        AlertDialog menu = dialog();
        ListView items = menu.getListView();
        // Matches items by title text, so the menu's item order does not matter; a missing title
        // fails the test.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (list.getString(title).equals(items.getAdapter().getItem(i).toString())) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                idle();
                return;
            }
        }
        fail("no menu item " + list.getString(title));
    }

    /**
     * Registers the activity so leaveScreens() stops its countdown.
     */
    private static <T extends Activity> T screen(T activity) {
        SCREENS.add(activity);
        return activity;
    }

    /**
     * The caller's target type decides T; a wrong type fails with a ClassCastException at the call
     * site.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T crMenuItem(Token token, String handler) {
        tap(token.list, 0);
        CrOtpSelectActivity menu = next(token.list);
        clickHandler(menu, handler);
        return (T) next(menu);
    }

    private static void assertRefused(Activity input, int field, String value, String handler, int message) {
        type(input, field, value);
        clickHandler(input, handler);
        assertEquals(input.getString(message), shadowOf(dialog()).getMessage().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // The refused input must not have started any screen.
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    private static TextView view(View root, int id) {
        return root.findViewById(id);
    }

    private static String clipboard(Context context) {
        // Reads the primary clip as text, where the long press is expected to have put the code or
        // the device id.
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }

    // ---- the clock: the stored drift puts the app's time 4 s before a period ends ----

    private static void setDrift(Context context, long seconds) {
        // Reads the single config row, matched by "1=1", and writes back only its GMT drift, which
        // the app adds to the device clock.
        OtpConfigDao dao = OtpConfigDaoFactory.create(context);
        OtpConfig config = dao.query("1=1");
        config.setGmtDrift(seconds);
        dao.updateGmtDrift(config);
    }

    private static long nearPeriodEnd(Token token, int period) {
        long now = System.currentTimeMillis() / 1000;
        // With period 30 and now = 1000, now % 30 = 10 and the drift is 30 − 4 − 10 = 16. The
        // app's time is 1016, which is 4 s before 1020. When now % period exceeds period − 4 the
        // drift is negative, e.g. −2 for a remainder of 28.
        long drift = period - 4 - now % period;
        setDrift(token.list, drift);
        return drift;
    }

    /** Real time runs on (the countdown threads sleep for real) past the period's end; the screen takes its ticks. */
    private static void waitPastPeriodEnd() throws Exception {
        // 5.5 s covers the 4 s left in the period plus a margin for the screen's next tick.
        runFor(5500);
    }

    private static void runFor(long millis) throws InterruptedException {
        // Idles the main looper every 10 ms so UI updates that the countdown threads post are
        // applied while real time passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; idle()) {
            Thread.sleep(10);
        }
    }

    // ---- the stand-in's issuer and the RFC algorithms over its printed seed ----

    private static byte[] seed(Token token) {
        // The issuer's seed, as lowercase hex.
        return HexFormat.of().parseHex(token.issued.get("SEED_HEX"));
    }

    /** RFC 4226 (SHA-1, 6 digits). */
    private static String hotp(Token token, long counter) throws Exception {
        // The counter is written as 8 big-endian bytes, the HOTP message.
        return truncate(hmac("HmacSHA1", seed(token), ByteBuffer.allocate(8).putLong(counter).array()), 6);
    }

    /** RFC 6238 with T0 = 0 at the app's time (device clock plus drift). */
    private static String totp(Token token, long drift, int period) throws Exception {
        // App time = device seconds + drift; e.g. time 1016 with period 30 gives counter 33.
        return hotp(token, (System.currentTimeMillis() / 1000 + drift) / period);
    }

    /** RFC 6287 for the stand-in's suites OCRA-1:HOTP-SHA1-6:QAnn-TxxS|M: suite, 0, Q (128 bytes), T. */
    private static String ocra(Token token, String suiteKey, String question, long drift) throws Exception {
        String suite = token.issued.get(suiteKey);
        // For "OCRA-1:HOTP-SHA1-6:QA08-T30S" this yields ["HOTP", "SHA1", "6"], naming the HMAC
        // algorithm and the digit count.
        String[] function = suite.split(":")[1].split("-");
        // Takes the text after the last "-T", e.g. "30S" or "1M".
        String step = suite.substring(suite.lastIndexOf("-T") + 2);
        // The last character is the unit, so "30S" gives 30 s and "1M" gives 60 s.
        long seconds = Long.parseLong(step.substring(0, step.length() - 1))
                * (step.endsWith("M") ? 60 : step.endsWith("H") ? 3600 : 1);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        message.write(suite.getBytes("US-ASCII"));
        // A single zero byte separates the suite from the data inputs; no counter is written,
        // since the suites used here have none.
        message.write(0);
        // The question's ASCII bytes are zero-padded to 128 bytes; a longer question is cut to
        // 128.
        message.write(Arrays.copyOf(question.getBytes("US-ASCII"), 128));
        // The time step is the app's time divided by the step length, as 8 big-endian bytes.
        message.write(ByteBuffer.allocate(8).putLong((System.currentTimeMillis() / 1000 + drift) / seconds).array());
        return truncate(hmac("Hmac" + function[1], seed(token), message.toByteArray()), Integer.parseInt(function[2]));
    }

    private static byte[] hmac(String algorithm, byte[] key, byte[] message) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(message);
    }

    private static String truncate(byte[] hash, int digits) {
        // The low nibble of the last byte picks an offset of 0–15, so the four bytes read end at
        // index 18 at most, within a 20-byte SHA-1 output.
        int offset = hash[hash.length - 1] & 0xf;
        // Masking the top bit keeps the 31-bit value non-negative.
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        // Keeps the low digits and zero-pads them, e.g. 1234567 with 6 digits gives "234567" and
        // 12345 gives "012345".
        return String.format("%0" + digits + "d", binary % (int) Math.pow(10, digits));
    }
}
