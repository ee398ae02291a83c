/*
 * Shows up to four template cards, each with its name, its number of metadata fields and its
 * number of stored records, and lets the user open a template's fields, rename it or mark it as
 * the active one. onCreate binds the views, registers one shared click listener and opens the
 * database helper. onResume then rebuilds every card from Utils.getTemplates and the "table_name"
 * preference. The templates list filled during that rebuild is what onClick and the rename dialog
 * index into, by card slot 0 to 3. Selecting a card writes "table_name" as "Template1" to
 * "Template4" and "table_folder_name" as that template's name.
 */
package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vtscan.asian.chinese.R;

import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.model.PositionedItem;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;

/**
 * Implementing View.OnClickListener lets one onClick serve the back icon and all twelve template
 * views, telling them apart by comparing view references.
 */
public class TemplatesActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both this and activity are set to the activity itself in onCreate, so either can be passed
     * wherever a Context or Activity is needed.
     */
    Context appContext;
    Activity activity;

    ImageView backIcon;
    /**
     * Each card gets a square size in refreshTemplateCards, while each container is the part shown
     * or hidden (GONE) and clicked to open that template's fields.
     */
    LinearLayout template1Card, template1Container, template2Card, template2Container, template3Card, template3Container, template4Card, template4Container;
    /**
     * Of these text views, only Name, FieldCount and RecordCount are written, and only in
     * refreshTemplateCards.
     */
    TextView template1Name, template1FieldTitleCount, template1FieldCount, template1RecordTitleCount, template1RecordCount;
    TextView template2Name, template2FieldTitleCount, template2FieldCount, template2RecordTitleCount, template2RecordCount;
    TextView template3Name, template3FieldTitleCount, template3FieldCount, template3RecordTitleCount, template3RecordCount;
    TextView template4Name, template4FieldTitleCount, template4FieldCount, template4RecordTitleCount, template4RecordCount;
    ImageView template1EditIcon, template1SelectIcon, template2EditIcon, template2SelectIcon, template3EditIcon, template3SelectIcon, template4EditIcon, template4SelectIcon;
    /**
     * Created in onCreate with the database name from Utils, and later asked for record counts of
     * the tables named "Template1" to "Template4".
     */
    CarDatabaseHelper dbHelper;

    private String logTag = "TemplatesActivity";
    /**
     * Replaced on every refresh by the list Utils.getTemplates returns, so index 0 to 3 always
     * lines up with card 1 to 4 in onClick.
     */
    ArrayList<PositionedItem> templates = new ArrayList<>();
    /**
     * Stays false unless the launching intent carries a "fromMain" boolean extra.
     */
    boolean fromMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates);
        appContext = this;
        activity = TemplatesActivity.this;
        // The hasExtra check leaves the field at false when the extra is absent, and
        // getBooleanExtra's own default of false covers the same case.
        if (getIntent().hasExtra("fromMain"))
            fromMain = getIntent().getBooleanExtra("fromMain", false);
        // bindViews must run before setClickListeners, because listeners are set on fields that
        // stay null until findViewById fills them.
        bindViews();
        setClickListeners();
        // The helper must exist before onResume runs, because refreshTemplateCards calls
        // getRecordCount on it, and Android always calls onCreate before onResume.
        dbHelper = new CarDatabaseHelper(appContext, Utils.getDatabaseName(appContext));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here rather than in onCreate makes the cards show current names, field counts
        // and record counts whenever the user returns from MetaDataFieldActivity or another
        // screen.
        refreshTemplateCards();
    }

    /**
     * Sizes the four cards, fills or hides each slot according to how many templates exist, then
     * marks the selected one from the "table_name" preference. If that preference matches none of
     * the four names, the activity finishes.
     */
    private void refreshTemplateCards() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Half the screen width becomes both sides of each card, so two cards fit side by
            // side; on a 1080 px wide display each card is 540 × 540 px.
            int cardWidth = displayMetrics.widthPixels / 2;

            template1Card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardWidth));
            template2Card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardWidth));
            template3Card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardWidth));
            template4Card.setLayoutParams(new LinearLayout.LayoutParams(cardWidth, cardWidth));

            // The old list is emptied and the field is then pointed at the fresh list from Utils,
            // so no template from a previous refresh remains.
            templates.clear();
            templates = Utils.getTemplates(activity);

            // Each slot n is filled only when at least n templates exist; with two templates,
            // slots 1 and 2 are shown and slots 3 and 4 are set to GONE.
            if (templates.size() > 0) {
                template1Container.setVisibility(View.VISIBLE);
                PositionedItem model = templates.get(0);
                template1Name.setText(model.name);

                // The field count is the size of the list Utils stores under the template's title,
                // the same key createDefaultMetaDataFields saves under.
                ArrayList<MetaDataField> aryMetaDataField = Utils.getCoupleListWithLabel(activity, model.title);
                int fieldCount = aryMetaDataField.size();
                // Concatenating with "" makes a String; passing the bare int to setText would make
                // Android treat it as a string resource id.
                template1FieldCount.setText("" + fieldCount);
                // The record table is chosen by slot position, so the first template always counts
                // rows of "Template1" whatever its title or name.
                int recordCount = dbHelper.getRecordCount("Template1");
                template1RecordCount.setText("" + recordCount);
            } else {
                template1Container.setVisibility(View.GONE);
            }

            // Slot 2 follows the same steps as slot 1, using index 1 and the "Template2" table.
            if (templates.size() > 1) {
                template2Container.setVisibility(View.VISIBLE);
                PositionedItem model1 = templates.get(1);
                template2Name.setText(model1.name);

                ArrayList<MetaDataField> aryMetaDataField = Utils.getCoupleListWithLabel(activity, model1.title);
                int fieldCount = aryMetaDataField.size();
                template2FieldCount.setText("" + fieldCount);
                int recordCount = dbHelper.getRecordCount("Template2");
                template2RecordCount.setText("" + recordCount);
            } else {
                template2Container.setVisibility(View.GONE);
            }

            // Slot 3 follows the same steps, using index 2 and the "Template3" table.
            if (templates.size() > 2) {
                template3Container.setVisibility(View.VISIBLE);
                PositionedItem model2 = templates.get(2);
                template3Name.setText(model2.name);

                ArrayList<MetaDataField> aryMetaDataField = Utils.getCoupleListWithLabel(activity, model2.title);
                int fieldCount = aryMetaDataField.size();
                template3FieldCount.setText("" + fieldCount);
                int recordCount = dbHelper.getRecordCount("Template3");
                template3RecordCount.setText("" + recordCount);
            } else {
                template3Container.setVisibility(View.GONE);
            }

            // Slot 4 follows the same steps, using index 3 and the "Template4" table.
            if (templates.size() > 3) {
                template4Container.setVisibility(View.VISIBLE);
                PositionedItem model3 = templates.get(3);
                template4Name.setText(model3.name);

                ArrayList<MetaDataField> aryMetaDataField = Utils.getCoupleListWithLabel(activity, model3.title);
                int fieldCount = aryMetaDataField.size();
                template4FieldCount.setText("" + fieldCount);
                int recordCount = dbHelper.getRecordCount("Template4");
                template4RecordCount.setText("" + recordCount);
            } else {
                template4Container.setVisibility(View.GONE);
            }

            // The preference is read again for each comparison, with an empty default. For
            // example, "Template3" gives card 3 a white done mark and resets the other three to
            // the unselected radio icon in colorRadio.
            if (Utils.getStringPref(appContext, "table_name", "").equals("Template1")) {
                template1SelectIcon.setImageResource(R.drawable.ic_done_mark);
                template1SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorWhite));
                template2SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template2SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
                template3SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template3SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
                template4SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template4SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            } else if (Utils.getStringPref(appContext, "table_name", "").equals("Template2")) {
                template1SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template1SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
                template2SelectIcon.setImageResource(R.drawable.ic_done_mark);
                template2SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorWhite));
                template3SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template3SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
                template4SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template4SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            } else if (Utils.getStringPref(appContext, "table_name", "").equals("Template3")) {
                template1SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template1SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
                template2SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template2SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
                template3SelectIcon.setImageResource(R.drawable.ic_done_mark);
                template3SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorWhite));
                template4SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template4SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            } else if (Utils.getStringPref(appContext, "table_name", "").equals("Template4")) {
                template1SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template1SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
                template2SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template2SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
                template3SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
                template3SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
                template4SelectIcon.setImageResource(R.drawable.ic_done_mark);
                template4SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorWhite));
            } else {
                // Reached when "table_name" is unset, empty or any other value, so a missing
                // selection closes this screen every time it resumes.
                finish();
            }
        } catch (Exception e) {
            // Any exception from Utils or the database skips the rest of the refresh, so cards
            // already updated keep their new values and later ones keep their old state.
            e.printStackTrace();
            LogUtils.logException(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Looks up each slot's views by ids that differ only in the _1 to _4 suffix, so a new slot
     * needs matching ids in activity_templates.
     */
    private void bindViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        template1Card = (LinearLayout) findViewById(R.id.ll_template_view_1);
        template1Container = (LinearLayout) findViewById(R.id.ll_template_1);
        template1Name = (TextView) findViewById(R.id.tv_template_name_1);
        template1EditIcon = (ImageView) findViewById(R.id.iv_edit_template_name_1);
        template1FieldTitleCount = (TextView) findViewById(R.id.tv_template_field_title_count_1);
        template1FieldCount = (TextView) findViewById(R.id.tv_template_field_count_1);
        template1RecordTitleCount = (TextView) findViewById(R.id.tv_template_record_title_count_1);
        template1RecordCount = (TextView) findViewById(R.id.tv_template_record_count_1);
        template1SelectIcon = (ImageView) findViewById(R.id.iv_select_template_1);

        template2Card = (LinearLayout) findViewById(R.id.ll_template_view_2);
        template2Container = (LinearLayout) findViewById(R.id.ll_template_2);
        template2Name = (TextView) findViewById(R.id.tv_template_name_2);
        template2EditIcon = (ImageView) findViewById(R.id.iv_edit_template_name_2);
        template2FieldTitleCount = (TextView) findViewById(R.id.tv_template_field_title_count_2);
        template2FieldCount = (TextView) findViewById(R.id.tv_template_field_count_2);
        template2RecordTitleCount = (TextView) findViewById(R.id.tv_template_record_title_count_2);
        template2RecordCount = (TextView) findViewById(R.id.tv_template_record_count_2);
        template2SelectIcon = (ImageView) findViewById(R.id.iv_select_template_2);

        template3Card = (LinearLayout) findViewById(R.id.ll_template_view_3);
        template3Container = (LinearLayout) findViewById(R.id.ll_template_3);
        template3Name = (TextView) findViewById(R.id.tv_template_name_3);
        template3EditIcon = (ImageView) findViewById(R.id.iv_edit_template_name_3);
        template3FieldTitleCount = (TextView) findViewById(R.id.tv_template_field_title_count_3);
        template3FieldCount = (TextView) findViewById(R.id.tv_template_field_count_3);
        template3RecordTitleCount = (TextView) findViewById(R.id.tv_template_record_title_count_3);
        template3RecordCount = (TextView) findViewById(R.id.tv_template_record_count_3);
        template3SelectIcon = (ImageView) findViewById(R.id.iv_select_template_3);

        template4Card = (LinearLayout) findViewById(R.id.ll_template_view_4);
        template4Container = (LinearLayout) findViewById(R.id.ll_template_4);
        template4Name = (TextView) findViewById(R.id.tv_template_name_4);
        template4EditIcon = (ImageView) findViewById(R.id.iv_edit_template_name_4);
        template4FieldTitleCount = (TextView) findViewById(R.id.tv_template_field_title_count_4);
        template4FieldCount = (TextView) findViewById(R.id.tv_template_field_count_4);
        template4RecordTitleCount = (TextView) findViewById(R.id.tv_template_record_title_count_4);
        template4RecordCount = (TextView) findViewById(R.id.tv_template_record_count_4);
        template4SelectIcon = (ImageView) findViewById(R.id.iv_select_template_4);
    }

    /**
     * Every clickable view gets this activity as its listener, and onClick tells them apart by
     * comparing references.
     */
    private void setClickListeners() {
        backIcon.setOnClickListener(this);
        template1Container.setOnClickListener(this);
        template1SelectIcon.setOnClickListener(this);
        template1EditIcon.setOnClickListener(this);
        template2Container.setOnClickListener(this);
        template2SelectIcon.setOnClickListener(this);
        template2EditIcon.setOnClickListener(this);
        template3Container.setOnClickListener(this);
        template3SelectIcon.setOnClickListener(this);
        template3EditIcon.setOnClickListener(this);
        template4Container.setOnClickListener(this);
        template4SelectIcon.setOnClickListener(this);
        template4EditIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each card has three click targets: the container opens that template's fields, the edit
        // icon opens the rename dialog, and the select icon makes that template the active one.
        if (view == backIcon) {
            finish();
        } else if (view == template1Container) {
            // A GONE view gets no taps, so this branch only runs while template1Container is
            // visible, which refreshTemplateCards allows only when the list has at least one
            // entry.
            Intent goToFields = new Intent(appContext, MetaDataFieldActivity.class);
            goToFields.putExtra("TemplateTitle", templates.get(0).title);
            goToFields.putExtra("TemplateName", templates.get(0).name);
            // Title, name and position travel as separate extras, so MetaDataFieldActivity reads
            // them under these exact keys.
            goToFields.putExtra("TemplatePosition", templates.get(0).position);
            startActivity(goToFields);
        } else if (view == template1EditIcon) {
            // Show Rename Popup
            showRenameDialog(activity, getString(R.string.title_edit_templates), templates.get(0).name, 0);
        } else if (view == template1SelectIcon) {
            // These icon updates repeat the ones refreshTemplateCards applies for "Template1", so
            // the icons change at once without a full refresh.
            template1SelectIcon.setImageResource(R.drawable.ic_done_mark);
            template1SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorWhite));
            template2SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template2SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            template3SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template3SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            template4SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template4SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));

            // Template One is Now Selected
            Utils.putStringPref(appContext, "table_name", "Template1");
            // The folder name is copied from the template's current name when it is selected; the
            // rename dialog writes only the template list, not this preference.
            Utils.putStringPref(appContext, "table_folder_name", templates.get(0).name);
        } else if (view == template2Container) {
            // Slot 2 opens MetaDataFieldActivity the same way as slot 1, using index 1.
            Intent goToFields = new Intent(appContext, MetaDataFieldActivity.class);
            goToFields.putExtra("TemplateTitle", templates.get(1).title);
            goToFields.putExtra("TemplateName", templates.get(1).name);
            goToFields.putExtra("TemplatePosition", templates.get(1).position);
            startActivity(goToFields);
        } else if (view == template2EditIcon) {
            // The slot index is passed as position so the save button writes the new name back
            // into the same list entry.
            showRenameDialog(activity, getString(R.string.title_edit_templates), templates.get(1).name, 1);
        } else if (view == template2SelectIcon) {
            // Slot 2 is selected the same way as slot 1: its icon gets the done mark and the other
            // three are reset.
            template1SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template1SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            template2SelectIcon.setImageResource(R.drawable.ic_done_mark);
            template2SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorWhite));
            template3SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template3SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            template4SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template4SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));

            // Template Two is Now Selected
            Utils.putStringPref(appContext, "table_name", "Template2");
            Utils.putStringPref(appContext, "table_folder_name", templates.get(1).name);
        } else if (view == template3Container) {
            // Slot 3 opens its fields with index 2.
            Intent goToFields = new Intent(appContext, MetaDataFieldActivity.class);
            goToFields.putExtra("TemplateTitle", templates.get(2).title);
            goToFields.putExtra("TemplateName", templates.get(2).name);
            goToFields.putExtra("TemplatePosition", templates.get(2).position);
            startActivity(goToFields);
        } else if (view == template3EditIcon) {
            // Slot 3 is renamed at index 2.
            showRenameDialog(activity, getString(R.string.title_edit_templates), templates.get(2).name, 2);
        } else if (view == template3SelectIcon) {
            // Slot 3 becomes the selected template, with "Template3" stored as the table name.
            template1SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template1SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            template2SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template2SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            template3SelectIcon.setImageResource(R.drawable.ic_done_mark);
            template3SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorWhite));
            template4SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template4SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));

            // Template Three is Now Selected
            Utils.putStringPref(appContext, "table_name", "Template3");
            Utils.putStringPref(appContext, "table_folder_name", templates.get(2).name);
        } else if (view == template4Container) {
            // Slot 4 opens its fields with index 3.
            Intent goToFields = new Intent(appContext, MetaDataFieldActivity.class);
            goToFields.putExtra("TemplateTitle", templates.get(3).title);
            goToFields.putExtra("TemplateName", templates.get(3).name);
            goToFields.putExtra("TemplatePosition", templates.get(3).position);
            startActivity(goToFields);
        } else if (view == template4EditIcon) {
            // Slot 4 is renamed at index 3.
            showRenameDialog(activity, getString(R.string.title_edit_templates), templates.get(3).name, 3);
        } else if (view == template4SelectIcon) {
            // Slot 4 becomes the selected template, with "Template4" stored as the table name.
            template1SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template1SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            template2SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template2SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            template3SelectIcon.setImageResource(R.drawable.ic_radio_unselect);
            template3SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorRadio));
            template4SelectIcon.setImageResource(R.drawable.ic_done_mark);
            template4SelectIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.colorWhite));

            // Template Four is Now Selected
            Utils.putStringPref(appContext, "table_name", "Template4");
            Utils.putStringPref(appContext, "table_folder_name", templates.get(3).name);
        }
    }

    /**
     * Builds a custom rename dialog prefilled with the current name. On save it writes the new
     * name into the stored template list at position and refreshes the cards. Cancel only closes
     * the dialog.
     */
    private void showRenameDialog(final Activity context, String title, String name, final int position) {
        try {
            // The dialog is built on the themed context Utils returns rather than on the activity
            // itself.
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // This first full-screen size is later replaced by the width and height set after
            // show().
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            LayoutInflater li = context.getLayoutInflater();
            View view = li.inflate(R.layout.dialog_get_template_name, null);

            final TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            // The view with id et_otp in dialog_get_template_name is the field that holds the
            // template name.
            final EditText et_name = (EditText) view.findViewById(R.id.et_otp);
            final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));
            final TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.save));

            et_name.setHint(getString(R.string.hint_template_name));
            et_name.setText(name);
            tv_dialog_title.setText(title);

            // Moves the cursor to the end of the prefilled text; for "Cars" the cursor lands at
            // index 4. The check comes first because name.length() needs a string to call it on.
            if (Utils.isValidString(name))
                et_name.setSelection(name.length());
            Utils.showKeyboard(context, et_name);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Utils.showKeyboard(context, et_name);
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logError(logTag, e.getMessage());
                    }
                }
            });
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Trimming before the length check rejects input made only of spaces,
                        // which shows the msg_template toast and leaves the dialog open.
                        String name = et_name.getText().toString().trim();
                        if (name.length() != 0) {
                            Utils.showKeyboard(context, et_name);
                            dialog.dismiss();

                            // The list is read again from Utils instead of using the templates
                            // field, changed at the given slot and saved whole, so only that
                            // entry's name differs from what was stored.
                            ArrayList<PositionedItem> aryTempData = Utils.getTemplates(activity);
                            PositionedItem dataToUpdate = aryTempData.get(position);
                            // The stored name is the text exactly as typed, so leading or trailing
                            // spaces pass the trimmed check and are kept.
                            dataToUpdate.name = et_name.getText().toString();
                            aryTempData.set(position, dataToUpdate);
                            Utils.saveTemplateList(activity, aryTempData);

                            // Reloading the cards makes the new name show at once on the card that
                            // was edited.
                            refreshTemplateCards();
                        } else {
                            Toast.makeText(context, getString(R.string.msg_template), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        LogUtils.printException(e);
                        LogUtils.logException(getApplicationContext(), logTag, e);
                    }
                }

            });
            dialog.setContentView(view);
            // Taps outside the dialog do not close it; it closes through the two buttons or the
            // default back-key cancel.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            // copyFrom keeps the window's other attributes and changes only the size, leaving the
            // dialog full width and as tall as its content once shown.
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Builds sixteen default fields, VIN through device ID, each with a position equal to its
     * index 0 to 15. Only the list under title is saved; nothing here shows it.
     */
    private void createDefaultMetaDataFields(String title) {
        ArrayList<MetaDataField> aryMetaDataField = new ArrayList<>();
        ArrayList<String> aryOptionCondition, aryOptionAutomatic, aryOptionDTC;
        MetaDataField metaDataFieldModel;

        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.vin);
        // Entries with option 1 get no options list. The three entries with option 2 (condition,
        // automatic, DTC) each get a list of choices.
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 0;
        metaDataFieldModel.isVisible = 1;
        // VIN, year, make, brand and model get isDelete 1; every other default field gets 2.
        metaDataFieldModel.isDelete = 1;
        aryMetaDataField.add(metaDataFieldModel);

        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.year);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 0;
        metaDataFieldModel.position = 1;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 1;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.make);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 2;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 1;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.brand);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 3;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 1;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.cc);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 4;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.model);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 5;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 1;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.mileage);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 0;
        metaDataFieldModel.position = 6;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.condition);
        metaDataFieldModel.option = 2;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 7;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        // Condition gets ten choices: the localized "oldest" and "newest" strings at each end,
        // with the digits 2 to 9 between them.
        aryOptionCondition = new ArrayList<>();
        aryOptionCondition.add(getString(R.string.oldest));
        aryOptionCondition.add("2");
        aryOptionCondition.add("3");
        aryOptionCondition.add("4");
        aryOptionCondition.add("5");
        aryOptionCondition.add("6");
        aryOptionCondition.add("7");
        aryOptionCondition.add("8");
        aryOptionCondition.add("9");
        aryOptionCondition.add(getString(R.string.newest));
        metaDataFieldModel.options = aryOptionCondition;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.automatic);
        metaDataFieldModel.option = 2;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 8;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        // Automatic lists yes before no.
        aryOptionAutomatic = new ArrayList<>();
        aryOptionAutomatic.add(getString(R.string.yes));
        aryOptionAutomatic.add(getString(R.string.no));
        metaDataFieldModel.options = aryOptionAutomatic;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.dtc);
        metaDataFieldModel.option = 2;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 9;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        aryOptionDTC = new ArrayList<>();
        // DTC lists no before yes, the reverse of the order used for automatic.
        aryOptionDTC.add(getString(R.string.no));
        aryOptionDTC.add(getString(R.string.yes));
        metaDataFieldModel.options = aryOptionDTC;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.failure_reason);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 10;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.note);
        metaDataFieldModel.option = 1;
        // Note is the only default field whose line value is 2.
        metaDataFieldModel.line = 2;
        metaDataFieldModel.position = 11;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.tester);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 12;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.location);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 13;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        metaDataFieldModel.fieldName = getString(R.string.dealer);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 14;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        aryMetaDataField.add(metaDataFieldModel);


        metaDataFieldModel = new MetaDataField();
        // Device ID is the last field at position 15, so a new default field would take position
        // 16 to keep positions equal to list indices.
        metaDataFieldModel.fieldName = getString(R.string.device_ID);
        metaDataFieldModel.option = 1;
        metaDataFieldModel.line = 1;
        metaDataFieldModel.position = 15;
        metaDataFieldModel.isVisible = 1;
        metaDataFieldModel.isDelete = 2;
        aryMetaDataField.add(metaDataFieldModel);

        // The raw cast lets this list pass where Utils expects another element type. It is stored
        // under the template title, the same key refreshTemplateCards passes to getCoupleListWithLabel
        // to count fields.
        Utils.saveCoupleListWithLabel(activity, aryMetaDataField, title);
    }
}
