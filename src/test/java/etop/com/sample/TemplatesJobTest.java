/*
 * Exercises the template screens by making the same taps a user does. openTemplates logs in and
 * goes home, then settings, then templates; openFields continues into the first template's field
 * list; and addField fills in the add screen and reloads the list by pausing and resuming it.
 * Assertions read both the screens and the stored fields from Utils.getCoupleListWithLabel for
 * "Template1", so each change is checked on screen and in storage. RecyclerView rows are read only
 * after scrolling and advancing the looper, because a view holder exists only for a row that has
 * been laid out.
 */
package etop.com.sample;

import static etop.com.sample.AppTestSupport.awaitStarted;
import static etop.com.sample.AppTestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.utils.Utils;

/** Settings → templates: the template cards, a template's fields, adding and editing a field. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class TemplatesJobTest {

    @Before
    public void setUp() {
        AppTestSupport.phone();
    }

    /** Logs in, opens the settings screen from MainActivity's settings icon and its templates row. */
    private static Intent openTemplates(String user) {
        // Each tap is followed by awaitStarted and a class check, so a wrong route fails at the
        // step where it happens.
        AppTestSupport.logIn(user);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.click(main, R.id.iv_setting);
        Intent settings = awaitStarted(main);
        assertEquals(ExportImportActivity.class.getName(), settings.getComponent().getClassName());
        ExportImportActivity hub = Robolectric.buildActivity(ExportImportActivity.class, settings).setup().get();
        AppTestSupport.click(hub, R.id.ll_templates);
        Intent templates = awaitStarted(hub);
        assertEquals(TemplatesActivity.class.getName(), templates.getComponent().getClassName());
        return templates;
    }


    private static Dialog latestDialog() {
        // A dialog shown by posted work only exists after the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void settle() {
        // One second of looper time lets posted layout passes and item animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A laid-out row of a list, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // The holder is null for a row that is off screen, and using it would throw, so the row is
        // scrolled into view and settled first.
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Names of the listed fields that offer the edit icon, in list order. */
    private static List<String> editable(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Visits every row. Judging by the assertions below, the six default fields hide the edit
        // icon and added fields show it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View r = row(list, i);
            if (r.findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE) {
                names.add(((TextView) r.findViewById(R.id.tv_meta_data_field)).getText().toString());
            }
        }
        return names;
    }

    /** The first template's stored fields, as column:name in list order. */
    private static List<String> stored(Activity a) {
        List<String> names = new ArrayList<>();
        for (MetaDataField f : Utils.getCoupleListWithLabel(a, "Template1")) {
            // An entry reads, for example, 6:Colour, with the stored column before the name.
            names.add(f.position + ":" + f.fieldName);
        }
        return names;
    }

    /** The fields screen of the first template, opened from its card. */
    private static ActivityController<MetaDataFieldActivity> openFields(String user) {
        TemplatesActivity templates = Robolectric.buildActivity(TemplatesActivity.class, openTemplates(user)).setup().get();
        AppTestSupport.click(templates, R.id.ll_template_1);
        // The controller is returned rather than the activity, so callers can pause and resume it
        // to reload the list.
        return Robolectric.buildActivity(MetaDataFieldActivity.class, awaitStarted(templates)).setup();
    }

    /** Adds a field through the add screen as the user would: a text field, or a choice list when options are given. */
    private static void addField(ActivityController<MetaDataFieldActivity> fields, String name, String... options) {
        AppTestSupport.click(fields.get(), R.id.iv_add_field);
        AddMetaDataFieldActivity add = Robolectric.buildActivity(AddMetaDataFieldActivity.class, awaitStarted(fields.get())).setup().get();
        AppTestSupport.type(add, R.id.et_field_name, name);
        if (options.length > 0) {
            ((RadioButton) add.findViewById(R.id.rb_options)).setChecked(true);
            RecyclerView list = (RecyclerView) add.findViewById(R.id.rv_options);
            for (int i = 0; i < options.length; i++) {
                // The first option row already exists; each later option needs another add-option
                // tap before its row can be filled.
                if (i > 0) AppTestSupport.click(add, R.id.tv_add_option);
                ((EditText) row(list, i).findViewById(R.id.et_option_value)).setText(options[i]);
            }
        }
        AppTestSupport.click(add, R.id.tv_save);
        // The add screen finishes only if it accepted the save.
        assertTrue(add.isFinishing());
        // Pausing and resuming makes the fields screen reload from storage and show the new field.
        fields.pause().resume();
        settle();
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    @After
    public void noCamera() {
        // detailsFor sets the frame property through ScanVINActivityTest, so it is cleared here
        // too.
        System.clearProperty("vinscan.camera.frame");
    }

    @Test
    public void templateCardsShowCounts_rename_selectTheSecond_saveGoesToItsTable_andOpenFields() throws Exception {
        ActivityController<TemplatesActivity> screen = Robolectric.buildActivity(TemplatesActivity.class, openTemplates("templateuser1")).setup();
        // Two cars are written straight to the database before the screen resumes, so the first
        // card's record count should show them.
        CarDatabaseHelper db = new CarDatabaseHelper(context(), Utils.getDatabaseName(context()));
        AppTestSupport.saveCar(db, "LVSHCAMB1CE012345");
        AppTestSupport.saveCar(db, "LVSHCAMB1CE067890");

        // Pausing and resuming reloads the card counts.
        TemplatesActivity templates = screen.pause().resume().get();
        int[] names = {R.id.tv_template_name_1, R.id.tv_template_name_2, R.id.tv_template_name_3, R.id.tv_template_name_4};
        int[] fieldCounts = {R.id.tv_template_field_count_1, R.id.tv_template_field_count_2, R.id.tv_template_field_count_3, R.id.tv_template_field_count_4};
        for (int i = 0; i < 4; i++) {
            // The first card is named VIN and the others Template_1 to Template_3; each starts
            // with six fields.
            assertEquals(i == 0 ? "VIN" : "Template_" + i, text(templates, names[i]).getText().toString());
            assertEquals("6", text(templates, fieldCounts[i]).getText().toString());
        }
        assertEquals(View.VISIBLE, templates.findViewById(R.id.ll_template_4).getVisibility());
        assertEquals("2", text(templates, R.id.tv_template_record_count_1).getText().toString());
        assertEquals("0", text(templates, R.id.tv_template_record_count_2).getText().toString());

        // Rename: an empty name is refused with a toast and the dialog stays; a name is saved.
        AppTestSupport.click(templates, R.id.iv_edit_template_name_1);
        Dialog rename = latestDialog();
        ((EditText) rename.findViewById(R.id.et_otp)).setText("  ");
        rename.findViewById(R.id.tv_okey).performClick();
        assertEquals(templates.getString(R.string.msg_template), ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.et_otp)).setText("Trucks");
        rename.findViewById(R.id.tv_okey).performClick();
        assertFalse(rename.isShowing());
        assertEquals("Trucks", text(templates, R.id.tv_template_name_1).getText().toString());
        // The new name is also stored, not only shown on the card.
        assertEquals("Trucks", Utils.getTemplates(templates).get(0).name);

        // Select the second card: a car saved from the details screen then goes to its table.
        AppTestSupport.click(templates, R.id.iv_select_template_2);
        assertEquals("Template2", Utils.getStringPref(context(), "table_name", ""));
        assertEquals("Template_1", Utils.getStringPref(context(), "table_folder_name", ""));
        VehicleDetailsActivity details = VehicleDetailsActivityTest.detailsFor("LSVAU2185N2100001", null);
        // Waits until the lookup has filled the year row with 2022 before editing the other rows.
        AppTestSupport.idleUntil(() -> "2022".equals(VehicleDetailsActivityTest.value(details, 1)));
        VehicleDetailsActivityTest.field(details, 4).setText("Lavida");
        VehicleDetailsActivityTest.field(details, 5).setText("120000");
        VehicleDetailsActivityTest.tapSave(details, details.getString(R.string.msg_record_saved));
        // The saved car is counted in Template2's table, while the first card's count stays at 2.
        assertEquals(1, db.getRecordCount("Template2"));
        screen.pause().resume();
        assertEquals("2", text(templates, R.id.tv_template_record_count_1).getText().toString());
        assertEquals("1", text(templates, R.id.tv_template_record_count_2).getText().toString());

        // The card opens the template's fields.
        AppTestSupport.click(templates, R.id.ll_template_1);
        Intent fields = awaitStarted(templates);
        assertEquals(MetaDataFieldActivity.class.getName(), fields.getComponent().getClassName());
        // The card passes its table, its current name and its index.
        assertEquals("Template1", fields.getStringExtra("TemplateTitle"));
        assertEquals("Trucks", fields.getStringExtra("TemplateName"));
        assertEquals(0, fields.getIntExtra("TemplatePosition", -1));
    }

    @Test
    public void addFieldRefusesEmptyName_savesChoiceList_andEditKeepsItsColumn() {
        ActivityController<MetaDataFieldActivity> fields = openFields("fielduser3");
        AppTestSupport.click(fields.get(), R.id.iv_add_field);
        Intent addIntent = awaitStarted(fields.get());
        assertEquals("Template1", addIntent.getStringExtra("TemplateTitle"));
        AddMetaDataFieldActivity add = Robolectric.buildActivity(AddMetaDataFieldActivity.class, addIntent).setup().get();
        // Saving with an empty name shows a toast and keeps the add screen open.
        AppTestSupport.click(add, R.id.tv_save);
        assertEquals(add.getString(R.string.msg_enter_field_name), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        addField(fields, "Colour", "Red", "Blue");
        // Index 6 is the first slot after the six default fields.
        MetaDataField colour = Utils.getCoupleListWithLabel(fields.get(), "Template1").get(6);
        assertEquals("Colour", colour.fieldName);
        // The stored values the test expects for an added choice-list field: option 2, its two
        // options, column 6 and isDelete 2.
        assertEquals(2, colour.option);
        assertEquals(Arrays.asList("Red", "Blue"), colour.options);
        assertEquals(6, colour.position);
        assertEquals(2, colour.isDelete);
        RecyclerView list = (RecyclerView) fields.get().findViewById(R.id.rv_meta_data_fields);
        // Seven rows: the six defaults plus Colour.
        assertEquals(7, list.getAdapter().getItemCount());

        // Edit: the screen opens filled in, and saving keeps the field's column and options.
        row(list, 6).findViewById(R.id.iv_edit).performClick();
        Intent editIntent = awaitStarted(fields.get());
        assertTrue(editIntent.getBooleanExtra("IsEdit", false));
        // Position carries the field's column, 6.
        assertEquals(6, editIntent.getIntExtra("Position", -1));
        AddMetaDataFieldActivity edit = Robolectric.buildActivity(AddMetaDataFieldActivity.class, editIntent).setup().get();
        // The edit screen opens with the stored name filled in and the choice-list button checked.
        assertEquals("Colour", ((EditText) edit.findViewById(R.id.et_field_name)).getText().toString());
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_options)).isChecked());
        AppTestSupport.type(edit, R.id.et_field_name, "Paint");
        AppTestSupport.click(edit, R.id.tv_save);
        fields.pause().resume();
        settle();
        // After renaming to Paint, the field keeps column 6 and both options.
        MetaDataField paint = Utils.getCoupleListWithLabel(fields.get(), "Template1").get(6);
        assertEquals("Paint", paint.fieldName);
        assertEquals(6, paint.position);
        assertEquals(Arrays.asList("Red", "Blue"), paint.options);
        assertEquals("Paint", ((TextView) row(list, 6).findViewById(R.id.tv_meta_data_field)).getText().toString());
    }

    @Test
    public void fieldsShowOptions_toggle_deleteWithConfirmation_andReorder() {
        ActivityController<MetaDataFieldActivity> fields = openFields("fielduser2");
        // Added fields take columns 6, 7 and 8, nine fields in all.
        addField(fields, "Colour", "Red", "Blue");
        addField(fields, "Plate");
        addField(fields, "Owner");
        MetaDataFieldActivity screen = fields.get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_meta_data_fields);

        // A choice-list field shows its options; a text field shows none.
        row(list, 6).findViewById(R.id.tv_meta_data_field).performClick();
        Dialog options = latestDialog();
        assertEquals("Colour", ((TextView) options.findViewById(R.id.tv_dialog_title)).getText().toString());
        RecyclerView optionList = (RecyclerView) options.findViewById(R.id.rv_option);
        assertEquals(2, optionList.getAdapter().getItemCount());
        assertEquals("Blue", ((TextView) row(optionList, 1).findViewById(R.id.tv_option_name)).getText().toString());
        options.findViewById(R.id.iv_close).performClick();
        assertFalse(options.isShowing());
        // Year, at row 1, is a text field. Tapping it opens no dialog, so the latest dialog is
        // still the closed options dialog.
        row(list, 1).findViewById(R.id.tv_meta_data_field).performClick();
        assertEquals(options, latestDialog());

        // Show/hide flips the stored flag.
        row(list, 1).findViewById(R.id.iv_selection).performClick();
        settle();
        assertEquals(2, Utils.getCoupleListWithLabel(screen, "Template1").get(1).isVisible);

        // Delete asks first; No keeps the field, Yes removes it and leaves each column to one field.
        row(list, 6).findViewById(R.id.iv_delete).performClick();
        Dialog confirm = latestDialog();
        assertEquals(screen.getString(R.string.msg_delete_record), ((TextView) confirm.findViewById(R.id.tv_dialog_content)).getText().toString());
        confirm.findViewById(R.id.tv_cancel).performClick();
        // Cancel leaves all nine fields in place.
        assertEquals(9, Utils.getCoupleListWithLabel(screen, "Template1").size());
        row(list, 6).findViewById(R.id.iv_delete).performClick();
        // Confirming removes Colour at column 6.
        latestDialog().findViewById(R.id.tv_okey).performClick();
        settle();
        // The columns close up with no gap: Plate moves from 7 to 6 and Owner from 8 to 7.
        assertEquals(Arrays.asList("0:VIN", "1:Year", "2:Make", "3:Brand", "4:Model", "5:Mileage", "6:Plate", "7:Owner"), stored(screen));
        // Only the two added fields that remain offer editing.
        assertEquals(Arrays.asList("Plate", "Owner"), editable(list));

        // Reorder: drag Owner up to second place; the order is saved and shown back on the list.
        AppTestSupport.click(screen, R.id.ll_drag_drop);
        Intent dragIntent = awaitStarted(screen);
        assertEquals("Template1", dragIntent.getStringExtra("TemplateTitle"));
        DragDropActivity drag = Robolectric.buildActivity(DragDropActivity.class, dragIntent).setup().get();
        RecyclerView arrange = (RecyclerView) drag.findViewById(R.id.rv_meta_data_fields_rearrange);
        // Each holder must be laid out when it is fetched. The list scrolls to Owner at 7 and
        // keeps its holder, then scrolls to row 1 for the target.
        row(arrange, 7);
        RecyclerView.ViewHolder owner = arrange.findViewHolderForAdapterPosition(7);
        row(arrange, 1);
        // The move goes through the callback's onMove with the screen's adapter instead of a touch
        // drag.
        new ItemMoveCallback(drag.adapter).onMove(arrange, owner, arrange.findViewHolderForAdapterPosition(1));
        // Going back saves the new order and finishes the drag screen.
        AppTestSupport.click(drag, R.id.iv_back);
        assertTrue(drag.isFinishing());
        fields.pause().resume();
        settle();
        // Owner is now second in list order but keeps its stored column 7.
        assertEquals(Arrays.asList("0:VIN", "7:Owner", "1:Year", "2:Make", "3:Brand", "4:Model", "5:Mileage", "6:Plate"), stored(screen));
        assertEquals("Owner", ((TextView) row(list, 1).findViewById(R.id.tv_meta_data_field)).getText().toString());
        assertEquals(Arrays.asList("Owner", "Plate"), editable(list));
    }
}
