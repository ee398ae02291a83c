/*
 * Drives the app end to end under Robolectric to check the screens built from a stored scan
 * report. Each test logs a user in, inserts a car row, has the stub server hold a report for that
 * VIN, and walks from the main screen's "Check mileage" through the report list to the diagnostic
 * card. From the card it opens the mileage, DTC, cleared DTC or general-information screen.
 * Reports come from Reports or from fullReport's JSON, and stored reads back what the server
 * keeps. View helpers force RecyclerView layout so rows can be read as text, and dialog helpers
 * act on the latest dialog.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.awaitStarted;
import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static etop.com.sample.AppTestSupport.idleUntil;
import static etop.com.sample.AppTestSupport.logIn;
import static etop.com.sample.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vtscan.asian.chinese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.utils.Utils;
import stubs.server.StubServer;

/** The scan reports a report pull stored: the diagnostic card and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ScanReportsTest {

    @Before
    public void setUp() {
        AppTestSupport.phone();
        // Save, share and the photo picked for the contact form all write files under external
        // storage, so it is mounted before every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    // ------------------------------------------------------------------ job 1: the diagnostic card

    @Test
    public void diagnosticCard_showsReport_opensItsScreens_savesSharesAndDeletes() {
        String vin = "LFV2A21K8A3000101";
        // fullReport gives two readings and three DTC-related modules, so all three cards carry
        // values.
        DiagnosticCardActivity card = openCard("reportcard", vin, "Demo 3", fullReport(vin));

        assertEquals(vin, text(card, R.id.tv_vin));
        assertEquals("Demo 3", text(card, R.id.tv_model));
        assertEquals("2019", text(card, R.id.tv_year));
        // The card formats the stored modifiedDate with the flag true, while the mileage reading
        // screen uses false for the same date.
        assertEquals(Utils.formatUtcToLocal(stored(vin).get("modifiedDate").getAsString(), true), text(card, R.id.tv_modifiedDate));
        // 2 systems + 4 findings (a code seen 3 times, a crash, a service, a fuel filling).
        assertEquals(asList("6|Mileage found|values", "1|Trouble codes (DTC)|1 modules", "ECM|Diagnostic codes|"), cards(card));
        // Each of the three cards gets its own background colour, in grid order.
        assertEquals(asList(color(R.color.colorDiagnostics_1), color(R.color.colorDiagnostics_2), color(R.color.colorDiagnostics_3)),
                cardColours(card));
        // The button stays hidden for a report with data; the report without data in the next test
        // shows it.
        assertEquals(View.GONE, card.findViewById(R.id.tv_send_message).getVisibility());

        // The mileage screen gets the card's own extras unchanged, plus both DTC module lists,
        // found here by their codes and module names.
        Intent mileage = tapCard(card, 0);
        assertEquals(MileageReadingActivity.class.getName(), mileage.getComponent().getClassName());
        assertEquals(card.getIntent().getStringExtra("MileageDetails"), mileage.getStringExtra("MileageDetails"));
        assertEquals(card.getIntent().getStringExtra("CarDetails"), mileage.getStringExtra("CarDetails"));
        assertTrue(mileage.getStringExtra("ModuleWithDTCDetails").contains("P0300"));
        assertTrue(mileage.getStringExtra("ModuleWithOutDTCDetails").contains("BCM"));
        // The extra for modules without codes is spelled "ModuleWithoutDTCDetails" here but
        // "ModuleWithOutDTCDetails" for the mileage screen, so each key must be matched exactly.
        Intent dtc = tapCard(card, 1);
        assertEquals(DTCDetailsActivity.class.getName(), dtc.getComponent().getClassName());
        assertTrue(dtc.getStringExtra("ModuleWithDTCDetails").contains("P0300"));
        assertTrue(dtc.getStringExtra("ModuleWithoutDTCDetails").contains("BCM"));
        Intent details = tapCard(card, 2);
        assertEquals(DiagnosticDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The general information list reaches the details screen, recognised by its ECM entry.
        assertTrue(details.getStringExtra("GernelInfoDetails").contains("ECM"));

        assertSavedAndShared(card);

        // The id is read before deleting, because stored(vin) returns null once the server has
        // dropped the report.
        String id = stored(vin).get("id").getAsString();
        click(card, R.id.iv_delete);
        dialogButton(R.id.tv_okey);
        // The delete runs asynchronously; only the success dialog's title shows that it finished.
        idleUntil(() -> card.getString(R.string.title_mileage_delete_success).equals(dialogText(R.id.tv_dialog_title)));
        // A successful delete clears three things: the server's report, the local report for the
        // VIN, and the car row's image5, which goes back to "".
        assertFalse(server().reports().containsKey(id));
        assertNull(db().getMileageReportByVin(context(), vin));
        assertEquals("", db().getCarDetailsByVin(context(), vin).image5);
        // Dismissing the success dialog closes the card.
        dialogButton(R.id.tv_okey);
        assertTrue(card.isFinishing());
    }

    @Test
    public void reportWithoutData_cardsSayNothingWasRead_andSendMessageMailsSupportWithAPhoto() throws Exception {
        String vin = "LFV2A21K8A3000102";
        // Reports.mileage with no systems gives no readings and no diagnostic part.
        DiagnosticCardActivity card = openCard("reportnodata", vin, "Demo 3", Reports.mileage(vin, "OK"));

        // With nothing read, every count is 0 and the third card has no value.
        assertEquals(asList("0|Mileage found|values", "0|Trouble codes (DTC)|0 modules", "|Diagnostic codes|"), cards(card));
        // Each card shows its own message in a dialog instead of opening a screen, so nothing is
        // started afterwards.
        int[] messages = {R.string.msg_mileage_report_cancel, R.string.msg_dtc_cancel, R.string.msg_diagnostic_cancel};
        for (int i = 0; i < 3; i++) {
            row(card, R.id.rv_diagnostic, i).performClick();
            assertEquals(card.getString(messages[i]), dialogText(R.id.tv_dialog_content));
            dialogButton(R.id.tv_okey);
        }
        assertNull(shadowOf(card).getNextStartedActivity());

        // Status 4 offers "Send message": the contact form, filled in, with a photo from the gallery.
        click(card, R.id.tv_send_message);
        // The latest dialog is the contact form opened by "Send message".
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("reportnodata", ((TextView) form.findViewById(R.id.et_user_name)).getText().toString());
        String description = ((TextView) form.findViewById(R.id.et_description)).getText().toString();
        // The description is prefilled from the report: the crc32 of the VIN, the model and the
        // year, each ended by "\r\n".
        assertTrue(description, description.startsWith("VIN : " + StubServer.crc32Vin(vin) + "\r\nModel : Demo 3\r\nYear : 2019\r\n"));
        // Position 1 of the form's image list starts a gallery pick for a result.
        holder(form.findViewById(R.id.rv_image), 1).itemView.performClick();
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 40x30 JPEG is written so the picker's result points at a file the app can read.
        File photo = new File(Environment.getExternalStorageDirectory(), "photo-report.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The contact count is taken first, so the new contact is found by its index whatever
        // earlier tests sent.
        int contacts = server().contacts().size();
        form.findViewById(R.id.tv_send).performClick();
        idleUntil(() -> server().contacts().size() == contacts + 1);
        StubServer.Contact sent = server().contacts().get(contacts);
        assertEquals("reportnodata", sent.userName);
        assertEquals(card.getString(R.string.bug_report), sent.subject);
        // Both sides are trimmed, so trailing whitespace may differ between the form and what the
        // server received.
        assertEquals(description.trim(), sent.description.trim());
        // One photo was picked, and it goes up under the key "image1".
        assertEquals(asList("image1"), new ArrayList<>(sent.images.keySet()));
        idleUntil(() -> card.getString(R.string.msg_contact_us_success).equals(dialogText(R.id.tv_dialog_content)));
        assertFalse(form.isShowing());
    }

    // ------------------------------------------------------------------ job 2: the mileage reading

    @Test
    public void mileageReading_showsReadingsAndHistories_savesSharesAndDeletesOnServer() {
        String vin = "LFV2A21K8A3000201";
        // Card 0 of a full report leads to the mileage reading screen.
        MileageReadingActivity reading = open(tapCard(openCard("reportreading", vin, "Demo 3", fullReport(vin)), 0), MileageReadingActivity.class);

        assertEquals(vin, text(reading, R.id.tv_vin));
        assertEquals("Demo", text(reading, R.id.tv_make));
        assertEquals("Demo 3", text(reading, R.id.tv_model));
        assertEquals("2019", text(reading, R.id.tv_year));
        assertEquals("12000(Km)", text(reading, R.id.tv_mileage));
        assertEquals(Utils.formatUtcToLocal(stored(vin).get("modifiedDate").getAsString(), false), text(reading, R.id.tv_modifiedDate));
        // The readings 12000 and 12010 fall in range of each other, so the in-range strip shows
        // and the out-of-range strip stays hidden.
        assertEquals(View.VISIBLE, reading.findViewById(R.id.ll_in_range).getVisibility());
        assertEquals(View.GONE, reading.findViewById(R.id.ll_out_range).getVisibility());
        // Every row is traced from fullReport. The readings come from the ECM and IPC systems. The
        // history row comes from the code's last occurrence at 11500 km, under the module's
        // name_cn "Engine". Maintenance comes from ABS's "10000 Km" service value, the airbag row
        // from "number of frontal crashes", and fuel filling from BCM's "11900 km".
        assertEquals(asList("ECM (km) 12000", "IPC (km) 12010"), rows(reading, R.id.rv_mileage));
        assertEquals(asList("Engine (km) 11500"), rows(reading, R.id.rv_mileage_history));
        assertEquals(asList("Maintenance 1 (km) 10000"), rows(reading, R.id.rv_maintenance_history));
        assertEquals(asList("Airbag: front crashes 1"), rows(reading, R.id.rv_airbag_history));
        assertEquals(asList("Most recent fuel filling (km) 11900"), rows(reading, R.id.rv_fuel_filling_history));

        assertSavedAndShared(reading);

        // Unlike the card test, only the server report and image5 are checked after this delete.
        String id = stored(vin).get("id").getAsString();
        click(reading, R.id.iv_delete);
        dialogButton(R.id.tv_okey);
        idleUntil(() -> reading.getString(R.string.title_mileage_delete_success).equals(dialogText(R.id.tv_dialog_title)));
        assertFalse(server().reports().containsKey(id));
        assertEquals("", db().getCarDetailsByVin(context(), vin).image5);
        dialogButton(R.id.tv_okey);
        assertTrue(reading.isFinishing());
    }

    @Test
    public void mileageReading_withoutModelOrFindings_hidesThoseRowsAndStillShowsTheReadings() {
        String vin = "LFV2A21K8A3000202";
        // One system only and no diagnostic part, so nothing feeds any history section.
        String report = Reports.mileage(vin, "OK", Reports.system("ECM", "12000", "Km", 1));
        // An empty model string is stored in the car row.
        MileageReadingActivity reading = open(tapCard(openCard("reportnomodel", vin, "", report), 0), MileageReadingActivity.class);

        assertEquals(vin, text(reading, R.id.tv_vin));
        // With no model, its row is hidden rather than shown empty.
        assertEquals(View.GONE, reading.findViewById(R.id.ll_model).getVisibility());
        assertEquals(asList("ECM (km) 12000"), rows(reading, R.id.rv_mileage));
        // All four history sections are hidden when the report has no diagnostic data.
        for (int section : new int[]{R.id.ll_mileage_history, R.id.ll_maintenance_history, R.id.ll_airbag_history, R.id.ll_fuel_filling_history}) {
            assertEquals(View.GONE, reading.findViewById(section).getVisibility());
        }
    }

    @Test
    public void deleteAfterTheSessionEnded_logsOutFromCardAndReading_andKeepsTheReport() throws Exception {
        String vin = "LFV2A21K8A3000203";
        DiagnosticCardActivity card = openCard("reportended", vin, "Demo 3", fullReport(vin));
        // Both screens stay open, so each one can try its own delete after the session ends.
        MileageReadingActivity reading = open(tapCard(card, 0), MileageReadingActivity.class);
        String id = stored(vin).get("id").getAsString();
        CarDatabaseHelper db = db();
        // The token of the first entry of the saved login is ended on the server, leaving the app
        // still marked as logged in.
        endSession(Utils.getLoginModel(context()).data.get(0).authToken);

        // The reading screen is tried first, then the card; each refused delete must send the user
        // to login.
        for (Activity screen : new Activity[]{reading, card}) {
            click(screen, R.id.iv_delete);
            dialogButton(R.id.tv_okey);
            Intent login = awaitStarted(screen);
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // The refused delete also clears the local login flag.
            assertFalse(Utils.getBooleanPref(context(), "is_login", false));
            // The report must still be on the server after each attempt.
            assertTrue(server().reports().containsKey(id));
        }
        // The pull left image5 at "2", and a refused delete leaves it there, unlike the "" a
        // successful delete writes.
        assertEquals("2", db.getCarDetailsByVin(context(), vin).image5);
    }

    // ------------------------------------------------------------------ job 3: DTC details

    @Test
    public void dtcDetails_listsModulesWithAndWithoutCodes_headersScrollToThem_andSavesThePicture() {
        String vin = "LFV2A21K8A3000301";
        // Card 1 of a full report leads to the DTC details screen.
        DTCDetailsActivity dtc = open(tapCard(openCard("reportdtc", vin, "Demo 3", fullReport(vin)), 1), DTCDetailsActivity.class);

        // The counts come from each part's "Total Number Of Modules": 1 with codes, 2 without.
        assertEquals("1", text(dtc, R.id.tv_with_count));
        assertEquals("2", text(dtc, R.id.tv_without_count));
        View engine = row(dtc, R.id.rv_with_dtc, 0);
        // The module is shown by its name_cn followed by a space.
        assertEquals("Engine ", text(engine, R.id.tv_module));
        View code = holder((RecyclerView) engine.findViewById(R.id.rv_dtcs), 0).itemView;
        assertEquals("P0300", text(code, R.id.tv_code));
        // The code's name joins ch_definition and en_definition with a newline.
        assertEquals("Misfire\nRandom misfire", text(code, R.id.tv_name_value));
        assertEquals("Powertrain", text(code, R.id.tv_system_value));
        assertEquals(View.GONE, code.findViewById(R.id.ll_back).getVisibility());
        // ABS is listed before BCM, though the report has BCM first. ABS's status "pass" is shown
        // as "No", while BCM's "Open circuit" is shown as it stands.
        assertEquals(asList("ABS No", "BCM Open circuit"), rows(dtc, R.id.rv_without_dtc));

        NestedScrollView scroll = dtc.findViewById(R.id.nsv_main);
        // Largest possible scroll: content height minus viewport height. A section near the end
        // can only be scrolled to this value.
        int bottom = scroll.getChildAt(0).getHeight() - scroll.getHeight();
        // Tapping a count header smooth-scrolls to its section's top, clamped to the largest
        // possible scroll.
        click(dtc, R.id.ll_without_dtc_count);
        settle(scroll);
        assertEquals(Math.min(bottom, (int) dtc.findViewById(R.id.ll_without_dtc).getY()), scroll.getScrollY());
        click(dtc, R.id.ll_with_dtc_count);
        settle(scroll);
        assertEquals(Math.min(bottom, (int) dtc.findViewById(R.id.ll_with_dtc).getY()), scroll.getScrollY());

        assertSavedAndShared(dtc);
    }

    @Test
    public void reportWithoutCodes_dtcScreenShowsOnlyTheModulesWithout() {
        String vin = "LFV2A21K8A3000302";
        // The report is parsed so that one part can be removed before it is stored.
        JsonObject r = json(fullReport(vin));
        r.getAsJsonObject("diagnostic_report").remove("Module With DTCs");
        DiagnosticCardActivity card = openCard("reportnocodes", vin, "Demo 3", r.toString());
        // Without "Module With DTCs" the second card counts 0 modules.
        assertEquals("0|Trouble codes (DTC)|0 modules", cards(card).get(1));

        DTCDetailsActivity dtc = open(tapCard(card, 1), DTCDetailsActivity.class);
        // Both the count header and the list of modules with codes are hidden, not shown empty.
        assertEquals(View.GONE, dtc.findViewById(R.id.ll_with_dtc_count).getVisibility());
        assertEquals(View.GONE, dtc.findViewById(R.id.ll_with_dtc).getVisibility());
        assertEquals(asList("ABS No", "BCM Open circuit"), rows(dtc, R.id.rv_without_dtc));
    }

    // ------------------------------------------------------------------ job 4: cleared DTCs

    @Test
    public void clearedDtcs_listOnlyTheModulesErasedSuccessfully_savedAndShared() {
        String vin = "LFV2A21K8A3000401";
        JsonObject r = json(fullReport(vin));
        JsonObject diagnostic = r.getAsJsonObject("diagnostic_report");
        // With this Fileinfo value, the card's second entry reads "Trouble codes cleared" instead
        // of the DTC summary.
        diagnostic.addProperty("Fileinfo", "V1.2 65532");
        // Three modules are given here. Two have erasedtc "Successfull" and one "Failed", so the
        // card counts 2.
        diagnostic.add("Module Without DTCs", json("{'Total Number Of Modules':'3','Modules':["
                + "{'module':{'name':'TCM','en_definition':'Transmission'},'erasedtc':'Successfull'},"
                + "{'module':{'name':'ABS','car_brand':'Brake system'},'erasedtc':'Successfull'},"
                + "{'module':{'name':'BCM','en_definition':'Body'},'erasedtc':'Failed'}]}"));
        DiagnosticCardActivity card = openCard("reportcleared", vin, "Demo 3", r.toString());
        assertEquals("2|Trouble codes cleared|2 modules", cards(card).get(1));

        DTCClearedActivity cleared = open(tapCard(card, 1), DTCClearedActivity.class);
        // Only the two modules erased successfully are listed, each by its car_brand or
        // en_definition. They appear sorted, with "Brake system" before "Transmission", though TCM
        // comes first in the report.
        assertEquals(asList("Brake system", "Transmission"), rows(cleared, R.id.rv_without_dtc));
        assertSavedAndShared(cleared);
    }

    // ------------------------------------------------------------------ job 5: diagnostic details

    @Test
    public void diagnosticDetails_showTheGeneralInformationOfEachModule() {
        String vin = "LFV2A21K8A3000501";
        // Card 2 leads to the general information screen.
        DiagnosticDetailsActivity details = open(tapCard(openCard("reportgeneral", vin, "Demo 3", fullReport(vin)), 2),
                DiagnosticDetailsActivity.class);

        View ecm = row(details, R.id.rv_general_info, 0);
        assertEquals("ECM", text(ecm, R.id.tv_module_name));
        // The values come from the ECM's "Gerneral Info" entry: 320 km since codes cleared and 12
        // warm-ups.
        assertEquals("320", text(ecm, R.id.tv_distance_traveled_code_value));
        assertEquals("12", text(ecm, R.id.tv_number_Of_warm_ups_value));
        assertEquals(View.GONE, ecm.findViewById(R.id.ll_distance_traveled).getVisibility());
        // Only the Catalyst monitor is present, so the monitor block shows while the system and
        // drive blocks stay hidden.
        assertEquals(View.VISIBLE, ecm.findViewById(R.id.ll_dtc).getVisibility());
        assertEquals("Complete", text(ecm, R.id.tv_dtc_catalyst_value));
        assertEquals(View.GONE, ecm.findViewById(R.id.ll_dtc_system).getVisibility());
        assertEquals(View.GONE, ecm.findViewById(R.id.ll_drive).getVisibility());
        // With one entry in the list, the empty-list message stays hidden.
        assertEquals(View.GONE, details.findViewById(R.id.tv_empty).getVisibility());
    }

    // ------------------------------------------------------------------ helpers

    private static String q(String json) {
        // JSON written with single quotes needs no escaping in Java strings; in return, no value
        // may contain an apostrophe, since every one becomes a double quote.
        return json.replace('\'', '"');
    }

    private static JsonObject json(String singleQuoted) {
        // Fails with an exception if the text is not a JSON object.
        return new JsonParser().parse(q(singleQuoted)).getAsJsonObject();
    }

    /**
     * A report with two agreeing readings and a diagnostic part: a module with a code (seen 3
     * times, last at 11500 km) and a frontal crash, two modules without codes (a service at
     * 10000 km, a fuel filling at 11900 km) and the general information of the ECM.
     */
    private static String fullReport(String vin) {
        JsonObject ecm = Reports.system("ECM", "12000", "Km", 1);
        // status_code is added on top of the fields Reports.system sets.
        ecm.addProperty("status_code", 1);
        JsonObject ipc = Reports.system("IPC", "12010", "Km", 1);
        ipc.addProperty("status_code", 1);
        // The mileage report is parsed back so the diagnostic part can sit next to
        // "mileage_report".
        JsonObject r = json(Reports.mileage(vin, "OK", ecm, ipc));
        r.add("diagnostic_report", json("{'Fileinfo':'V1.2','Fault Data':['P0300'],"
                + "'Module With DTCs':{'Total Number Of DTCs':'1','Total Number Of Modules':'1','Modules':["
                + "{'module':{'name':'Engine (ECM)','name_cn':'Engine'},'Number Of DTCs':'1',"
                + "'DTCs':[{'code':'P0300','ch_definition':'Misfire','en_definition':'Random misfire','category':'Powertrain',"
                + "'detail':{'Frequency':3,'Mileage at last occurence (Km)':11500}}],"
                + "'infos':[{'number of frontal crashes':'1'}]}]},"
                + "'Module Without DTCs':{'Total Number Of Modules':'2','Modules':["
                + "{'module':{'name':'BCM'},'status':'Open circuit','infos':[{'volume after refueling':{'last distance':'11900 km'}}]},"
                + "{'module':{'name':'ABS'},'status':'pass','infos':[{'Mileage value of service':'10000 Km'}]}]},"
                + "'Gerneral Info':[{'module':{'name':'ECM','addr':'7E0'},'Distance traveled since codes cleared (Km)':'320',"
                + "'Number of warm-ups since DTCs cleared':'12','Monitor status since DTCs cleared':{'Catalyst':'Complete'}}]}"));
        return r.toString();
    }

    private static CarDatabaseHelper db() {
        // A new helper is built on every call from the database name Utils gives for the current
        // context.
        return new CarDatabaseHelper(context(), Utils.getDatabaseName(context()));
    }

    /** The report as the server stand-in keeps it for this VIN. */
    private static JsonObject stored(String vin) {
        // The server keys reports by id, so the report is found by comparing each one's
        // crc32_vin_number; null comes back when none matches, as after a delete.
        for (String report : server().reports().values()) {
            JsonObject r = new JsonParser().parse(report).getAsJsonObject();
            if (r.get("crc32_vin_number").getAsString().equals(StubServer.crc32Vin(vin))) return r;
        }
        return null;
    }

    /**
     * A user with a car (year 2019, make "Demo", this model, 12000 Km) sent for a report (status
     * "1") and the server holding its report: "Check mileage" pulls it, and the row's mileage
     * strip opens the diagnostic card.
     */
    private static DiagnosticCardActivity openCard(String user, String vin, String model, String reportJson) {
        logIn(user);
        // Save, share and the gallery pick need storage access granted up front.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String e = "";
        // The row stores year, make and model, the mileage "12000 Km", empty fields, the status
        // "1" and a masked VIN.
        db().insertTemplate1Row(context(), 1L, 1L, 1L, vin, "2019", "Demo", "Demo", model, "12000 Km",
                e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e,
                e, e, e, e, "1", Utils.maskText(vin, 0, vin.length() - 5, 'x'));
        // The server keeps the report under the VIN's crc32, the same key the report itself
        // carries.
        server().putReport(StubServer.crc32Vin(vin), reportJson);

        click(main, R.id.ll_check_mileage);
        Intent intent;
        // The click may start other screens first, so started intents are skipped until one names
        // ExportDataActivity.
        do {
            intent = awaitStarted(main);
        } while (intent.getComponent() == null || !ExportDataActivity.class.getName().equals(intent.getComponent().getClassName()));
        ExportDataActivity list = open(intent, ExportDataActivity.class);
        // The pull stores the report, then redraws the row with its new status.
        idleUntil(() -> {
            RecyclerView.ViewHolder h = holder(list.findViewById(R.id.rv_fields), 0);
            return h != null && h.itemView.findViewById(R.id.tv_submitted).getVisibility() != View.VISIBLE;
        });
        // The row's status strip opens the diagnostic card.
        row(list, R.id.rv_fields, 0).findViewById(R.id.ll_status).performClick();
        return open(awaitStarted(list), DiagnosticCardActivity.class);
    }

    /** Starts the screen the intent names, as the system would. */
    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        // Fails at once if the tap led to another screen, rather than building the wrong activity.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Lets a smooth scroll run to its end (nothing draws here, so its steps are taken by hand). */
    private static void settle(NestedScrollView scroll) {
        // Twenty 50 ms steps give the scroll one second of main-looper time, with computeScroll
        // advancing the scroller after each step.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            scroll.computeScroll();
        }
    }

    /** Ends the session on the server, as a logout on another phone would. */
    private static void endSession(String authToken) throws Exception {
        // An empty POST to the logout endpoint with this token.
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "logout").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Version", "v1");
        c.setRequestProperty("Auth-Token", authToken);
        c.setDoOutput(true);
        // setDoOutput plus closing the stream sends the empty body.
        c.getOutputStream().close();
        // A 200 reply means the session really ended, so the later deletes face a dead token.
        assertEquals(200, c.getResponseCode());
    }

    private static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        // Nothing is attached to a window, so the list is measured and laid out by hand at
        // 1080x20000. Every row within that height gets bound; beyond it, the lookup returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static View row(Activity a, int recyclerId, int position) {
        // Throws if the position has no bound row.
        return holder((RecyclerView) a.findViewById(recyclerId), position).itemView;
    }

    /** Each row of a list as the texts of its visible text views, joined by spaces. */
    private static List<String> rows(Activity a, int recyclerId) {
        List<String> out = new ArrayList<>();
        // Every adapter position is read, using the same forced layout for each row.
        for (int i = 0; i < ((RecyclerView) a.findViewById(recyclerId)).getAdapter().getItemCount(); i++) {
            out.add(texts(row(a, recyclerId, i)));
        }
        return out;
    }

    private static String texts(View v) {
        // Hidden views add nothing. A TextView gives its text, and a group joins its children's
        // non-empty texts with single spaces, so three labels give "ECM (km) 12000".
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        // Views that are neither text nor groups, such as images, add nothing.
        if (!(v instanceof android.view.ViewGroup)) return "";
        List<String> parts = new ArrayList<>();
        android.view.ViewGroup g = (android.view.ViewGroup) v;
        for (int i = 0; i < g.getChildCount(); i++) {
            String t = texts(g.getChildAt(i));
            if (!t.isEmpty()) parts.add(t);
        }
        return String.join(" ", parts);
    }

    /** The cards of the grid as "value|key|value2" (value2 empty when hidden). */
    private static List<String> cards(DiagnosticCardActivity card) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ((RecyclerView) card.findViewById(R.id.rv_diagnostic)).getAdapter().getItemCount(); i++) {
            View v = row(card, R.id.rv_diagnostic, i);
            TextView value2 = v.findViewById(R.id.tv_value2);
            // A hidden tv_value2 counts as empty, so "|Diagnostic codes|" means no value and no
            // second value.
            out.add(text(v, R.id.tv_value) + "|" + text(v, R.id.tv_key) + "|"
                    + (value2.getVisibility() == View.VISIBLE ? value2.getText() : ""));
        }
        return out;
    }

    private static String color(int id) {
        // Colours are compared as hex text of their ARGB ints.
        return Integer.toHexString(context().getColor(id));
    }

    private static List<String> cardColours(DiagnosticCardActivity card) {
        List<String> out = new ArrayList<>();
        // Only the first three cards are read; each background must be a GradientDrawable.
        for (int i = 0; i < 3; i++) {
            GradientDrawable bg = (GradientDrawable) row(card, R.id.rv_diagnostic, i).findViewById(R.id.ll_main).getBackground();
            out.add(Integer.toHexString(bg.getColor().getDefaultColor()));
        }
        return out;
    }

    private static Intent tapCard(DiagnosticCardActivity card, int position) {
        // The click starts a screen, and its intent is returned for the caller to open.
        row(card, R.id.rv_diagnostic, position).performClick();
        return awaitStarted(card);
    }

    /** "Save" puts a picture in the gallery folder; "Share" offers a picture file through the app's FileProvider. */
    private static void assertSavedAndShared(Activity screen) {
        // The count is taken before saving, so pictures left by earlier saves don't matter.
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "VTScan");
        int saved = gallery.exists() ? gallery.list().length : 0;
        click(screen, R.id.tv_save);
        // The toast and exactly one new file in the VTScan folder both show the save happened.
        assertEquals(screen.getString(R.string.image_saved_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(saved + 1, gallery.list().length);

        click(screen, R.id.tv_share);
        // Share starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND.
        Intent send = awaitStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.vtscan.asian.chinese.provider", uri.getAuthority());
        // Removing "/external/" from the URI's path gives the file's place under external storage;
        // the file must exist and be non-empty.
        assertTrue(new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external/", "")).length() > 0);
    }

    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog exists or the view is absent, so polling loops can call it
        // early.
        TextView t = d == null ? null : (TextView) d.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    private static void dialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // The main looper is idled so the button's handlers, and any dialog they open, finish
        // before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static List<String> asList(String... items) {
        // Fixed-size list, used only for equality checks against lists built by the helpers.
        return Arrays.asList(items);
    }
}
