/*
 * Tests the time screens reached from the Settings tab: typing an offline time, syncing with an
 * NTP server, auto sync at launch, and the TOTP code shown after a sync. Sync tests start the
 * SntpServer stub in a child JVM on a free loopback UDP port with a chosen offset, and point
 * AppConstants' NTP hosts, port and timeout at it. The @After hook destroys that process. Results
 * are read from the stored server offset, from the latest dialog's message, and from on-screen
 * times checked against the device clock plus the expected seconds. until polls and idles the main
 * looper, so results from the app's background sync can be seen.
 */
package com.dorvenor.otp.activity.time;

import static com.dorvenor.otp.activity.TestSupport.click;
import static com.dorvenor.otp.activity.TestSupport.clickHandler;
import static com.dorvenor.otp.activity.TestSupport.dialog;
import static com.dorvenor.otp.activity.TestSupport.idle;
import static com.dorvenor.otp.activity.TestSupport.next;
import static com.dorvenor.otp.activity.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.TestSupport;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import unnamed.AppConstants;
import unnamed.DateUtil;
import unnamed.SecretCodecFactory;
import unnamed.OtpHelper;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;

/** C1-C3 from the app's start; NTP goes to stubs/SntpServer.java, started here on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public class TimeTest {
    /**
     * The stub's child JVM; stays null in tests that never start it.
     */
    private Process standIn;

    @After
    public void stopStandIn() {
        if (standIn != null) {
            standIn.destroy();
        }
    }

    /** C1: a time typed 90 s ahead stores 90; the token clock and reset show device time + 90 s. */
    @Test
    public void timeSetByHandStoresItsOffset() throws Exception {
        Activity offline = timeScreen(TestSupport.startToTabs(), "offlineRl");
        // Starting in the first half of a second leaves about 500 ms for typing and the click, so
        // the typed time still gives exactly 90.
        while (System.currentTimeMillis() % 1000 > 500) {
            Thread.sleep(20); // typing and the click in the same second
        }
        TestSupport.type(offline, R.id.offline_time, DateUtil.formatDateTime(System.currentTimeMillis() + 90_000));
        click(offline, R.id.set_offling_time);
        assertEquals(offline.getString(R.string.act_set_gmt_time_success), message());
        // The offset is stored in seconds, so 90 s ahead is stored as 90.
        assertEquals(90, offset());
        // Waiting more than a second and then idling lets the screen's clock text refresh before
        // it is read.
        Thread.sleep(1100);
        idle();
        assertShowsDeviceTimePlus(90, text(offline, R.id.mtoken_time));
        click(offline, R.id.reset_offling_time);
        // Reset fills the input with the adjusted current time, not the raw device time.
        assertShowsDeviceTimePlus(90, text(offline, R.id.offline_time));
    }

    /** C1: an empty time and an impossible one are refused with the app's messages; nothing stored. */
    @Test
    public void emptyAndImpossibleTimesAreRefused() throws Exception {
        Activity offline = timeScreen(TestSupport.startToTabs(), "offlineRl");
        TestSupport.type(offline, R.id.offline_time, "");
        click(offline, R.id.set_offling_time);
        assertEquals(offline.getString(R.string.act_input_gmt_time), message());
        // Month 13, day 40 and hour 99 cannot be parsed, which gives a different message from the
        // empty case.
        TestSupport.type(offline, R.id.offline_time, "2026-13-40 99:00:00");
        click(offline, R.id.set_offling_time);
        assertEquals(offline.getString(R.string.act_input_gmt_time_error), message());
        // Neither refusal stores an offset, so it stays 0.
        assertEquals(0, offset());
    }

    /** C2: a sync against the stand-in 120 s ahead stores 120; with it stopped the sync fails and 120 stays. */
    @Test
    public void syncStoresTheServersOffsetAndAFailureKeepsIt() throws Exception {
        startStandIn(120);
        Activity online = timeScreen(TestSupport.startToTabs(), "onlineRl");
        assertEquals(online.getString(R.string.timesync_success), sync(online));
        assertEquals(120, offset());
        Thread.sleep(1100);
        idle();
        assertShowsDeviceTimePlus(120, text(online, R.id.standard_time_view));
        // The standard time view includes the offset, while the now view shows plain device time.
        assertShowsDeviceTimePlus(0, text(online, R.id.now_time_view));

        standIn.destroy();
        // Waiting for the process to end makes sure nothing answers on the port during the second
        // sync.
        standIn.waitFor();
        assertEquals(online.getString(R.string.timesync_error), sync(online));
        // A failed sync leaves the offset stored earlier.
        assertEquals(120, offset());
    }

    /** C3: auto sync on, Wi-Fi only on and Wi-Fi up: the next launch stores the stand-in's offset. */
    @Test
    public void autoSyncOverWifiRunsAtLaunch() throws Exception {
        Activity online = timeScreen(TestSupport.startToTabs(), "onlineRl");
        // The Wi-Fi-only row stays hidden until auto sync is switched on.
        assertEquals(View.GONE, online.findViewById(R.id.layout_is_wifi_set).getVisibility());
        click(online, R.id.toggle_auto_set);
        assertEquals(View.VISIBLE, online.findViewById(R.id.layout_is_wifi_set).getVisibility());
        click(online, R.id.toggle_is_wifi_set);
        // Makes the registered Wi-Fi network the active one as the connectivity manager reports
        // it.
        shadowOf(connectivity()).setActiveNetworkInfo(wifiUp());
        startStandIn(300);

        TestSupport.launch();
        // The launch syncs in the background, so the stored offset is polled for up to about 5 s.
        until(() -> offset() == 300);
    }

    /** C3: turning auto sync off turns Wi-Fi only off too, so a launch on Wi-Fi syncs nothing. */
    @Test
    public void autoSyncOffStopsWifiSyncToo() throws Exception {
        Activity online = timeScreen(TestSupport.startToTabs(), "onlineRl");
        click(online, R.id.toggle_auto_set);
        click(online, R.id.toggle_is_wifi_set);
        // The third click turns auto sync off again, and the row with the Wi-Fi switch is hidden.
        click(online, R.id.toggle_auto_set);
        assertEquals(View.GONE, online.findViewById(R.id.layout_is_wifi_set).getVisibility());
        wifiUp();
        startStandIn(300);

        TestSupport.launch();
        // A fixed wait is used because the expected outcome is that nothing happens, which until
        // cannot wait for.
        Thread.sleep(1500);
        assertEquals(0, offset());
    }

    /** C2 -> T2: after a sync 120 s ahead, the TOTP code shown is RFC 6238's code for device time + 120 s. */
    @Test
    public void totpCodeAfterSyncIsTheCodeForTheMovedTime() throws Exception {
        startStandIn(120);
        CustomMenuTabActivity tabs = TestSupport.startToTabs();
        TokenItem token = new TokenItem(); // TOTP, SHA-1, 6 digits, 30 s, stored as activation stores it
        token.setSn("C2000001");
        token.setName("c2");
        token.setType(1);
        token.setAlgid(1);
        token.setOtplen(6);
        token.setInterval(30);
        token.setCounter(2000000000);
        token.setPubkey(Base64.getEncoder().encodeToString(SEED));
        // updateToken rewrites the token using the stored key and the device fingerprint, so it
        // must run before insert.
        SecretCodecFactory.create().updateToken(token, OtpHelper.getStoredKey(tabs), OtpHelper.getDeviceFingerprint(tabs));
        TokenDaoFactory.create(tabs).insert(token);
        sync(timeScreen(tabs, "onlineRl"));

        // If more than 26 s of the 30 s step have passed, the loop waits for the next step, so the
        // shown code and the computed one fall in the same step; at 28 s it sleeps until 0.
        while ((System.currentTimeMillis() / 1000) % 30 > 26) {
            Thread.sleep(100); // not at a period's edge
        }
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        Activity list = TestSupport.currentTab(tabs);
        ListView tokens = list.findViewById(R.id.token_lv);
        // Clicking row 0 opens that token's screen, which next then returns.
        tokens.performItemClick(tokens.getAdapter().getView(0, null, tokens), 0, 0);
        String shown = text(next(list), R.id.totp_tkn);
        // The expected code is computed for device time plus the 120 s stored by the sync.
        assertEquals(totp(System.currentTimeMillis() / 1000 + 120), shown);
    }

    /**
     * 20 ASCII bytes used both as the token's pubkey and as the HMAC key in totp.
     */
    private static final byte[] SEED = "12345678901234567890".getBytes();

    /** RFC 6238 with HMAC-SHA1, T0 0, 30 s steps, 6 digits. */
    static String totp(long seconds) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SEED, "HmacSHA1"));
        // The counter is seconds / 30 as 8 big-endian bytes; for example, 59 s gives step 1.
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(seconds / 30).array());
        // The low 4 bits of the last byte of the 20-byte SHA-1 digest pick an offset from 0 to 15.
        // The four bytes there, with the top bit masked off, form a 31-bit value.
        int o = h[19] & 0xf;
        int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
        // The value mod one million is zero-padded to six digits, so 1234 becomes "001234".
        return String.format("%06d", bin % 1000000);
    }

    /** Settings tab -> Time -> the row that calls this handler. */
    static Activity timeScreen(CustomMenuTabActivity tabs, String row) {
        // Tab 2 is the Settings tab.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        Activity settings = TestSupport.currentTab(tabs);
        // clickHandler calls the click handler with that name; row then chooses between the
        // offline and online screens.
        clickHandler(settings, "timeSetRl");
        Activity time = next(settings);
        clickHandler(time, row);
        return next(time);
    }

    /** Taps sync and waits for the result message. */
    static String sync(Activity online) throws Exception {
        // The dialog shown before the tap is kept, so an older dialog is not taken for the result.
        AlertDialog before = dialog();
        click(online, R.id.sync_time_btn);
        // The progress dialog shown during the sync is skipped; the wait ends at the first new
        // dialog that is not a progress dialog.
        until(() -> dialog() != before && !(dialog() instanceof ProgressDialog));
        return message();
    }

    void startStandIn(int offsetSeconds) throws Exception {
        int port;
        // Binding to port 0 lets the OS choose a free UDP port. The socket is closed so the stub
        // can bind to that port.
        try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // Runs the stub as a single-file source program with the test's own java binary; the
        // stubs.dir system property must be set.
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                System.getProperty("stubs.dir") + "/SntpServer.java", "" + port, "" + offsetSeconds)
                .redirectErrorStream(true).start();
        // Blocks until the stub prints ready, so it is listening before any sync runs.
        assertEquals("ready", new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine());
        // Both server hosts point to loopback, so whichever one the app picks reaches the stub.
        AppConstants.ntpServerUs = AppConstants.ntpServerCn = "127.0.0.1";
        AppConstants.ntpPort = port;
        // A short timeout keeps a failing sync quick.
        AppConstants.ntpTimeoutMillis = 1000;
    }

    /** Wi-Fi connected (Robolectric's connectivity host); returns its NetworkInfo. */
    static NetworkInfo wifiUp() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Registers the network for TYPE_WIFI only; the active network is set separately.
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        return wifi;
    }

    static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    static long offset() {
        return OtpHelper.getServerTimeOffset(RuntimeEnvironment.getApplication());
    }

    static String message() {
        // The message of whichever dialog TestSupport.dialog currently returns.
        return shadowOf(dialog()).getMessage().toString();
    }

    static void assertShowsDeviceTimePlus(int seconds, String shown) {
        // The difference is in milliseconds, and the shown time has whole seconds. For example,
        // device time 12:00:00.700 plus 90 s shows 12:01:30, which gives -700, inside the window
        // from -2500 to 1000.
        long diff = DateUtil.parseDateTime(shown).getTime() - System.currentTimeMillis() - seconds * 1000L;
        assertTrue(shown, diff > -2500 && diff < 1000);
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // Tries up to 100 times, 50 ms apart with the main looper idled, about 5 s in all; the
        // final assert fails if the condition is still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
