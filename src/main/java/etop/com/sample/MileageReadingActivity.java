/*
 * Shows a vehicle's mileage report built from JSON extras in the launching intent, and lets the
 * user save or share a picture of it or delete it on the server. onCreate looks up the views and
 * adapters in initViews, parses up to four Gson payloads into fields, then calls bindData.
 * bindData fills the header rows from CarDetails through a metadata column mapping and fills five
 * lists from the parsed models: readings, per-module DTC mileage, maintenance, airbag and fuel
 * fill. It hides every section that has nothing to show. Delete runs a confirmation dialog, a
 * progress dialog, a Volley POST in deleteMileage, a local status update and broadcast, and a
 * success dialog that closes the screen. Save and share both render the scroll content with
 * captureView; save writes a JPEG, share writes a PNG and passes its path to Utils.shareImage.
 */
package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.MileageHistoryAdapter;
import etop.com.sample.adapter.MileageReportAdapter;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.ServiceInfo;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.model.MileageData;
import etop.com.sample.model.DtcInfo;
import etop.com.sample.model.MileageSystem;
import etop.com.sample.model.DeleteReportResponse;
import etop.com.sample.model.ModuleWithDtc;
import etop.com.sample.model.ModuleWithoutDtc;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MileageReadingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag passed to every LogUtils call in this activity.
     */
    public static String TAG = MileageReadingActivity.class.getSimpleName();

    /**
     * Parsed from the "MileageDetails" extra. If it stays null, bindData finishes the activity and
     * the delete button does nothing; deleteMileage reads its dataId and crc32VinNumber.
     */
    MileageData mileageDetails;
    /**
     * Parsed from the "ModuleWithOutDTCDetails" extra. Its modules' infos feed the maintenance
     * list, the fallback airbag entries and the fuel-fill list.
     */
    ModuleWithoutDtc moduleWithoutDtcDetails;
    /**
     * Parsed from the "CarDetails" extra. bindData reads its generic columns field1 to field35 by
     * the position each metadata entry gives.
     */
    CarDetails carDetails;

    /**
     * Built with the database name from Utils. It is used only after a successful delete, to clear
     * the status stored for this vehicle.
     */
    CarDatabaseHelper mileageDatabase;
    Activity activity;
    /**
     * Created on the first call that shows it and reused after that, so hiding it always targets
     * the same instance.
     */
    MaterialProgressDialog progressDialog;
    Context context;

    ImageView backButton;
    ImageView deleteButton;
    NestedScrollView mainScrollView;

    LinearLayout vinLayout;
    LinearLayout yearLayout;
    LinearLayout makeLayout;
    LinearLayout modelLayout;
    LinearLayout priceLossLayout;
    LinearLayout mileageHistoryLayout;
    LinearLayout maintenanceHistoryLayout;
    LinearLayout airbagHistoryLayout;
    LinearLayout fuelFillingHistoryLayout;

    LinearLayout mileageLayout;
    LinearLayout modifiedDateLayout;
    LinearLayout inRangeLayout;
    LinearLayout outRangeLayout;

    RecyclerView mileageRecycler;
    RecyclerView mileageHistoryRecycler;
    RecyclerView maintenanceHistoryRecycler;
    RecyclerView airbagHistoryRecycler;
    RecyclerView fuelFillingRecycler;

    TextView vinText;
    TextView yearText;
    TextView makeText;
    TextView modelText;
    TextView priceLossText;
    TextView saveButton;
    TextView shareButton;

    TextView mileageText;
    TextView modifiedDateText;
    MileageReportAdapter mileageReportAdapter;
    MileageHistoryAdapter mileageHistoryAdapter;
    MileageHistoryAdapter maintenanceHistoryAdapter;
    MileageHistoryAdapter airbagHistoryAdapter;
    MileageHistoryAdapter fuelFillingAdapter;

    /**
     * Parsed from the "ModuleWithDTCDetails" extra. It feeds the per-module DTC mileage list and
     * the airbag entries that take precedence.
     */
    ModuleWithDtc moduleWithDtcDetails;
    /**
     * Header values filled by bindData from carDetails. An empty value at the end of bindData
     * hides the matching row.
     */
    String vin = "";
    String year = "";
    String make= "";
    String model= "";
    String mileage= "";

    /**
     * Item lists collected by bindData and handed to the adapters. Only dtcHistory is cleared at
     * the start of bindData.
     */
    ArrayList<MileageSystem>mileageRecords=new ArrayList<>();
    List<DtcInfo> dtcHistory =new ArrayList<>();
    List<DtcInfo> maintenanceHistory =new ArrayList<>();
    List<DtcInfo> airbagHistory =new ArrayList<>();
    List<DtcInfo> fuelFillingHistory =new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mileage_reading);

        context=this;
        activity=this;
        // The helper gets the application context, so it does not hold a reference to this
        // activity.
        mileageDatabase = new CarDatabaseHelper(getApplicationContext(), Utils.getDatabaseName(getApplicationContext()));

        // initViews must run before bindData, because bindData writes to the views and adapters
        // that initViews looks up and creates.
        initViews();

        // All four extras are parsed inside one try block. A JsonSyntaxException in one of them
        // skips the extras after it, which stay null, but bindData still runs after the catch.
        try {
            if (getIntent().hasExtra("MileageDetails")) {
                // A TypeToken gives Gson the target type. The same pattern repeats for each extra,
                // with only the key and the model class changing.
                Type queueType = new TypeToken<MileageData>() {
                }.getType();
                String stringMileage = getIntent().getStringExtra("MileageDetails");
                mileageDetails = new Gson().fromJson(stringMileage, queueType);

                // The debug log calls toString on the parsed object, so it runs only after a
                // successful parse.
                LogUtils.logDebug(TAG, "mileageData Details is- " + mileageDetails.toString());
            }

            if (getIntent().hasExtra("ModuleWithOutDTCDetails")) {
                Type queueType = new TypeToken<ModuleWithoutDtc>() {
                }.getType();
                String stringMileage = getIntent().getStringExtra("ModuleWithOutDTCDetails");
                moduleWithoutDtcDetails = new Gson().fromJson(stringMileage, queueType);

                LogUtils.logDebug(TAG, "Module Without DTC Details is- " + moduleWithoutDtcDetails.toString());
            }

            if (getIntent().hasExtra("ModuleWithDTCDetails")) {
                Type queueType = new TypeToken<ModuleWithDtc>() {
                }.getType();
                String stringMileage = getIntent().getStringExtra("ModuleWithDTCDetails");
                moduleWithDtcDetails = new Gson().fromJson(stringMileage, queueType);

                LogUtils.logDebug(TAG, "ModuleWithDTC Details is- " + moduleWithDtcDetails.toString());
            }

            if (getIntent().hasExtra("CarDetails")) {
                Type queueType = new TypeToken<CarDetails>() {
                }.getType();
                String stringMileage = getIntent().getStringExtra("CarDetails");
                carDetails = new Gson().fromJson(stringMileage, queueType);
                LogUtils.logDebug(TAG, "carDetailsModel Details is- " + carDetails.toString());
            }

        } catch (JsonSyntaxException e) {
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }

        // Binding runs once per onCreate. If mileageDetails is still null here, bindData closes
        // the screen.
        bindData();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.iv_back);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);

        mainScrollView = (NestedScrollView) findViewById(R.id.nsv_main);

        vinLayout = (LinearLayout) findViewById(R.id.ll_vin);
        vinText = (TextView) findViewById(R.id.tv_vin);

        makeLayout= (LinearLayout) findViewById(R.id.ll_make);
        makeText = (TextView) findViewById(R.id.tv_make);

        yearLayout = (LinearLayout) findViewById(R.id.ll_year);
        yearText = (TextView) findViewById(R.id.tv_year);

        mileageLayout = (LinearLayout) findViewById(R.id.ll_mileage);
        mileageText = (TextView) findViewById(R.id.tv_mileage);

        modifiedDateLayout = (LinearLayout) findViewById(R.id.ll_modifiedDate);
        modifiedDateText = (TextView) findViewById(R.id.tv_modifiedDate);

        mileageRecycler = (RecyclerView) findViewById(R.id.rv_mileage);
        // Nested scrolling is switched off on each list inside the NestedScrollView, so the lists
        // move with the outer page instead of scrolling on their own.
        mileageRecycler.setNestedScrollingEnabled(false);

        mileageHistoryLayout = (LinearLayout) findViewById(R.id.ll_mileage_history);
        mileageHistoryRecycler = (RecyclerView) findViewById(R.id.rv_mileage_history);
        mileageHistoryRecycler.setNestedScrollingEnabled(false);

        maintenanceHistoryLayout = (LinearLayout) findViewById(R.id.ll_maintenance_history);
        maintenanceHistoryRecycler = (RecyclerView) findViewById(R.id.rv_maintenance_history);
        maintenanceHistoryRecycler.setNestedScrollingEnabled(false);

        airbagHistoryLayout = (LinearLayout) findViewById(R.id.ll_airbag_history);
        airbagHistoryRecycler = (RecyclerView) findViewById(R.id.rv_airbag_history);
        airbagHistoryRecycler.setNestedScrollingEnabled(false);

        fuelFillingHistoryLayout = (LinearLayout) findViewById(R.id.ll_fuel_filling_history);
        fuelFillingRecycler = (RecyclerView) findViewById(R.id.rv_fuel_filling_history);
        fuelFillingRecycler.setNestedScrollingEnabled(false);

        modelLayout = (LinearLayout) findViewById(R.id.ll_model);
        modelText = (TextView) findViewById(R.id.tv_model);
        priceLossLayout = (LinearLayout) findViewById(R.id.ll_price_loss);
        priceLossText = (TextView) findViewById(R.id.tv_price_loss);

        inRangeLayout = (LinearLayout) findViewById(R.id.ll_in_range);
        outRangeLayout = (LinearLayout) findViewById(R.id.ll_out_range);

        saveButton = (TextView) findViewById(R.id.tv_save);
        shareButton = (TextView) findViewById(R.id.tv_share);

        // Each RecyclerView gets a new LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        mileageRecycler.setLayoutManager(linearLayoutManager);
        // Each adapter is created empty here. bindData later fills it through addAll, together
        // with a unit string.
        mileageReportAdapter = new MileageReportAdapter(context);
        mileageRecycler.setAdapter(mileageReportAdapter);


        linearLayoutManager = new LinearLayoutManager(context);
        mileageHistoryRecycler.setLayoutManager(linearLayoutManager);
        mileageHistoryAdapter = new MileageHistoryAdapter(context);
        mileageHistoryRecycler.setAdapter(mileageHistoryAdapter);

        linearLayoutManager = new LinearLayoutManager(context);
        maintenanceHistoryRecycler.setLayoutManager(linearLayoutManager);
        maintenanceHistoryAdapter = new MileageHistoryAdapter(context);
        maintenanceHistoryRecycler.setAdapter(maintenanceHistoryAdapter);

        linearLayoutManager = new LinearLayoutManager(context);
        airbagHistoryRecycler.setLayoutManager(linearLayoutManager);
        airbagHistoryAdapter = new MileageHistoryAdapter(context);
        airbagHistoryRecycler.setAdapter(airbagHistoryAdapter);

        linearLayoutManager = new LinearLayoutManager(context);
        fuelFillingRecycler.setLayoutManager(linearLayoutManager);
        fuelFillingAdapter = new MileageHistoryAdapter(context);
        fuelFillingRecycler.setAdapter(fuelFillingAdapter);

        // All four buttons share this activity as their listener; onClick tells them apart by
        // comparing the view reference.
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The branches compare object identity against the fields set in initViews. Clicks from
        // any other view are ignored.
        if (view == backButton) {
            finish();
        } else if (view == deleteButton) {
            // Delete is offered only when the mileage payload was parsed, since the request body
            // and the local update both need it.
            if (mileageDetails != null) {
                showDeleteDialog(activity);
            }
        } else if (view == saveButton) {
            // The bitmap is sized to the scroll view's first child, which is the full report
            // content and not just the visible part, so the saved image holds the whole page.
            saveImage(context, captureView(mainScrollView, mainScrollView.getChildAt(0).getHeight(),
                    mainScrollView.getChildAt(0).getWidth()));
        } else if (view == shareButton) {
            Bitmap bitmap = captureView(mainScrollView, mainScrollView.getChildAt(0).getHeight(), mainScrollView.getChildAt(0).getWidth());

            // Passing false to saveBitmapToFile forwards that flag to Utils.createMediaFile. If no
            // file comes back, nothing is shared.
            File imageFile = saveBitmapToFile(bitmap, false);
            if (imageFile != null) {
                Utils.shareImage(activity, imageFile.getAbsolutePath());
            }
        }
    }

    /**
     * Fills the header rows, the readings list with its in-range or out-of-range banner, the four
     * history lists, the modified date and the price loss. It works from carDetails and the three
     * parsed payloads. Any exception is reported, and the screen keeps whatever was bound before
     * the exception.
     */
    private void bindData() {

        try {
            dtcHistory.clear();
            if(carDetails!=null)
            {
                // The metadata list comes from the table name stored in preferences under
                // "table_name". Each entry pairs a display label with a column position.
                ArrayList<MetaDataField> aryMetaDataField =  Utils.getCoupleListWithLabel(activity, Utils.getStringPref(context, "table_name", ""));

                for (int i = 0; i < aryMetaDataField.size(); i++) {
                    MetaDataField metaDataFieldModel = aryMetaDataField.get(i);
                    String fieldName = aryMetaDataField.get(i).fieldName;
                    String fieldValue = "";

                    // The position picks one of the 35 generic columns. A position outside 0 to 34
                    // leaves fieldValue empty, so that entry is skipped by the check below.
                    if (metaDataFieldModel.position == 0) {
                        fieldValue = carDetails.field1;
                    } else if (metaDataFieldModel.position == 1) {
                        fieldValue = carDetails.field2;
                    } else if (metaDataFieldModel.position == 2) {
                        fieldValue = carDetails.field3;
                    } else if (metaDataFieldModel.position == 3) {
                        fieldValue = carDetails.field4;
                    } else if (metaDataFieldModel.position == 4) {
                        fieldValue = carDetails.field5;
                    } else if (metaDataFieldModel.position == 5) {
                        fieldValue = carDetails.field6;
                    } else if (metaDataFieldModel.position == 6) {
                        fieldValue = carDetails.field7;
                    } else if (metaDataFieldModel.position == 7) {
                        fieldValue = carDetails.field8;
                    } else if (metaDataFieldModel.position == 8) {
                        fieldValue = carDetails.field9;
                    } else if (metaDataFieldModel.position == 9) {
                        fieldValue = carDetails.field10;
                    } else if (metaDataFieldModel.position == 10) {
                        fieldValue = carDetails.field11;
                    } else if (metaDataFieldModel.position == 11) {
                        fieldValue = carDetails.field12;
                    } else if (metaDataFieldModel.position == 12) {
                        fieldValue = carDetails.field13;
                    } else if (metaDataFieldModel.position == 13) {
                        fieldValue = carDetails.field14;
                    } else if (metaDataFieldModel.position == 14) {
                        fieldValue = carDetails.field15;
                    } else if (metaDataFieldModel.position == 15) {
                        fieldValue = carDetails.field16;
                    } else if (metaDataFieldModel.position == 16) {
                        fieldValue = carDetails.field17;
                    } else if (metaDataFieldModel.position == 17) {
                        fieldValue = carDetails.field18;
                    } else if (metaDataFieldModel.position == 18) {
                        fieldValue = carDetails.field19;
                    } else if (metaDataFieldModel.position == 19) {
                        fieldValue = carDetails.field20;
                    } else if (metaDataFieldModel.position == 20) {
                        fieldValue = carDetails.field21;
                    } else if (metaDataFieldModel.position == 21) {
                        fieldValue = carDetails.field22;
                    } else if (metaDataFieldModel.position == 22) {
                        fieldValue = carDetails.field23;
                    } else if (metaDataFieldModel.position == 23) {
                        fieldValue = carDetails.field24;
                    } else if (metaDataFieldModel.position == 24) {
                        fieldValue = carDetails.field25;
                    } else if (metaDataFieldModel.position == 25) {
                        fieldValue = carDetails.field26;
                    } else if (metaDataFieldModel.position == 26) {
                        fieldValue = carDetails.field27;
                    } else if (metaDataFieldModel.position == 27) {
                        fieldValue = carDetails.field28;
                    } else if (metaDataFieldModel.position == 28) {
                        fieldValue = carDetails.field29;
                    } else if (metaDataFieldModel.position == 29) {
                        fieldValue = carDetails.field30;
                    } else if (metaDataFieldModel.position == 30) {
                        fieldValue = carDetails.field31;
                    } else if (metaDataFieldModel.position == 31) {
                        fieldValue = carDetails.field32;
                    } else if (metaDataFieldModel.position == 32) {
                        fieldValue = carDetails.field33;
                    } else if (metaDataFieldModel.position == 33) {
                        fieldValue = carDetails.field34;
                    } else if (metaDataFieldModel.position == 34) {
                        fieldValue = carDetails.field35;
                    }

                    // Fields are matched by comparing their label with the localized resource
                    // strings. A label that matches none of them is ignored, and a later entry
                    // with the same label overwrites an earlier value.
                    if (Utils.isValidString(fieldValue)) {
                        if (fieldName.equals(getString(R.string.vin))) {
                            vin = fieldValue;
                        } else if (fieldName.equals(getString(R.string.year))) {
                            year = fieldValue;
                        } else if (fieldName.equals(getString(R.string.make))) {
                            make = fieldValue;
                        } else if (fieldName.equals(getString(R.string.mileage))) {
                            mileage = fieldValue;
                        } else if (fieldName.equals(getString(R.string.model))) {
                            model = fieldValue;
                        }
                    }
                }
            }
        else {
                // Without car details all five header rows are hidden. The checks below then run
                // with empty values and hide the same rows again.
                vinLayout.setVisibility(View.GONE);
                makeLayout.setVisibility(View.GONE);
                mileageLayout.setVisibility(View.GONE);
                yearLayout.setVisibility(View.GONE);
                modelLayout.setVisibility(View.GONE);
            }
            // Each header value that is still empty after the loop hides its row, whether or not
            // carDetails was present.
            if (Utils.isValidString(vin)) {
                vinText.setText(vin);
            } else {
                vinLayout.setVisibility(View.GONE);
            }

            if (Utils.isValidString(mileage)) {
                // "<value> <unit>" is shown as "<value>(<unit>)"
                if (mileage.contains("Km") || mileage.contains("Mile")) {
                    // Splitting on a single space turns "12000 Km" into ["12000", "Km"], which is
                    // shown as "12000(Km)".
                    String[] separated = mileage.split(" ");
                    mileageText.setText(separated[0] + "(" + separated[1] + ")");
                } else {
                    mileageText.setText(mileage);
                }
            } else {
                mileageLayout.setVisibility(View.GONE);
            }

            if (Utils.isValidString(year)) {
                yearText.setText(year);
            } else {
                yearLayout.setVisibility(View.GONE);
            }

            if (Utils.isValidString(make)) {
                makeText.setText(make);
            } else {
                makeLayout.setVisibility(View.GONE);
            }

            // If no model came from the car details, the model row falls back to carModel from the
            // mileage payload before it is hidden.
            if (Utils.isValidString(model)) {
                modelText.setText(model);
            } else if (mileageDetails != null && Utils.isValidString(mileageDetails.carModel)) {
                modelText.setText(mileageDetails.carModel);
            } else {
                modelLayout.setVisibility(View.GONE);
            }


            if (mileageDetails != null) {

                LogUtils.logDebug(TAG, "mileageData is- " + mileageDetails.toString());

                if (mileageDetails.mileageSystems != null && mileageDetails.mileageSystems.size() > 0) {
                    // The readings are appended to mileageRecords and given to the adapter with
                    // the km unit string.
                    mileageRecords.addAll(mileageDetails.mileageSystems);
                    mileageReportAdapter.addAll(mileageRecords, getString(R.string.km));

                    // One reading with statusCode 0 is enough to show the out-of-range banner. For
                    // example, codes [1, 0, 1] show out-of-range, while [1, 1] show in-range.
                    boolean hasStatusCode = false;

                    // This repeats the outer size check. The banner is decided only when readings
                    // exist, so with no readings both banners keep their layout default.
                    if (mileageDetails.mileageSystems != null && mileageDetails.mileageSystems.size() > 0) {
                        for (int j = 0; j < mileageDetails.mileageSystems.size(); j++) {
                            MileageSystem reportMileage = mileageDetails.mileageSystems.get(j);

                            if (reportMileage.statusCode == 0) {
                                hasStatusCode = true;
                                break;
                            }
                        }

                        if (hasStatusCode) {
                            inRangeLayout.setVisibility(View.GONE);
                            outRangeLayout.setVisibility(View.VISIBLE);
                        } else {
                            inRangeLayout.setVisibility(View.VISIBLE);
                            outRangeLayout.setVisibility(View.GONE);
                        }
                    }

                }

                // Both sections are hidden first, so they stay hidden if the parsing below throws
                // before its visibility decisions run.
                mileageHistoryLayout.setVisibility(View.GONE);
                maintenanceHistoryLayout.setVisibility(View.GONE);
                // Set when any airbag entry comes from a module with DTCs. Once it is true, airbag
                // fields in modules without DTCs are no longer taken.
                boolean isAirbagAdded = false;

                // Integer.parseInt on a non-numeric value throws into the catch below. That skips
                // the remaining entries and every section visibility update after them.
                try {
                    if (moduleWithDtcDetails != null && moduleWithDtcDetails.modules.size() > 0) {
                        LogUtils.logDebug(TAG, "------------------------------------------ " + moduleWithDtcDetails.modules.size());
                        LogUtils.logDebug(TAG, "testing- " + moduleWithDtcDetails.modules.toString());

                        for (int i = 0; i < moduleWithDtcDetails.modules.size(); i++) {
                            LogUtils.logDebug(TAG, i + " ---- " + moduleWithDtcDetails.modules.get(i).toString());

                            if (moduleWithDtcDetails.modules.get(i).dtcs != null && moduleWithDtcDetails.modules.get(i).dtcs.size() > 0) {

                                // For each module, the largest mileageAtLastOccurrence among its
                                // DTCs that have a detail is kept. For example, details of 1200,
                                // none and 3400 give one entry of 3400. A module whose maximum
                                // stays 0 adds nothing.
                                int MileageAtLastOccurance=0;
                                DtcInfo mileageHistory=new DtcInfo();
                                // The entry carries both module names, so the adapter can show
                                // either one.
                                mileageHistory.nameCn=moduleWithDtcDetails.modules.get(i).module.nameCn;
                                mileageHistory.nameEn=moduleWithDtcDetails.modules.get(i).module.nameEn;

                                LogUtils.logDebug(TAG, "************ " + moduleWithDtcDetails.modules.get(i).dtcs.size());
                                for (int j = 0; j < moduleWithDtcDetails.modules.get(i).dtcs.size(); j++) {
                                    if (moduleWithDtcDetails.modules.get(i).dtcs.get(j).detail != null) {
                                        LogUtils.logDebug(TAG,"ary dtc details- " + moduleWithDtcDetails.modules.get(i).dtcs.get(j).detail.mileageAtLastOccurrence);
                                        if(moduleWithDtcDetails.modules.get(i).dtcs.get(j).detail.mileageAtLastOccurrence>MileageAtLastOccurance)
                                        {
                                            MileageAtLastOccurance=moduleWithDtcDetails.modules.get(i).dtcs.get(j).detail.mileageAtLastOccurrence;
                                        }
                                    }
                                }

                                if(MileageAtLastOccurance>0)
                                {
                                    mileageHistory.mileageAtLastOccurence=MileageAtLastOccurance;
                                    dtcHistory.add(mileageHistory);
                                }

                            }

                            if (moduleWithDtcDetails.modules.get(i).infos != null && moduleWithDtcDetails.modules.get(i).infos.size() > 0) {

                                // Each info adds at most one airbag entry, taken from the first
                                // non-empty field in this order: front, driver side, front
                                // passenger, rear, rollover. The value is parsed after trimming,
                                // so " 2 " gives 2.
                                for (int j = 0; j < moduleWithDtcDetails.modules.get(i).infos.size(); j++) {
                                    ServiceInfo infos = moduleWithDtcDetails.modules.get(i).infos.get(j);

                                    DtcInfo mileageHistory=new DtcInfo();

                                    if (Utils.isValidString(infos.airbagFrontCrashes)) {

                                        isAirbagAdded = true;

                                        mileageHistory.nameCn=getString(R.string.airbag_front_crashes);
                                        mileageHistory.nameEn=getString(R.string.airbag_front_crashes);
                                        mileageHistory.mileageAtLastOccurence=Integer.parseInt(infos.airbagFrontCrashes.trim());

                                        airbagHistory.add(mileageHistory);

                                    } else if (Utils.isValidString(infos.airbagDriverSideCrashes)) {
                                        isAirbagAdded = true;
                                        mileageHistory.nameCn=getString(R.string.airbag_driver_side_crashes);
                                        mileageHistory.nameEn=getString(R.string.airbag_driver_side_crashes);
                                        mileageHistory.mileageAtLastOccurence=Integer.parseInt(infos.airbagDriverSideCrashes.trim());

                                        airbagHistory.add(mileageHistory);
                                    } else if (Utils.isValidString(infos.airbagFrontPassengerCrashes)) {
                                        isAirbagAdded = true;
                                        mileageHistory.nameCn=getString(R.string.airbag_front_pass_crashes);
                                        mileageHistory.nameEn=getString(R.string.airbag_front_pass_crashes);
                                        mileageHistory.mileageAtLastOccurence=Integer.parseInt(infos.airbagFrontPassengerCrashes.trim());

                                        airbagHistory.add(mileageHistory);
                                    } else if (Utils.isValidString(infos.airbagRearCrashes)) {
                                        isAirbagAdded = true;
                                        mileageHistory.nameCn=getString(R.string.airbag_rear_crashes);
                                        mileageHistory.nameEn=getString(R.string.airbag_rear_crashes);
                                        mileageHistory.mileageAtLastOccurence=Integer.parseInt(infos.airbagRearCrashes.trim());

                                        airbagHistory.add(mileageHistory);
                                    } else if (Utils.isValidString(infos.airbagRolloverCrashes)) {
                                        isAirbagAdded = true;
                                        mileageHistory.nameCn=getString(R.string.airbag_rollover_crashes);
                                        mileageHistory.nameEn=getString(R.string.airbag_rollover_crashes);
                                        mileageHistory.mileageAtLastOccurence=Integer.parseInt(infos.airbagRolloverCrashes.trim());

                                        airbagHistory.add(mileageHistory);
                                    }
                                }
                            }
                        }
                    }
                    // Modules without DTCs are read only after the DTC modules, so isAirbagAdded
                    // already reflects every airbag entry found there.
                    if (moduleWithoutDtcDetails != null && moduleWithoutDtcDetails.modules.size() > 0) {

                        for (int i = 0; i < moduleWithoutDtcDetails.modules.size(); i++) {

                            LogUtils.logDebug(TAG, "Modeule details- " + i + " - " + moduleWithoutDtcDetails.modules.get(i).toString());

                            // The infos list is read without a null check here, unlike in the DTC
                            // modules above. A null list throws into the catch below.
                            if (moduleWithoutDtcDetails.modules.get(i).infos.size() > 0) {
                                for (int j = 0; j < moduleWithoutDtcDetails.modules.get(i).infos.size(); j++) {
                                    ServiceInfo infos = moduleWithoutDtcDetails.modules.get(i).infos.get(j);

                                    DtcInfo mileageHistory=new DtcInfo();

                                    // Maintenance entries are numbered in the order they are
                                    // found: the first is labeled with the maintenance string plus
                                    // " 1", the next with " 2". Only the first space-separated
                                    // token is parsed, so "15000 km" gives 15000.
                                    if (Utils.isValidString(infos.maintenanceMileage)) {

                                        String[] separated = infos.maintenanceMileage.split(" ");

                                        mileageHistory.mileageAtLastOccurence=Integer.parseInt(separated[0].trim());
                                        mileageHistory.nameCn=getString(R.string.maintenance)+" "+(maintenanceHistory.size()+1);
                                        mileageHistory.nameEn=getString(R.string.maintenance)+" "+(maintenanceHistory.size()+1);
                                        maintenanceHistory.add(mileageHistory);
                                    }

                                    // airbag entries from modules with DTCs take precedence
                                    else if (Utils.isValidString(infos.airbagFrontCrashes) && !isAirbagAdded) {
                                        mileageHistory.nameCn = getString(R.string.airbag_front_crashes);
                                        mileageHistory.nameEn = getString(R.string.airbag_front_crashes);
                                        mileageHistory.mileageAtLastOccurence = Integer.parseInt(infos.airbagFrontCrashes.trim());

                                        airbagHistory.add(mileageHistory);

                                    } else if (Utils.isValidString(infos.airbagDriverSideCrashes) && !isAirbagAdded) {
                                        mileageHistory.nameCn = getString(R.string.airbag_driver_side_crashes);
                                        mileageHistory.nameEn = getString(R.string.airbag_driver_side_crashes);
                                        mileageHistory.mileageAtLastOccurence = Integer.parseInt(infos.airbagDriverSideCrashes.trim());

                                        airbagHistory.add(mileageHistory);

                                    } else if (Utils.isValidString(infos.airbagFrontPassengerCrashes) && !isAirbagAdded) {
                                        mileageHistory.nameCn = getString(R.string.airbag_front_pass_crashes);
                                        mileageHistory.nameEn = getString(R.string.airbag_front_pass_crashes);
                                        mileageHistory.mileageAtLastOccurence = Integer.parseInt(infos.airbagFrontPassengerCrashes.trim());

                                        airbagHistory.add(mileageHistory);

                                    } else if (Utils.isValidString(infos.airbagRearCrashes) && !isAirbagAdded) {
                                        mileageHistory.nameCn = getString(R.string.airbag_rear_crashes);
                                        mileageHistory.nameEn = getString(R.string.airbag_rear_crashes);
                                        mileageHistory.mileageAtLastOccurence = Integer.parseInt(infos.airbagRearCrashes.trim());

                                        airbagHistory.add(mileageHistory);

                                    } else if (Utils.isValidString(infos.airbagRolloverCrashes) && !isAirbagAdded) {
                                        mileageHistory.nameCn = getString(R.string.airbag_rollover_crashes);
                                        mileageHistory.nameEn = getString(R.string.airbag_rollover_crashes);
                                        mileageHistory.mileageAtLastOccurence = Integer.parseInt(infos.airbagRolloverCrashes.trim());

                                        airbagHistory.add(mileageHistory);

                                    }
                                    else{
                                        if(infos.fuelFill!=null&&Utils.isValidString(infos.fuelFill.recentFillMileage)) {

                                            // The first token of the recent fill mileage becomes
                                            // the value. For example, "42000 km" gives 42000.
                                            mileageHistory.mileageAtLastOccurence = Integer.parseInt(infos.fuelFill.recentFillMileage.split(" ")[0].trim());
                                            mileageHistory.nameCn = getString(R.string.fuel_fill_recent);
                                            mileageHistory.nameEn = getString(R.string.fuel_fill_recent);
                                            fuelFillingHistory.add(mileageHistory);

                                        }

                                    }
                                }

                            }
                        }
                    }

                    // Each section is shown only when its list has entries. The airbag list is
                    // passed an empty unit string, while the other lists get the km string.
                    if (dtcHistory.size() > 0) {
                        mileageHistoryLayout.setVisibility(View.VISIBLE);
                        mileageHistoryAdapter.addAll(dtcHistory, getString(R.string.km));
                    } else {
                        mileageHistoryLayout.setVisibility(View.GONE);
                    }

                    if (maintenanceHistory.size() > 0) {
                        maintenanceHistoryLayout.setVisibility(View.VISIBLE);
                        maintenanceHistoryAdapter.addAll(maintenanceHistory, getString(R.string.km));
                    } else {
                        maintenanceHistoryLayout.setVisibility(View.GONE);
                    }

                    if (airbagHistory.size() > 0) {
                        airbagHistoryLayout.setVisibility(View.VISIBLE);
                        airbagHistoryAdapter.addAll(airbagHistory,"");
                    } else {
                        airbagHistoryLayout.setVisibility(View.GONE);
                    }

                    if (fuelFillingHistory.size() > 0) {
                        fuelFillingHistoryLayout.setVisibility(View.VISIBLE);
                        fuelFillingAdapter.addAll(fuelFillingHistory, getString(R.string.km));
                    } else {
                        fuelFillingHistoryLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Only the message is logged here. Execution then continues with the modified
                    // date and the price loss.
                    LogUtils.logDebug(TAG, "Exception - " + e.getMessage());
                }

                if (Utils.isValidString(mileageDetails.modifiedDate)) {
                    // The stored UTC timestamp is converted to local time by Utils, with the flag
                    // false passed as is.
                    String dateis = Utils.formatUtcToLocal(mileageDetails.modifiedDate, false);
                    modifiedDateText.setText(dateis);
                } else {
                    modifiedDateLayout.setVisibility(View.GONE);
                }

                // The row is shown only when priceLoss parses as a positive int. For example, "0"
                // and "-5" hide it through the else branch, and "12.5" hides it through the
                // NumberFormatException handler.
                if (Utils.isValidString(mileageDetails.priceLoss)) {
                    LogUtils.logDebug(TAG, "Price loss is- " + mileageDetails.priceLoss);

                    try {
                        int lossPrice = Integer.parseInt(mileageDetails.priceLoss);
                        if (lossPrice > 0) {
                            // The original string is displayed, not the parsed number.
                            priceLossText.setText("" + mileageDetails.priceLoss);
                        } else {
                            priceLossLayout.setVisibility(View.GONE);
                        }
                    } catch (NumberFormatException e) {
                        priceLossLayout.setVisibility(View.GONE);
                        LogUtils.logDebug(TAG, "NumberFormatException- " + e.getMessage());
                    }

                } else {
                    priceLossLayout.setVisibility(View.GONE);
                }
            } else {
                // Without mileage data there is nothing to show, so the screen closes right away.
                finish();
            }

        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into a fixed subfolder of the public Pictures
     * directory. It then asks the media scanner to index the file and shows a toast only if the
     * file exists.
     */
    private void saveImage(Context context, Bitmap finalBitmap) {
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/VTScan");
        // mkdirs also returns false when the folder already exists, so its result does not show
        // whether the write below can succeed.
        myDir.mkdirs();

        // The name comes from the current time in milliseconds, so two saves clash only within the
        // same millisecond. In that case the older file is deleted first.
        String fname = "Image-" + (new Date().getTime()) + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // compress reports failure by returning false instead of throwing. In that case the
            // partial file is removed, so the toast check below fails.
            boolean written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            if (!written) {
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while writing also removes the file, so the toast is skipped.
            file.delete();
        }

        // The media scanner is asked to index the path even if the file was deleted. The
        // completion listener does nothing.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

        // The toast depends only on the file existing afterwards; a failed write leaves none.
        if (file.exists()) {
            Toast.makeText(context, getString(R.string.image_saved_successfully), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Draws the given view into a new ARGB_8888 bitmap of width by height pixels. The background
     * is drawn first, so content without a background of its own sits on that drawable or on plain
     * white.
     */
    private Bitmap captureView(View view, int height, int width) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();

        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            // JPEG has no alpha channel, so a white fill keeps the saved image from depending on
            // how transparent pixels get flattened.
            canvas.drawColor(Color.WHITE);
        }
        // The view draws itself and its children on top of the background. Content beyond the
        // bitmap size is clipped.
        view.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 is handled, and only by logging; no state changes when that result
        // arrives.
        if (requestCode == 101) {
            LogUtils.logDebug(TAG, "Image is share ");
        }
    }

    /**
     * Writes the bitmap as a PNG into the file from Utils.createMediaFile. PNG is lossless, so the
     * quality value 90 has no effect. It returns null when no file could be created or the write
     * failed, so callers must check the result.
     */
    private File saveBitmapToFile(Bitmap image, boolean saveIntoSdcard) {
        File pictureFile = Utils.createMediaFile(saveIntoSdcard);

        if (pictureFile == null) {
            LogUtils.logDebug(TAG, "Error creating media file, check storage permissions: "
            );
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            // After a failed open or write, null is returned instead of the possibly partial file,
            // so the share step is skipped.
            pictureFile = null;
            LogUtils.logDebug(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            pictureFile = null;
            LogUtils.logDebug(TAG, "Error accessing file: " + e.getMessage());
        }
        return pictureFile;
    }


    /**
     * Shows a confirmation dialog built from dialog_normal. No only closes it; Yes closes it,
     * shows the progress dialog and sends the delete request.
     */
    public void showDeleteDialog(Activity context) {

        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets the inflated layout provide the dialog's whole
            // visible shape.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = (View) context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_dialog_content.setText(getString(R.string.msg_mileage_delete));
            tv_dialog_title.setText(getString(R.string.title_delete));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // The progress dialog stays up until the request fails, the server returns
                        // status 8 or 99, or the activity finishes after the success dialog.
                        setProgressVisible(true);
                        deleteMileage();
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            dialog.setContentView(view);
            // Taps outside the dialog do not close it; the buttons or the back key do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The attributes set after show() replace the earlier MATCH_PARENT height with
            // WRAP_CONTENT, so the dialog ends up full width and only as tall as its content.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * Posts the report's dataId to the delete URL, with fixed version and language headers and the
     * stored auth token. The response decides whether the user is logged out, shown an error, or
     * shown the success path.
     */
    private void deleteMileage() {

        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.DELETE_MILEAGE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "response- " + response);
                try {
                    // Status 8 hides the progress and logs out with the server message. Status 99
                    // hides it and shows the message in an error dialog. Any other code is treated
                    // as success.
                    DeleteReportResponse deleteReportModel = new Gson().fromJson(response, DeleteReportResponse.class);

                    if (deleteReportModel.statusCode == 8) {
                        setProgressVisible(false);
                        Utils.logoutWithMessage(activity, deleteReportModel.msg);
                    } else if (deleteReportModel.statusCode == 99) {
                        setProgressVisible(false);
                        Utils.showErrorDialog(activity, deleteReportModel.msg);
                    } else {

                        // After a success, the status stored for this vehicle's crc32VIN is set to
                        // an empty string. The broadcast with the RELOAD_ALL_DATA extra then lets
                        // receivers of ACTION_VEHICLE_DETAILS reload their data.
                        mileageDatabase.updateStatusByVin(getApplicationContext(), mileageDetails.crc32VinNumber, "");

                        Bundle b = new Bundle();
                        b.putString("RELOAD_ALL_DATA", "RELOAD_ALL_DATA");

                        Intent i = new Intent();
                        i.setAction("ACTION_VEHICLE_DETAILS");
                        i.putExtras(b);
                        sendBroadcast(i);

                        // The success dialog is the only path that closes the screen after a
                        // delete.
                        showDeleteSuccessDialog(activity);
                    }
                } catch (Exception e) {
                    // A response that fails to parse is only printed, and the progress dialog is
                    // left as it is.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure hides the progress and logs the error. The confirmation is not
                // shown again and no message reaches the user.
                setProgressVisible(false);
                LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The report's dataId is the only form parameter.
                params.put("id", mileageDetails.dataId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // The auth token comes from the first data entry of the stored login.
                Map<String, String> params = new HashMap<>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                LoginResponse loginModel = Utils.getLoginModel(context);
                // This reads the first element of the stored login's data list, so that list must
                // hold at least one entry when the request is built.
                params.put("Auth-Token", loginModel.data.get(0).authToken);
                return params;
            }
        };
        // The timeout is 20000 ms with zero retries and a multiplier of 1.0, so the POST is sent
        // only once.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // The request is queued through the application's shared Volley queue under its default
        // tag.
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * Shows a one-button dialog that confirms the delete. Its button closes both the dialog and
     * this activity, and the report screen ends there.
     */
    public void showDeleteSuccessDialog(Activity context) {

        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = (View) context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            // The cancel button is hidden, so the only way out through the buttons is the one that
            // finishes the activity.
            tv_cancel.setVisibility(View.GONE);
            tv_dialog_content.setText(getString(R.string.msg_mileage_delete_success));
            tv_dialog_title.setText(getString(R.string.title_mileage_delete_success));

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        finish();
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            dialog.setContentView(view);
            // Touches outside are ignored, so the dialog closes only through the button or the
            // back key.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * Shows or hides one shared progress dialog. Showing creates it on first use, then sets the
     * loader color and runs it each time. Hiding calls ClosePD only if it was ever created, and
     * any exception is logged instead of passed on to the callbacks that call this.
     */
    private void setProgressVisible(boolean isVisible) {

        try {

            if (isVisible) {

                if (progressDialog == null) {
                    progressDialog = new MaterialProgressDialog(activity);
                }

                // The loader color is parsed from a hex string each time the dialog is shown.
                int iconColor = Color.parseColor("#009fe3");
                progressDialog.setLoaderColor(iconColor);
                progressDialog.run();

            } else {

                if (progressDialog != null)
                    progressDialog.ClosePD();
            }

        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }
}
