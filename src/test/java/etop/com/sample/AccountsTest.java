/*
 * Drives the app's account screens end to end under Robolectric against the shared server from
 * AppTestSupport. Each test builds the screen a user would reach, fills fields with type and taps
 * with click. It then checks the toast, dialog or next started activity, and what the server and
 * preferences now hold. Server answers arrive on the paused main looper, so every wait goes
 * through idleUntil-based helpers: awaitStarted, awaitToast and the local awaitDialog. All tests
 * share one server per JVM, and each uses its own user name and mobile number.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.awaitStarted;
import static etop.com.sample.AppTestSupport.awaitToast;
import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static etop.com.sample.AppTestSupport.idleUntil;
import static etop.com.sample.AppTestSupport.server;
import static etop.com.sample.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import etop.com.sample.utils.Utils;

/** First run, log in, help tour, sign-up and forgotten password, each from the screen that opens it. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Meets the sign-up password rules: signUpNeedsSerialFileStrongPasswordAndTheRightOtp shows
     * "secret12" draws the password-rules dialog while this value passes on to the OTP check.
     */
    private static final String PASSWORD = "Secret#123";

    @Before
    public void setUp() {
        // Gives the app an Android id and clears FileProvider's cached roots; without it a later
        // test would resolve files against the first test's storage folders.
        AppTestSupport.phone();
    }

    /** Opens the activity the intent names, as the system would. */
    static Activity open(Intent intent) throws Exception {
        // Resolves the target class from the intent's component name, so intents captured with
        // getNextStartedActivity can be launched; an intent without a component fails here.
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the returned activity already has its views
        // inflated and clickable.
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Waits for a showing dialog of this app's dialog_normal/get_password layout with that title. */
    static Dialog awaitDialog(String title) {
        // Polls rather than checking once, because the dialog may appear only after a server
        // answer is delivered on the main looper.
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only dialogs whose layout has tv_dialog_title can match; any other dialog gives a
            // null title view and the wait goes on.
            TextView t = d == null ? null : (TextView) d.findViewById(R.id.tv_dialog_title);
            // contentEquals compares with the CharSequence directly, so a styled title still
            // matches by its text.
            return d != null && d.isShowing() && t != null && title.contentEquals(t.getText());
        });
        // Re-reads the latest dialog; it is the one the condition just matched, since nothing runs
        // on the looper between the two calls.
        return ShadowDialog.getLatestDialog();
    }

    /** A .sys file as the dongle's USB stick holds it, sent back as SerialNumberFragment does (return mode 2). */
    static void pickSerialFile(String serial) throws Exception {
        // The file's bytes are the serial itself; signUpWithOtpAndSerialFileCreatesTheAccount
        // checks the server ends up holding exactly this string.
        File sys = File.createTempFile("dongle", ".sys");
        Files.write(sys.toPath(), serial.getBytes("UTF-8"));
        // The action and both extras carry the file's path and name; the sign-up test then sees
        // that name in tv_serial_file_name.
        Intent picked = new Intent("ACTION_REGISTER");
        picked.putExtra("serial_path", sys.getAbsolutePath());
        picked.putExtra("serial_file_name", sys.getName());
        context().sendBroadcast(picked);
        // sendBroadcast delivers on the main looper, so it must be idled before the receiver has
        // run and the form shows the file.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's permissions allowed, as after the first-run screen (else LoginActivity asks for them again). */
    private static LoginActivity tapLogIn(String name, String password) {
        AppTestSupport.allowPermissions();
        // is_first true marks the first-run screen as done;
        // firstRunScreenAsksPermissionsThenOpensLogin shows PermissionActivity sets the same flag.
        Utils.putBooleanPref(context(), "is_first", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, name);
        type(login, R.id.et_password, password);
        // Returns right after the tap while the login request is still pending, so callers wait
        // with awaitStarted, awaitToast or awaitDialog.
        click(login, R.id.tv_login);
        return login;
    }

    @Test
    public void firstRunScreenAsksPermissionsThenOpensLogin() throws Exception {
        // Uses the package's launcher intent so the test starts the same activity the home screen
        // would.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // SplashActivity forwards to another screen; awaitStarted captures that intent and open
        // launches it, which on a fresh install must be PermissionActivity.
        Activity permission = open(awaitStarted(Robolectric.buildActivity(SplashActivity.class, launcher).setup().get()));
        assertEquals(PermissionActivity.class, permission.getClass());

        click(permission, R.id.tv_continue);
        // containsAll lets the app request more permissions than these three without failing the
        // test.
        String[] asked = shadowOf(permission).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)));
        // Every answer is denied, yet the screen must still move on to login and record that first
        // run is done.
        int[] answers = new int[asked.length];
        Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        // Passes back the request code the activity used, as the framework would.
        permission.onRequestPermissionsResult(shadowOf(permission).getLastRequestedPermission().requestCode, asked, answers);

        assertEquals(LoginActivity.class.getName(), shadowOf(permission).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Utils.getBooleanPref(context(), "is_first", false));
    }

    @Test
    public void logInSavesTheUserAndOpensHelpForANewUser() {
        server().addUser("loginfirst", PASSWORD, "86", "CN", "13800000101", "");
        LoginActivity login = tapLogIn("loginfirst", PASSWORD);

        Intent next = awaitStarted(login);
        assertEquals(HelpMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("loginfirst", next.getStringExtra("UserName"));
        // LoginActivity closes itself after handing off to help.
        assertTrue(login.isFinishing());
        assertEquals("loginfirst", Utils.getLoginModel(context()).data.get(0).userName);
        // The token saved locally must be one the server issued for this user, not just any
        // non-empty value.
        assertTrue(server().sessionsOf("loginfirst").contains(Utils.getLoginModel(context()).data.get(0).authToken));
        // channel_id in preferences must equal the server's record for this user.
        assertEquals(server().channelIdOf("loginfirst"), Utils.getStringPref(context(), "channel_id", ""));
        assertTrue(Utils.getBooleanPref(context(), "is_login", false));
    }

    @Test
    public void logInRefusesShortNamesWrongPasswordsAndUnactivatedUsers() {
        server().addUser("loginrules", PASSWORD, "86", "CN", "13800000102", "");
        // Local checks run before any request: the toast is read right after the tap, with no
        // idling.
        LoginActivity login = tapLogIn("", PASSWORD);
        assertEquals(login.getString(R.string.msg_enter_user_name), ShadowToast.getTextOfLatestToast());
        // A name with a space draws the minimum-length message.
        type(login, R.id.et_user_name, "ab cd");
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.msg_enter_user_name_min), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_user_name, "loginrules");
        type(login, R.id.et_password, "");
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.msg_enter_password), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_password, "Wrong#123");
        click(login, R.id.tv_login);
        // This message comes from the server's reply, so it needs idling, unlike the local checks
        // above.
        awaitToast("Invalid user name or password");

        // The password is right but the account is not activated: a dialog appears, nothing is
        // started and is_login stays false.
        server().setActivated("loginrules", false);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.tv_login);
        awaitDialog(login.getString(R.string.title_not_activate));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(Utils.getBooleanPref(context(), "is_login", false));
    }

    @Test
    public void logInThatTimesOutOffersRetry() {
        server().addUser("loginslow", PASSWORD, "86", "CN", "13800000103", "");
        server().delayNext(25_000); // longer than the app's 20 s time-out
        LoginActivity login = tapLogIn("loginslow", PASSWORD);

        // The time-out dialog uses the generic title; pressing OK retries, and the retry reaches
        // HelpMainActivity, so the delay did not hold it up.
        Dialog retry = awaitDialog(login.getString(R.string.title));
        assertEquals(login.getString(R.string.msg_time_out), ((TextView) retry.findViewById(R.id.tv_dialog_content)).getText().toString());
        retry.findViewById(R.id.tv_okey).performClick();
        assertEquals(HelpMainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void helpPagesLeadToHomeAndGotItIsRemembered() throws Exception {
        server().addUser("helpfirst", PASSWORD, "86", "CN", "13800000104", "");
        // The help intent from a first login is reused to open two separate help screens.
        Intent helpIntent = awaitStarted(tapLogIn("helpfirst", PASSWORD));

        Activity skipped = open(helpIntent);
        click(skipped, R.id.tv_skip);
        assertEquals(MainActivity.class.getName(), shadowOf(skipped).getNextStartedActivity().getComponent().getClassName());

        HelpMainActivity help = (HelpMainActivity) open(helpIntent);
        ViewPager pager = (ViewPager) help.findViewById(R.id.vp_help_image);
        // Twelve pages; the counter reads position plus one over the total, so the first page
        // shows 1/12.
        assertEquals(12, pager.getAdapter().getCount());
        assertEquals("1/12", ((TextView) help.findViewById(R.id.tv_count_help)).getText().toString());
        assertEquals(help.getString(R.string.msg_help_1), ((TextView) help.findViewById(R.id.tv_msg_help)).getText().toString());
        // Eleven taps move from page 1 to page 12, where the next button reads done.
        for (int i = 1; i < 12; i++) {
            click(help, R.id.tv_next);
        }
        assertEquals(help.getString(R.string.msg_help_12), ((TextView) help.findViewById(R.id.tv_msg_help)).getText().toString());
        assertEquals(help.getString(R.string.done), ((TextView) help.findViewById(R.id.tv_next)).getText().toString());
        // Tapping done on the last page shows the got-it overlay instead of leaving.
        click(help, R.id.tv_next);
        assertEquals(View.VISIBLE, help.findViewById(R.id.ll_got_it).getVisibility());
        click(help, R.id.ll_got_it_click);
        Intent home = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes MainActivity the only activity in its task, so back
        // cannot reach the help pages.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // A second login of the same user now goes straight to MainActivity, so the got-it tap was
        // stored.
        assertEquals(MainActivity.class.getName(), awaitStarted(tapLogIn("helpfirst", PASSWORD)).getComponent().getClassName());
    }

    /** The sign-up screen as "register here" opens it, filled in up to the serial file. */
    private RegisterActivity signUpForm(String name, String mobile) throws Exception {
        AppTestSupport.allowPermissions();
        Utils.putBooleanPref(context(), "is_first", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register_here);
        RegisterActivity register = (RegisterActivity) open(shadowOf(login).getNextStartedActivity());
        // The serial row must be showing before the form is filled.
        assertTrue(register.findViewById(R.id.ll_serial).isShown());

        click(register, R.id.ccp_loadFullNumber);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Hong Kong
        // The picker shows the chosen code as +852; the OTP is later looked up under 852 followed
        // by the mobile.
        assertEquals("+852", ((TextView) register.findViewById(R.id.ccp_loadFullNumber)).getText().toString());
        type(register, R.id.et_user_name, name);
        type(register, R.id.et_email, name + "@example.com");
        type(register, R.id.et_mobile, mobile);
        // Requesting an OTP reveals the OTP entry row once the server has answered.
        click(register, R.id.tv_resend_otp);
        idleUntil(() -> register.findViewById(R.id.ll_phone_otp_sign_in).isShown());
        // The OTP is keyed by country code and mobile without a plus sign, e.g. 852 and 512340001
        // give 852512340001.
        type(register, R.id.et_otp, server().lastOtp("852" + mobile));
        type(register, R.id.et_password, PASSWORD);
        type(register, R.id.et_confirm_password, PASSWORD);
        ((CheckBox) register.findViewById(R.id.cb_terms_policy)).setChecked(true);
        // The terms box is ticked, but no serial file is chosen and Sign up is not tapped; callers
        // decide those steps.
        return register;
    }

    @Test
    public void signUpWithOtpAndSerialFileCreatesTheAccount() throws Exception {
        // USB host support is declared before the serial row is tapped; the tap then leads through
        // a dialog to OTGSerialNumberActivity.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        RegisterActivity register = signUpForm("signupuser", "512340001");

        click(register, R.id.ll_serial);
        awaitDialog(register.getString(R.string.title_serial_identifier)).findViewById(R.id.tv_okey).performClick();
        Intent picker = shadowOf(register).getNextStartedActivity();
        assertEquals(OTGSerialNumberActivity.class.getName(), picker.getComponent().getClassName());
        // Return mode 2 is the one pickSerialFile answers, with the broadcast it sends.
        assertEquals(2, picker.getIntExtra("IsFromMileage", 0));
        pickSerialFile("0A1B2C3D-4E5F6071-8293A4B5");
        assertTrue(((TextView) register.findViewById(R.id.tv_serial_file_name)).getText().toString().endsWith(".sys"));

        click(register, R.id.tv_sign_up);
        awaitDialog(register.getString(R.string.title_register_success)).findViewById(R.id.tv_okey).performClick();
        assertTrue(register.isFinishing());
        assertEquals("0A1B2C3D-4E5F6071-8293A4B5", server().serialNumberOf("signupuser"));
        // Sign-up creates the account but opens no session, so the user still has to log in.
        assertTrue(server().sessionsOf("signupuser").isEmpty());
    }

    @Test
    public void signUpNeedsSerialFileStrongPasswordAndTheRightOtp() throws Exception {
        RegisterActivity register = signUpForm("signuprules", "512340002");
        // Kept so the wrong OTP below is sure to differ from it.
        String otp = server().lastOtp("852512340002");

        // First tap: no serial file yet, so a toast refuses it.
        click(register, R.id.tv_sign_up);
        assertEquals(register.getString(R.string.msg_sys_selection), ShadowToast.getTextOfLatestToast());
        pickSerialFile("0A1B2C3D-4E5F6071-8293A4B6");

        // secret12 draws the password-rules dialog before any OTP check.
        type(register, R.id.et_password, "secret12");
        type(register, R.id.et_confirm_password, "secret12");
        click(register, R.id.tv_sign_up);
        awaitDialog(register.getString(R.string.title_valid_password)).dismiss();

        type(register, R.id.et_password, PASSWORD);
        type(register, R.id.et_confirm_password, PASSWORD);
        // Picks a six-digit code that cannot equal the real one: 000000, or 111111 when the real
        // code is 000000.
        type(register, R.id.et_otp, otp.equals("000000") ? "111111" : "000000");
        click(register, R.id.tv_sign_up);
        awaitToast("Invalid OTP");
        // A rejected OTP leaves no account behind on the server.
        assertFalse(server().userExists("signuprules"));
    }

    @Test
    public void forgottenPasswordByNameEmailOrMobile() throws Exception {
        server().addUser("forgetful", PASSWORD, "86", "CN", "13800000105", "forgetful@example.com");
        AppTestSupport.allowPermissions();
        Utils.putBooleanPref(context(), "is_first", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgot_password);
        Activity forgot = open(shadowOf(login).getNextStartedActivity());
        String title = forgot.getString(R.string.title_forgot_password);

        // An unknown name is reported by the server as a toast.
        type(forgot, R.id.et_user_name, "nobody1");
        click(forgot, R.id.tv_send);
        awaitToast("No account found with this user name");

        type(forgot, R.id.et_user_name, "forgetful");
        click(forgot, R.id.tv_send);
        // Each accepted request opens a dialog with the forgot-password title; dismissing it keeps
        // the screen open for the next mode.
        awaitDialog(title).dismiss();
        String first = server().lastPasswordReset("forgetful");
        assertNotNull(first);

        click(forgot, R.id.rb_email);
        type(forgot, R.id.et_email, "forgetful@example.com");
        click(forgot, R.id.tv_send);
        awaitDialog(title).dismiss();
        String second = server().lastPasswordReset("forgetful");
        // Each accepted request records a new reset on the server, so a value differing from the
        // previous one proves this send reached it.
        assertNotEquals(first, second);

        click(forgot, R.id.rb_phone);
        // Spaces in the typed number are accepted; the account's number is 13800000105.
        type(forgot, R.id.et_mobile, "138 0000 0105");
        click(forgot, R.id.tv_send);
        // Pressing OK instead of dismissing closes the screen.
        awaitDialog(title).findViewById(R.id.tv_okey).performClick();
        assertNotEquals(second, server().lastPasswordReset("forgetful"));
        assertTrue(forgot.isFinishing());
    }
}
