/*
 * Robolectric tests that drive ExportDataActivity through five flows: the scanned-record list,
 * mileage export over OTG with OTP-gated upload, pulling server reports into each record's status,
 * the contact-us dialog, and an ended server session. Each test logs a user in, seeds cars through
 * the same CarDatabaseHelper the app reads, and opens the activity through MainActivity as a user
 * would. It then checks the screen, the database, preferences and what the server from
 * AppTestSupport.server() recorded. The private helpers at the bottom read rows from the
 * RecyclerView and wait for dialogs, intents or background work by idling the main looper.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.awaitStarted;
import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static etop.com.sample.AppTestSupport.idleUntil;
import static etop.com.sample.AppTestSupport.logIn;
import static etop.com.sample.AppTestSupport.type;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.pusher.PusherNotification;
import etop.com.sample.utils.Utils;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExportDataActivityTest {

    /**
     * Millisecond spans used to place scan times: HOUR is 3,600,000 and DAY is 86,400,000.
     */
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    @Before
    public void setUp() {
        AppTestSupport.phone();
    }

    // ------------------------------------------------------------------ job 1: the record list

    @Test
    public void recordList_countsMatchChips_searchChipsAndCustomDatesFilter() {
        logIn("exportlist");
        Locale locale = Locale.getDefault();
        // A week that did not start today, so "this week" holds yesterday too.
        Locale.setDefault(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? Locale.UK : Locale.US);
        try {
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            // On the first of the month yesterday's car belongs to the previous month, so the
            // month chip counts one car instead of two.
            boolean yesterdayInMonth = midnight.get(Calendar.DAY_OF_MONTH) > 1;
            long old = System.currentTimeMillis() - 40 * DAY;
            saveCar("LSVAU2180N2100001", old, "0");
            // One hour before today's midnight, i.e. 23:00 yesterday: outside "Today" but inside
            // this week.
            saveCar("LSVAU2180N2100002", midnight.getTimeInMillis() - HOUR, "0");
            saveCar("LSVAU2180N2100003", System.currentTimeMillis(), "0");

            ExportDataActivity a = open(false);
            // Unsorted, the list shows the cars oldest first, in save order.
            assertEquals(masks("LSVAU2180N2100001", "LSVAU2180N2100002", "LSVAU2180N2100003"), shown(a));
            click(a, R.id.iv_filter);
            assertEquals("Today\n(1)", text(a, R.id.tv_today));
            assertEquals("This week\n(2)", text(a, R.id.tv_this_week));
            assertEquals("This month\n(" + (yesterdayInMonth ? 2 : 1) + ")", text(a, R.id.tv_this_month));

            type(a, R.id.et_search, "00002");
            assertEquals(masks("LSVAU2180N2100002"), shown(a));
            type(a, R.id.et_search, "");

            click(a, R.id.tv_today);
            click(a, R.id.tv_filter_clear_apply);
            assertEquals(masks("LSVAU2180N2100003"), shown(a));
            click(a, R.id.tv_this_week);
            click(a, R.id.tv_filter_clear_apply);
            assertEquals(masks("LSVAU2180N2100002", "LSVAU2180N2100003"), shown(a));
            click(a, R.id.tv_this_month);
            click(a, R.id.tv_filter_clear_apply);
            assertEquals(yesterdayInMonth ? 2 : 1, shown(a).size());
            // After a chip has been applied, the same button clears the filter, so all three cars
            // come back.
            click(a, R.id.tv_filter_clear_apply); // now "Reset"
            assertEquals(3, shown(a).size());

            // A range one day either side of the 40-day-old scan selects only the first car.
            pickDate(a, R.id.ll_from_date, old - DAY);
            pickDate(a, R.id.ll_to_date, old + DAY);
            click(a, R.id.tv_filter_clear_apply);
            assertEquals(masks("LSVAU2180N2100001"), shown(a));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void recordList_sortsOpensEditsDeletesAndReloadsOnBroadcast() {
        logIn("exportrows");
        long now = System.currentTimeMillis();
        saveCar("LSVAU2180N2200001", now - 3 * HOUR, "0");
        saveCar("LSVAU2180N2200002", now - 2 * HOUR, "0");
        saveCar("LSVAU2180N2200003", now - HOUR, "0");
        ExportDataActivity a = open(false);

        click(a, R.id.ll_sort_date);
        // The sort toggle persists its direction in the "sorting" preference; descending puts the
        // newest car on top.
        assertEquals("descending", Utils.getStringPref(context(), "sorting", ""));
        assertEquals(masks("LSVAU2180N2200003", "LSVAU2180N2200002", "LSVAU2180N2200001"), shown(a));

        // Row 0 is now the newest car, so its details intent must carry that VIN in the CarDetails
        // JSON.
        row(a, 0).findViewById(R.id.lnitem).performClick();
        Intent details = awaitStarted(a);
        assertEquals(DisplayVehicleDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getStringExtra("CarDetails").contains("LSVAU2180N2200003"));
        row(a, 0).findViewById(R.id.imedit).performClick();
        Intent edit = awaitStarted(a);
        assertEquals(VehicleDetailsActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("IsEdit", false));

        // One row: its delete icon, then Yes.
        row(a, 0).findViewById(R.id.imdelete).performClick();
        // Yes on the confirm dialog deletes the row and sends the reload broadcast checked next,
        // the first one this activity sent.
        dialogButton(R.id.tv_okey);
        assertNull(db().getCarDetailsByVin(context(), "LSVAU2180N2200003"));
        assertEquals("RELOAD_ALL_DATA", shadowOf(a).getBroadcastIntents().get(0).getStringExtra("RELOAD_ALL_DATA"));
        assertEquals(masks("LSVAU2180N2200002", "LSVAU2180N2200001"), shown(a));

        // The selected rows: nothing selected is refused, then one selected is deleted after Yes.
        click(a, R.id.iv_delete);
        // Bulk delete with nothing selected is refused with a toast and no dialog.
        assertEquals(a.getString(R.string.msg_no_record_select), ShadowToast.getTextOfLatestToast());
        row(a, 0).findViewById(R.id.iv_selection).performClick();
        click(a, R.id.iv_delete);
        assertEquals("Do you want to delete the 1 selected items?", dialogText(R.id.tv_dialog_content));
        dialogButton(R.id.tv_okey);
        assertNull(db().getCarDetailsByVin(context(), "LSVAU2180N2200002"));
        assertEquals(masks("LSVAU2180N2200001"), shown(a));

        // A car saved elsewhere shows after the reload broadcast.
        saveCar("LSVAU2180N2200004", now, "0");
        // The same action and extra the activity sends after a delete; its receiver reloads from
        // the database, so the car saved directly into it appears.
        context().sendBroadcast(new Intent("ACTION_VEHICLE_DETAILS").putExtra("RELOAD_ALL_DATA", "RELOAD_ALL_DATA"));
        // The reload is asynchronous, so wait until the second row is bound before checking order.
        idleUntil(() -> shown(a).size() == 2);
        assertEquals(masks("LSVAU2180N2200004", "LSVAU2180N2200001"), shown(a));
    }

    // ------------------------------------------------------------------ job 2: mileage export over OTG

    @Test
    public void mileageExport_zipsTheSelectedRecordsAndUploadsThemAfterTheOtp() throws Exception {
        String user = serialUser("exportupload");
        usbHost(true);
        long now = System.currentTimeMillis();
        File photo = new File(context().getFilesDir(), "photo.jpg");
        // An 8x8 JPEG referenced in the first car's photo JSON, so the export has an image to pack
        // for that car.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        saveCar("LSVAU2180N2300001", now - 3 * HOUR, "0", "[{\"image\":\"" + photo.getAbsolutePath() + "\"}]");
        saveCar("LSVAU2180N2300002", now - 2 * HOUR, "0");
        saveCar("LSVAU2180N2300003", now - HOUR, "0");
        ExportDataActivity a = open(true);
        // The upload is expected to stop this service and start it again, checked at the end of
        // the test.
        Robolectric.buildService(PusherNotification.class).create(); // as MainActivity.onResume has it running
        // With oldest-first order, rows 0 and 1 are cars ...001 and ...002; car ...003 stays
        // unselected.
        row(a, 0).findViewById(R.id.iv_selection).performClick();
        row(a, 1).findViewById(R.id.iv_selection).performClick();

        click(a, R.id.iv_export);
        awaitDialog(a.getString(R.string.add_file)).findViewById(R.id.tv_okey).performClick();
        Intent otg = awaitStarted(a);
        assertEquals(OTGActivity.class.getName(), otg.getComponent().getClassName());
        assertEquals(2, otg.getIntExtra("SelectionCount", 0));
        // Stands in for the file explorer: writes two mileage files into the folder OTGActivity
        // was given and broadcasts their paths.
        copyFromStick(new File(otg.getStringExtra("FilePath")), "MILEAGE_01.DAT", "MILEAGE_02.DAT");

        // The OTP dialog counts down before a new code may be asked for.
        Dialog otpDialog = awaitDialog(a.getString(R.string.input_authentication_code));
        // Resend stays disabled while the countdown runs; 121 seconds of looper time is enough for
        // it to finish.
        assertFalse(otpDialog.findViewById(R.id.tv_resend_otp).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(otpDialog.findViewById(R.id.tv_resend_otp).isEnabled());
        // Counting the outbox first lets the wait detect exactly one new SMS from the resend.
        int sms = AppTestSupport.server().outbox().size();
        otpDialog.findViewById(R.id.tv_resend_otp).performClick();
        idleUntil(() -> AppTestSupport.server().outbox().size() == sms + 1);
        // Empties the queue of started services so the final check sees only the restart that
        // follows the upload.
        drainStartedServices();
        ((EditText) otpDialog.findViewById(R.id.et_otp)).setText(AppTestSupport.server().lastUploadOtp(user));
        otpDialog.findViewById(R.id.tv_okey).performClick();

        awaitDialog(a.getString(R.string.uploaded_successfully));
        StubServer.Upload upload = last(AppTestSupport.server().uploads());
        // The name carries the user name and the selection count, here 2.
        assertTrue(upload.fileName, upload.fileName.startsWith("Bulk_mileage_exportupload_2_"));
        assertTrue(Utils.getStringPref(context(), "upload_token", "").length() > 0);
        assertTrue(Utils.getStringPref(context(), "access_token", "").length() > 0);
        String a1 = StubServer.crc32Vin("LSVAU2180N2300001"), a2 = StubServer.crc32Vin("LSVAU2180N2300002");
        List<String> entries = zipEntries(upload.data);
        assertTrue(entries.toString(), entries.contains("MILEAGE_01.DAT") && entries.contains("MILEAGE_02.DAT"));
        // The archive holds the two stick files, one multi_*.csv, and a folder per selected car
        // named by its CRC32 text with a CSV. Only the car with a photo also gets an Image_1 JPEG,
        // and the unselected car gets nothing.
        assertEquals(entries.toString(), 1, count(entries, "multi_.*\\.csv"));
        assertEquals(entries.toString(), 1, count(entries, a1 + "/[-0-9]+\\.csv"));
        assertEquals(entries.toString(), 1, count(entries, a1 + "/Image_1_[-0-9]+\\.jpeg"));
        assertEquals(entries.toString(), 1, count(entries, a2 + "/[-0-9]+\\.csv"));
        assertEquals(entries.toString(), 0, count(entries, StubServer.crc32Vin("LSVAU2180N2300003") + ".*"));

        // Uploaded cars move from status "0" to "1"; the unselected one keeps "0".
        assertEquals("1", db().getCarDetailsByVin(context(), "LSVAU2180N2300001").image5);
        assertEquals("1", db().getCarDetailsByVin(context(), "LSVAU2180N2300002").image5);
        assertEquals("0", db().getCarDetailsByVin(context(), "LSVAU2180N2300003").image5);
        // The upload log is sent after the success dialog, so wait for the entry naming this
        // upload's file.
        idleUntil(() -> !AppTestSupport.server().uploadLogs().isEmpty()
                && upload.fileName.equals(last(AppTestSupport.server().uploadLogs()).get("file")));
        Map<String, String> log = last(AppTestSupport.server().uploadLogs());
        // The log lists the selected cars' CRC32 texts joined by a comma, in selection order.
        assertEquals(a1 + "," + a2, log.get("vin"));
        assertEquals("success", log.get("FromResponse"));
        assertEquals("true", log.get("uploaded"));
        assertEquals(PusherNotification.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals(PusherNotification.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mileageExport_refusesNoOrTooManyRecordsAndAnUnboundSerialNumber() {
        logIn("exportchecks");
        usbHost(true);
        long now = System.currentTimeMillis();
        // Twenty-six cars (i from 10 to 35), each an hour older than the last, so selecting all
        // exceeds the bulk export limit.
        for (int i = 10; i < 36; i++) saveCar("LSVAU2180N24000" + i, now - i * HOUR, "0");
        ExportDataActivity a = open(true);

        click(a, R.id.iv_export);
        // Export with no selection shows the message in an export dialog rather than a toast.
        assertEquals(a.getString(R.string.msg_no_record_select), text(awaitDialog(a.getString(R.string.export_meta_data)), R.id.tv_dialog_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick();
        click(a, R.id.tv_select_all);
        click(a, R.id.iv_export);
        assertEquals(a.getString(R.string.msg_max_file_bulk), text(awaitDialog(a.getString(R.string.export_meta_data)), R.id.tv_dialog_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick();

        click(a, R.id.tv_select_none);
        row(a, 0).findViewById(R.id.iv_selection).performClick();
        click(a, R.id.iv_export);
        // This user has no serial number bound, so a single selection leads to the bind dialog,
        // whose OK opens RegisterActivity in edit mode.
        awaitDialog(a.getString(R.string.title_bind_serial_number)).findViewById(R.id.tv_okey).performClick();
        Intent edit = awaitStarted(a);
        assertEquals(RegisterActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isEdit", false));
    }

    @Test
    public void mileageExport_asksForStorage_needsUsbHost_andRetriesAfterNoConnection() {
        serialUser("exportoffline");
        saveCar("LSVAU2180N2500001", System.currentTimeMillis(), "0");
        ExportDataActivity a = open(true);
        row(a, 0).findViewById(R.id.iv_selection).performClick();

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        click(a, R.id.iv_export);
        // With storage denied, export only requests the two permissions, under request code 97.
        assertEquals(97, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        a.onRequestPermissionsResult(97, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant the export continues, but USB host is not yet reported, so it stops with
        // the not-supported toast.
        assertEquals(a.getString(R.string.msg_device_not_support), ShadowToast.getTextOfLatestToast());

        usbHost(true);
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both network types are reported disconnected so the connection check fails.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        click(a, R.id.iv_export);
        awaitDialog(a.getString(R.string.connection_title)).findViewById(R.id.tv_okey).performClick();
        Intent settings = awaitStarted(a);
        assertEquals(Settings.ACTION_SETTINGS, settings.getAction());
        // Returning from system settings retries the export, which now passes and reaches the
        // add-file dialog.
        shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);
        awaitDialog(a.getString(R.string.add_file));
    }

    @Test
    public void mileageExport_wrongOtpIsAskedAgain_refusedUploadShowsTheError() throws Exception {
        String user = serialUser("exportrefuse");
        usbHost(true);
        saveCar("LSVAU2180N2600001", System.currentTimeMillis(), "0");
        ExportDataActivity a = open(true);
        row(a, 0).findViewById(R.id.iv_selection).performClick();
        click(a, R.id.iv_export);
        awaitDialog(a.getString(R.string.add_file)).findViewById(R.id.tv_okey).performClick();
        copyFromStick(new File(awaitStarted(a).getStringExtra("FilePath")), "MILEAGE_01.DAT");

        Dialog otpDialog = awaitDialog(a.getString(R.string.input_authentication_code));
        String otp = AppTestSupport.server().lastUploadOtp(user);
        // Any six digits other than the issued code; if the issued code is all zeros, ones are
        // used.
        String wrong = otp.equals("000000") ? "111111" : "000000";
        ((EditText) otpDialog.findViewById(R.id.et_otp)).setText(wrong);
        otpDialog.findViewById(R.id.tv_okey).performClick();
        AppTestSupport.awaitToast("Invalid OTP");
        // A wrong code closes the dialog and opens a fresh one that keeps the typed value.
        Dialog again = awaitDialog(a.getString(R.string.input_authentication_code));
        assertNotSame(otpDialog, again);
        assertEquals(wrong, ((EditText) again.findViewById(R.id.et_otp)).getText().toString());

        // The upload token ends between its arrival and the upload.
        List<Runnable> held = new ArrayList<>();
        // Holding AsyncTask work lets the test revoke the upload token after the OTP is accepted
        // but before the upload task runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((EditText) again.findViewById(R.id.et_otp)).setText(otp);
        again.findViewById(R.id.tv_okey).performClick();
        idleUntil(() -> !held.isEmpty());
        AppTestSupport.server().revokeUploadTokens(user);
        // Restores the normal executor, then replays the held tasks on it.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        assertEquals(a.getString(R.string.upload_error_msg), text(awaitDialog(a.getString(R.string.upload_error_title)), R.id.tv_dialog_content));
        // A refused upload leaves the status at "0" and records no upload for this user.
        assertEquals("0", db().getCarDetailsByVin(context(), "LSVAU2180N2600001").image5);
        assertTrue(AppTestSupport.server().uploads().stream().noneMatch(u -> u.userName.equals(user)));
    }

    // ------------------------------------------------------------------ job 3: report pull

    @Test
    public void reportPull_storesEachReportWithItsStatusAndOpensIt() {
        logIn("reportpull");
        long now = System.currentTimeMillis();
        String[] vins = {"LSVAU2180N2700001", "LSVAU2180N2700002", "LSVAU2180N2700003", "LSVAU2180N2700004",
                "LSVAU2180N2700005", "LSVAU2180N2700006"};
        // Scan times run from 10 hours ago to 5 hours ago, oldest first. The first five cars have
        // status "1" and the sixth "0", which is never pulled.
        for (int i = 0; i < vins.length; i++) saveCar(vins[i], now - (10 - i) * HOUR, i < 5 ? "1" : "0");
        StubServer server = AppTestSupport.server();
        // The first car reports 1000 in miles and 2000 in km, to check the conversion stored
        // later.
        server.putReport(StubServer.crc32Vin(vins[0]), Reports.mileage(vins[0], "Success",
                Reports.system("ECU", "1000", "Mile", 1), Reports.system("IC", "2000", "Km", 1)));
        server.putReport(StubServer.crc32Vin(vins[1]), Reports.mileage(vins[1], "Success",
                Reports.system("ECU", "1000", "Km", 1), Reports.system("ABS", "0", "Km", 0)));
        server.putReport(StubServer.crc32Vin(vins[2]), Reports.mileage(vins[2], "SerialNumberNotMatch"));
        server.putReport(StubServer.crc32Vin(vins[3]), Reports.mileage(vins[3], "Success"));
        // Only this car's report carries a diagnostic section, on top of a successful mileage
        // part.
        server.putReport(StubServer.crc32Vin(vins[4]), Reports.withDiagnostic(Reports.mileage(vins[4], "Success"), "1", "ECM", "P0300"));
        server.putReport(StubServer.crc32Vin(vins[5]), Reports.mileage(vins[5], "Success", Reports.system("ECU", "5", "Km", 1)));
        // A report with only its diagnostic part.
        String diagnosticOnly = "LSVAU2180N2700007";
        saveCar(diagnosticOnly, now - 4 * HOUR, "1");
        server.putReport(StubServer.crc32Vin(diagnosticOnly), Reports.withDiagnostic(
                "{\"crc32_vin_number\":\"" + StubServer.crc32Vin(diagnosticOnly) + "\"}", "1", "ECM", "P0300"));

        ExportDataActivity a = open(true);
        // Wait for the last two reports to be stored, which leaves the earlier cars checked below.
        idleUntil(() -> "5".equals(db().getCarDetailsByVin(context(), vins[4]).image5)
                && "5".equals(db().getCarDetailsByVin(context(), diagnosticOnly).image5));
        List<String> statuses = new ArrayList<>();
        for (String vin : vins) statuses.add(db().getCarDetailsByVin(context(), vin).image5);
        // Per the server payloads: success with mileage gives "2", a system with zero mileage and
        // flag 0 gives "3", a serial mismatch gives "6", success with no systems gives "4", and a
        // diagnostic part gives "5". The status-"0" car is left at "0".
        assertEquals(asList("2", "3", "6", "4", "5", "0"), statuses);
        // 1000 miles is stored as 1000 × 1.60934 = 1609.34 km; the km reading stays 2000.
        assertEquals("1609.34", db().getMileageReportByVin(context(), vins[0]).mileageReport.mileageSystems.get(0).mileage);
        assertEquals("2000", db().getMileageReportByVin(context(), vins[0]).mileageReport.mileageSystems.get(1).mileage);
        assertNull(db().getMileageReportByVin(context(), vins[5]));
        assertTrue(db().getMileageReportByVin(context(), diagnosticOnly).diagnosticReport.faultData.toString().contains("P0300"));

        // The list is marked once redrawn; a report opens its card, a mismatch its dialog.
        idleUntil(() -> shown(a).size() == 7 && row(a, 0).findViewById(R.id.iv_mileage).getVisibility() == View.VISIBLE);
        row(a, 0).findViewById(R.id.ll_status).performClick();
        Intent card = awaitStarted(a);
        assertEquals(DiagnosticCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("2", card.getStringExtra("ReportStatus"));
        assertEquals(StubServer.crc32Vin(vins[0]), card.getStringExtra("crc32VIN"));
        assertTrue(card.getStringExtra("MileageDetails").contains("1609.34"));
        row(a, 6).findViewById(R.id.ll_status).performClick();
        Intent diagnosticCard = awaitStarted(a);
        assertEquals("5", diagnosticCard.getStringExtra("ReportStatus"));
        // Opening the card with the intent it was given checks that the diagnostic list fills from
        // the stored report.
        DiagnosticCardActivity opened = Robolectric.buildActivity(DiagnosticCardActivity.class, diagnosticCard).setup().get();
        idleUntil(() -> ((RecyclerView) opened.findViewById(R.id.rv_diagnostic)).getAdapter().getItemCount() > 0);
        row(a, 2).findViewById(R.id.ll_status).performClick();
        awaitDialog(a.getString(R.string.title_traffic_file_not_match));
    }

    @Test
    public void reportPull_onPushForItsVins_andForEveryRowOfImportedData() {
        logIn("reportpush");
        long now = System.currentTimeMillis();
        saveCar("LSVAU2180N2800001", now - 2 * HOUR, "0");
        saveCar("LSVAU2180N2800002", now - HOUR, "0");
        for (String vin : new String[]{"LSVAU2180N2800001", "LSVAU2180N2800002"}) {
            AppTestSupport.server().putReport(StubServer.crc32Vin(vin), Reports.mileage(vin, "Success", Reports.system("ECU", "10", "Km", 1)));
        }
        ExportDataActivity a = open(true);
        // A push names one car by its CRC32 text; only that car is pulled, even though both have
        // status "0".
        context().sendBroadcast(new Intent("ACTION_VEHICLE_DETAILS")
                .putExtra("GET_PUSH", "[\"" + StubServer.crc32Vin("LSVAU2180N2800001") + "\"]"));
        idleUntil(() -> "2".equals(db().getCarDetailsByVin(context(), "LSVAU2180N2800001").image5));
        assertEquals("0", db().getCarDetailsByVin(context(), "LSVAU2180N2800002").image5);
        a.finish();

        // With the import flag set, opening the activity pulls every row and then clears the flag.
        Utils.putBooleanPref(context(), "IS_IMPORT_DATA", true);
        open(true);
        idleUntil(() -> "2".equals(db().getCarDetailsByVin(context(), "LSVAU2180N2800002").image5));
        assertFalse(Utils.getBooleanPref(context(), "IS_IMPORT_DATA", true));
    }

    // ------------------------------------------------------------------ job 4: contact us

    @Test
    public void contactUs_refusesEmptyFields_sendsTheMessageAndThanks() {
        logIn("contactus");
        saveCar("LSVAU2180N2900001", System.currentTimeMillis(), "1");
        ExportDataActivity a = open(true);
        // Waits for the row's help icon, which this status-"1" car shows once the list is redrawn.
        idleUntil(() -> shown(a).size() == 1 && row(a, 0).findViewById(R.id.iv_help_us).getVisibility() == View.VISIBLE);
        row(a, 0).findViewById(R.id.iv_help_us).performClick();
        Dialog d = awaitDialog(a.getString(R.string.contact_us));
        EditText name = d.findViewById(R.id.et_user_name), text = d.findViewById(R.id.et_description);
        // The dialog is prefilled with the user name and the car's VIN.
        assertEquals("contactus", name.getText().toString());
        assertEquals("LSVAU2180N2900001", text.getText().toString());

        // A name of only whitespace counts as empty and is refused.
        name.setText(" ");
        d.findViewById(R.id.tv_send).performClick();
        assertEquals(a.getString(R.string.msg_enter_user_name), ShadowToast.getTextOfLatestToast());
        name.setText("Li Wei");
        text.setText("");
        d.findViewById(R.id.tv_send).performClick();
        assertEquals(a.getString(R.string.msg_enter_content), ShadowToast.getTextOfLatestToast());

        int sent = AppTestSupport.server().contacts().size();
        // Non-ASCII text and punctuation must reach the server unchanged.
        text.setText("里程表读数不对, café LSVAU2180N2900001");
        d.findViewById(R.id.tv_send).performClick();
        awaitDialog(a.getString(R.string.thank_you));
        assertEquals(sent + 1, AppTestSupport.server().contacts().size());
        StubServer.Contact c = last(AppTestSupport.server().contacts());
        assertEquals("Li Wei", c.name);
        // The subject comes from the no_result string, not from what the user typed.
        assertEquals(a.getString(R.string.no_result), c.subject);
        assertEquals("里程表读数不对, café LSVAU2180N2900001", c.description);
    }

    // ------------------------------------------------------------------ job 5: an ended session

    @Test
    public void reportPull_withTheSessionEndedOnTheServer_logsTheUserOut() throws Exception {
        String user = logIn("sessionended");
        saveCar("LSVAU2180N3000001", System.currentTimeMillis(), "1");
        // The sessions end on the server only, so the app still believes it is logged in.
        endSessions(user);
        ExportDataActivity a = open(true);
        // Opening triggers a report pull for the status-"1" car; the server refuses the ended
        // session and the app returns to login.
        Intent login = awaitStarted(a);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Your session has expired, please log in again", ShadowToast.getTextOfLatestToast());
        assertFalse(Utils.getBooleanPref(context(), "is_login", false));
    }

    // ------------------------------------------------------------------ helpers

    /** A user whose account has a dongle serial number bound, logged in. */
    private static String serialUser(String userName) {
        // The second login runs after the serial number is set on the server, and its return value
        // is what callers get.
        logIn(userName);
        AppTestSupport.server().setSerialNumber(userName, "1A2B3C4D-5E6F7A8B-9C0D1E2F");
        return logIn(userName);
    }

    /** Logs the user out on the server (POST logout with each of its sessions), the app not knowing. */
    private static void endSessions(String userName) throws IOException {
        for (String token : AppTestSupport.server().sessionsOf(userName)) {
            // The property is joined directly to "logout", so it must end with its own path
            // separator.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vinscan.server.url") + "logout").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Version", "v1");
            c.setRequestProperty("Auth-Token", token);
            // Closing the output stream sends an empty POST body before the response code is read.
            c.getOutputStream().close();
            assertEquals(200, c.getResponseCode());
        }
        // Confirms each session is gone before the test relies on it.
        assertTrue(AppTestSupport.server().sessionsOf(userName).isEmpty());
    }

    private static void usbHost(boolean supported) {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, supported);
    }

    /** What ExplorerFragment does once it has copied the chosen files from the stick into FilePath. */
    private static void copyFromStick(File filePath, String... names) throws IOException {
        // Each file holds a short UTF-8 text; the broadcast carries absolute paths under FILE_COPY
        // on the action the activity listens for.
        ArrayList<String> copied = new ArrayList<>();
        for (String name : names) {
            File f = new File(filePath, name);
            Files.write(f.toPath(), ("reading of " + name).getBytes(StandardCharsets.UTF_8));
            copied.add(f.getAbsolutePath());
        }
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("FILE_COPY", copied);
        context().sendBroadcast(new Intent("ACTION_VEHICLE_DETAILS").putExtras(bundle));
    }

    private static void drainStartedServices() {
        // Pops queued service starts until the queue returns null.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
        }
    }

    private static List<String> zipEntries(byte[] zip) throws IOException {
        // ZipFile reads from a file, so the uploaded bytes are written to a temporary one first.
        File f = File.createTempFile("upload", ".zip");
        Files.write(f.toPath(), zip);
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(f)) {
            // Directory entries are skipped, so only the file paths inside the archive are
            // compared.
            z.stream().filter(e -> !e.isDirectory()).forEach(e -> names.add(e.getName()));
        }
        return names;
    }

    /**
     * Counts full-string regex matches; callers pass patterns anchored by matches() itself.
     */
    private static long count(List<String> names, String regex) {
        return names.stream().filter(n -> n.matches(regex)).count();
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list; callers wait for at least one element first.
        return list.get(list.size() - 1);
    }

    /** Waits for a shown dialog of the app's own layouts with this title. */
    private static Dialog awaitDialog(String title) {
        // A one-slot array lets the lambda hand the match back out of idleUntil.
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Newest first, skipping dialogs no longer showing, so an earlier dismissed dialog
            // with the same title is never returned.
            for (int i = shown.size() - 1; i >= 0; i--) {
                TextView t = shown.get(i).isShowing() ? shown.get(i).findViewById(R.id.tv_dialog_title) : null;
                if (t != null && title.equals(t.getText().toString())) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }


    private static CarDatabaseHelper db() {
        // A fresh helper on each call, opened on the database name Utils gives for the current
        // context.
        return new CarDatabaseHelper(context(), Utils.getDatabaseName(context()));
    }

    /** A car saved as VehicleDetailsActivity saves one: VIN in field1, its CRC32 text in image_4. */
    private static void saveCar(String vin, long scanMillis, String status) {
        saveCar(vin, scanMillis, status, "");
    }

    private static void saveCar(String vin, long scanMillis, String status, String photosJson) {
        String e = "";
        // Positional columns: three copies of the scan time, the VIN, then year, make, a model
        // from the last five VIN characters (e.g. "Car 00001"), body and odometer. Empty fields
        // follow, then the photo JSON, the status and Utils.maskText of the VIN.
        db().insertTemplate1Row(context(), scanMillis, scanMillis, scanMillis, vin, "2019", "Demo", "Car " + vin.substring(12),
                "Sedan", "12000", e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e,
                photosJson, e, e, e, status, Utils.maskText(vin, 0, vin.length() - 5, 'x'));
    }

    /** ExportDataActivity as MainActivity opens it: "Scan record", or "Check mileage". */
    private static ExportDataActivity open(boolean mileage) {
        // Going through MainActivity's own buttons starts ExportDataActivity in the mode the real
        // menu uses.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, mileage ? R.id.ll_check_mileage : R.id.ll_scan_record);
        Intent intent;
        // MainActivity may start other intents first, some with no component, so they are skipped
        // until the export activity's intent appears.
        do {
            intent = awaitStarted(main);
        } while (!ExportDataActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()));
        ExportDataActivity a = Robolectric.buildActivity(ExportDataActivity.class, intent).setup().get();
        // Lets startup work posted to the main looper finish before the test reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static View row(ExportDataActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.rv_fields);
        // A 20000-pixel-tall layout makes the RecyclerView bind a holder for every row; an unbound
        // position would give null here.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The masked VINs the list shows, top to bottom. */
    private static List<String> shown(ExportDataActivity a) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = a.findViewById(R.id.rv_fields);
        // A hidden list counts as showing no rows.
        if (rv.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(((TextView) row(a, i).findViewById(R.id.tv_vin)).getText().toString());
        }
        return out;
    }

    private static List<String> masks(String... vins) {
        List<String> out = new ArrayList<>();
        // The expected row text is each VIN's CRC32 text from StubServer.
        for (String vin : vins) out.add(StubServer.crc32Vin(vin));
        return out;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Idles after the click so the dialog's result, such as a delete and list refresh, has run
        // before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(ExportDataActivity a, int layoutId, long millis) {
        click(a, layoutId);
        // The click is expected to open a DatePickerDialog as the latest dialog; its date is set,
        // confirmed, and the looper idled so the choice is applied.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
