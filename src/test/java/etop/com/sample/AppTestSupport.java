package etop.com.sample;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.utils.Utils;
import stubs.server.StubServer;

/**
 * What the job tests share: the server stand-in on the port the build's settings name, waiting
 * for Volley's answers on the paused main looper, and a login through the app's own screen.
 */
public final class AppTestSupport {

    private static StubServer server;

    private AppTestSupport() {
    }

    /** The server stand-in, started once per test JVM on the port of vinscan.server.url. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(java.net.URI.create(System.getProperty("vinscan.server.url")).getPort());
        }
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A phone as the app finds one: it has an Android id, and the FileProvider knows this test's
     * storage folders (Robolectric gives each test its own; FileProvider keeps the first it saw).
     * Call before each test.
     */
    public static void phone() {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, letting its clock go on 50 ms a turn, until the condition holds;
     * fails after thirty seconds.
     */
    public static void idleUntil(Callable<Boolean> condition) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        try {
            while (!condition.call()) {
                if (System.nanoTime() > deadline) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent awaitStarted(final Activity activity) {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void awaitToast(final String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        v.performClick();
    }

    /** The permissions the first-run screen asks for, allowed. */
    public static void allowPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A car saved in the active template table as VehicleDetailsActivity saves one. */
    public static void saveCar(CarDatabaseHelper db, String vin) {
        long now = System.currentTimeMillis();
        db.insertTemplate1Row(context(), now, now, now, vin, "2019", "Toyota", "Toyota", "Camry", "12000 Km",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "0", "crc" + vin);
    }

    /** A user on the server, logged in through LoginActivity as a person would; returns its name. */
    public static String logIn(String userName) {
        server();
        if (!server.userExists(userName)) {
            server.addUser(userName, "Secret#123", "86", "CN", "138" + Math.abs(userName.hashCode() % 100000000), userName + "@example.com");
        }
        // The first-run screen has run and its permissions were allowed.
        allowPermissions();
        Utils.putBooleanPref(context(), "is_first", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, com.vtscan.asian.chinese.R.id.et_user_name, userName);
        type(login, com.vtscan.asian.chinese.R.id.et_password, "Secret#123");
        click(login, com.vtscan.asian.chinese.R.id.tv_login);
        awaitStarted(login);
        return userName;
    }
}
