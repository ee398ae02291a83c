/*
 * Robolectric tests of the settings file screen, driven end to end. Each test registers and logs
 * in a user on the test server, then follows the started intents from MainActivity to
 * ExportImportActivity to FileConfigurationActivity. It seeds files under the external-storage
 * VTScan folders and works the backup or OTA page through row buttons and dialogs. The helpers
 * first settle the main looper and only then read views, because fragments, list rows and dialogs
 * appear only after queued work runs. Car data is checked by querying Template1 directly with
 * CarDatabaseHelper, so the import tests see what was written to the database, not only what the
 * screen reports.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.awaitStarted;
import static etop.com.sample.AppTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.fragments.BackUpFragment;
import etop.com.sample.fragments.OTAFragment;
import etop.com.sample.utils.Utils;

/** Settings → files: importing a database backup, and the backup and OTA file lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class FileConfigurationJobTest {

    @Before
    public void setUp() {
        // Runs before every test, ahead of any activity that openFiles builds.
        AppTestSupport.phone();
    }

    /** Logs in, and opens the files screen from MainActivity's settings icon; returns its intent. */
    private static Intent openFiles(String user, String otaFile) {
        AppTestSupport.server().addUser(user, "Secret#123", "86", "CN", "13900001111", user + "@example.com");
        // The OTA file name stored for the user decides the screen's tabs: an empty name gives
        // only the backup tab and a non-empty one adds the OTA tab, as the tests assert (1 tab for
        // "", 2 for "fw_v2.bin").
        AppTestSupport.server().setOtaFile(user, otaFile);
        // The login comes before MainActivity is built, because buildActivity().setup() runs its
        // whole startup at once.
        AppTestSupport.logIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.click(main, R.id.iv_setting);
        // The hub is built from the intent MainActivity actually started, so any extras it carries
        // arrive as they would in the app.
        ExportImportActivity hub = Robolectric.buildActivity(ExportImportActivity.class, awaitStarted(main)).setup().get();
        AppTestSupport.click(hub, R.id.ll_file_config);
        Intent files = awaitStarted(hub);
        // The files intent is returned without being built, so a test can seed folders and
        // databases before the screen first reads them.
        assertEquals(FileConfigurationActivity.class.getName(), files.getComponent().getClassName());
        return files;
    }

    private static File folder(String name) {
        // The tests use "VTScan/DB File" for backups and "VTScan/OTA" for OTA files under the
        // external storage root.
        File dir = new File(Environment.getExternalStorageDirectory(), "VTScan/" + name);
        // The mkdirs result is ignored; it is false when the folder already exists, which happens
        // when a test calls folder twice for the same name.
        dir.mkdirs();
        return dir;
    }

    private static File file(File dir, String name, long modified) throws Exception {
        File f = new File(dir, name);
        // Each file's content includes its name, so no seeded file is empty.
        Files.write(f.toPath(), ("content of " + name).getBytes());
        // The modification time is set after the write, because writing would otherwise leave the
        // current time; the sort tests depend on these values.
        f.setLastModified(modified);
        return f;
    }


    /** VIN and mileage of every car in the app's own database. */
    private static List<String> carsInApp() {
        List<String> cars = new ArrayList<>();
        CarDatabaseHelper db = new CarDatabaseHelper(context(), Utils.getDatabaseName(context()));
        // field_1 and field_6 are read as VIN and mileage, giving rows such as "LVSHCAMB1CE012345
        // 12000 Km". Ordering by field_1 makes the list comparison independent of insertion order.
        Cursor c = db.getReadableDatabase().rawQuery("select field_1, field_6 from Template1 order by field_1", null);
        while (c.moveToNext()) {
            cars.add(c.getString(0) + " " + c.getString(1));
        }
        // The cursor and helper are closed so that a later import can replace the database file.
        c.close();
        db.close();
        return cars;
    }

    private static void settle() {
        // idleFor runs main-looper tasks posted with delays of up to one second, not only those
        // due now, so delayed UI updates after a click have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends Fragment> View page(FileConfigurationActivity screen, Class<T> type) {
        // Fragments behind the tabs attach through posted transactions, so the looper is settled
        // before the fragment manager is searched.
        settle();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // The first fragment of the wanted class supplies its root view; if none is attached,
            // an AssertionError names the missing type.
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling first makes sure the row is laid out; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(View page, int listId) {
        settle();
        RecyclerView list = (RecyclerView) page.findViewById(listId);
        List<String> names = new ArrayList<>();
        // The visibility check means a hidden list, such as the one shown when there are no files,
        // yields an empty name list instead of reading leftover adapter rows.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(list, i).findViewById(R.id.tv_vehicle_name)).getText().toString());
        }
        return names;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Dialog dialog() {
        settle();
        // This returns the most recent dialog, which may still be an older one if nothing new
        // opened; importFirst therefore compares against the confirm dialog.
        return ShadowDialog.getLatestDialog();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void importsABackupOfThisAppInPlaceOfItsCars() throws Exception {
        Intent intent = openFiles("backupuser4", "");
        // The app database gets one car that the import is expected to replace.
        CarDatabaseHelper app = new CarDatabaseHelper(context(), Utils.getDatabaseName(context()));
        AppTestSupport.saveCar(app, "OLDCAR00000000001");
        app.close();
        // The backup is a real database with the app's schema, made by CarDatabaseHelper at an
        // absolute path inside the DB File folder.
        CarDatabaseHelper backup = new CarDatabaseHelper(context(), new File(folder("DB File"), "cars_backup.db").getAbsolutePath());
        AppTestSupport.saveCar(backup, "LVSHCAMB1CE012345");
        AppTestSupport.saveCar(backup, "LVSHCAMB1CE067890");
        backup.close();

        FileConfigurationActivity screen = Robolectric.buildActivity(FileConfigurationActivity.class, intent).setup().get();
        assertEquals(1, ((TabLayout) screen.findViewById(R.id.tabs)).getTabCount());
        View page = page(screen, BackUpFragment.class);
        assertEquals(Arrays.asList("cars_backup.db"), names(page, R.id.rv_back_up_file_list));

        // The import replaces the cars instead of merging them: OLDCAR00000000001 is missing from
        // the list checked afterwards.
        assertEquals("Import complete: Imported from cars_backup.db", importFirst(screen));
        assertTrue(Utils.getBooleanPref(context(), "IS_IMPORT_DATA", false));
        assertEquals(Arrays.asList("LVSHCAMB1CE012345 12000 Km", "LVSHCAMB1CE067890 12000 Km"), carsInApp());
    }

    /** Imports the first listed backup and waits for the result dialog; returns its text. */
    private static String importFirst(FileConfigurationActivity screen) {
        View page = page(screen, BackUpFragment.class);
        // Row 0 is the first listed backup; its import button opens the confirm dialog.
        row((RecyclerView) page.findViewById(R.id.rv_back_up_file_list), 0).findViewById(R.id.iv_import).performClick();
        Dialog confirm = dialog();
        assertEquals(screen.getString(R.string.confirm_import), dialogText(R.id.tv_dialog_content));
        confirm.findViewById(R.id.tv_okey).performClick();
        // The wait ends when a dialog other than the confirm dialog is the latest one and has a
        // content view, which is the result dialog.
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content) != null
                && ShadowDialog.getLatestDialog() != confirm);
        // Title and content are joined with ": ", giving for example "Import complete: Imported
        // from cars_backup.db".
        return dialogText(R.id.tv_dialog_title) + ": " + dialogText(R.id.tv_dialog_content);
    }

    @Test
    public void importOfAMissingFileKeepsTheCars_ofAFileThatIsNoDatabaseLeavesAnEmptyDatabase_andStillSaysComplete() throws Exception {
        Intent intent = openFiles("backupuser5", "");
        CarDatabaseHelper app = new CarDatabaseHelper(context(), Utils.getDatabaseName(context()));
        AppTestSupport.saveCar(app, "OLDCAR00000000001");
        app.close();
        // notes.db is plain text written by file(), not an SQLite database.
        file(folder("DB File"), "notes.db", 1000);

        FileConfigurationActivity screen = Robolectric.buildActivity(FileConfigurationActivity.class, intent).setup().get();
        // A listed backup that is gone when the import is confirmed leaves the cars as they were.
        assertTrue(new File(folder("DB File"), "notes.db").delete());
        // The row for notes.db was built when the screen opened, so row 0 still names the file
        // that was just deleted.
        importFirst(screen);
        assertEquals(1, carsInApp().size());
        // The file is written again under the same name, so row 0 points at an existing file for
        // the second import.
        file(folder("DB File"), "notes.db", 1000);
        // SQLite finds no database in the copied file; Android's corruption handler replaces it with
        // a new empty one. The code has no failure branch: it reports the import as done.
        assertEquals("Import complete: Imported from notes.db", importFirst(screen));
        assertEquals(Arrays.asList(), carsInApp());
    }

    @Test
    public void backupsSortByDate_selectRenameAndDelete() throws Exception {
        Intent intent = openFiles("backupuser6", "");
        File dir = folder("DB File");
        // The modification times rise from a.db to readme.txt, which fixes the expected date
        // orders.
        file(dir, "a.db", 1_600_000_000_000L);
        file(dir, "b.db", 1_610_000_000_000L);
        file(dir, "c.db", 1_620_000_000_000L);
        File readme = file(dir, "readme.txt", 1_630_000_000_000L);

        FileConfigurationActivity screen = Robolectric.buildActivity(FileConfigurationActivity.class, intent).setup().get();
        View page = page(screen, BackUpFragment.class);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_back_up_file_list);
        // Newest first, as MainActivity sets; anything that is no .db is cleared from the folder.
        assertEquals(Arrays.asList("c.db", "b.db", "a.db"), names(page, R.id.rv_back_up_file_list));
        assertFalse(readme.exists());
        // The date sort control flips the direction, from newest-first to oldest-first.
        page.findViewById(R.id.ll_sort_date).performClick();
        assertEquals(Arrays.asList("a.db", "b.db", "c.db"), names(page, R.id.rv_back_up_file_list));

        // Multi-select: rows, all, none; deleting with nothing selected is refused.
        row(list, 0).findViewById(R.id.iv_selection).performClick();
        row(list, 1).findViewById(R.id.iv_selection).performClick();
        // The count reads "selected of total": two picked rows out of three files.
        assertEquals("2 of 3 files selected", text(page, R.id.tv_select_count));
        page.findViewById(R.id.tv_select_all).performClick();
        assertEquals("3 of 3 files selected", text(page, R.id.tv_select_count));
        page.findViewById(R.id.tv_select_none).performClick();
        assertEquals("0 of 3 files selected", text(page, R.id.tv_select_count));
        // The delete button on the page is pressed while zero files are selected.
        page.findViewById(R.id.iv_delete).performClick();
        assertEquals(screen.getString(R.string.msg_no_record_select), ShadowToast.getTextOfLatestToast());

        // Rename keeps the extension; an empty name is refused.
        row(list, 0).findViewById(R.id.iv_rename).performClick();
        Dialog rename = dialog();
        EditText name = (EditText) rename.findViewById(R.id.et_rename);
        // The rename field shows the name without ".db"; the extension is added back on save.
        assertEquals("a", name.getText().toString());
        name.setText("");
        rename.findViewById(R.id.tv_save).performClick();
        assertEquals("Please, Enter file name.", ShadowToast.getTextOfLatestToast());
        name.setText("april");
        rename.findViewById(R.id.tv_save).performClick();
        // The rename is awaited by polling for the new file instead of idling for a fixed time.
        AppTestSupport.idleUntil(() -> new File(dir, "april.db").exists());
        assertEquals(Arrays.asList("april.db", "b.db", "c.db"), names(page, R.id.rv_back_up_file_list));

        // Delete the two selected files after confirming, then the last one from its row.
        row(list, 0).findViewById(R.id.iv_selection).performClick();
        row(list, 1).findViewById(R.id.iv_selection).performClick();
        page.findViewById(R.id.iv_delete).performClick();
        dialog();
        // The confirm message includes the number of selected files.
        assertEquals("Do you want to delete the 2 selected items?", dialogText(R.id.tv_dialog_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick();
        assertEquals(Arrays.asList("c.db"), names(page, R.id.rv_back_up_file_list));
        assertFalse(new File(dir, "april.db").exists());
        // The delete button on a row removes only that file and asks with the single-record
        // message.
        row(list, 0).findViewById(R.id.iv_delete).performClick();
        dialog();
        assertEquals(screen.getString(R.string.msg_delete_record), dialogText(R.id.tv_dialog_content));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick();
        settle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_no_record).getVisibility());
        // The folder ends empty: readme.txt was cleared when the list loaded, and every .db has
        // been deleted.
        assertEquals(0, dir.listFiles().length);
    }

    @Test
    public void otaFilesShowOnlyWhenTheLoginNamesOne_andAreSortedSelectedRenamedDeleted() throws Exception {
        // A non-empty OTA file name for the user adds the OTA tab.
        Intent intent = openFiles("otauser7", "fw_v2.bin");
        File dir = folder("OTA");
        file(dir, "x.bin", 1_600_000_000_000L);
        file(dir, "y.bin", 1_610_000_000_000L);
        // notes.txt stays in the OTA folder, unlike the backup folder where files other than .db
        // are removed.
        File notes = file(dir, "notes.txt", 1_620_000_000_000L);

        FileConfigurationActivity screen = Robolectric.buildActivity(FileConfigurationActivity.class, intent).setup().get();
        TabLayout tabs = (TabLayout) screen.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(screen.getString(R.string.tab_ota_file), tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        View page = page(screen, OTAFragment.class);
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_ota_file_list);
        // The OTA list starts oldest-first, the opposite of the backup page's default.
        assertEquals(Arrays.asList("x.bin", "y.bin"), names(page, R.id.rv_ota_file_list));
        // OTA rows hide the import button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_import).getVisibility());
        assertTrue(notes.exists());
        page.findViewById(R.id.ll_sort_date).performClick();
        assertEquals(Arrays.asList("y.bin", "x.bin"), names(page, R.id.rv_ota_file_list));

        // After the flip to newest-first, row 1 is x.bin.
        row(list, 1).findViewById(R.id.iv_selection).performClick();
        assertEquals("1 of 2 files selected", text(page, R.id.tv_select_count));

        // Row 0 is y.bin; saving "fw_v3" renames it to fw_v3.bin, keeping the extension.
        row(list, 0).findViewById(R.id.iv_rename).performClick();
        Dialog rename = dialog();
        ((EditText) rename.findViewById(R.id.et_rename)).setText("fw_v3");
        rename.findViewById(R.id.tv_save).performClick();
        AppTestSupport.idleUntil(() -> new File(dir, "fw_v3.bin").exists());

        // Row 1 is x.bin; deleting it leaves only fw_v3.bin, and notes.txt is never listed.
        row(list, 1).findViewById(R.id.iv_delete).performClick();
        dialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_okey).performClick();
        assertEquals(Arrays.asList("fw_v3.bin"), names(page, R.id.rv_ota_file_list));
        assertFalse(new File(dir, "x.bin").exists());
    }
}
