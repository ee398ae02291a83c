/*
 * Walks the app from launch to the home screen and prints each screen with show. The user added to
 * AppTestSupport.server() is the account typed in at login. next waits for the intent each screen
 * starts, drops any further intents it queued, and builds the named activity with that intent, so
 * each step receives exactly what the previous screen sent. Permissions requested by the
 * permission screen are granted on the application and then reported back to the activity by a
 * direct call.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.awaitStarted;
import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static etop.com.sample.AppTestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as its host does and prints what each screen shows: SplashActivity from the
 * manifest's launcher intent, the first-run permission screen, login as a user registered on the
 * server stand-in, the help tour, and the home screen. Not a test (its name matches no surefire
 * include); run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void walk() throws Exception {
        AppTestSupport.phone();
        // The same credentials are typed into the login screen further down.
        AppTestSupport.server().addUser("demodriver", "Demo#2024", "86", "CN", "13800138000", "demo@example.com");
        System.out.println("Server stand-in: " + AppTestSupport.server().baseUrl() + " (user demodriver / Demo#2024)");

        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity screen = show(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get());

        screen = show(next(screen));
        System.out.println("> tap Continue, allow every permission");
        click(screen, R.id.tv_continue);
        // requestedPermissions of the last request is exactly the set the Continue tap asked for.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // Granting on the application makes later permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // No system dialog answers the request here, so the result callback is invoked directly
        // with every permission marked granted.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, asked, granted);

        screen = show(next(screen));
        System.out.println("> type demodriver / Demo#2024, tap Log in");
        type(screen, R.id.et_user_name, "demodriver");
        type(screen, R.id.et_password, "Demo#2024");
        click(screen, R.id.tv_login);

        screen = show(next(screen));
        System.out.println("> tap Skip");
        click(screen, R.id.tv_skip);
        show(next(screen));
    }

    private static Activity next(Activity from) throws Exception {
        // awaitStarted yields the first intent the screen started.
        Intent intent = awaitStarted(from);
        while (shadowOf(from).getNextStartedActivity() != null) ; // the permission request it also sent
        // Loads the target class by name; asSubclass throws if the component is not an Activity.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Prints the screen's name and the texts (or empty fields' hints) it shows. */
    private static Activity show(Activity screen) {
        List<String> texts = new ArrayList<>();
        // Starting at the decor view covers everything in the window, not just the content layout.
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String t : texts) {
            System.out.println("   " + t.replace("\n", "\n   "));
        }
        return screen;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                // Text inside an EditText is bracketed to mark it as input rather than a label.
                out.add(v instanceof EditText ? "[" + t.getText() + "]" : t.getText().toString());
            } else if (t.getHint() != null) {
                // An empty field with a hint prints the hint in brackets.
                out.add("[" + t.getHint() + "]");
            }
        }
        // Depth-first recursion prints the texts in layout order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
