package com.dorvenor.otp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.FileObserver;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvenor.otp.activity.main.App;
import com.dorvenor.otp.activity.main.CustomMenuTabActivity;
import com.dorvenor.otp.activity.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.WatchService;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.LockPatternUtils;
import unnamed.SecretCodecFactory;
import unnamed.OtpHelper;
import unnamed.TokenDaoFactory;
import unnamed.TokenItem;

/**
 * The host's part of starting the app, as Android does it: the App from the manifest (Robolectric
 * creates it), the manifest's permissions granted as at install, MainActivity started through the
 * launcher intent, and every activity that an activity starts created in its turn.
 */
public final class TestSupport {
    private static Application lastApp;

    private TestSupport() {
    }

    /**
     * Each test gets a new process in Android's terms: Robolectric gives it a new App and data
     * dirs, and the app's process-wide singletons are dropped here so they bind to them.
     */
    private static void newProcessIfNewApp(Application app) {
        if (app == lastApp) {
            return;
        }
        try {
            if (lastApp != null) {
                // Robolectric's FileObserver keeps a WatchService (an inotify instance) open after
                // stopWatching: close the old App's, or every test leaks one.
                FileObserver old = (FileObserver) field(LockPatternUtils.class, "fileObserver")
                        .get(((App) lastApp).getLockPatternUtils());
                old.stopWatching();
                ((WatchService) field(ShadowFileObserver.class, "watchService").get(Shadow.extract(old))).close();
            }
            field(unnamed.OtpDatabaseHelper.class, "instance").set(null, null);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
        unnamed.SessionTimeoutManager.instance = null;
        lastApp = app;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Grants the manifest's permissions and starts the launcher activity. */
    public static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        newProcessIfNewApp(app);
        try {
            String[] perms = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(perms);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = (MainActivity) Robolectric.buildActivity(
                activityClass(launcher), launcher).setup().get();
        idle();
        return main;
    }

    /** First launch: past the root warning (continue) and the intro's start button to the tabs. */
    public static CustomMenuTabActivity startToTabs() {
        MainActivity main = launch();
        if (main.findViewById(R.id.root_cb) != null && !main.isFinishing()) {
            click(main, R.id.continu_btn);
        }
        Activity next = next(main);
        if (!(next instanceof CustomMenuTabActivity)) {
            click(next, R.id.startBtn1);
            next = next(next);
        }
        return (CustomMenuTabActivity) next;
    }

    /** The activity that {@code from} started last, created, started and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        T started = (T) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        idle();
        return started;
    }

    /** The activity shown in the tab host's current tab. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T currentTab(CustomMenuTabActivity tabs) {
        idle();
        return (T) tabs.getCurrentActivity();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        }
        shown(view);
        view.performClick();
        idle();
    }

    /** Clicks the view whose android:onClick names {@code handler} (rows that have no id). */
    public static void clickHandler(Activity activity, String handler) {
        View view = findHandler(activity.getWindow().getDecorView(), handler);
        if (view == null) {
            throw new AssertionError("no view calls " + handler);
        }
        shown(view);
        view.performClick();
        idle();
    }

    /** A user can press only what is on the screen. */
    private static void shown(View view) {
        if (!view.isShown()) {
            throw new AssertionError(view + " is not on the screen");
        }
    }

    private static View findHandler(View view, String handler) {
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        if (listener != null) {
            try {
                Field name = listener.getClass().getDeclaredField("mMethodName");
                name.setAccessible(true);
                if (handler.equals(name.get(listener))) {
                    return view;
                }
            } catch (ReflectiveOperationException e) {
                // another kind of listener
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findHandler(((ViewGroup) view).getChildAt(i), handler);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Stores an HOTP token (SHA-1, 6 digits, valid until 2033) as activation does: the seed under
     * the current token key, then the row.
     */
    public static void storeToken(Context context, String serial) {
        TokenItem token = new TokenItem();
        token.setSn(serial);
        token.setName(serial);
        token.setAlgid(1);
        token.setOtplen(6);
        token.setCounter(2000000000);
        token.setPubkey("MTIzNDU2Nzg5MDEyMzQ1Njc4OTA=");
        SecretCodecFactory.create().updateToken(token, OtpHelper.getStoredKey(context),
                OtpHelper.getDeviceFingerprint(context));
        TokenDaoFactory.create(context).insert(token);
    }

    /** The code the app computes now for a stored token (HOTP: at its stored counter). */
    public static String code(Context context, String serial) {
        return OtpHelper.genOtpValue(context, TokenDaoFactory.create(context).findOne("token='" + serial + "'"));
    }

    /**
     * Issues a token with the activation server stand-in's issuer, into the running server's
     * state dir; returns its KEY=value lines (SEED_HEX, ONLINE_QR, OFFLINE_QR, MANUAL_CODE, ...).
     */
    public static Map<String, String> issue(String serial, String type, String... options) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                System.getProperty("stubs.dir") + "/ActivationServer.java", "issue",
                System.getProperty("actserver.dir"), serial, type, "--url", System.getProperty("actserver.url")));
        command.addAll(Arrays.asList(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Map<String, String> issued = new HashMap<>();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            for (String line = out.readLine(); line != null; line = out.readLine()) {
                issued.put(line.substring(0, Math.max(0, line.indexOf('='))), line.substring(line.indexOf('=') + 1));
            }
        }
        if (process.waitFor() != 0) {
            throw new AssertionError(issued.toString());
        }
        return issued;
    }

    /** Runs the main looper until the condition holds; worker threads (decoder, HTTP) run meanwhile. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); idle()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Presses a button of the latest AlertDialog, e.g. AlertDialog.BUTTON_POSITIVE. */
    public static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock (SystemClock) on and runs what became due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
