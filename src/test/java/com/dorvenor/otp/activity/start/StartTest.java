/*
 * Robolectric tests of the app's launch path through MainActivity: the root warning with its
 * continue and exit buttons, the intro pager, the init screen and the tab host. Each test launches
 * with TestSupport.launch, presses buttons and takes the activity started next with
 * TestSupport.next. State left by an earlier launch in the same test (checkbox, shared
 * preferences, stored tokens) decides where a later launch goes, so the order of steps inside each
 * test matters.
 */
package com.dorvenor.otp.activity.start;

import static com.dorvenor.otp.activity.TestSupport.click;
import static com.dorvenor.otp.activity.TestSupport.launch;
import static com.dorvenor.otp.activity.TestSupport.next;
import static com.dorvenor.otp.activity.TestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvenor.otp.activity.R;
import com.dorvenor.otp.activity.TestSupport;
import com.dorvenor.otp.activity.add.AddActivity;
import com.dorvenor.otp.activity.introduct.ScrollLayout;
import com.dorvenor.otp.activity.introduct.ScrollLayoutActivity;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;
import com.dorvenor.otp.activity.main.MainActivity;
import com.dorvenor.otp.activity.token.TokenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Permission;

import unnamed.OtpHelper;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** S1: a first launch shows the intro, whose start button opens the tabs on Add; later the tabs. */
    @Test
    public void firstLaunchShowsIntroThenTabsAndLaterLaunchOpensTabs() {
        // The first launch stops on the warning screen, so continue must be pressed before the
        // intro starts.
        MainActivity main = launch();
        click(main, R.id.continu_btn);
        ScrollLayoutActivity intro = next(main);
        // On the last page the dots are hidden; the device id and Start keep the first page's places.
        int[] firstPage = {intro.findViewById(R.id.init_udid).getTop(), intro.findViewById(R.id.startBtn1).getTop()};
        ((ScrollLayout) intro.findViewById(R.id.ScrollLayout)).snapToPage(2);
        // snapToPage scrolls through posted main-looper work, so the looper is idled before
        // visibility and positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, intro.findViewById(R.id.llayout).getVisibility());
        // The tops of the device id text and of Start are compared with page one's, so hiding the
        // dots row must not move either view.
        assertArrayEquals(firstPage, new int[] {intro.findViewById(R.id.init_udid).getTop(), intro.findViewById(R.id.startBtn1).getTop()});
        click(intro, R.id.startBtn1);
        CustomMenuTabActivity tabs = next(intro);
        assertTrue(TestSupport.currentTab(tabs) instanceof AddActivity);

        // A second launch in the same test runs after the intro has been seen, so continue now
        // goes straight to the tabs.
        MainActivity again = launch();
        click(again, R.id.continu_btn);
        assertTrue(next(again) instanceof CustomMenuTabActivity);
    }

    /** S2: the root warning waits for continue; its checkbox is remembered; exit closes. */
    @Test
    public void rootWarningWaitsAndRemembersItsCheckbox() {
        MainActivity main = launch();
        // Nothing has been started yet, because the warning waits for a button.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.exit_btn);
        assertTrue(main.isFinishing());

        main = launch();
        ((CheckBox) main.findViewById(R.id.root_cb)).setChecked(true);
        click(main, R.id.continu_btn);
        // Checking the box does not skip the intro on this launch; it only changes what the next
        // launch does.
        assertTrue(next(main) instanceof ScrollLayoutActivity);

        // Turned off: the next launch goes on without waiting.
        assertTrue(next(launch()) instanceof CustomMenuTabActivity);
    }

    /** S3: the device id in groups of five on the intro and on the init screen, whose Activate opens the tabs. */
    @Test
    public void deviceIdIsShownInGroupsOfFive() {
        MainActivity main = launch();
        click(main, R.id.continu_btn);
        ScrollLayoutActivity intro = next(main);
        // The fingerprint must have at least ten digits for the substrings taken below.
        String udid = OtpHelper.getDeviceFingerprint(intro);
        assertTrue(udid.matches("\\d{10,}"));
        String grouped = text(intro, R.id.init_udid);
        // The regex puts a space after every full five-digit group except one at the very end, so
        // "123456789012" becomes "12345 67890 12"; endsWith allows a label before the digits.
        assertTrue(grouped, grouped.endsWith(udid.replaceAll("\\d{5}(?!$)", "$0 ")));
        assertTrue(grouped.contains(udid.substring(0, 5) + " " + udid.substring(5, 10)));

        // The init screen is routed to while firstInit is still set.
        main.getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit().putBoolean("firstInit", true).commit();
        main = launch();
        click(main, R.id.continu_btn);
        // The init screen must show exactly the same text as the intro, including any label.
        assertEquals(grouped, ((TextView) main.findViewById(R.id.init_udid)).getText().toString());
        click(main, R.id.btn_activate);
        assertTrue(next(main) instanceof CustomMenuTabActivity);
    }

    /** S4: with a token the tabs open on OTP, blue; Back asks to exit, and OK ends the process. */
    @Test
    public void tabsOpenOnOtpWithTokensAndBackEndsTheApp() {
        // The tabs are reached first so that there is a context from which to create the DAO and
        // store a token before the relaunch.
        CustomMenuTabActivity tabs = TestSupport.startToTabs();
        TokenItem token = new TokenItem();
        token.setSn("S4000001");
        token.setName("s4");
        TokenDaoFactory.create(tabs).insert(token);

        MainActivity main = launch();
        click(main, R.id.continu_btn);
        tabs = next(main);
        Activity otp = TestSupport.currentTab(tabs);
        assertTrue(otp instanceof TokenActivity);
        int blue = tabs.getResources().getColor(R.color.blue);
        // With a stored token the OTP label is blue and the Add label is gray.
        assertEquals(blue, CustomMenuTabActivity.getOtpLabel(tabs).getCurrentTextColor());
        assertEquals(tabs.getResources().getColor(R.color.gray),
                CustomMenuTabActivity.getAddLabel(tabs).getCurrentTextColor());
        // Switching to tab 2 must set an animation on the new tab's view.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        assertNotNull(tabs.getTabHost().getCurrentView().getAnimation());

        // Back is sent straight to the OTP tab's activity, which answers by showing the exit
        // dialog.
        otp.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = TestSupport.dialog();
        assertTrue(exit.isShowing());
        SecurityManager before = System.getSecurityManager();
        // The replacement manager allows every permission check but turns System.exit into
        // ExitCalled, so the test JVM keeps running and the test can see that exit was asked for.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            TestSupport.press(AlertDialog.BUTTON_POSITIVE);
            // Reached only if pressing OK returns without calling exit.
            throw new AssertionError("the process did not end");
        } catch (ExitCalled expected) {
            // The tabs must already be finishing when exit is called.
            assertTrue(tabs.isFinishing());
        } finally {
            // The earlier manager is restored even when an assertion fails, so later tests exit as
            // usual.
            System.setSecurityManager(before);
        }
    }

    /**
     * A separate subtype, so that only the exit hook's exception is caught and not any other
     * SecurityException.
     */
    private static final class ExitCalled extends SecurityException {
    }
}
