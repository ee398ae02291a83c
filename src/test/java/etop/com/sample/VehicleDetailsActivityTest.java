/*
 * Follows a VIN from the scanner into VehicleDetailsActivity and through saving. detailsFor scans
 * a frame, optionally types a VIN over it, taps search, and builds the details screen from the
 * intent that search started. The first test checks the looked-up values, the scan count sent to
 * the server, a camera photo, a gallery photo and the stored row. The second covers an invalid
 * VIN, a missing year and an exhausted daily quota. field and value read rows of the fields list,
 * and those rows must be laid out first.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static etop.com.sample.AppTestSupport.idleUntil;
import static etop.com.sample.AppTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.utils.Utils;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VehicleDetailsActivityTest {

    @Before
    public void setUp() {
        AppTestSupport.phone();
        // External storage is mounted so photo files can be written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void noCamera() {
        System.clearProperty("vinscan.camera.frame");
    }

    /** Logged in, and home opened once: it writes the Template1 fields. */
    static void logInAndOpenHome(String user) {
        AppTestSupport.logIn(user);
        // Only set up and never asserted on; building the home screen is what writes the Template1
        // fields.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The scanner reads scannedVin; a typed VIN (if any) replaces it; search opens the details screen. */
    static VehicleDetailsActivity detailsFor(String scannedVin, String typedVin) throws Exception {
        ScanVINActivityTest.cameraSees("VIN " + scannedVin);
        ScanVINActivity scan = ScanVINActivityTest.scanner(false);
        if (typedVin != null) {
            // Locking first keeps the scanner from putting the scanned VIN back over the typed
            // one.
            click(scan, R.id.tv_lock);
            click(scan, R.id.et_vin);
            Dialog edit = ShadowDialog.getLatestDialog();
            ((EditText) edit.findViewById(R.id.et_dlg_vin)).setText(typedVin);
            edit.findViewById(R.id.tv_okey).performClick();
        }
        click(scan, R.id.tv_search);
        // Pops the intent that search started; it is null if search refused the VIN.
        Intent search = shadowOf(scan).getNextStartedActivity();
        return Robolectric.buildActivity(VehicleDetailsActivity.class, search).setup().get();
    }

    static boolean fieldsShown(Activity details) {
        RecyclerView list = details.findViewById(R.id.rv_fields);
        // False until the adapter is set and holds rows, which makes it usable as a wait
        // condition.
        return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
    }

    /** The value box of the template field at this row of the details list. */
    static EditText field(Activity details, int row) {
        RecyclerView list = details.findViewById(R.id.rv_fields);
        // Throws if that row has no laid-out holder yet.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.et_enter_value);
    }

    static String value(Activity details, int row) {
        return field(details, row).getText().toString();
    }

    static Dialog tapSave(Activity details, String expectedMessage) {
        click(details, R.id.tv_save);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(expectedMessage, ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        return dialog;
    }

    /** A gallery app's media store: answers the file path of one picked image. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test sets it before the provider is queried.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its uri, returns one row with one DATA column, the way a media
            // store hands back a file path.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void jpeg(OutputStream out) throws Exception {
        // A 4 by 4 bitmap encoded as JPEG at quality 90. Closing the stream ensures the bytes are
        // written before anything reads the file.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static void tapImageTile(VehicleDetailsActivity details, int index) {
        RecyclerView images = details.findViewById(R.id.rv_image);
        // Tapped once the list has laid out its latest data, as a person would see it.
        idleUntil(() -> images.findViewHolderForAdapterPosition(index) != null
                && images.findViewHolderForAdapterPosition(index).getAdapterPosition() == index);
        images.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    @Test
    public void scannedVinLookedUp_countPosted_photosAdded_carSaved_thenRecordList() throws Exception {
        String vin = "LSVAU2185N2100001";
        int counts = server().scanCounts().size();
        logInAndOpenHome("details_user");
        VehicleDetailsActivity details = detailsFor(vin, null);
        // Waits for both the posted scan count and the year lookup.
        idleUntil(() -> server().scanCounts().size() == counts + 1 && "2022".equals(value(details, 1)));

        assertEquals(vin, value(details, 0));
        assertEquals("SAIC Volkswagen", value(details, 2));
        assertEquals("Volkswagen", value(details, 3));
        assertEquals("", value(details, 4));
        Map<String, String> count = server().scanCounts().get(counts);
        assertEquals("details_user", count.get("user"));
        assertEquals("1000", count.get("total_count"));

        field(details, 4).setText("Lavida");
        field(details, 5).setText("120000");

        // A photo from the camera app, which writes to the FileProvider address it is handed.
        ShadowActivity shadow = shadowOf(details);
        tapImageTile(details, 0);
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.vtscan.asian.chinese.provider", output.getAuthority());
        // Takes the uri path with its "/external/" prefix removed and resolves the rest under
        // external storage. The next line checks that FileProvider maps this file back to the same
        // uri.
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external/".length()));
        assertEquals(output, FileProvider.getUriForFile(details, "com.vtscan.asian.chinese.provider", shot));
        // Writes the image where a camera app would.
        jpeg(new FileOutputStream(shot));
        // Delivered with no data, since the photo is already at EXTRA_OUTPUT.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);

        // One picked from the gallery, as a content: address of the media store.
        File picked = new File(context().getExternalFilesDir(null), "picked.jpg");
        jpeg(new FileOutputStream(picked));
        Gallery.path = picked.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        tapImageTile(details, 1);
        Intent gallery = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/38")));
        // The test expects four image tiles after two photos.
        assertEquals(4, ((RecyclerView) details.findViewById(R.id.rv_image)).getAdapter().getItemCount());

        Dialog saved = tapSave(details, details.getString(R.string.msg_record_saved));
        assertEquals(details.getString(R.string.success), ((TextView) saved.findViewById(R.id.tv_dialog_title)).getText().toString());
        saved.findViewById(R.id.tv_okey).performClick();
        Intent list = shadow.getNextStartedActivity();
        assertEquals(ExportDataActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("last", list.getStringExtra("from"));
        // CLEAR_TASK means the record list replaces the whole task.
        assertTrue((list.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        CarDetails row = new CarDatabaseHelper(context(), Utils.getDatabaseName(context())).getCarDetailsByVin(context(), vin);
        assertEquals(vin, row.field1);
        assertEquals("2022", row.field2);
        assertEquals("SAIC Volkswagen", row.field3);
        assertEquals("Volkswagen", row.field4);
        assertEquals("Lavida", row.field5);
        // The mileage is stored with " Km" appended.
        assertEquals("120000 Km", row.field6);
        assertEquals(StubServer.crc32Vin(vin), row.image4);
        // image4 must equal both the server's VIN checksum and the masked VIN.
        assertEquals(Utils.maskText(vin, 0, 12, 'x'), row.image4);
        List<String> photos = new ArrayList<>();
        // image1 holds the photo list; parseTemplates reads it back, camera shot first and gallery
        // pick second.
        for (ImageModel2 image : Utils.parseTemplates(row.image1)) {
            photos.add(image.image);
        }
        assertEquals(2, photos.size());
        assertEquals(shot.getAbsolutePath(), photos.get(0));
        assertEquals(picked.getAbsolutePath(), photos.get(1));
    }

    @Test
    public void failedLookUps_leaveFieldsToTheUser_quotaToasts_andSaveAsksForTheYear() throws Exception {
        logInAndOpenHome("details_bad");
        // A VIN with a wrong check digit, typed by hand: the service answers "Invalid VIN" and no vehicle.
        VehicleDetailsActivity invalid = detailsFor("LSVAU2185N2100001", "LSVAU2180N2100001");
        idleUntil(() -> fieldsShown(invalid));
        assertEquals("LSVAU2180N2100001", value(invalid, 0));
        assertEquals("", value(invalid, 1));
        assertEquals("", value(invalid, 2));
        assertEquals("", value(invalid, 3));
        // An invalid VIN raises no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        field(invalid, 5).setText("5000");
        // Saving with the year empty is refused with an "enter year" toast, and nothing is stored
        // under that VIN.
        click(invalid, R.id.tv_save);
        assertEquals(invalid.getString(R.string.enter) + " " + invalid.getString(R.string.year), ShadowToast.getTextOfLatestToast());
        assertNull(new CarDatabaseHelper(context(), Utils.getDatabaseName(context())).getCarDetailsByVin(context(), "LSVAU2180N2100001"));

        // A limit of 0 makes the next lookup exceed the quota.
        server().setVinDailyLimit(0);
        try {
            VehicleDetailsActivity overQuota = detailsFor("LSVAU2187N2100002", null);
            AppTestSupport.awaitToast("Daily query limit reached");
            // The fields still appear with the year empty, for the user to fill in.
            assertTrue(fieldsShown(overQuota));
            assertEquals("", value(overQuota, 1));
        } finally {
            // Restored in finally, so the usual limit returns even if an assertion fails.
            server().setVinDailyLimit(1000);
        }
    }
}
