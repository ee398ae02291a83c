/*
 * Drives ScanVINActivity under Robolectric with the camera frame supplied as text. cameraSees
 * writes the text to a temp file and puts its path in the vinscan.camera.frame system property,
 * and scanner builds the activity and drains the main looper so the read result is already on
 * screen. The tests cover both scanning paths chosen by the IsCamera extra, the restart when no
 * valid VIN is read, the lock and clear controls, and the rules search applies to typed VINs. The
 * property is cleared after each test so that no later test reads an old frame.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScanVINActivityTest {

    /**
     * Under the common weighted VIN check-digit sum these characters total 247, and 247 mod 11 is
     * 5, which is the ninth character. LSVAU2187N2100002, used below, totals 249, giving 249 mod
     * 11 = 7 and so also a matching digit.
     */
    static final String VIN = "LSVAU2185N2100001";          // check digit 5 is right
    /**
     * Same VIN with the ninth character changed from 5 to 0, so only the check digit fails.
     */
    static final String WRONG_CHECK_DIGIT = "LSVAU2180N2100001";

    @Before
    public void setUp() {
        AppTestSupport.phone();
        // Granted before any activity is built, because each test opens the scanner, which uses
        // the camera.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void noCamera() {
        // Runs after every test so the next test starts with no frame set.
        System.clearProperty("vinscan.camera.frame");
    }

    /** What the camera sees: a text file named by the stand-ins' setting. */
    static void cameraSees(String text) throws Exception {
        // The temp file is removed when the JVM exits, so repeated calls leave no files behind.
        File frame = File.createTempFile("frame", ".txt");
        frame.deleteOnExit();
        Files.write(frame.toPath(), text.getBytes(StandardCharsets.UTF_8));
        // The absolute path is stored so the reader finds the file whatever the working directory
        // is.
        System.setProperty("vinscan.camera.frame", frame.getAbsolutePath());
    }

    /** The scanner as the home screen opens it (scan car: IsCamera=false), or the text-recognition one. */
    static ScanVINActivity scanner(boolean isCamera) {
        Intent intent = new Intent(context(), ScanVINActivity.class).putExtra("IsCamera", isCamera);
        // setup() runs create, start and resume.
        ScanVINActivity scan = Robolectric.buildActivity(ScanVINActivity.class, intent).setup().get();
        // Draining the main looper runs work the activity posted, such as showing the VIN it read,
        // so callers can assert at once.
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    private static String vinShown(ScanVINActivity scan) {
        return ((EditText) scan.findViewById(R.id.et_vin)).getText().toString();
    }

    @Test
    public void scannerSdkShowsTheVin_flashTurnsOn_lockKeepsClearedField_unlockScansAgain() throws Exception {
        // The VIN is embedded in other text on the second line, so the scanner has to pick it out
        // of surrounding words and a date.
        cameraSees("MADE IN CHINA  SAIC VOLKSWAGEN\nVIN " + VIN + "  2022-03\n");
        ScanVINActivity scan = scanner(false);
        assertEquals(VIN, vinShown(scan));
        click(scan, R.id.iv_flash);
        // getCreatedFromResId reports which drawable resource the flash button's background came
        // from.
        assertEquals(R.drawable.ic_flash_on, shadowOf(scan.findViewById(R.id.iv_flash).getBackground()).getCreatedFromResId());

        click(scan, R.id.tv_lock);
        assertEquals(scan.getString(R.string.locked), ((TextView) scan.findViewById(R.id.tv_lock)).getText().toString());
        // With the lock on, the field stays empty after the looper runs, so no new scan refills
        // it.
        click(scan, R.id.iv_clear);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", vinShown(scan));
        // Unlocking restores the lock label and scans the same frame again, which puts the VIN
        // back.
        click(scan, R.id.tv_lock);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(scan.getString(R.string.lock), ((TextView) scan.findViewById(R.id.tv_lock)).getText().toString());
        assertEquals(VIN, vinShown(scan));
    }

    @Test
    public void noValidVinSeen_restartsTheScanner() throws Exception {
        // Neither a VIN with a bad check digit nor text with no VIN fills the field; in both cases
        // the activity starts a fresh scanner and finishes itself.
        for (String frame : new String[]{"VIN " + WRONG_CHECK_DIGIT, "NO NUMBER HERE"}) {
            cameraSees(frame);
            ScanVINActivity scan = scanner(false);
            assertEquals("", vinShown(scan));
            Intent again = shadowOf(scan).getNextStartedActivity();
            assertEquals(ScanVINActivity.class.getName(), again.getComponent().getClassName());
            // The default is true, so a false result can only come from the extra itself.
            assertFalse(again.getBooleanExtra("IsCamera", true));
            assertTrue(scan.isFinishing());
        }
    }

    @Test
    public void textRecognitionPicksSeventeenCharsAndFixesLettersOcrConfuses() throws Exception {
        cameraSees("MADE IN CHINA\nVIN:LSVAU2I85N2IOQOO1\n");
        ScanVINActivity scan = scanner(true);
        SurfaceView preview = scan.findViewById(R.id.surface_view);
        // Robolectric's fake surface holder only records the callbacks, so the test calls
        // surfaceCreated on each one to start the preview path that runs recognition.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VIN, vinShown(scan));

        // The other-scanner button leaves text recognition and opens the scanner with IsCamera
        // false.
        click(scan, R.id.tv_other_scanner);
        Intent other = shadowOf(scan).getNextStartedActivity();
        assertEquals(ScanVINActivity.class.getName(), other.getComponent().getClassName());
        assertFalse(other.getBooleanExtra("IsCamera", true));
    }

    @Test
    public void typedVinIsSearched_emptyOrShortVinRefused() throws Exception {
        cameraSees("VIN " + VIN);
        ScanVINActivity scan = scanner(false);
        // Locking and then clearing empties the field without a rescan filling it again.
        click(scan, R.id.tv_lock);
        click(scan, R.id.iv_clear);

        // An empty field is refused with the msg_scan_vin toast.
        click(scan, R.id.tv_search);
        assertEquals(scan.getString(R.string.msg_scan_vin), ShadowToast.getTextOfLatestToast());

        // Only 16 characters, one short of a VIN.
        typeInDialog(scan, "LSVAU2185N210000");
        click(scan, R.id.tv_search);
        assertEquals(scan.getString(R.string.msg_invalid_vin), ShadowToast.getTextOfLatestToast());
        // Null means the refused search started no activity.
        assertEquals(null, shadowOf(scan).getNextStartedActivity());

        // 17 characters with a matching check digit of 7.
        typeInDialog(scan, "LSVAU2187N2100002");
        click(scan, R.id.tv_search);
        Intent details = shadowOf(scan).getNextStartedActivity();
        assertEquals(VehicleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("LSVAU2187N2100002", details.getStringExtra("VIN"));
        assertTrue(details.getBooleanExtra("isScan", false));
        assertEquals(scan.getString(R.string.car_details), details.getStringExtra("ActivityName"));
        // DateTime is a millisecond timestamp, and it must fall within one minute of the current
        // time.
        assertTrue(Math.abs(System.currentTimeMillis() - details.getLongExtra("DateTime", 0)) < 60_000);
    }

    /** Taps the VIN field (the edit dialog on Android 9+), types the VIN and saves it. */
    private static void typeInDialog(ScanVINActivity scan, String vin) {
        // Tapping the field opens the edit dialog, and tv_okey copies the dialog's text into
        // et_vin and closes the dialog.
        click(scan, R.id.et_vin);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_dlg_vin)).setText(vin);
        dialog.findViewById(R.id.tv_okey).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(vin, vinShown(scan));
    }
}
