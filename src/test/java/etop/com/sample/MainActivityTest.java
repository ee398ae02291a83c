/*
 * Robolectric tests of the home screen for a logged-in user. They cover first-run preferences and
 * the default template fields, the screen each control starts, the privacy-policy dialog, the
 * notification badge driven by a broadcast, and the help screen. Each test builds a fresh
 * MainActivity and reads the activities it started from its shadow, one queued intent per read, so
 * the reads must follow the clicks in the same order.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import etop.com.sample.model.MetaDataField;
import etop.com.sample.pusher.PusherNotification;
import etop.com.sample.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.phone();
        // Every test starts with "home_user" logged in, before MainActivity is built.
        AppTestSupport.logIn("home_user");
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String next(MainActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns from the queue; null means nothing
        // further was started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartWritesDefaults_checksLocationWithoutPlayServices_andStartsPush() {
        MainActivity home = home();
        // Idling runs the work that startup posted to the main looper before the preferences are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Template1", Utils.getStringPref(context(), "table_name", ""));
        assertEquals("VIN", Utils.getStringPref(context(), "table_folder_name", ""));
        assertEquals("Km", Utils.getStringPref(context(), "mileage_unit", ""));
        assertEquals("ascending", Utils.getStringPref(context(), "sorting", ""));
        List<String> names = new ArrayList<>();
        for (MetaDataField f : Utils.getCoupleListWithLabel(home, "Template1")) {
            names.add(f.position + ":" + f.fieldName + ":" + f.isVisible);
        }
        // Each entry is "position:fieldName:isVisible": six default fields, from VIN to Mileage,
        // all visible.
        assertEquals(Arrays.asList("0:VIN:1", "1:Year:1", "2:Make:1", "3:Brand:1", "4:Model:1", "5:Mileage:1"), names);

        // No Google Play services here: the settings check fails, the screen stays and the check is kept for next time.
        assertFalse(home.isFinishing());
        // The default passed is true, so this assertion also holds if the key was never written.
        assertTrue(Utils.getBooleanPref(home, "is_first_time", true));

        Intent service = shadowOf((Application) context()).getNextStartedService();
        assertEquals(PusherNotification.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void eachControlOpensItsScreen() {
        MainActivity home = home();
        ShadowActivity shadow = shadowOf(home);
        // Intents started during setup are cleared, so each later read matches the click just
        // made.
        shadow.clearNextStartedActivities();

        // With the camera denied, the scan tile asks for permission instead of opening the
        // scanner.
        shadowOf((Application) context()).denyPermissions(Manifest.permission.CAMERA);
        click(home, R.id.ll_scan_car);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());
        assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric does not deliver permission results on its own, so the grant is passed in by
        // hand with request code 1001.
        home.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent scan = shadow.getNextStartedActivity();
        assertEquals(ScanVINActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner is opened with IsCamera set to false.
        assertFalse(scan.getBooleanExtra("IsCamera", true));
        // Once the permission is held, a second tap opens the scanner directly.
        click(home, R.id.ll_scan_car);
        assertEquals(ScanVINActivity.class.getName(), next(home));

        click(home, R.id.ll_scan_record);
        Intent records = shadow.getNextStartedActivity();
        assertEquals(ExportDataActivity.class.getName(), records.getComponent().getClassName());
        // Scan records and check mileage open the same activity; only the isCheckMileage extra
        // tells them apart.
        assertFalse(records.hasExtra("isCheckMileage"));
        click(home, R.id.ll_check_mileage);
        Intent mileage = shadow.getNextStartedActivity();
        assertEquals(ExportDataActivity.class.getName(), mileage.getComponent().getClassName());
        assertTrue(mileage.getBooleanExtra("isCheckMileage", false));

        click(home, R.id.iv_profile);
        assertEquals(MyProfileActivity.class.getName(), next(home));
        click(home, R.id.fl_notification);
        assertEquals(NotificationActivity.class.getName(), next(home));
        click(home, R.id.iv_setting);
        assertEquals(ExportImportActivity.class.getName(), next(home));
        click(home, R.id.iv_help);
        assertEquals(HelpScanActivity.class.getName(), next(home));
    }

    @Test
    public void privacyPolicyShowsItsAsset_andBadgeFollowsCountBroadcast() throws Exception {
        MainActivity home = home();
        click(home, R.id.tv_privacy_policy);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.privacy_policy), ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        WebView web = dialog.findViewById(R.id.webview);
        // The dialog's WebView loads the policy from the app's assets.
        assertEquals("file:///android_asset/privacy_policy_asian.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(home.getAssets().open("privacy_policy_asian.html"));
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());

        TextView badge = home.findViewById(R.id.tv_noti_count);
        assertEquals(View.GONE, badge.getVisibility());
        // Three stored notification ids should make the badge show "3".
        Utils.saveNotificationIds(home, new ArrayList<>(Arrays.asList("7", "8", "9")));
        // The COUNT_NOTIFICATION broadcast with the SET extra makes the screen recount; idling
        // delivers it to the receiver.
        home.sendBroadcast(new Intent("COUNT_NOTIFICATION").putExtra("SET", "SET"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // Clearing the ids with null and broadcasting again hides the badge.
        Utils.saveNotificationIds(home, null);
        home.sendBroadcast(new Intent("COUNT_NOTIFICATION").putExtra("SET", "SET"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void helpScanListsTheFourHelpImages() {
        HelpScanActivity help = Robolectric.buildActivity(HelpScanActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.rv_help);
        assertEquals(4, list.getAdapter().getItemCount());
        ImageView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_help_image);
        // The first row shows the help_1 drawable.
        assertEquals(R.drawable.help_1, shadowOf(first.getDrawable()).getCreatedFromResId());
        click(help, R.id.iv_home);
        // The home icon finishes the help screen.
        assertTrue(help.isFinishing());
    }
}
