/*
 * Robolectric tests of the app's USB stick flows over OTG. The stick is a disk image that UsbStick
 * builds from entries and attaches through the shadowed USB manager and connection. Each
 * permission request stays pending until the test grants or denies it. The flows are the mileage
 * export handing off to OTGActivity and back, the explorer's sorting and picking, the settings
 * page, and picking a serial number file for RegisterActivity through OTGSerialNumberActivity. The
 * row helpers lay out each RecyclerView at a fixed size so every row has a view holder, and tapRow
 * sends touch events, since row taps are read from touches.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.awaitStarted;
import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static etop.com.sample.AppTestSupport.idleUntil;
import static etop.com.sample.AppTestSupport.logIn;
import static etop.com.sample.AppTestSupport.server;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.utils.Utils;
import stubs.usb.ShadowUsbStickConnection;
import stubs.usb.ShadowUsbStickManager;
import stubs.usb.UsbStick;

/** The dongle's USB stick over OTG: device list, file explorer, settings, serial number file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowUsbStickManager.class, ShadowUsbStickConnection.class})
public class OtgUsbStickTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        AppTestSupport.phone();
        // The package manager reports USB host support for every test in this class.
        shadowOf(context().getPackageManager()).setSystemFeature("android.hardware.usb.host", true);
    }

    // ------------------------------------------------------------------ jobs 1 and 2: the mileage export's files

    @Test
    public void mileageExport_picksFilesOnTheStick_copiesThemAndTheExportGoesOn() throws Exception {
        String user = "otgexport";
        server().addUser(user, "Secret#123", "86", "CN", "13812340001", user + "@example.com");
        server().setSerialNumber(user, "VS1234567890");
        logIn(user);
        // One car is saved, so the mileage list is expected to show exactly one row.
        saveCar("LSVAU2180N2300001");
        StringBuilder csv = new StringBuilder();
        for (int i = 1; i <= 300; i++) {
            csv.append(String.format("1HGCM82633A%06d,%d,mi\r\n", i, i * 37)); // about 9 KB: three 4 KiB reads
        }
        File mileage = tmp.newFile("mileage_002.csv");
        Files.write(mileage.toPath(), csv.toString().getBytes(StandardCharsets.US_ASCII));
        // An entry is "path=text" for inline content or "path=@file" to copy a local file; a path
        // inside a folder creates that folder.
        UsbStick stick = UsbStick.withImage(image("MILEAGE/mileage_001.csv=JH4KA7650MC000001,12345,km\r\n",
                "MILEAGE/mileage_002.csv=@" + mileage, "config.ini=[config]\r\n")).attach();

        // "Check mileage", select the car, export, confirm adding the dongle's file.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ll_check_mileage);
        Intent intent;
        // Intents are read until the ExportDataActivity one appears, so anything else MainActivity
        // started is skipped.
        do {
            intent = awaitStarted(main);
        } while (!ExportDataActivity.class.getName().equals(intent.getComponent().getClassName()));
        ExportDataActivity export = Robolectric.buildActivity(ExportDataActivity.class, intent).setup().get();
        RecyclerView cars = export.findViewById(R.id.rv_fields);
        // The car list fills asynchronously, so the test waits for the adapter to hold the single
        // car.
        idleUntil(() -> cars.getAdapter() != null && cars.getAdapter().getItemCount() == 1);
        row(cars, 0).findViewById(R.id.iv_selection).performClick();
        click(export, R.id.iv_export);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(export.getString(R.string.add_file), dialogText(R.id.tv_dialog_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick();
        Intent otgIntent = awaitStarted(export);
        assertEquals(OTGActivity.class.getName(), otgIntent.getComponent().getClassName());
        // The FilePath extra is the export folder where the copied stick file must land.
        String exportFolder = otgIntent.getStringExtra("FilePath");

        // The device list shows the stick; a tap asks for permission; on grant the explorer opens it.
        OTGActivity otg = Robolectric.buildActivity(OTGActivity.class, otgIntent).setup().get();
        ListView devices = otg.findViewById(android.R.id.list);
        assertEquals(asList("Flash Disk"), items(devices));
        devices.performItemClick(null, 0, 0);
        // The tap on the device left one permission request pending; granting it opens the
        // explorer at the stick's root.
        assertEquals(1, stick.grantPendingPermission());
        RecyclerView files = otg.findViewById(R.id.list_rv);
        // At the root the folder MILEAGE is listed before the file config.ini.
        assertEquals(asList("MILEAGE", "config.ini"), names(files));

        // Into MILEAGE, pick a file, copy.
        tapRow(files, 0);
        assertEquals(asList("mileage_001.csv", "mileage_002.csv"), names(files));
        tapRow(files, 1);
        assertEquals("1 of 1 files selected", text(otg, R.id.tv_select_count));
        click(otg, R.id.tv_copy);
        idleUntil(otg::isFinishing);
        File copied = new File(exportFolder, "mileage_002.csv");
        // The whole content is compared, so every chunk of the multi-read copy must arrive intact
        // and in order.
        assertEquals(csv.toString(), new String(Files.readAllBytes(copied.toPath()), StandardCharsets.US_ASCII));

        // ExportDataActivity got FILE_COPY and went on with the export: the car's folder appears.
        idleUntil(() -> new File(exportFolder, Utils.maskText("LSVAU2180N2300001", 0, 12, 'x')).isDirectory());
    }

    @Test
    public void explorer_sortsByDateNameOrSize_limitsThePicks_keepsTheirMarks_showsEmptyFolders_climbsBack() throws Exception {
        // Sizes are 300, 1000 and 10 bytes and the files are 3, 2 and 1 hours old, so oldest-first
        // by date gives f10, f2, f3.
        long now = System.currentTimeMillis();
        UsbStick stick = UsbStick.withImage(image(file("f10.csv", 300, now - 3 * HOUR), file("f2.csv", 1000, now - 2 * HOUR),
                file("f3.csv", 10, now - HOUR), "EMPTY/")).attach();
        // A SelectionCount of 2 caps the number of files that can be picked.
        OTGActivity otg = openExplorer(stick, 2);
        RecyclerView files = otg.findViewById(R.id.list_rv);

        // By date (the default), oldest first; folders always first.
        assertEquals("Date", text(otg, R.id.filterby));
        assertEquals(asList("EMPTY", "f10.csv", "f2.csv", "f3.csv"), names(files));
        sortBy(otg, 0);
        assertEquals("Name", text(otg, R.id.filterby));
        // The name sort puts f2 and f3 before f10, so it compares the numbers by value; a plain
        // string sort would put f10 first.
        assertEquals(asList("EMPTY", "f2.csv", "f3.csv", "f10.csv"), names(files));
        sortBy(otg, 2);
        // Ascending by size: f3 (10 bytes), f10 (300), f2 (1000).
        assertEquals(asList("EMPTY", "f3.csv", "f10.csv", "f2.csv"), names(files));
        click(otg, R.id.orderby);
        // The order toggle reverses the files, while the folder stays first.
        assertEquals(asList("EMPTY", "f2.csv", "f10.csv", "f3.csv"), names(files));

        // Copy with nothing picked is refused; two files may be picked, not a third.
        click(otg, R.id.tv_copy);
        assertEquals("Please select at least one file.", ShadowToast.getTextOfLatestToast());
        // In descending size order, rows 1 to 3 are f2, f10 and f3; the third pick, f3, is
        // refused.
        tapRow(files, 1);
        tapRow(files, 2);
        tapRow(files, 3);
        assertEquals("You can select at most 2 files.", ShadowToast.getTextOfLatestToast());
        assertEquals("2 of 2 files selected", text(otg, R.id.tv_select_count));
        assertEquals(asList("f2.csv", "f10.csv"), marked(files));

        // After the list is read again (sort order back to ascending) the picks keep their marks,
        // and a tap on one unpicks it.
        click(otg, R.id.orderby);
        assertEquals(asList("EMPTY", "f3.csv", "f10.csv", "f2.csv"), names(files));
        assertEquals(asList("f10.csv", "f2.csv"), marked(files));
        // Row 3 is now f2, so this tap unpicks it and the count drops to one.
        tapRow(files, 3);
        assertEquals("1 of 2 files selected", text(otg, R.id.tv_select_count));
        assertEquals(asList("f10.csv"), marked(files));

        // An empty folder shows the empty view instead of the list and the sort bar; back climbs out.
        tapRow(files, 0);
        assertEquals(View.VISIBLE, otg.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, files.getVisibility());
        assertEquals(View.GONE, otg.findViewById(R.id.sortby_layout).getVisibility());
        // Back climbs out of the folder to the root, keeping the current sort.
        otg.onBackPressed();
        assertEquals(asList("EMPTY", "f3.csv", "f10.csv", "f2.csv"), names(files));
        assertEquals(View.VISIBLE, otg.findViewById(R.id.sortby_layout).getVisibility());
    }

    @Test
    public void deviceList_withoutAStick_onDenial_onDetach_andLeaving() throws Exception {
        Intent intent = new Intent(context(), OTGActivity.class).putExtra("FilePath", tmp.newFolder("export").getPath())
                .putExtra("SelectionCount", 1);
        OTGActivity otg = Robolectric.buildActivity(OTGActivity.class, intent).setup().get();
        ListView devices = otg.findViewById(android.R.id.list);

        // No stick: the list asks for one, and after ten seconds to try again.
        assertEquals(View.VISIBLE, otg.findViewById(R.id.empty).getVisibility());
        assertEquals("No USB device found.", text(otg, R.id.tv_msg_usb));
        // Ten seconds after the first message, the text changes to ask the user to try again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Please try again.", text(otg, R.id.tv_msg_usb));

        // Plugged in: listed. Permission denied: the list stays.
        UsbStick stick = UsbStick.withImage(image("A.SYS=x")).attach();
        assertEquals(View.GONE, otg.findViewById(R.id.empty).getVisibility());
        assertEquals(asList("Flash Disk"), items(devices));
        devices.performItemClick(null, 0, 0);
        assertEquals(1, stick.denyPendingPermission());
        // After the denial no fragment tagged "2" has been added, and the device list stays on
        // screen.
        assertNull(otg.getFragmentManager().findFragmentByTag("2"));
        assertTrue(devices.isShown());

        // Allowed: the explorer. Pulled out: back to the list, which asks for a stick again.
        devices.performItemClick(null, 0, 0);
        stick.grantPendingPermission();
        assertEquals(asList("A.SYS"), names(otg.findViewById(R.id.list_rv)));
        stick.detach();
        // The device list is looked up again after the detach instead of reusing the earlier
        // reference.
        devices = otg.findViewById(android.R.id.list);
        assertTrue(devices.isShown());
        assertEquals(View.VISIBLE, otg.findViewById(R.id.empty).getVisibility());
        assertEquals(asList(), items(devices));

        // Back at the list asks before leaving: No stays, Yes leaves.
        otg.onBackPressed();
        // Back on the device list opens a dialog titled "Leave" before the screen finishes.
        assertEquals("Leave", dialogText(R.id.tv_dialog_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertFalse(otg.isFinishing());
        otg.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick();
        assertTrue(otg.isFinishing());
    }

    // ------------------------------------------------------------------ job 3: settings

    @Test
    public void settings_sortOrderChosenFromTheMenuOrdersTheExplorer() throws Exception {
        long now = System.currentTimeMillis();
        // mid.csv is the oldest and small.csv the newest, so the default date order is mid, big,
        // small.
        UsbStick stick = UsbStick.withImage(image(file("small.csv", 10, now - HOUR), file("big.csv", 5000, now - 2 * HOUR),
                file("mid.csv", 700, now - 3 * HOUR))).attach();
        OTGActivity otg = openExplorer(stick, 1);
        assertEquals(asList("mid.csv", "big.csv", "small.csv"), names(otg.findViewById(R.id.list_rv)));

        shadowOf(otg).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Settings", otg.getSupportActionBar().getTitle());
        ListView sortList = otg.findViewById(R.id.lv_sort_by);
        // The sort choices are ordered name, date, size; date is checked by default.
        assertEquals(1, sortList.getCheckedItemPosition());
        sortList.performItemClick(null, 2, 2);
        // Back returns from settings to the explorer, which applies the new sort.
        otg.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Size", text(otg, R.id.filterby));
        // Ascending by size: small (10 bytes), mid (700), big (5000).
        assertEquals(asList("small.csv", "mid.csv", "big.csv"), names(otg.findViewById(R.id.list_rv)));
    }

    // ------------------------------------------------------------------ job 4: the serial number file

    @Test
    public void serialNumber_signUpFormPicksTheSysFileOnTheStick() throws Exception {
        // The names contain spaces, which the form later shows as underscores.
        UsbStick stick = UsbStick.withImage(image("dongle notes.txt=hello", "DONGLE/dongle serial 2.sys=VS0987654321\r\n")).attach();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                new Intent(context(), RegisterActivity.class).putExtra("isEdit", false)).setup().get();
        click(register, R.id.ll_serial);
        assertEquals("Serial number file", dialogText(R.id.tv_dialog_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick();
        Intent picker = shadowOf(register).getNextStartedActivity();
        assertEquals(OTGSerialNumberActivity.class.getName(), picker.getComponent().getClassName());

        // The stick's folders; into DONGLE, tap the .sys file; back on the form it is named.
        OTGSerialNumberActivity otg = Robolectric.buildActivity(OTGSerialNumberActivity.class, picker).setup().get();
        // The picker requests permission as soon as it opens, with no tap needed.
        assertEquals(1, stick.grantPendingPermission());
        RecyclerView files = otg.findViewById(R.id.list_rv);
        assertEquals(asList("DONGLE", "dongle notes.txt"), names(files));
        tapRow(files, 0);
        assertEquals(asList("dongle serial 2.sys"), names(files));
        tapRow(files, 0);
        idleUntil(otg::isFinishing);
        // "dongle serial 2.sys" is shown on the form as "dongle_serial_2.sys".
        assertEquals("dongle_serial_2.sys", text(register, R.id.tv_serial_file_name));
        // The form learns of the pick through an ACTION_REGISTER broadcast whose serial_path extra
        // names the copy in Utils.cacheDir.
        Intent picked = lastBroadcast("ACTION_REGISTER");
        File copy = new File(picked.getStringExtra("serial_path"));
        assertEquals(new File(Utils.cacheDir, "dongle_serial_2.sys"), copy);
        assertEquals("VS0987654321\r\n", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.US_ASCII));
    }

    @Test
    public void serialNumber_refusesOtherAndEmptyFiles_showsNoDeviceWhenDeniedOrUnplugged() throws Exception {
        UsbStick stick = UsbStick.withImage(image("config.ini=[config]\r\n", "EMPTY.SYS=")).attach();
        Intent picker = new Intent(context(), OTGSerialNumberActivity.class).putExtra("IsFromMileage", 2);

        // Permission denied: the error view instead of the list.
        OTGSerialNumberActivity otg = Robolectric.buildActivity(OTGSerialNumberActivity.class, picker).setup().get();
        assertEquals(1, stick.denyPendingPermission());
        assertEquals(View.VISIBLE, otg.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, otg.findViewById(R.id.list_rv).getVisibility());

        // Allowed: a file that is not a .sys and an empty .sys are refused, and the screen stays.
        otg = Robolectric.buildActivity(OTGSerialNumberActivity.class, picker).setup().get();
        stick.grantPendingPermission();
        RecyclerView files = otg.findViewById(R.id.list_rv);
        // Rows are found by name so the checks do not depend on the sort order.
        tapRow(files, names(files).indexOf("config.ini"));
        assertEquals("This is not a valid serial number file.", ShadowToast.getTextOfLatestToast());
        // EMPTY.SYS gets past the extension check despite its upper-case extension and is refused
        // only for being empty.
        tapRow(files, names(files).indexOf("EMPTY.SYS"));
        assertEquals("The file is empty.", ShadowToast.getTextOfLatestToast());
        assertFalse(otg.isFinishing());
        // Neither refused file caused an ACTION_REGISTER broadcast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> "ACTION_REGISTER".equals(i.getAction())));

        // No stick: the error view.
        stick.detach();
        // With the stick detached, a freshly built picker shows the no-device message in its error
        // view.
        otg = Robolectric.buildActivity(OTGSerialNumberActivity.class, picker).setup().get();
        assertEquals("No USB device found.", text(otg, R.id.error));
        assertEquals(View.VISIBLE, otg.findViewById(R.id.error).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static final long HOUR = 3600_000L;

    /** An image entry for a file of the given size and modification time. */
    private String file(String name, int size, long modified) throws Exception {
        // tmp.newFile fails if the name was already created in this test's folder, so each name
        // may be used once per test.
        File local = tmp.newFile(name);
        byte[] data = new byte[size];
        Arrays.fill(data, (byte) 'x');
        Files.write(local.toPath(), data);
        // The modification time is set after writing, because the write would otherwise reset it.
        local.setLastModified(modified);
        return name + "=@" + local;
    }

    /** OTGActivity as ExportDataActivity opens it, the stick tapped in its list and allowed. */
    private OTGActivity openExplorer(UsbStick stick, int selectionCount) throws Exception {
        Intent intent = new Intent(context(), OTGActivity.class).putExtra("FilePath", tmp.newFolder("export").getPath())
                .putExtra("SelectionCount", selectionCount);
        OTGActivity otg = Robolectric.buildActivity(OTGActivity.class, intent).setup().get();
        ((ListView) otg.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // Granting the pending request opens the explorer at the stick's root.
        stick.grantPendingPermission();
        return otg;
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The search runs from the newest broadcast, so the last one with the action is returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no " + action + " broadcast");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The explorer's "sort by" dialog, item which (0 name, 1 date, 2 size). */
    private static void sortBy(Activity a, int which) {
        click(a, R.id.filterby);
        // The latest alert dialog is the sort-by list that the filterby tap just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the rows that show the picked mark. */
    private static List<String> marked(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = row(rv, i);
            ImageView mark = row.findViewById(R.id.iv_selection);
            // A row counts as picked only when its mark is visible and was built from
            // ic_radio_select.
            if (mark.getVisibility() == View.VISIBLE
                    && shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.ic_radio_select) {
                out.add(((TextView) row.findViewById(R.id.tv_vehicle_name)).getText().toString());
            }
        }
        return out;
    }

    private File image(String... entries) throws Exception {
        return UsbStick.makeImage(new File(tmp.getRoot(), "stick.img"), entries);
    }

    private static void saveCar(String vin) {
        long now = System.currentTimeMillis();
        String e = "";
        // The long run of empty strings fills the template's unused fields; the last argument is
        // the VIN passed through Utils.maskText with 0, length minus 5 and 'x'.
        new CarDatabaseHelper(context(), Utils.getDatabaseName(context())).insertTemplate1Row(context(), now, now, now,
                vin, "2019", "Demo", "Car", "Sedan", "12000", e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e,
                e, e, e, e, e, e, e, e, e, e, e, e, e, e, "0", Utils.maskText(vin, 0, vin.length() - 5, 'x'));
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns each item into its label, such as "Flash Disk".
            out.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return out;
    }

    private static View row(RecyclerView rv, int position) {
        // Measuring and laying out at exactly 1080 by 20000 pixels gives every row of these short
        // lists a view holder without a window.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names the explorer's rows show, top to bottom. */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // A hidden list, such as an empty folder's, yields no names.
        if (rv.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(rv, i).findViewById(R.id.tv_vehicle_name)).getText().toString());
        }
        return out;
    }

    /** A finger tap on a row: down and up at its middle, as RecyclerItemTouchListener sees it. */
    private static void tapRow(RecyclerView rv, int position) {
        View v = row(rv, position);
        // The row's middle point is computed in the RecyclerView's own coordinates, where the
        // touch events are sent.
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down after 50 ms at the same point, so the touch reads as a short tap, not a
        // long press or a drag.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs what the tap posted, such as opening a folder or refreshing the marks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
