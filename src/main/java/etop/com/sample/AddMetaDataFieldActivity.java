package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.MetaDataOptionAdapter;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.ArrayList;

/**
 * Adds a field to a template, or edits one, for MetaDataFieldActivity. The fields are stored
 * with Utils.saveCoupleListWithLabel under the template title.
 * <p>
 * The field types are the ones the record screens understand: option 1 is a text box whose line
 * value picks number (0), single line (1) or multi-line (2) input, and option 2 is a choice list
 * showing the options edited here.
 * <p>
 * Extras: "TemplateTitle" always; for editing also "IsEdit" (true), "Position" (index in the
 * stored list) and "MetaDataDetails" (the field as JSON). MetaDataFieldActivity reloads the list
 * in onResume, so this screen only saves and finishes.
 */
public class AddMetaDataFieldActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "AddMetaDataFieldActivity";

    /** MetaDataFieldActivity lets a template grow to at most this many fields. */
    private static final int MAX_FIELDS = 27;
    /** Positions 0 to 34 map to the record columns field1 to field35. */
    private static final int MAX_POSITION = 34;

    Context context;
    Activity activity;

    ImageView backButton;
    TextView titleText, addOptionButton, saveButton;
    EditText fieldNameInput;
    RadioGroup typeGroup;
    LinearLayout optionsLayout;
    RecyclerView optionList;
    MetaDataOptionAdapter optionAdapter;

    String templateTitle = "";
    boolean isEdit = false;
    int editPosition = -1;
    ArrayList<String> options = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_meta_data_field);
        context = this;
        activity = this;
        initViews();

        if (getIntent().hasExtra("TemplateTitle"))
            templateTitle = getIntent().getStringExtra("TemplateTitle");
        isEdit = getIntent().getBooleanExtra("IsEdit", false);
        editPosition = getIntent().getIntExtra("Position", -1);

        MetaDataField field = null;
        if (isEdit && getIntent().hasExtra("MetaDataDetails")) {
            try {
                field = new Gson().fromJson(getIntent().getStringExtra("MetaDataDetails"), MetaDataField.class);
            } catch (JsonSyntaxException e) {
                LogUtils.reportException(getApplicationContext(), TAG, e);
            }
        }

        if (field != null) {
            titleText.setText(getString(R.string.edit_field_title));
            fieldNameInput.setText(field.fieldName);
            if (field.fieldName != null)
                fieldNameInput.setSelection(field.fieldName.length());
            if (field.options != null)
                options.addAll(field.options);
            if (field.option == 2)
                typeGroup.check(R.id.rb_options);
            else if (field.line == 0)
                typeGroup.check(R.id.rb_number);
            else if (field.line == 2)
                typeGroup.check(R.id.rb_multi_line);
            else
                typeGroup.check(R.id.rb_text);
        } else {
            titleText.setText(getString(R.string.add_field_title));
            typeGroup.check(R.id.rb_text);
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        fieldNameInput = (EditText) findViewById(R.id.et_field_name);
        typeGroup = (RadioGroup) findViewById(R.id.rg_field_type);
        optionsLayout = (LinearLayout) findViewById(R.id.ll_options);
        optionList = (RecyclerView) findViewById(R.id.rv_options);
        addOptionButton = (TextView) findViewById(R.id.tv_add_option);
        saveButton = (TextView) findViewById(R.id.tv_save);

        optionList.setLayoutManager(new LinearLayoutManager(activity));
        optionAdapter = new MetaDataOptionAdapter(activity);
        optionList.setAdapter(optionAdapter);

        // The adapter keeps its own copy; typed text and removals are mirrored into options.
        optionAdapter.setOnItemTextChangeListener(new MetaDataOptionAdapter.OnOptionTextChangeListener() {
            @Override
            public void onTextChanged3(int position, String value) {
                if (position >= 0 && position < options.size())
                    options.set(position, value);
            }
        });
        optionAdapter.setOnItemRemoveClickListner(new MetaDataOptionAdapter.OnRemoveClickListener() {
            @Override
            public void onRemove(int position) {
                if (position >= 0 && position < options.size()) {
                    options.remove(position);
                    optionAdapter.addAll(options);
                }
            }
        });

        // The option list is shown only for the choice-list type; it starts with one empty row.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_options) {
                    optionsLayout.setVisibility(View.VISIBLE);
                    if (options.isEmpty())
                        options.add("");
                    optionAdapter.addAll(options);
                } else {
                    optionsLayout.setVisibility(View.GONE);
                }
            }
        });

        backButton.setOnClickListener(this);
        addOptionButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == addOptionButton) {
            // The adapter focuses the last row, so the new option can be typed at once.
            options.add("");
            optionAdapter.addAll(options);
        } else if (view == saveButton) {
            saveField();
        }
    }

    private void saveField() {
        String fieldName = fieldNameInput.getText().toString().trim();
        if (fieldName.length() < 1) {
            Toast.makeText(activity, getString(R.string.msg_enter_field_name), Toast.LENGTH_SHORT).show();
            return;
        }

        int checkedId = typeGroup.getCheckedRadioButtonId();
        int option = 1;
        int line = 1;
        ArrayList<String> fieldOptions = null;
        if (checkedId == R.id.rb_options) {
            option = 2;
            fieldOptions = new ArrayList<>();
            for (String value : options) {
                if (value != null && value.trim().length() > 0)
                    fieldOptions.add(value.trim());
            }
            if (fieldOptions.isEmpty()) {
                Toast.makeText(activity, getString(R.string.msg_enter_option), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (checkedId == R.id.rb_number) {
            line = 0;
        } else if (checkedId == R.id.rb_multi_line) {
            line = 2;
        }

        ArrayList<MetaDataField> fields = Utils.getCoupleListWithLabel(activity, templateTitle);
        if (fields == null)
            fields = new ArrayList<>();

        if (isEdit) {
            if (editPosition < 0 || editPosition >= fields.size()) {
                LogUtils.logDebug(TAG, "No field at position " + editPosition);
                finish();
                return;
            }
            // Keeps the stored position, visibility and delete flag; only name and type change.
            MetaDataField field = fields.get(editPosition);
            field.fieldName = fieldName;
            field.option = option;
            field.line = line;
            field.options = fieldOptions;
            fields.set(editPosition, field);
        } else {
            int position = nextFreePosition(fields);
            if (fields.size() >= MAX_FIELDS || position < 0) {
                Toast.makeText(activity, getString(R.string.msg_metadata_size_over), Toast.LENGTH_SHORT).show();
                return;
            }
            MetaDataField field = new MetaDataField();
            field.fieldName = fieldName;
            field.option = option;
            field.line = line;
            field.options = fieldOptions;
            field.position = position;
            field.isVisible = 1;
            // 2 = a user field: MetaDataAdapter shows its edit and delete icons.
            field.isDelete = 2;
            fields.add(field);
        }

        Utils.saveCoupleListWithLabel(activity, fields, templateTitle);
        Utils.hideKeyboard(activity);
        finish();
    }

    /**
     * The lowest record column (position) no stored field uses, or -1 when all are taken.
     */
    private int nextFreePosition(ArrayList<MetaDataField> fields) {
        for (int position = 0; position <= MAX_POSITION; position++) {
            boolean used = false;
            for (MetaDataField field : fields) {
                if (field != null && field.position == position) {
                    used = true;
                    break;
                }
            }
            if (!used)
                return position;
        }
        return -1;
    }
}
