/*
 * Drives the profile screen end to end under Robolectric. Each test logs a user in through
 * AppTestSupport, builds MainActivity and taps the profile icon. It then opens the intent that
 * icon started, acts on the screen, and checks the views along with the server and preference
 * state behind them. Views that change after a server reply are read only once idleUntil has seen
 * the expected value. The three tests cover editing the profile (mobile, serial file and email),
 * logging out, and the order in which the change-password form reports problems.
 */
package etop.com.sample;

import static etop.com.sample.AccountsTest.awaitDialog;
import static etop.com.sample.AccountsTest.open;
import static etop.com.sample.AccountsTest.pickSerialFile;
import static etop.com.sample.AppTestSupport.awaitStarted;
import static etop.com.sample.AppTestSupport.awaitToast;
import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static etop.com.sample.AppTestSupport.idleUntil;
import static etop.com.sample.AppTestSupport.logIn;
import static etop.com.sample.AppTestSupport.server;
import static etop.com.sample.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import etop.com.sample.pusher.PusherNotification;
import etop.com.sample.utils.Utils;

/** The profile opened from the home screen: show, edit, log out, change password. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from whatever configuration
        // AppTestSupport.phone() applies.
        AppTestSupport.phone();
    }

    /** Logs the user in and opens the profile from the home screen's profile icon. */
    private static MyProfileActivity profileOf(String name) throws Exception {
        // The login is stored before MainActivity is built, so the home screen is created for a
        // logged-in user.
        logIn(name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivity() != null) ; // whatever home opens by itself
        click(main, R.id.iv_profile);
        // open builds the activity the intent names; the cast fails the test if the icon opened
        // anything other than MyProfileActivity.
        return (MyProfileActivity) open(shadowOf(main).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // activity has no view with that id.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheLoginAndEditRefreshesIt() throws Exception {
        MyProfileActivity profile = profileOf("profileedit");
        // The mobile is read back from the stored login model rather than written into the test,
        // so the checks follow whatever number logIn saved.
        String oldMobile = Utils.getLoginModel(context()).data.get(0).mobile;
        assertEquals("profileedit", text(profile, R.id.tv_user_name));
        // The profile shows the stored mobile after a "+86 " prefix, while the edit form receives
        // the bare number.
        assertEquals("+86 " + oldMobile, text(profile, R.id.tv_mobile));
        // No serial number has been set yet, so its row is hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.ll_serial_number).getVisibility());

        click(profile, R.id.iv_edit);
        Intent edit = shadowOf(profile).getNextStartedActivity();
        // The edit icon reuses RegisterActivity, put into edit mode by the isEdit extra.
        assertTrue(edit.getBooleanExtra("isEdit", false));
        RegisterActivity register = (RegisterActivity) open(edit);
        assertEquals("profileedit", text(register, R.id.et_user_name));
        assertEquals(oldMobile, text(register, R.id.et_mobile));

        type(register, R.id.et_mobile, "13911112222");
        pickSerialFile("0A1B2C3D-4E5F6071-8293A4C1");
        click(register, R.id.tv_sign_up);
        // Submitting an edit first asks for the password in a confirm dialog; nothing is checked
        // as saved until that dialog is accepted.
        Dialog password = awaitDialog(register.getString(R.string.confirm));
        ((EditText) password.findViewById(R.id.et_password)).setText("Secret#123");
        password.findViewById(R.id.tv_okey).performClick();

        // The profile refreshes itself after the edit; idleUntil waits until the new mobile
        // appears with its prefix, and only then are the serial checks meaningful.
        idleUntil(() -> text(profile, R.id.tv_mobile).equals("+86 13911112222"));
        assertEquals("0A1B2C3D-4E5F6071-8293A4C1", text(profile, R.id.tv_serial_number));
        // The serial from the picked file must be both shown on screen and recorded by the server
        // for this user.
        assertEquals("0A1B2C3D-4E5F6071-8293A4C1", server().serialNumberOf("profileedit"));
        assertTrue(register.isFinishing());

        // A second edit changes only the email; its confirm dialog is accepted without typing a
        // password, and the result is read from the stored login model.
        click(profile, R.id.iv_edit);
        RegisterActivity emailOnly = (RegisterActivity) open(shadowOf(profile).getNextStartedActivity());
        type(emailOnly, R.id.et_email, "edited@example.com");
        click(emailOnly, R.id.tv_sign_up);
        awaitDialog(emailOnly.getString(R.string.confirm)).findViewById(R.id.tv_okey).performClick();
        idleUntil(emailOnly::isFinishing);
        assertEquals("edited@example.com", Utils.getLoginModel(context()).data.get(0).email);
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToLogin() throws Exception {
        MyProfileActivity profile = profileOf("profileout");
        click(profile, R.id.tv_log_out);
        awaitDialog(profile.getString(R.string.log_out)).findViewById(R.id.tv_okey).performClick(); // labelled yes

        // awaitStarted waits for the next started activity, which must be the login screen
        // launched with FLAG_ACTIVITY_CLEAR_TASK, so the back stack is dropped.
        Intent login = awaitStarted(profile);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(PusherNotification.class.getName(), shadowOf(profile).getNextStoppedService().getComponent().getClassName());
        // Local state is reset too. The defaults are chosen so each check has force: is_first
        // defaults to false, so assertTrue proves true was written. user_details defaults to "",
        // so the check passes whether the value was cleared or removed.
        assertTrue(server().sessionsOf("profileout").isEmpty());
        assertFalse(Utils.getBooleanPref(context(), "is_login", false));
        assertEquals("", Utils.getStringPref(context(), "user_details", ""));
        assertTrue(Utils.getBooleanPref(context(), "is_first", false));
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPassword() throws Exception {
        MyProfileActivity profile = profileOf("profilepass");
        click(profile, R.id.tv_change_password);
        Activity change = open(shadowOf(profile).getNextStartedActivity());

        // Validation order: an empty old password is reported by toast, a new password breaking
        // the rules opens the valid-password dialog, a mismatched confirmation is reported by
        // toast, and only then is the server asked.
        click(change, R.id.tv_submit);
        assertEquals(change.getString(R.string.msg_enter_old_password), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_old_password, "Wrong#123");
        type(change, R.id.et_new_password, "newpass1");
        click(change, R.id.tv_submit);
        awaitDialog(change.getString(R.string.title_valid_password)).dismiss();
        type(change, R.id.et_new_password, "new pass#1"); // a space is no capital letter
        click(change, R.id.tv_submit);
        awaitDialog(change.getString(R.string.title_valid_password)).dismiss();
        type(change, R.id.et_new_password, "Newer#456");
        type(change, R.id.et_confirm_password, "Newer#457");
        click(change, R.id.tv_submit);
        assertEquals(change.getString(R.string.msg_password_not_match), ShadowToast.getTextOfLatestToast());

        type(change, R.id.et_confirm_password, "Newer#456");
        click(change, R.id.tv_submit);
        // With every field valid, the server is reached, and its refusal of the wrong old password
        // is shown as a toast that awaitToast waits for.
        awaitToast("Old password is incorrect");

        // Only the old password is corrected; the new and confirm fields still hold Newer#456.
        type(change, R.id.et_old_password, "Secret#123");
        click(change, R.id.tv_submit);
        Dialog done = awaitDialog(change.getString(R.string.title_success));
        assertEquals(change.getString(R.string.msg_password_changed), ((TextView) done.findViewById(R.id.tv_dialog_content)).getText().toString());
        done.findViewById(R.id.tv_okey).performClick();
        // Accepting the success dialog finishes the change-password screen.
        assertTrue(change.isFinishing());

        // The change is proven by a fresh login with the new password; the test waits until that
        // login starts another activity.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.et_user_name, "profilepass");
        type(again, R.id.et_password, "Newer#456");
        click(again, R.id.tv_login);
        awaitStarted(again);
    }
}
