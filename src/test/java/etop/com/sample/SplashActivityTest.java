/*
 * Checks where SplashActivity leads. Each launch uses the package's launcher intent, and
 * awaitStarted returns the intent the splash starts, which depends on the is_first and is_login
 * preferences. A further check shows that stopping during the logo delay starts nothing until the
 * activity comes back. Another shows that a phone with a root su binary shows a note, sends one
 * alert to the server and goes no further.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.awaitStarted;
import static etop.com.sample.AppTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vtscan.asian.chinese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import etop.com.sample.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.phone();
    }

    private Intent launch() {
        // This is the same intent a home screen uses, so the manifest's launcher entry is
        // exercised.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return awaitStarted(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());
    }

    @Test
    public void firstRunOpensPermissions_thenLogin_thenHome_butNotWhileTheUserIsAway() {
        // Preferences persist through the test, so each launch sees every earlier setting: none
        // leads to permissions, is_first leads to login, and both lead to home.
        assertEquals(PermissionActivity.class.getName(), launch().getComponent().getClassName());
        Utils.putBooleanPref(context(), "is_first", true);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
        Utils.putBooleanPref(context(), "is_login", true);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());

        // Leaving during the logo stops the way on; coming back starts it again.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop();
        // Advancing the main looper clock by three seconds lets the delay pass while the activity
        // is stopped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        // is_login is still true from above, so the resumed splash goes to MainActivity.
        assertEquals(MainActivity.class.getName(), awaitStarted(left.restart().resume().get()).getComponent().getClassName());
    }

    @Test
    public void rootedPhoneShowsNoteAndPostsAlertWithoutGoingOn() throws Exception {
        // A rooted phone: an su on PATH that answers as uid 0.
        File su = new File(System.getenv("PATH"), "su");
        // Writes an executable shell script named su under the path built from PATH; it prints the
        // id line a root shell gives.
        su.getParentFile().mkdirs();
        Files.write(su.toPath(), "#!/bin/sh\necho 'uid=0(root) gid=0(root)'\n".getBytes());
        su.setExecutable(true);
        try {
            // Takes a baseline count so the check stays relative to alerts from earlier tests.
            int alerts = AppTestSupport.server().alerts().size();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_root_note).getVisibility());
            AppTestSupport.idleUntil(() -> AppTestSupport.server().alerts().size() == alerts + 1);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // Deleted in finally so that later tests do not run on a rooted phone.
            su.delete();
        }
    }
}
