/*
 * Tests the screen that shows one saved car record. setUp logs a user in through
 * VehicleDetailsActivityTest and opens that user's car database. Each test inserts a row with
 * savedCar, then opens the screen with display, passing the row as JSON the way the record list
 * does. The checks cover the listed fields and photos, full-screen photo viewing, editing through
 * VehicleDetailsActivity, and delete after confirmation. Lists fill on the main looper, so the
 * helpers idle it for 100 ms before reading rows.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.click;
import static etop.com.sample.AppTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vtscan.asian.chinese.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class DisplayVehicleDetailsActivityTest {

    private static final String VIN = "LSVAU2185N2100001";
    /**
     * Opened under the logged-in user's database name, so it is created only after the login in
     * setUp.
     */
    private CarDatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.phone();
        // External storage reports mounted, so getExternalFilesDir gives a folder for the photo
        // files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        VehicleDetailsActivityTest.logInAndOpenHome("display_user");
        db = new CarDatabaseHelper(context(), Utils.getDatabaseName(context()));
    }

    /** A car as VehicleDetailsActivity saves it: Template1 row with two photos; Model left empty. */
    private void savedCar() throws Exception {
        // Two photo entries stored as file paths (isString true), each pointing at a small real
        // file with four bytes of content.
        ArrayList<ImageModel2> photos = new ArrayList<>();
        for (String name : new String[]{"front.jpg", "plate.jpg"}) {
            File f = new File(context().getExternalFilesDir(null), name);
            Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            ImageModel2 photo = new ImageModel2();
            photo.isString = true;
            photo.image = f.getAbsolutePath();
            photos.add(photo);
        }
        long t = System.currentTimeMillis();
        String e = "";
        // The photo list goes in as JSON in the slot after "0", and the row's last value is the
        // masked VIN that the screen's VIN line shows.
        db.insertTemplate1Row(context(), t, t, t, VIN, "2022", "SAIC Volkswagen", "Volkswagen", e, "120000 Km",
                e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, e, "0",
                Utils.templatesToJson(photos), e, e, e, e, Utils.maskText(VIN, 0, 12, 'x'));
    }

    /** The screen as a tap in the record list opens it: the row's CarDetails as JSON. */
    private DisplayVehicleDetailsActivity display() {
        // Each test saves one car, so the first row of an unfiltered search is that car.
        String json = new Gson().toJson(db.searchCarDetails(context(), "", 0, 0).get(0), CarDetails.class);
        Intent intent = new Intent(context(), DisplayVehicleDetailsActivity.class)
                .putExtra("CarDetails", json).putExtra("isCheckMileage", false);
        DisplayVehicleDetailsActivity screen = Robolectric.buildActivity(DisplayVehicleDetailsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen;
    }

    private static List<String> shownFields(Activity screen) {
        // Idles so the RecyclerView lays out its rows; findViewHolderForAdapterPosition gives null
        // for rows not laid out, which would throw below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = screen.findViewById(R.id.rv_meta_data_field);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each row becomes name=value, e.g. Year=2022.
            rows.add(((TextView) row.findViewById(R.id.tv_meta_data_name)).getText() + "=" + ((TextView) row.findViewById(R.id.tv_meta_data_value)).getText());
        }
        return rows;
    }

    @Test
    public void showsVisibleFieldsAndPhotos_aTappedPhotoOpensFullScreenThere() throws Exception {
        savedCar();
        DisplayVehicleDetailsActivity screen = display();
        // Only non-empty fields appear, so the empty Model and the blank fields yield exactly
        // these five rows in template order.
        assertEquals(Arrays.asList("VIN=" + Utils.maskText(VIN, 0, 12, 'x'), "Year=2022", "Make=SAIC Volkswagen",
                "Brand=Volkswagen", "Mileage=120000 Km"), shownFields(screen));
        assertTrue(((TextView) screen.findViewById(R.id.tv_scan_date_time)).getText().toString().startsWith("Scanned on "));

        RecyclerView photos = screen.findViewById(R.id.rv_image);
        assertEquals(2, photos.getAdapter().getItemCount());
        // Tapping the second photo passes index 1, and the viewer opens on that page.
        photos.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent full = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("Position", -1));

        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, full).setup().get();
        ViewPager pager = viewer.findViewById(R.id.vp_image);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        click(viewer, R.id.iv_close);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void editOpensDetailsWithIsEdit_savingUpdatesTheRowAndTheScreen() throws Exception {
        savedCar();
        int id = db.getCarDetailsByVin(context(), VIN).itemId;
        DisplayVehicleDetailsActivity screen = display();
        click(screen, R.id.tv_edit);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(VehicleDetailsActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("IsEdit", false));
        assertEquals(screen.getString(R.string.edit_car_details), edit.getStringExtra("ActivityName"));

        VehicleDetailsActivity details = Robolectric.buildActivity(VehicleDetailsActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Edit fields are indexed from 0: 0 is the VIN, 4 Model and 5 Mileage, shown without its
        // Km unit.
        assertEquals(VIN, VehicleDetailsActivityTest.value(details, 0));
        assertEquals("120000", VehicleDetailsActivityTest.value(details, 5));
        VehicleDetailsActivityTest.field(details, 4).setText("Lavida");
        VehicleDetailsActivityTest.field(details, 5).setText("98000");
        Dialog updated = VehicleDetailsActivityTest.tapSave(details, details.getString(R.string.msg_record_update));
        shadowOf(Looper.getMainLooper()).idle();
        updated.findViewById(R.id.tv_okey).performClick();
        assertTrue(details.isFinishing());

        CarDetails row = db.getCarDetailsByVin(context(), VIN);
        assertEquals(id, row.itemId);
        assertEquals("Lavida", row.field5);
        // Saving adds the Km unit back and updates the same row id instead of inserting a new row.
        assertEquals("98000 Km", row.field6);
        assertEquals(1, db.searchCarDetails(context(), "", 0, 0).size());
        // The display screen refreshes its list after the edit.
        assertTrue(shownFields(screen).contains("Mileage=98000 Km"));
    }

    @Test
    public void deleteAsksFirst_thenRemovesTheRow() throws Exception {
        savedCar();
        DisplayVehicleDetailsActivity screen = display();
        click(screen, R.id.tv_delete);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.msg_delete_record), ((TextView) ask.findViewById(R.id.tv_dialog_content)).getText().toString());
        // Cancel leaves the row in place.
        ask.findViewById(R.id.tv_cancel).performClick();
        assertEquals(VIN, db.getCarDetailsByVin(context(), VIN).field1);

        click(screen, R.id.tv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick();
        assertNull(db.getCarDetailsByVin(context(), VIN));
        assertTrue(screen.isFinishing());
    }
}
