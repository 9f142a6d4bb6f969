/*
 * Drives the add-token flows under Robolectric, from the Add tab through a camera scan, online or
 * offline activation, manual entry and naming, checking what each screen shows and what ends up in
 * the token list. Each test starts from the tabs, and the private helpers chain the user's steps.
 * scan draws a QR code into a fake NV21 preview frame and feeds it to the capture screen until
 * that screen finishes, then hands its result back to the Add tab by hand. confirmSuccess and
 * nameAs then carry on through the success dialog and the naming screen into a freshly opened
 * token list. The issue helper supplies each token's codes, and the @Before method resets host
 * state so every test opens its own camera.
 */
package com.dorvenor.otp.activity.add;

import static com.dorvenor.otp.activity.TestSupport.clickHandler;
import static com.dorvenor.otp.activity.TestSupport.currentTab;
import static com.dorvenor.otp.activity.TestSupport.dialog;
import static com.dorvenor.otp.activity.TestSupport.idle;
import static com.dorvenor.otp.activity.TestSupport.issue;
import static com.dorvenor.otp.activity.TestSupport.next;
import static com.dorvenor.otp.activity.TestSupport.press;
import static com.dorvenor.otp.activity.TestSupport.text;
import static com.dorvenor.otp.activity.TestSupport.type;
import static com.dorvenor.otp.activity.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.TestSupport;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import unnamed.CameraManager;
import unnamed.OtpHelper;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;

@RunWith(RobolectricTestRunner.class)
public class AddTokenTest {

    /**
     * Runs before each test. The media info provider gives every sound source a 300 ms duration
     * with no preparation delay, so the shadow media player can prepare the capture screen's beep.
     * Clearing the static field by reflection means no Camera left open by an earlier test is
     * reused.
     */
    @Before
    public void host() {
        // The beep's sound file, as the host's media player knows it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // A new process: the scanner's camera singleton starts afresh.
        ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
    }

    /** A1: a frame without a code asks for the next; a QR frame returns its text, with the vibration. */
    @Test
    public void a1ScanReturnsTheQrText() throws Exception {
        AddActivity add = currentTab(TestSupport.startToTabs());
        clickHandler(add, "scanRl");
        CaptureActivity capture = next(add);
        // The camera is opened only after the preview surface is reported as created, so
        // openCamera must run before the preview and autofocus checks can pass.
        Camera camera = openCamera(capture);
        ShadowCamera shadowCamera = shadowOf(camera);
        assertTrue(shadowCamera.isPreviewing());
        assertTrue(shadowCamera.hasRequestedAutoFocus());

        // The empty frame goes first so that the QR frame below can only be decoded if the scanner
        // kept taking frames after a decode that found nothing.
        shadowCamera.invokePreviewCallback(frame(camera, null));
        byte[] qr = frame(camera, "hello scanner");
        // waitFor repeats the lambda until it returns true, so the same QR frame is offered again
        // on every poll instead of once.
        waitFor(() -> {
            shadowCamera.invokePreviewCallback(qr);
            return capture.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The decoded text comes back in the result intent under the extra key scanner; scan below
        // passes this same intent on to the Add tab.
        assertEquals("hello scanner", shadowOf(capture).getResultIntent().getStringExtra("scanner"));
        Vibrator vibrator = (Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow vibrator records the duration of the last vibrate call, so this checks for a
        // 200 ms pulse after a successful decode.
        assertEquals(200L, shadowOf(vibrator).getMilliseconds());
    }

    /** A2: an online QR without password: the server's reply is decoded, stored and named. */
    @Test
    public void a2OnlineQrWithoutPassword() throws Exception {
        AddActivity add = currentTab(TestSupport.startToTabs());
        // issue returns one entry for each form of the new token; ONLINE_QR is the text this test
        // puts into the scanned QR code.
        scan(add, issue("A2-TOTP", "TOTP").get("ONLINE_QR"));
        Activity naming = confirmSuccess(add);
        // The naming screen opens prefilled with the serial, so leaving it unchanged would store
        // the serial as the name.
        assertEquals("A2-TOTP", text(naming, R.id.token_name));
        // nameAs maps serial to name from the list shown afterwards, so this shows that the name
        // was stored against the serial A2-TOTP.
        assertEquals("work", nameAs(naming, "work").get("A2-TOTP"));
    }

    /** A3: a QR that needs a password asks for it; the server refuses a wrong one; the right one activates. */
    @Test
    public void a3OnlineQrWithPassword() throws Exception {
        AddActivity add = currentTab(TestSupport.startToTabs());
        // The --password 4321 option makes the issued QR require that activation password before
        // the server activates it.
        scan(add, issue("A3-HOTP", "HOTP", "--password", "4321").get("ONLINE_QR"));
        waitForMessage(add, R.string.act_need_active_pwd);
        press(AlertDialog.BUTTON_POSITIVE);
        SetActPwdActivity password = next(add);

        // 9999 is wrong on purpose: the server's refusal has to show act_online_active_err2 and
        // leave the password screen open for another try.
        type(password, R.id.et_active_pwd, "9999");
        clickHandler(password, "activeTkn");
        waitForMessage(password, R.string.act_online_active_err2);
        press(AlertDialog.BUTTON_POSITIVE);
        // The screen is still open after the error is dismissed, so the second attempt below
        // reuses the same activity.
        assertFalse(password.isFinishing());

        type(password, R.id.et_active_pwd, "4321");
        clickHandler(password, "activeTkn");
        // confirmSuccess starts from the password screen rather than the Add tab, because the
        // success dialog and the naming screen now come from there.
        Activity naming = confirmSuccess(password);
        assertEquals("home", nameAs(naming, "home").get("A3-HOTP"));
    }

    /** A4: an offline QR for another device is refused; one for this device activates without a server. */
    @Test
    public void a4OfflineQrIsBoundToTheDevice() throws Exception {
        AddActivity add = currentTab(TestSupport.startToTabs());
        // The --device option binds the offline QR to a device fingerprint. This one is not the
        // device's own, so the app shows the device-mismatch message.
        scan(add, issue("A4-OTHER", "TOTP", "--device", "12345678901234567890").get("OFFLINE_QR"));
        waitForMessage(add, R.string.act_offline_act_udid_err);
        press(AlertDialog.BUTTON_POSITIVE);

        // Binding the QR to OtpHelper.getDeviceFingerprint makes it valid here. The CR type also
        // takes this path through a type other than TOTP and HOTP.
        scan(add, issue("A4-CR", "CR", "--device", OtpHelper.getDeviceFingerprint(add)).get("OFFLINE_QR"));
        Activity naming = confirmSuccess(add);
        assertEquals("bank", nameAs(naming, "bank").get("A4-CR"));
    }

    /** A5: the manual code is shown in groups of five; 24 digits are refused; reset clears; 25 activate. */
    @Test
    public void a5ManualActivation() throws Exception {
        AddActivity add = currentTab(TestSupport.startToTabs());
        // The manual code is issued for this device's fingerprint too, together with the password
        // that is typed beside it.
        Map<String, String> token = issue("A5-TOTP", "TOTP", "--device", OtpHelper.getDeviceFingerprint(add));
        String code = token.get("MANUAL_CODE");
        clickHandler(add, "handActivateRl");
        HandActiveActivity hand = next(add);

        type(hand, R.id.act_token, "A5-TOTP");
        type(hand, R.id.act_pwd, token.get("MANUAL_PASSWORD"));
        type(hand, R.id.act_code, code.substring(0, 24));
        // The regex adds a space after every group of five digits except the last one. For
        // example, 24 digits become groups of 5, 5, 5, 5 and 4, which is four spaces and 28
        // characters, and the field must show exactly this.
        assertEquals(code.substring(0, 24).replaceAll("\\d{5}(?!$)", "$0 "), text(hand, R.id.act_code));
        clickHandler(hand, "ok");
        // With 24 digits, OK has to be refused by the length check and show the length tip.
        assertMessage(R.string.act_act_code_lenth_tip);
        press(AlertDialog.BUTTON_POSITIVE);

        // Reset must clear all three fields; their concatenation is empty only if each of them is
        // empty.
        clickHandler(hand, "reset");
        assertEquals("", text(hand, R.id.act_token) + text(hand, R.id.act_pwd) + text(hand, R.id.act_code));

        type(hand, R.id.act_token, "A5-TOTP");
        type(hand, R.id.act_pwd, token.get("MANUAL_PASSWORD"));
        // The full code is typed without spaces, and the field inserts its own grouping as checked
        // above.
        type(hand, R.id.act_code, code);
        clickHandler(hand, "ok");
        Activity naming = confirmSuccess(hand);
        assertEquals("A5-TOTP", text(naming, R.id.token_name));
        // A six-digit code read from the list shows that the activated token generates codes.
        assertTrue(TestSupport.code(naming, "A5-TOTP").matches("\\d{6}"));
        assertEquals("vpn", nameAs(naming, "vpn").get("A5-TOTP"));
    }

    /** A6: a serial already stored asks first; Cancel keeps the token, OK replaces it. */
    @Test
    public void a6StoredSerialIsReplacedAfterConfirm() throws Exception {
        AddActivity add = currentTab(TestSupport.startToTabs());
        // The same offline QR text is scanned twice: first to store the token, then to hit the
        // case where the serial is already stored.
        String qr = issue("A6-HOTP", "HOTP", "--device", OtpHelper.getDeviceFingerprint(add)).get("OFFLINE_QR");
        scan(add, qr);
        // nameAndOpenTabs stops at the tab host, so the test can return to the Add tab by clicking
        // tab 0.
        CustomMenuTabActivity tabs = nameAndOpenTabs(confirmSuccess(add), "old");

        tabs.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        // add is fetched again because the earlier AddActivity belongs to the previous tab host.
        add = currentTab(tabs);
        scan(add, qr);
        waitForMessage(add, R.string.act_active_tkn_tip);
        press(AlertDialog.BUTTON_NEGATIVE);
        // getProgressDialog is a static accessor that takes the instance. After Cancel, the
        // progress dialog must be gone and the stored name must be unchanged.
        assertFalse(AddActivity.getProgressDialog(add).isShowing());
        // findOne takes a where clause; the serial is kept in the token column.
        assertEquals("old", TokenDaoFactory.create(add).findOne("token='A6-HOTP'").getName());

        scan(add, qr);
        waitForMessage(add, R.string.act_active_tkn_tip);
        press(AlertDialog.BUTTON_POSITIVE);
        Map<String, String> names = nameAs(confirmSuccess(add), "new");
        assertEquals("new", names.get("A6-HOTP"));
        assertEquals(1, names.size());
    }

    /** A7: a name must not be blank, at most 32 bytes, and not another token's. */
    @Test
    public void a7NameMustBeGivenShortAndUnique() throws Exception {
        AddActivity add = currentTab(TestSupport.startToTabs());
        // A token is stored under mail before the new one is named, so the duplicate-name check
        // below has something to hit.
        TestSupport.storeToken(add, "mail");
        scan(add, issue("A7-TOTP", "TOTP", "--device", OtpHelper.getDeviceFingerprint(add)).get("OFFLINE_QR"));
        SetTokenNameActivity naming = confirmSuccess(add);

        // An empty name must bring up the input tip; this is the first of the three name checks.
        type(naming, R.id.token_name, "");
        clickHandler(naming, "ok");
        assertMessage(R.string.act_input_tkn_name);
        press(AlertDialog.BUTTON_POSITIVE);

        type(naming, R.id.token_name, "mail");
        clickHandler(naming, "ok");
        assertMessage(R.string.act_tkn_name_is_exist);
        press(AlertDialog.BUTTON_POSITIVE);

        // 32 ASCII characters, at one byte each, reach the limit exactly. Appending a 33rd must be
        // rejected by the field itself with a toast, which leaves 32.
        type(naming, R.id.token_name, "abcdefghijklmnopqrstuvwxyz012345");
        ((TextView) naming.findViewById(R.id.token_name)).append("6");
        assertEquals(naming.getString(R.string.act_tkn_name_length_tip), TestSupport.toast());
        assertEquals(32, text(naming, R.id.token_name).length());

        // mail2 differs from the stored mail, so it passes the uniqueness check.
        assertEquals("mail2", nameAs(naming, "mail2").get("A7-TOTP"));
    }

    // ---- the user's steps ----

    /** Scans the text with the camera and hands the result back to the Add tab. */
    private static void scan(AddActivity add, String text) throws Exception {
        clickHandler(add, "scanRl");
        // The start request is peeked before next takes the capture screen, because receiveResult
        // needs the original intent to match the result to its request.
        Intent request = shadowOf(add).peekNextStartedActivity();
        CaptureActivity capture = next(add);
        Camera camera = openCamera(capture);
        byte[] qr = frame(camera, text);
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(qr);
            return capture.isFinishing();
        });
        // The capture result is delivered by hand, since Robolectric does not route it back when
        // the capture screen finishes. idle then runs whatever the Add tab posts in response.
        shadowOf(add).receiveResult(request, shadowOf(capture).getResultCode(),
                shadowOf(capture).getResultIntent());
        idle();
    }

    /** Waits for the success dialog and presses OK, which opens the naming screen. */
    private static <T extends Activity> T confirmSuccess(Activity from) throws Exception {
        // The generic return lets callers assign the result to the naming screen's type; the cast
        // is only checked at that assignment.
        waitForMessage(from, R.string.act_active_success);
        press(AlertDialog.BUTTON_POSITIVE);
        return next(from);
    }

    /** Names the token; returns the token list of the tabs that open next, serial to name. */
    private static Map<String, String> nameAs(Activity naming, String name) {
        // Typing the name and pressing ok opens the tab host, and its current tab is read as the
        // OTP list.
        return names(currentTab(nameAndOpenTabs(naming, name)));
    }

    private static CustomMenuTabActivity nameAndOpenTabs(Activity naming, String name) {
        type(naming, R.id.token_name, name);
        clickHandler(naming, "ok");
        return next(naming);
    }

    /** The OTP tab's token list, serial to name. */
    private static Map<String, String> names(Activity otpTab) {
        // Keys are serials, so if a serial appeared twice only its last name would be kept.
        Map<String, String> names = new HashMap<>();
        ListView list = otpTab.findViewById(R.id.token_lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TokenItem token = (TokenItem) list.getAdapter().getItem(i);
            names.put(token.getSn(), token.getName());
        }
        return names;
    }

    private static void assertMessage(int message) {
        AlertDialog shown = dialog();
        assertTrue(shown.isShowing());
        // The expected text is resolved from the resource in the dialog's own context and compared
        // with the shown message.
        assertEquals(shown.getContext().getString(message), shadowOf(shown).getMessage().toString());
    }

    /**
     * Unlike assertMessage, this waits until an alert with this message is showing, for steps
     * whose dialog does not appear at once.
     */
    private static void waitForMessage(Activity activity, int message) throws Exception {
        String expected = activity.getString(message);
        // dialog() can be null before any alert exists, and String.valueOf turns a null message
        // into text instead of throwing.
        waitFor(() -> dialog() != null && dialog().isShowing()
                && expected.equals(String.valueOf(shadowOf(dialog()).getMessage())));
    }

    // ---- the activation server's issuer and the camera ----

    /** The surface appears (the fake holder does not call back by itself) and the camera opens on it. */
    private static Camera openCamera(CaptureActivity capture) {
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // idle lets the activity finish its work after the surface callbacks. Reflection then
        // reads the singleton's private camera field to reach the Camera it opened.
        idle();
        return ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
    }

    /** An NV21 preview frame at the camera's preview size: white, with the QR code in its centre. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        // The frame follows the preview size the scanner configured, so its length matches what
        // the decoder expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a width*height luminance plane followed by interleaved chroma at quarter
        // resolution, which is half as many bytes again. For example, 640x480 gives 307200 +
        // 153600 = 460800 bytes.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // Luminance 255 is white; the chroma bytes set below to 128 are neutral, so the frame
        // carries no colour.
        Arrays.fill(yuv, (byte) 255);
        Arrays.fill(yuv, size.width * size.height, yuv.length, (byte) 128);
        if (text != null) {
            // A 200x200 module bitmap is centred by the offsets below, so the preview has to be at
            // least 200 pixels in each dimension.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            int left = (size.width - code.getWidth()) / 2;
            int top = (size.height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    if (code.get(x, y)) {
                        // Only dark modules are written, as luminance 0 (black); the chroma plane
                        // stays neutral.
                        yuv[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return yuv;
    }
}
