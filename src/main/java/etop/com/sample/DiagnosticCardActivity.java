/*
 * Shows one saved vehicle report as a card. The card has header rows for VIN, year, model and
 * modified date, and a two-column grid of three summary tiles for mileage findings, DTC codes and
 * diagnostic info; tapping a tile opens a detail screen or an info dialog. onCreate parses the
 * report from JSON intent extras with Gson, then populateDetails fills the header and builds
 * reportItems, whose index order (0 mileage, 1 DTC, 2 diagnostic) the tile tap handler also relies
 * on. Footer actions save or share a bitmap of the scrolled content, or delete the report with a
 * POST that also clears local database rows. Another opens a contact form that posts text and
 * attached images as a multipart request. Camera and gallery results return through
 * onActivityResult, are recompressed into the cache directory and appended to imageList, which the
 * contact dialog's image strip shows.
 */
package etop.com.sample;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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

import etop.com.sample.adapter.DiagnosticsCardAdapter;
import etop.com.sample.adapter.ImageAdapter;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.DeleteReportResponse;
import etop.com.sample.model.DiagnosticData;
import etop.com.sample.model.GeneralInfo;
import etop.com.sample.model.IdResponse;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.model.KeyValue;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.model.MileageData;
import etop.com.sample.model.ModuleData;
import etop.com.sample.model.ModuleWithDtc;
import etop.com.sample.model.ModuleWithoutDtc;
import etop.com.sample.model.ServiceInfo;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.FileUtils;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.PermissionChecker;
import etop.com.sample.utils.Utils;
import etop.com.sample.view.MultipartRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.ArrayStack;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements View.OnClickListener so bindViews can register the activity itself for the back,
 * delete, send, save and share controls; onClick then tells them apart by object identity.
 */
public class DiagnosticCardActivity extends Activity implements View.OnClickListener {

    /**
     * Used as the log tag and as the exception-report tag, sometimes with a numeric suffix
     * appended so different catch sites can be told apart.
     */
    public static String TAG = DiagnosticCardActivity.class.getSimpleName();
    /**
     * context and activity both refer to this activity, so anonymous listeners below can reach it
     * without writing a qualified this.
     */
    Context context;
    ImageView backButton, deleteButton, cardImage;
    NestedScrollView scrollView;
    LinearLayout mainLayout, vinLayout, modelLayout, yearLayout, modifiedDateLayout;
    TextView vinText, modelText, yearText, modifiedDateText;
    TextView sendMessageText, saveText, shareText;
    RecyclerView diagnosticsRecycler;
    CarDatabaseHelper dbHelper;
    /**
     * Parsed from the MileageDetails extra; stays null when the extra is absent, and then the
     * mileage tile keeps its zero placeholder.
     */
    MileageData mileageDetails;
    /**
     * Null when the diagnosticDetails extra is missing, fails Utils.isValidString or fails to
     * parse; populateDetails and the tile handler test it before reading module lists.
     */
    DiagnosticData diagnosticDetails;
    /**
     * Holds generic field1 to field35 columns whose meaning comes from the metadata list read in
     * populateDetails; its image5 value also decides whether the mileage screen may open.
     */
    CarDetails carDetails;
    Activity activity;
    DiagnosticsCardAdapter diagnosticsAdapter;
    /**
     * Header values start as empty strings and stay so when the car details lack a matching field;
     * vinCrc and reportId come straight from intent extras and identify the report for deletion
     * and for local database cleanup.
     */
    String vin = "", year = "", make = "", model = "", mileage = "", modifiedDate = "", vinCrc = "", reportId = "";
    LoginResponse userSession;
    /**
     * Kept as a field, not a local, so the network success callback in sendContactUs can dismiss
     * the form after a successful send.
     */
    Dialog contactDialog;
    ImageAdapter imageAdapter;
    /**
     * Backs the contact dialog's image strip: indexes 0 and 1 are the camera and gallery
     * placeholders (isString false, drawable in dummy), and each captured or picked image is
     * appended after them with isString true and its file path.
     */
    ArrayList<ImageModel2> imageList;
    /**
     * Target file for the camera, or the file a gallery pick resolves to; saved in
     * onSaveInstanceState under the key cameraimage so a recreated activity can still process the
     * photo.
     */
    File cameraImageFile;
    /**
     * Non-null only while setMaxLength has capped the description field; clearMaxLength treats it
     * as a flag and resets filters only when a cap is active.
     */
    private InputFilter lengthFilter;
    /**
     * Created lazily on the first showProgress(true) and reused for every later request.
     */
    MaterialProgressDialog progressDialog;
    /**
     * ArrayStack from Apache Commons Collections extends ArrayList, so indexed get and set work;
     * populateDetails adds three placeholders before any set call, so indexes 0, 1 and 2 exist
     * when they are replaced.
     */
    ArrayList<KeyValue> reportItems = new ArrayStack();
    /**
     * Size of imageList at which tap positions are shifted by two; with the two placeholders at
     * the front, a value of 4 corresponds to two attached images.
     */
    int maxImageCount = 4;
    /**
     * Built at field initialisation with this activity; pickImageFromGallery and
     * captureImageFromCamera test write permission through it, separately from
     * hasStoragePermissions, which the image tap handler uses.
     */
    PermissionChecker permissionHelper = new PermissionChecker(this);
    /**
     * Set when a gallery pick had to ask for permission, so a granted result for request code 97
     * opens the gallery instead of the camera; onRequestPermissionsResult resets it after each
     * code-97 result.
     */
    private boolean pickAfterPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostic_card);
        context = this;
        activity = this;
        // The database name is derived per installation through Utils; the helper is used only by
        // deleteReport, to clear this VIN's rows after the server confirms.
        dbHelper = new CarDatabaseHelper(getApplicationContext(), Utils.getDatabaseName(getApplicationContext()));
        // Supplies the user name for the contact form and, through data.get(0), the Auth-Token
        // header for both the contact and delete requests.
        userSession = Utils.getLoginModel(context);

        // Views have to be bound first because the extras handling below toggles sendMessageText's
        // visibility.
        bindViews();

        try {
            // The send-message button shows only when the ReportStatus extra equals the string 4;
            // a missing extra or any other value hides it.
            if (getIntent().hasExtra("ReportStatus")) {
                if (getIntent().getStringExtra("ReportStatus").equals("4")){
                    sendMessageText.setVisibility(View.VISIBLE);
                } else {
                    sendMessageText.setVisibility(View.GONE);
                }
            } else {
                sendMessageText.setVisibility(View.GONE);
            }

            if (getIntent().hasExtra("crc32VIN")) {
                vinCrc = getIntent().getStringExtra("crc32VIN");
            }
            if (getIntent().hasExtra("reportId")) {
                reportId = getIntent().getStringExtra("reportId");
            }

            if (getIntent().hasExtra("modifiedDate")) {
                modifiedDate = getIntent().getStringExtra("modifiedDate");
            }
            // Each JSON extra is parsed through a TypeToken into its model; a malformed payload
            // throws JsonSyntaxException, which is reported and skips every extra after it,
            // leaving those fields null.
            if (getIntent().hasExtra("MileageDetails")) {
                Type mileageType = new TypeToken<MileageData>() {
                }.getType();
                String mileage = getIntent().getStringExtra("MileageDetails");
                mileageDetails = (MileageData) new Gson().fromJson(mileage, mileageType);
            }
            if (getIntent().hasExtra("diagnosticDetails")) {

                Type fileInfoType = new TypeToken<DiagnosticData>() {
                }.getType();
                String fileInfo = getIntent().getStringExtra("diagnosticDetails");
                // An empty or invalid diagnosticDetails string is not parsed, so diagnosticDetails
                // stays null and the DTC and diagnostic tiles fall back to their cancel dialogs.
                if (Utils.isValidString(fileInfo)){
                    diagnosticDetails = (DiagnosticData) new Gson().fromJson(fileInfo, fileInfoType);
                }

            }
            if (getIntent().hasExtra("CarDetails")) {
                Type carDetailsType = new TypeToken<CarDetails>() {
                }.getType();
                String carDetailsData = getIntent().getStringExtra("CarDetails");
                carDetails = (CarDetails) new Gson().fromJson(carDetailsData, carDetailsType);
            }
        } catch (JsonSyntaxException e) {
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }

        // Each grid cell is given half the display width in pixels to match the two columns; for
        // example, a 1080-pixel-wide display gives cells 540 pixels wide.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = (int) (metrics.widthPixels / 2);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        diagnosticsRecycler.setLayoutManager(layoutManager);
        diagnosticsAdapter = new DiagnosticsCardAdapter(context, width);
        diagnosticsRecycler.setAdapter(diagnosticsAdapter);


        // Tile taps dispatch on the key text stored at the tapped position of reportItems,
        // compared against the same string resources populateDetails uses as keys, so a key change
        // must be made in both places.
        diagnosticsAdapter.setOnItemClickListener(new DiagnosticsCardAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (reportItems.size() > 0) {

                    if (reportItems.get(position).key.equals(getString(R.string.mileage_found))) {
                        // A CarDetails image5 value of 4 blocks the mileage screen with the cancel
                        // dialog even when mileage systems exist; an empty mileageSystems list or
                        // a null mileageDetails shows the same dialog.
                        if (carDetails != null && "4".equals(carDetails.image5)) {
                            showInfoDialog(activity, getString(R.string.title_mileage_report_cancel), getString(R.string.msg_mileage_report_cancel));
                        } else if (mileageDetails != null && mileageDetails.mileageSystems.size() > 0) {
                            // The mileage screen receives the original MileageDetails and
                            // CarDetails JSON strings unchanged, plus re-serialized module lists
                            // when diagnostic data holds them.
                            Intent intent = new Intent(context, MileageReadingActivity.class);
                            intent.putExtra("MileageDetails", getIntent().getStringExtra("MileageDetails"));
                            intent.putExtra("CarDetails", getIntent().getStringExtra("CarDetails"));

                            if (diagnosticDetails != null) {
                                // A module list is forwarded only when both its wrapper and its
                                // modules list are non-null, so the receiving screen gets no extra
                                // at all rather than an empty object.
                                if (diagnosticDetails.moduleWithDtcs != null && diagnosticDetails.moduleWithDtcs.modules != null) {
                                    Type moduleType = new TypeToken<ModuleWithDtc>() {
                                    }.getType();
                                    String dtcData=new Gson().toJson(diagnosticDetails.moduleWithDtcs, moduleType);
                                    intent.putExtra("ModuleWithDTCDetails",dtcData );

                                }
                                if (diagnosticDetails.moduleWithoutDtcs != null && diagnosticDetails.moduleWithoutDtcs.modules != null) {
                                    Type moduleType = new TypeToken<ModuleWithoutDtc>() {
                                    }.getType();
                                    String dtcWithoutData=new Gson().toJson(diagnosticDetails.moduleWithoutDtcs, moduleType);
                                    intent.putExtra("ModuleWithOutDTCDetails",dtcWithoutData);
                                }
                            }

                            startActivity(intent);

                        } else {
                            showInfoDialog(activity, getString(R.string.title_mileage_report_cancel), getString(R.string.msg_mileage_report_cancel));
                        }
                    } else if (reportItems.get(position).key.equals(getString(R.string.dtc_code)) ||
                            reportItems.get(position).key.equals(getString(R.string.dtc_cleared))) {
                        if (diagnosticDetails != null) {
                            // With both module lists null there is nothing to list, so the DTC
                            // cancel dialog appears instead of a screen.
                            if(diagnosticDetails.moduleWithDtcs == null && diagnosticDetails.moduleWithoutDtcs == null){
                                showInfoDialog(activity, getString(R.string.dtc_code), getString(R.string.msg_dtc_cancel));
                            } else {
                                Intent intent = null;
                                // Both DTC keys reach this branch; when fileInfo contains the text
                                // 65532 the cleared-DTC screen opens, otherwise the DTC details
                                // screen, matching the test populateDetails uses when counting
                                // cleared modules.
                                if (diagnosticDetails.fileInfo.contains("65532")) {
                                    intent = new Intent(context, DTCClearedActivity.class);
                                } else {
                                    intent = new Intent(context, DTCDetailsActivity.class);
                                }
                                // moduleType is reused: it first holds the ModuleWithDtc type,
                                // then is reassigned for the without-DTC list before that list is
                                // serialized.
                                Type moduleType = new TypeToken<ModuleWithDtc>() {
                                }.getType();

                                if (diagnosticDetails.moduleWithDtcs != null && diagnosticDetails.moduleWithDtcs.modules != null) {
                                    String dtcData=new Gson().toJson(diagnosticDetails.moduleWithDtcs, moduleType);
                                    intent.putExtra("ModuleWithDTCDetails",dtcData );
                                }
                                if (diagnosticDetails.moduleWithoutDtcs != null && diagnosticDetails.moduleWithoutDtcs.modules != null) {
                                    moduleType = new TypeToken<ModuleWithoutDtc>() {
                                    }.getType();
                                    String noDtcData=new Gson().toJson(diagnosticDetails.moduleWithoutDtcs, moduleType);
                                    intent.putExtra("ModuleWithoutDTCDetails",noDtcData);
                                }
                                startActivity(intent);
                            }
                        } else {
                            showInfoDialog(activity, getString(R.string.dtc_code), getString(R.string.msg_dtc_cancel));
                        }

                    } else if (reportItems.get(position).key.equals(getString(R.string.diagnostic_code))) {
                        // The diagnostic screen opens only when at least one generalInfo entry has
                        // a valid distance-with-MIL, warm-up count, distance-since-cleared or MIL
                        // run-time string; the loop stops at the first such entry, and a null
                        // list, an empty list or no qualifying entry each show the same cancel
                        // dialog.
                        if (diagnosticDetails != null && diagnosticDetails.generalInfo != null) {
                            if (diagnosticDetails.generalInfo.size() > 0) {
                                boolean isAvailable = false;
                                for (int i = 0; i < diagnosticDetails.generalInfo.size(); i++) {
                                    if (Utils.isValidString(diagnosticDetails.generalInfo.get(i).distanceTraveledMil) ||
                                            Utils.isValidString(diagnosticDetails.generalInfo.get(i).numberOfWarmUps) ||
                                            Utils.isValidString(diagnosticDetails.generalInfo.get(i).distanceTraveledSinceCodesCleared) ||
                                            Utils.isValidString(diagnosticDetails.generalInfo.get(i).timeRunWithMil)) {
                                        isAvailable = true;
                                        break;
                                    }
                                }
                                if (isAvailable) {

                                    Intent intent = new Intent(context, DiagnosticDetailsActivity.class);
                                    Type generalInfoType = new TypeToken<ArrayList<GeneralInfo>>() {
                                    }.getType();
                                    // The whole ArrayList<GeneralInfo> is serialized with its
                                    // generic type so every entry goes to the details screen, not
                                    // only the one that qualified.
                                    String generalInfo= new Gson().toJson(diagnosticDetails.generalInfo, generalInfoType);
                                    intent.putExtra("GernelInfoDetails", generalInfo);
                                    startActivity(intent);
                                } else {
                                    showInfoDialog(activity, getString(R.string.diagnostic), getString(R.string.msg_diagnostic_cancel));
                                }
                            } else {
                                showInfoDialog(activity, getString(R.string.diagnostic), getString(R.string.msg_diagnostic_cancel));
                            }
                        } else {
                            showInfoDialog(activity, getString(R.string.diagnostic), getString(R.string.msg_diagnostic_cancel));
                        }
                    }
                }
            }
        });
        // Runs after the adapter is attached, so the addAll at the end of populateDetails fills a
        // grid that already exists.
        populateDetails();
    }

    /**
     * Looks up every view, tints the main card and registers this activity as click listener for
     * the five controls; it must run before any code that touches these fields.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        deleteButton = (ImageView) findViewById(R.id.iv_delete);
        scrollView = (NestedScrollView) findViewById(R.id.nsv_main);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        // ll_main's background is cast to GradientDrawable so its fill colour can be set to the
        // diagnostics colour while keeping the shape's other attributes.
        GradientDrawable bgShape = (GradientDrawable) mainLayout.getBackground();
        bgShape.setColor(ContextCompat.getColor(context, R.color.colorDiagnostics_0));
        mainLayout.setBackground(bgShape);
        cardImage = (ImageView) findViewById(R.id.iv_card);
        cardImage.setImageResource(R.drawable.ic_mileage);
        vinLayout = (LinearLayout) findViewById(R.id.ll_vin);
        vinText = (TextView) findViewById(R.id.tv_vin);
        modelLayout = (LinearLayout) findViewById(R.id.ll_model);
        modelText = (TextView) findViewById(R.id.tv_model);
        yearLayout = (LinearLayout) findViewById(R.id.ll_year);
        yearText = (TextView) findViewById(R.id.tv_year);
        modifiedDateLayout = (LinearLayout) findViewById(R.id.ll_modifiedDate);
        modifiedDateText = (TextView) findViewById(R.id.tv_modifiedDate);

        diagnosticsRecycler = (RecyclerView) findViewById(R.id.rv_diagnostic);
        // Nested scrolling is turned off so the grid moves with the enclosing NestedScrollView
        // rather than scrolling on its own.
        diagnosticsRecycler.setNestedScrollingEnabled(false);
        diagnosticsRecycler.setHasFixedSize(false);


        sendMessageText = (TextView) findViewById(R.id.tv_send_message);
        saveText = (TextView) findViewById(R.id.tv_save);
        shareText = (TextView) findViewById(R.id.tv_share);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        sendMessageText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        shareText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == deleteButton) {
            showDeleteMileageDialog(activity);
        } else if (view == sendMessageText) {
            // Builds the prefilled contact text as CRLF-terminated lines for the crc32VIN extra,
            // model, year and the modified date converted from UTC to local time.
            StringBuilder carDetails = new StringBuilder();
            carDetails.append(getString(R.string.vin) + " : " + vinCrc + "\r\n");
            carDetails.append(getString(R.string.model) + " : " + model + "\r\n");
            carDetails.append(getString(R.string.year) + " : " + year + "\r\n");
            carDetails.append(getString(R.string.date) + " : " + Utils.formatUtcToLocal(modifiedDate,true) + "\r\n");
            String userName ="";
            // Without a login session the name field starts empty and the user must type it before
            // sending.
            if (userSession != null){
                userName = userSession.data.get(0).userName;
            }
            showContactUsDialog(activity, userName, carDetails.toString());
        } else if (view == saveText) {
            // Captures the scroll view at the full size of its first child, so rows scrolled out
            // of view are included, not only the visible part.
            saveImageToGallery(context, captureView(scrollView, scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth()));
        } else if (view == shareText) {
            // Share writes the same full-height capture through saveBitmapToFile with isSave false
            // and shares the file by path; if no file could be created or written, nothing is
            // shared.
            Bitmap bitmapData = captureView(scrollView, scrollView.getChildAt(0).getHeight(), scrollView.getChildAt(0).getWidth());
            File imageFile = saveBitmapToFile(bitmapData, false);

            if (imageFile != null) {
                Utils.shareImage(activity, imageFile.getAbsolutePath());
            }
        }
    }

    /**
     * Fills the header from the car's metadata-mapped fields, seeds three placeholder tiles,
     * replaces each placeholder when the report has data for it, then hands the list to the
     * adapter. Any exception is reported and ends the method where it happened, so a failure
     * before the final addAll leaves the grid without tiles.
     */
    private void populateDetails() {
        try {
            if (carDetails != null) {
                // Each metadata entry pairs a display label with a position 0 to 34 pointing into
                // CarDetails' field1 to field35; the table name comes from the table_name
                // preference.
                ArrayList<MetaDataField> aryMetaDataField = Utils.getCoupleListWithLabel(activity, Utils.getStringPref(context, "table_name", ""));

                for (int i = 0; i < aryMetaDataField.size(); i++) {

                    MetaDataField metaDataFieldModel = aryMetaDataField.get(i);
                    String fieldName = aryMetaDataField.get(i).fieldName;
                    String fieldValue = "";
                    int pos = metaDataFieldModel.position;
                    // Position n reads field n plus one, for example position 0 reads field1 and
                    // position 34 reads field35; any other position leaves fieldValue empty and
                    // the entry is skipped.
                    if (pos == 0) {
                        fieldValue = carDetails.field1;
                    } else if (pos == 1) {
                        fieldValue = carDetails.field2;
                    } else if (pos == 2) {
                        fieldValue = carDetails.field3;
                    } else if (pos == 3) {
                        fieldValue = carDetails.field4;
                    } else if (pos == 4) {
                        fieldValue = carDetails.field5;
                    } else if (pos == 5) {
                        fieldValue = carDetails.field6;
                    } else if (pos == 6) {
                        fieldValue = carDetails.field7;
                    } else if (pos == 7) {
                        fieldValue = carDetails.field8;
                    } else if (pos == 8) {
                        fieldValue = carDetails.field9;
                    } else if (pos == 9) {
                        fieldValue = carDetails.field10;
                    } else if (pos == 10) {
                        fieldValue = carDetails.field11;
                    } else if (pos == 11) {
                        fieldValue = carDetails.field12;
                    } else if (pos == 12) {
                        fieldValue = carDetails.field13;
                    } else if (pos == 13) {
                        fieldValue = carDetails.field14;
                    } else if (pos == 14) {
                        fieldValue = carDetails.field15;
                    } else if (pos == 15) {
                        fieldValue = carDetails.field16;
                    } else if (pos == 16) {
                        fieldValue = carDetails.field17;
                    } else if (pos == 17) {
                        fieldValue = carDetails.field18;
                    } else if (pos == 18) {
                        fieldValue = carDetails.field19;
                    } else if (pos == 19) {
                        fieldValue = carDetails.field20;
                    } else if (pos == 20) {
                        fieldValue = carDetails.field21;
                    } else if (pos == 21) {
                        fieldValue = carDetails.field22;
                    } else if (pos == 22) {
                        fieldValue = carDetails.field23;
                    } else if (pos == 23) {
                        fieldValue = carDetails.field24;
                    } else if (pos == 24) {
                        fieldValue = carDetails.field25;
                    } else if (pos == 25) {
                        fieldValue = carDetails.field26;
                    } else if (pos == 26) {
                        fieldValue = carDetails.field27;
                    } else if (pos == 27) {
                        fieldValue = carDetails.field28;
                    } else if (pos == 28) {
                        fieldValue = carDetails.field29;
                    } else if (pos == 29) {
                        fieldValue = carDetails.field30;
                    } else if (pos == 30) {
                        fieldValue = carDetails.field31;
                    } else if (pos == 31) {
                        fieldValue = carDetails.field32;
                    } else if (pos == 32) {
                        fieldValue = carDetails.field33;
                    } else if (pos == 33) {
                        fieldValue = carDetails.field34;
                    } else if (pos == 34) {
                        fieldValue = carDetails.field35;
                    }
                    if (Utils.isValidString(fieldValue)) {
                        // Labels are compared with localized string resources, so only the VIN,
                        // year, make, mileage and model labels are kept, and a later entry with
                        // the same label overwrites an earlier one.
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
            }  else {
                vinLayout.setVisibility(View.GONE);
                yearLayout.setVisibility(View.GONE);
                modelLayout.setVisibility(View.GONE);
            }
            // Each header row is hidden when its value is not valid, so rows never show a label
            // without a value.
            if (Utils.isValidString(vin)) {
                vinText.setText(vin);
            } else {
                vinLayout.setVisibility(View.GONE);
            }

            if (Utils.isValidString(year)) {
                yearText.setText(year);
            } else {
                yearLayout.setVisibility(View.GONE);
            }

            if (Utils.isValidString(model)){
                modelText.setText(model);
            } else {
                modelLayout.setVisibility(View.GONE);
            }
            if (Utils.isValidString(modifiedDate)){
                // The stored date is UTC and is converted to local time for display, the same
                // conversion the send-message text uses.
                String date_is = Utils.formatUtcToLocal(modifiedDate,true);
                modifiedDateText.setText(date_is);
            } else {
                modifiedDateLayout.setVisibility(View.GONE);
            }

            // Placeholders are added in the order mileage, DTC, diagnostic so the set calls below
            // can address them as indexes 0, 1 and 2; a tile for which the report holds no data
            // keeps its zero or empty placeholder.
            KeyValue diagnosticModel = new KeyValue();
            diagnosticModel.key = getString(R.string.mileage_found);
            diagnosticModel.value = "0";
            diagnosticModel.value2 = getString(R.string.values);
            diagnosticModel.lineCount = 1;
            reportItems.add(diagnosticModel);


            diagnosticModel = new KeyValue();
            diagnosticModel.key = getString(R.string.dtc_code);
            diagnosticModel.value = "0";
            diagnosticModel.value2 = "0 " + getString(R.string.modules);
            diagnosticModel.lineCount = 1;
            reportItems.add(diagnosticModel);

            diagnosticModel = new KeyValue();
            diagnosticModel.key = getString(R.string.diagnostic_code);
            diagnosticModel.value = "";
            diagnosticModel.lineCount = 1;
            reportItems.add(diagnosticModel);

            // The mileage tile counts mileage systems plus an anomaly tally gathered from both
            // diagnostic module lists.
            if (mileageDetails != null) {

                int totalAnomaly = 0;
                try {
                    boolean isAirbag = false;
                    // For modules with DTCs, a module adds one when at least one of its DTC
                    // details has a count above zero, however many do; for example, detail counts
                    // 0, 3 and 1 give a maximum of 3 and add exactly one.
                    if (diagnosticDetails != null && diagnosticDetails.moduleWithDtcs != null && diagnosticDetails.moduleWithDtcs.modules.size() > 0){
                        ArrayList<KeyValue> aryKey= new ArrayList<>();
                        for (int i = 0; i < diagnosticDetails.moduleWithDtcs.modules.size(); i++){
                            if (diagnosticDetails.moduleWithDtcs.modules.get(i).dtcs != null && diagnosticDetails.moduleWithDtcs.modules.get(i).dtcs.size() > 0){
                                int occurence = 0;
                                LogUtils.logDebug(TAG,"************ " + diagnosticDetails.moduleWithDtcs.modules.get(i).dtcs.size());
                                for (int j = 0; j < diagnosticDetails.moduleWithDtcs.modules.get(i).dtcs.size(); j++){
                                    if (diagnosticDetails.moduleWithDtcs.modules.get(i).dtcs.get(j).detail != null){
                                        LogUtils.logDebug(TAG,"ary dtc details- " + diagnosticDetails.moduleWithDtcs.modules.get(i).dtcs.get(j).detail.count);
                                        if (diagnosticDetails.moduleWithDtcs.modules.get(i).dtcs.get(j).detail.count > occurence){
                                            occurence = diagnosticDetails.moduleWithDtcs.modules.get(i).dtcs.get(j).detail.count;
                                        }
                                    }
                                }
                                if (occurence > 0){
                                    totalAnomaly += 1;
                                }
                            }

                            // Each info entry with any airbag crash field adds one and sets
                            // isAirbag; the else-if chain means one entry adds at most one even
                            // when several crash fields are filled.
                            if (diagnosticDetails.moduleWithDtcs.modules.get(i).infos != null && diagnosticDetails.moduleWithDtcs.modules.get(i).infos.size() > 0){
                                for (int j = 0; j < diagnosticDetails.moduleWithDtcs.modules.get(i).infos.size(); j++){
                                    ServiceInfo service = diagnosticDetails.moduleWithDtcs.modules.get(i).infos.get(j);
                                    if (Utils.isValidString(service.airbagFrontCrashes)) {
                                        isAirbag = true;
                                        totalAnomaly += 1;
                                    } else if (Utils.isValidString(service.airbagDriverSideCrashes)) {
                                        isAirbag = true;
                                        totalAnomaly += 1;
                                    } else if (Utils.isValidString(service.airbagFrontPassengerCrashes)) {
                                        isAirbag = true;
                                        totalAnomaly += 1;
                                    } else if (Utils.isValidString(service.airbagRearCrashes)) {
                                        isAirbag = true;
                                        totalAnomaly += 1;
                                    } else if (Utils.isValidString(service.airbagRolloverCrashes)) {
                                        isAirbag = true;
                                        totalAnomaly += 1;
                                    }
                                }
                            }
                        }

                    }
                    // Modules without DTCs add one per info entry that has a maintenance mileage,
                    // an airbag crash value while no airbag was counted above, or a recent
                    // fuel-fill mileage, checked in that order; isAirbag stops airbag data being
                    // counted from both lists.
                    if (diagnosticDetails.moduleWithoutDtcs != null && diagnosticDetails.moduleWithoutDtcs.modules.size() > 0){
                        for (int i = 0; i < diagnosticDetails.moduleWithoutDtcs.modules.size(); i++){
                            if (diagnosticDetails.moduleWithoutDtcs.modules.get(i).infos.size() > 0){
                                for (int j = 0; j < diagnosticDetails.moduleWithoutDtcs.modules.get(i).infos.size(); j++){
                                    ServiceInfo service = diagnosticDetails.moduleWithoutDtcs.modules.get(i).infos.get(j);
                                    if (Utils.isValidString(service.maintenanceMileage)){
                                        totalAnomaly += 1;
                                    } else if (Utils.isValidString(service.airbagFrontCrashes) && !isAirbag) {
                                        totalAnomaly += 1;
                                    } else if (Utils.isValidString(service.airbagDriverSideCrashes) && !isAirbag) {
                                        totalAnomaly += 1;
                                    } else if (Utils.isValidString(service.airbagFrontPassengerCrashes) && !isAirbag) {
                                        totalAnomaly += 1;
                                    } else if (Utils.isValidString(service.airbagRearCrashes) && !isAirbag) {
                                        totalAnomaly += 1;
                                    } else if (Utils.isValidString(service.airbagRolloverCrashes) && !isAirbag) {
                                        totalAnomaly += 1;
                                    } else if (service.fuelFill != null  && Utils.isValidString(service.fuelFill.recentFillMileage)) {
                                        totalAnomaly += 1;
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e){
                    // A failure partway through keeps whatever totalAnomaly had reached, and the
                    // tile below is still updated with that partial count.
                    LogUtils.logDebug(TAG,"Exception - " + e.getMessage());
                }
                KeyValue mileageModel = new KeyValue();
                mileageModel.key = getString(R.string.mileage_found);

                // The value is a string: for example, 2 mileage systems plus 3 anomalies give the
                // text 5.
                mileageModel.value = ""+(mileageDetails.mileageSystems.size() + totalAnomaly);
                mileageModel.value2 = getString(R.string.values);
                mileageModel.lineCount = 1;
                reportItems.set(0, mileageModel);
            }
            if (diagnosticDetails != null) {
                // The DTC tile is replaced only when moduleWithDtcs exists; with only
                // moduleWithoutDtcs present the placeholder of 0 codes in 0 modules stays.
                if (diagnosticDetails.moduleWithDtcs != null) {
                    KeyValue dtcModel = new KeyValue();
                    int cleared = 0;
                    //check if dtc cleared
                    if(diagnosticDetails.fileInfo.contains("65532") && diagnosticDetails.moduleWithoutDtcs != null && diagnosticDetails.moduleWithoutDtcs.modules.size() > 0) {
                        for (int i = 0; i < diagnosticDetails.moduleWithoutDtcs.modules.size(); i++) {
                            ModuleData module = diagnosticDetails.moduleWithoutDtcs.modules.get(i);
                            LogUtils.logDebug(TAG,"modulesData is- " + module.toString());
                            if (Utils.isValidString(module.eraseDtc)) {
                                if (module.eraseDtc.equals("Successfull")) {
                                    cleared++;
                                }
                            }
                        }
                    }

                    // Any cleared module switches the tile to the cleared key and shows the
                    // cleared count; otherwise the server's totalNumberOfDtcs and
                    // totalNumberOfModules strings are shown as they arrived, with 0 modules when
                    // the module total is not valid.
                    if (cleared > 0) {
                        // dtc cleared
                        dtcModel.key = getString(R.string.dtc_cleared);

                        dtcModel.value = "" + cleared;
                        dtcModel.lineCount = 1;
                        dtcModel.value2 = cleared + " " + getString(R.string.modules);

                    } else {
                        // dtc found
                        dtcModel.key = getString(R.string.dtc_code);
                        dtcModel.value = diagnosticDetails.moduleWithDtcs.totalNumberOfDtcs;
                        dtcModel.lineCount = 1;
                        if (Utils.isValidString(diagnosticDetails.moduleWithDtcs.totalNumberOfModules)) {
                            dtcModel.value2 = diagnosticDetails.moduleWithDtcs.totalNumberOfModules + " " + getString(R.string.modules);
                        } else {
                            dtcModel.value2 = "0 " + getString(R.string.modules);
                        }
                    }
                    reportItems.set(1, dtcModel);

                }
                // Builds one line per generalInfo entry, separated by a comma and a newline, using
                // module.key when valid and module.value otherwise; for example, keys A and B give
                // A, a newline, then B, and lineCount 2 lets the tile size itself to that many
                // lines.
                if (diagnosticDetails.generalInfo != null && diagnosticDetails.generalInfo.size() > 0 && diagnosticDetails.generalInfo.get(0).module != null) {
                    KeyValue diagnosticDtcModel = new KeyValue();
                    diagnosticDtcModel.key = getString(R.string.diagnostic_code);
                    StringBuilder stringBuilder = new StringBuilder();
                    for (int i = 0; i < diagnosticDetails.generalInfo.size(); i++) {
                        if (i == 0) {
                            if (Utils.isValidString(diagnosticDetails.generalInfo.get(i).module.key)) {
                                stringBuilder.append(diagnosticDetails.generalInfo.get(i).module.key);
                            } else {
                                stringBuilder.append(diagnosticDetails.generalInfo.get(i).module.value);
                            }
                        } else {
                            stringBuilder.append(",\n");
                            if (Utils.isValidString(diagnosticDetails.generalInfo.get(i).module.key)) {
                                stringBuilder.append(diagnosticDetails.generalInfo.get(i).module.key);
                            } else {
                                stringBuilder.append(diagnosticDetails.generalInfo.get(i).module.value);
                            }
                        }
                    }
                    diagnosticDtcModel.lineCount = diagnosticDetails.generalInfo.size();
                    diagnosticDtcModel.value = stringBuilder.toString();
                    reportItems.set(2, diagnosticDtcModel);
                }


            }
            // By this point the three placeholders have been added, so the grid always receives
            // three tiles when the method gets here.
            if (reportItems.size() > 0) {
                diagnosticsAdapter.addAll(reportItems);
            }
        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), TAG, e);

        }
    }

    /**
     * Shows a single-button notice from the shared dialog_normal layout: cancel is hidden, OK only
     * dismisses, and since the dialog is not cancelable, back presses and outside taps do nothing.
     */
    private void showInfoDialog(Activity activity, String title, String content) {

        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // A transparent window background lets only the inflated layout's own drawing show;
            // the MATCH_PARENT size here is replaced after show().
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View v1 = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) v1.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v1.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v1.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            TextView tv_okey = (TextView) v1.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));

            tv_dialog_title.setText(title);
            tv_dialog_content.setText(content);

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.setContentView(v1);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();


            // Window attributes are applied after show(), so the dialog ends up full width with
            // wrapped height. The setLayout above fills the screen until then.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getApplicationContext(), TAG + "14", e);
        }
    }

    /**
     * Builds the contact form: name prefilled from the session, a subject spinner with four fixed
     * choices, the description prefilled with the report summary and a 200-word counter, and a
     * horizontal strip of image slots. Unlike the other dialogs, it can still be closed with the
     * back button, though not by touching outside it.
     */
    private void showContactUsDialog(Activity activity, String userName, String description) {
        try {
            contactDialog = new Dialog(Utils.getDialogThemeContext(activity));
            contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            contactDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            contactDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);


            View v1 = getLayoutInflater().inflate(R.layout.dialog_contact_us, null);
            TextView tv_dialog_title = (TextView) v1.findViewById(R.id.tv_dialog_title);
            EditText et_user_name = (EditText) v1.findViewById(R.id.et_user_name);
            Spinner sp_selection = (Spinner) v1.findViewById(R.id.sp_selection);
            EditText et_description = (EditText) v1.findViewById(R.id.et_description);
            // The keyboard is requested for the description field even before the dialog is shown.
            Utils.showKeyboard(context, et_description);
            TextView tv_word_count = (TextView) v1.findViewById(R.id.tv_word_count);

            // The counter starts from the prefilled summary, counted as whitespace-separated
            // words.
            tv_word_count.setText(countWords(description.toString()) + "/200");

            et_description.setText(description);

            RecyclerView rv_image = (RecyclerView) v1.findViewById(R.id.rv_image);
            TextView tv_cancel = (TextView) v1.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));
            TextView tv_send = (TextView) v1.findViewById(R.id.tv_send);
            tv_send.setText(getString(R.string.send));

            tv_dialog_title.setText(getString(R.string.contact_us));
            et_user_name.setText(userName);

            // The spinner's order fixes the subject text sent to the server, since send reads the
            // selected item's string directly.
            ArrayList<String> arySubject = new ArrayList<>();
            arySubject.add(getString(R.string.bug_report));
            arySubject.add(getString(R.string.car_not_supported));
            arySubject.add(getString(R.string.my_account_issue));
            arySubject.add(getString(R.string.suggestion));
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, arySubject);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_selection.setAdapter(dataAdapter);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            rv_image.setLayoutManager(linearLayoutManager);
            imageAdapter = new ImageAdapter(activity, false);
            rv_image.setAdapter(imageAdapter);
            // imageList is rebuilt on every opening of the form, so images attached in an earlier
            // form are not carried over; the camera and gallery placeholders are seeded at indexes
            // 0 and 1.
            imageList = new ArrayList<>();
            if (imageList.size() == 0) {
                ImageModel2 imageModel = new ImageModel2();
                imageModel.isString = false;
                imageModel.dummy = R.drawable.ic_camera;
                imageList.add(imageModel);
                imageModel = new ImageModel2();
                imageModel.isString = false;
                imageModel.dummy = R.drawable.ic_gallery;
                imageList.add(imageModel);
                imageAdapter.addAllContactUS(imageList);
            }
            // Adapter positions are remapped before indexing imageList: position 0 stays 0 while
            // fewer than maxImageCount entries exist, and once the list holds exactly
            // maxImageCount entries every position gains 2; for example, with four entries a
            // remove tap at position 1 targets imageList index 3.
            imageAdapter.setOnItemRemoveClickListner(new ImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    int position = pos;
                    if (pos == 0 && imageList.size() < maxImageCount) {
                        position = pos;
                    } else if (imageList.size() == maxImageCount) {
                        position = pos + 2;
                    }

                    showDeleteImageDialog(activity, getString(R.string.msg_delete_image), getString(R.string.title_delete), position);

                }
            });
            et_description.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    // Runs before each edit with the old text; when the edit replaces no
                    // characters and the text already has 200 or more words, the field is capped
                    // at its current length, and any other edit lifts the cap. The counter
                    // therefore shows the word count from before the edit.
                    final int wordsLength = countWords(s.toString());

                    if (count == 0 && wordsLength >= 200) {
                        setMaxLength(et_description, et_description.getText().length());
                    } else {
                        clearMaxLength(et_description);
                    }


                    tv_word_count.setText(String.valueOf(wordsLength) + "/200");

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Uses the same remapping as the remove listener; a mapped 0 opens the camera, asking
            // for storage permission with request code 97 first when needed, a mapped 1 opens the
            // gallery, and other positions do nothing.
            imageAdapter.setOnItemClickListner(new ImageAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    try {
                        int position = pos;
                        if (pos == 0 && imageList.size() < maxImageCount) {
                            position = pos;
                        } else if (imageList.size() == maxImageCount) {
                            position = pos + 2;
                        }

                        if (position == 0) {

                            if (!hasStoragePermissions()) {
                                requestStoragePermissions(97);
                            } else {
                                captureImageFromCamera();
                            }
                        } else if (position == 1) {
                            pickImageFromGallery();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.reportException(getApplicationContext(), TAG, e);

                    }
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        contactDialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            tv_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Name and description must be non-blank after trimming; the first one
                        // that is blank shows a toast and nothing is sent.
                        if (et_user_name.getText().toString().trim().length() < 1) {
                            Toast.makeText(activity, getString(R.string.msg_enter_user_name), Toast.LENGTH_SHORT).show();
                        } else if (et_description.getText().toString().trim().length() < 1) {
                            Toast.makeText(activity, getString(R.string.msg_enter_content), Toast.LENGTH_SHORT).show();
                        } else {

                            // Unlike the checks above, the values sent are untrimmed.
                            String name = et_user_name.getText().toString();
                            String subject = sp_selection.getSelectedItem().toString();
                            String description = et_description.getText().toString();

                            // The progress dialog is shown before the request is queued; both
                            // Volley callbacks hide it again, and a synchronous failure here hides
                            // it in the catch.
                            showProgress(true);
                            sendContactUs(name,subject,description,imageList);
                        }

                    } catch (Exception e) {
                        showProgress(false);
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });


            contactDialog.setContentView(v1);

            contactDialog.setCanceledOnTouchOutside(false);
            contactDialog.show();


            Window window = contactDialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * Counts runs of non-whitespace after trimming; for example, two words with extra spaces
     * around them count 2, and text that is blank after trimming returns 0 without splitting.
     */
    private int countWords(String s) {

        String trim = s.trim();

        if (trim.isEmpty())
            return 0;

        return trim.split("\\s+").length; // separate string around spaces
    }

    /**
     * Replaces every filter on the field with one length cap and remembers it in lengthFilter for
     * clearMaxLength.
     */
    private void setMaxLength(final EditText et, final int max) {
        lengthFilter = new InputFilter.LengthFilter(max);
        et.setFilters(new InputFilter[]{lengthFilter});
    }

    /**
     * Removes all filters, not only the cap, and only when a cap is recorded, so repeated calls
     * without a cap leave the field untouched.
     */
    private void clearMaxLength(EditText et) {
        if (lengthFilter != null) {
            et.setFilters(new InputFilter[]{});
            lengthFilter = null;
        }
    }

    /**
     * Yes/No confirmation for removing an attached image; position must already be the remapped
     * imageList index from the caller. Yes removes that entry and pushes the whole list back to
     * the adapter, and an out-of-range index is only logged.
     */
    public void showDeleteImageDialog(Activity context, String message, String Title, final int position) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View v1 = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) v1.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v1.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v1.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) v1.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));

            tv_dialog_content.setText(message);
            tv_dialog_title.setText(Title);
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
                        imageList.remove(position);
                        imageAdapter.addAll(imageList);

                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });


            dialog.setContentView(v1);

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * Posts name, subject and description as form fields, each passed through
     * Utils.utf8ToLatin1Bytes, and attaches every image whose file still exists as image1, image2
     * and so on. Numbering counts only files found, and the placeholders never get an image path,
     * so they are skipped; for example, two placeholders plus two existing images give image1 and
     * image2.
     */
    private void sendContactUs(String name, String subject,String description, ArrayList<ImageModel2> aryImage) {

        HashMap<String, String> params = new HashMap<>();
        params.put("name", Utils.utf8ToLatin1Bytes(name));
        params.put("subject", Utils.utf8ToLatin1Bytes(subject));
        params.put("description", Utils.utf8ToLatin1Bytes(description));

        HashMap<String, File> fileParams = new HashMap<>();
        int i = 0;
        if (aryImage != null && aryImage.size() > 0) {
            for (ImageModel2 imageModel : aryImage) {
                if (Utils.isValidString(imageModel.image)) {
                    File file = new File(imageModel.image);
                    if (file.exists()) {
                        i = i + 1;
                        fileParams.put("image" + i, file);
                    }
                }
            }

        }


        // Same header set as deleteReport: API version v1, the app's version name, language ch and
        // the session's auth token.
        Map<String, String> header = new HashMap<>();
        header.put("Version", "v1");
        header.put("app_version", "" + Utils.getAppVersionName(context));
        header.put("Ln", "ch");
        header.put("Auth-Token", userSession.data.get(0).authToken);


        // MultipartRequest takes the error listener first and the success listener second, then
        // files, form fields and headers.
        MultipartRequest mMultipartRequest = new MultipartRequest(AppConstants.CONTACT_US_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug(TAG, "222 VolleyError- " + error.getMessage());
                showProgress(false);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    showProgress(false);
                    IdResponse commonModel = new Gson().fromJson(response, IdResponse.class);
                    // Status 1 closes the form, trims the shared cache directory where compressed
                    // images were written, and shows a thank-you dialog; 8 logs out with the
                    // server's message, 99 shows an error dialog, and any other status toasts the
                    // message while the form stays open.
                    if (commonModel.statusCode == 1) {
                        if (contactDialog != null){
                            contactDialog.dismiss();
                        }
                        File file = Utils.cacheDir;
                        if (file.exists()) {
                            Utils.trimCache(file);
                        }
                        showMessageDialog(activity, getString(R.string.msg_contact_us_success), getString(R.string.thank_you));
                        return;

                    }
                    if (commonModel.statusCode == 8) {

                        Utils.logoutWithMessage(activity, commonModel.msg);
                    } else if (commonModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, commonModel.msg);
                    } else{
                        Toast.makeText(activity, commonModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.logDebug(TAG, "222 Exception- " + e.getMessage());
                }

            }
        }, fileParams, params, header);

        // A 20-second timeout with zero retries means a slow upload is never sent a second time by
        // Volley.
        mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(mMultipartRequest);
    }

    /**
     * Single-OK message dialog; the No and Yes labels set first are overridden when cancel is
     * hidden and OK is relabelled.
     */
    public void showMessageDialog(Activity context, String message, String Title) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View v1 = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) v1.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v1.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v1.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) v1.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_cancel.setVisibility(View.GONE);
            tv_okey.setText(getString(R.string.ok));

            tv_dialog_content.setText(message);
            tv_dialog_title.setText(Title);


            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });


            dialog.setContentView(v1);

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getApplicationContext(), TAG + "9", e);
        }
    }

    /**
     * Confirms deleting the report; yes dismisses, shows progress and calls deleteReport, and no
     * only dismisses.
     */
    public void showDeleteMileageDialog(Activity context) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View v1 = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) v1.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v1.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v1.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) v1.findViewById(R.id.tv_okey);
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
                        showProgress(true);
                        deleteReport();


                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });


            dialog.setContentView(v1);

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * POSTs the report id as the form field id. Any status other than 8 or 99 counts as success:
     * the VIN's status is cleared and its mileage rows are deleted locally, a broadcast asks
     * listeners to reload all data, and the success dialog finishes this activity once confirmed.
     */
    private void deleteReport() {

        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.DELETE_MILEAGE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "response- " + response);
                showProgress(false);

                try {
                    DeleteReportResponse deleteReportModel = new Gson().fromJson(response, DeleteReportResponse.class);
                    if (deleteReportModel.statusCode == 8) {

                        Utils.logoutWithMessage(activity, deleteReportModel.msg);
                    } else if (deleteReportModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, deleteReportModel.msg);
                    } else {
                        // Both local updates are keyed by vinCrc, the crc32VIN extra, not by the
                        // VIN shown in the header.
                        dbHelper.updateStatusByVin(getApplicationContext(), vinCrc, "");
                        dbHelper.deleteMileageByVin(vinCrc);

                        // The broadcast carries action ACTION_VEHICLE_DETAILS with RELOAD_ALL_DATA
                        // as both key and value, and is sent to any receiver registered for that
                        // action.
                        Bundle mBundle = new Bundle();
                        mBundle.putString("RELOAD_ALL_DATA", "RELOAD_ALL_DATA");
                        Intent baseIntent = new Intent();
                        baseIntent.setAction("ACTION_VEHICLE_DETAILS");
                        baseIntent.putExtras(mBundle);
                        sendBroadcast(baseIntent);
                        showDeleteSuccessDialog(activity);
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed is only printed, with no message shown to
                    // the user.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
            }
        }) {
            // Volley calls getParams and getHeaders while building the request, so reportId and
            // the auth token are read at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", reportId);

                LogUtils.logDebug(TAG, "789 params- " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Version", "v1");
                params.put("app_version", "" + Utils.getAppVersionName(context));
                params.put("Ln", "ch");
                params.put("Auth-Token", userSession.data.get(0).authToken);
                return params;
            }
        };

        // Same 20-second, zero-retry policy as the contact request, so a delete is never resent
        // automatically.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * The only button closes the dialog and finishes this activity, since the report it showed no
     * longer exists.
     */
    public void showDeleteSuccessDialog(Activity context) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View v1 = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) v1.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v1.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v1.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            TextView tv_okey = (TextView) v1.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));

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


            dialog.setContentView(v1);

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();


            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 90 into a subfolder of the public Pictures directory,
     * named with the current time in milliseconds, then asks the media scanner to index it so
     * gallery apps list it. A failed compress or write deletes the file, and the success toast
     * appears only when the file still exists.
     */
    private void saveImageToGallery(Context context, Bitmap finalBitmap) {
        String root = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File myDir = new File(root + "/VTScan");
        myDir.mkdirs();
        String fname = "Image-" + (new Date()).getTime() + ".jpg";
        File file = new File(myDir, fname);
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            boolean written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            if (!written) {
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }

        // The scan is requested whether or not the write succeeded; the completion listener does
        // nothing.
        MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });

        if (file.exists()) {
            Toast.makeText(context, getString(R.string.image_saved_successfully), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Draws the view's background, or white when it has none, and then the view itself into a new
     * ARGB_8888 bitmap of the given size. Memory is width times height times 4 bytes; for example,
     * 1080 by 5000 pixels needs 21.6 million bytes.
     */
    private Bitmap captureView(View view, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG into a file from Utils.createMediaFile; PNG is lossless, so the 90
     * quality argument has no effect. Returns null when no file can be created or the write fails.
     */
    private File saveBitmapToFile(Bitmap image, boolean isSave) {
        File pictureFile = Utils.createMediaFile(isSave );

        if (pictureFile == null) {
            LogUtils.logDebug(TAG, "Error creating media file, check storage permissions: ");
            return null;
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            LogUtils.logDebug(TAG, "File not found: " + e.getMessage());
            pictureFile= null;
        } catch (IOException e) {
            LogUtils.logDebug(TAG, "Error accessing file: " + e.getMessage());
            pictureFile= null;
        }

        return pictureFile;
    }

    /**
     * Below Android 6.0 permissions are granted at install time, so the check passes; from 6.0
     * both write and read external storage must be granted.
     */
    public boolean hasStoragePermissions() {
        boolean isCheck;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isCheck = true;
        } else if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            isCheck = false;
        } else if (ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            isCheck = false;
        } else {
            isCheck = true;
        }

        return isCheck;
    }

    /**
     * Asks only for the permission whose rationale flag is set, write before read; when neither
     * flag is set, as on a first request, both are asked together. Every branch uses the given
     * request code, which the image tap passes as 97.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(int permission_constant) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE}, permission_constant);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{READ_EXTERNAL_STORAGE}, permission_constant);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, permission_constant);
        }

    }

    /**
     * For code 97, a granted write permission resumes the action that needed it, the gallery if
     * pickAfterPermission is set and the camera otherwise; a grant of read alone starts nothing.
     * The flag resets after every code-97 result, granted or not.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 97) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(WRITE_EXTERNAL_STORAGE) && (grantResult == PackageManager.PERMISSION_GRANTED)) {
                   if(pickAfterPermission) {
                      pickImageFromGallery();
                   } else {
                      captureImageFromCamera();
                   }
                }
            }
            pickAfterPermission = false;
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the camera target path is saved; the contact form and imageList are not restored.
        if (cameraImageFile != null) {
            outState.putString("cameraimage", "" + cameraImageFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Get the Camera state
        restoreCameraImage(savedInstanceState);

    }


    private void restoreCameraImage(Bundle savedInstanceState) {
        // A missing key or bundle leaves cameraImageFile as it is.
        if (savedInstanceState != null && savedInstanceState.containsKey("cameraimage")) {
            try {
                cameraImageFile = new File(savedInstanceState.getString("cameraimage"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Code 111 is the camera: the photo was written straight to cameraImageFile, so it is
     * processed directly. Code 222 is the gallery: cameraImageFile is cleared and replaced by the
     * picked content's resolved file path, so a URI FileUtils cannot resolve adds nothing. Any
     * result other than OK does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 111) {
              if (resultCode == Activity.RESULT_OK) {
                    processCameraImage();
                }
            } else if (requestCode == 222) {
                if (resultCode == Activity.RESULT_OK) {

                    cameraImageFile = null;
                    if(data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        String selectedImagePath = FileUtils.getPath(activity, tmp_fileUri);

                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            cameraImageFile = new File(selectedImagePath);
                        }
                    }
                    processCameraImage();
                }
            }
        } catch (Exception e) {

            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * Proceeds only when a target file is set and exists on disk, so a cancelled or failed capture
     * adds no image.
     */
    public void processCameraImage() {

        if (cameraImageFile != null && cameraImageFile.exists()) {
            compressAndAddImage(cameraImageFile);
        }

    }

    /**
     * Decodes the full image, re-encodes it as JPEG at quality 30 into the cache directory under
     * the original file name, and appends the copy's path to imageList; a file that cannot be
     * decoded returns without a message.
     */
    private void compressAndAddImage(File image) {
        try {

            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
            if (bitmap == null) {
                return;
            }

            String filename = getImagePath(image.getName());

            FileOutputStream out = new FileOutputStream(filename);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.close();

            addImageToList(filename);


        } catch (Exception e) {
            LogUtils.reportException(context, TAG + "26", e);
        }
    }
    /**
     * Appends a string-backed entry after the existing ones and pushes the whole list to the
     * adapter; a path that does not exist shows a toast instead.
     */
    private void addImageToList(String file_path) {
        File file = new File(file_path);
        if (file.exists()) {
            try {

                ImageModel2 imageModel = new ImageModel2();
                imageModel.isString = true;
                imageModel.image = file_path;
                imageList.add(imageModel);
                imageAdapter.addAllContactUS(imageList);

            } catch (Exception e) {
                LogUtils.logDebug(TAG, "image Exception- " + e.getMessage());
            }
        } else {
            Toast.makeText(context, getString(R.string.msg_image_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the cache directory and its parent when missing, then returns the path fileName
     * would have inside it; the file itself is created by the caller's stream.
     */
    public String getImagePath(String fileName) {
        String uriSting = "";
        File fileVTScan = new File(Utils.cacheDir.getParent());
        if (!fileVTScan.exists()) {
            fileVTScan.mkdirs();
        }

        File file = Utils.cacheDir;
        if (!file.exists()) {
            file.mkdirs();
        }

        uriSting = file.getAbsolutePath() + "/" + fileName;
        return uriSting;
    }
    /**
     * Without write permission it asks through permissionHelper and sets pickAfterPermission so a
     * later grant opens the gallery; otherwise it starts a pick for images limited to JPEG and PNG
     * with request code 222.
     */
    private void pickImageFromGallery() {
        if(!permissionHelper.hasWriteStoragePermission()) {
            permissionHelper.requestStoragePermission();
            pickAfterPermission = true;
        } else {
            try {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                String[] allowedTypes = {"image/jpeg", "image/png"};
                photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, allowedTypes);
                startActivityForResult(photoPickerIntent, 222);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Without write permission it only asks through permissionHelper; the camera is not started
     * until the user taps again or a code-97 grant resumes it.
     */
    private void captureImageFromCamera() {
        if(!permissionHelper.hasWriteStoragePermission()) {
            permissionHelper.requestStoragePermission();
        } else {
            try {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The capture activity is kept out of recents and is asked to finish once the
                // photo is taken.
                takePictureIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                takePictureIntent.putExtra("android.intent.extra.finishOnCompletion", true);
                // Create the File where the photo should go
                cameraImageFile = Utils.createMediaFile(false  );
                // From Android 7.0 a file URI passed to another app is refused, so the target is
                // shared as a content URI from this package's .provider FileProvider authority;
                // earlier versions pass the plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", cameraImageFile));
                } else {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImageFile));
                }

                // Start the image capture Intent
                startActivityForResult(takePictureIntent, 111);
            } catch (Exception ex) {
                LogUtils.logDebug(TAG, "8585 Exception- " + ex.getMessage());
                LogUtils.reportException(getApplicationContext(), TAG, ex);
            }
        }
    }

    /**
     * Reuses one MaterialProgressDialog, setting its loader colour and running it on every show;
     * hiding before any show does nothing, and failures are only logged.
     */
    private void showProgress(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new MaterialProgressDialog(activity);
                }
                int iconColor = Color.parseColor("#009fe3");
                progressDialog.setLoaderColor(iconColor);
                progressDialog.run();

            } else {
                if (progressDialog != null) {
                    progressDialog.ClosePD();
                }
            }
        } catch (Exception e) {
            try {
                LogUtils.logException(e);
            } catch (Exception e1) {
                LogUtils.logException(e1);
            }
        }
    }
}
