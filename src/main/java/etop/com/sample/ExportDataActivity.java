package etop.com.sample;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.ExportCarAdapter;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.DiagnosticData;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.model.MileageData;
import etop.com.sample.model.MileageReportData;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.LocationTracker;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExportDataActivity extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = "ExportDataActivity";

    // Views
    LinearLayout headerLayout, filterLayoutFirst, llSelection;
    LinearLayout filterDateLayout, bottomLayout;
    LinearLayout listLayout;

    ImageView backButton, exportButton, deleteButton, deleteIcon, ivFilter, clearSearchButton;
    TextView selectAllText, deselectLabel, selectCountText, startDateText, endDateText, applyDateButton, filterText, sortText, exportText, emptyText, hintText;
    EditText searchInput;
    RecyclerView recyclerView;
    Dialog messageDialog, otpDialog;
    private ProgressDialog progressDialog, uploadProgressDialog;
    MaterialProgressDialog materialProgressDialog;

    // Data
    Context appContext;
    Activity activity;
    ArrayList<CarDetails> allVehicles = new ArrayList<>();
    ArrayList<CarDetails> carList = new ArrayList<>();
    ExportCarAdapter adapter;

    /**
     * selectedIds holds itemId values, not list positions.
     */
    ArrayList<CarDetails> selectedCarList = new ArrayList<>();
    ArrayList<Integer> selectedIds = new ArrayList<>();
    ArrayList<String> filePathList = new ArrayList<>();
    String searchQuery = "", activeFilter = "", dateFilterType = "";
    /**
     * 6 * 1024 = 6144 bytes.
     */
    private static final int BUFFER_SIZE = 6 * 1024; // 6Kb
    String userName = "";
    String filePrefix = "mileage_";
    LoginResponse customer;
    double latitude = 0.0, longitude = 0.0;
    // Filter vars
    long filterStartMillis = 0, defaultLongValue = 0;
    boolean isAuthenticationMode = false;
    boolean isSelectAll = false, dateSelectionPending = false;
    private Calendar calendar;
    private int dayOfMonth, defaultMonth, currentYear;
    int selectedDay, selectedMonth, selectedYear;

    /**
     * This pattern produces only digits and hyphens, with no spaces or colons.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy");
    File exportDir, exportFile, renamedFile, zipFile, comboDir;
    String exportFilePath;
    String currentZipName = "", currentSerial = "";
    /**
     * 2 * 60 * 1000 = 120000 ms, two minutes.
     */
    long otpTimeoutMillis = 2 * 60 * 1000;
    CountDownTimer countDownTimer, otpCountDownTimer;
    CarDatabaseHelper database;


    boolean goToMain = false;
    boolean isFilterApplied = false;
    String exportFolderName;
    ArrayList<ImageModel2> imageModelList = new ArrayList<>();
    boolean isUploading = false;
    boolean isFirstLoad = true;
    private int retryCount = 0;
    Boolean isMultiPart = false;
    boolean canRetryTimer = true;

    /**
     * Only "ACTION_VEHICLE_DETAILS" is handled. Within one intent, the keys are checked in the
     * order GET_PUSH, RELOAD_ALL_DATA, FILE_COPY, and only the first key present acts. Exceptions
     * are reported and not rethrown.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_VEHICLE_DETAILS")) {
                LogUtils.logDebug(TAG, " 8899 Is in ACTION_FRAGMENT_ALL");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        if (bundle.containsKey("GET_PUSH")) {
                            String crc32 = bundle.getString("GET_PUSH");
                            LogUtils.logDebug(TAG, "Last push get vin number is- " + crc32);

                            Type type = new TypeToken<ArrayList<String>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // The extra is a JSON array of strings. The TypeToken keeps the
                            // element type, which a plain ArrayList.class would lose. A request is
                            // made only for a non-empty list.
                            ArrayList<String> aryCRC32VIN = gson.fromJson(crc32, type);
                            LogUtils.logDebug(TAG, "Push get vin number list is- " + aryCRC32VIN);
                            if (aryCRC32VIN.size() > 0)
                                requestMileageData(aryCRC32VIN);

                        } else if (bundle.containsKey("RELOAD_ALL_DATA")) {
                            LogUtils.logDebug(TAG, " 8899 Is in RELOAD_ALL_DATA");
                            refreshList();
                        } else if (bundle.containsKey("FILE_COPY")) {
                            ArrayList<String> aryFilePaths = bundle.getStringArrayList("FILE_COPY");
                            LogUtils.logDebug(TAG, " 8899 1 selected file path list- " + aryFilePaths.toString());
                            // Each FILE_COPY callback continues the export while any selection
                            // remains. Its file path list is only logged.
                            if (selectedIds.size() > 0)
                                exportSelectedFiles();
                            else {
                                // With nothing left selected, the export state is cleared so the
                                // next export starts fresh. canRetryTimer is turned off and the
                                // running timer is cancelled so no retry fires afterwards.
                                exportFile = null;
                                renamedFile = null;
                                currentZipName = "";
                                currentSerial = "";
                                canRetryTimer = false;
                                refreshList();
                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.reportException(getApplicationContext(), TAG + "8", e);
                    }
                }
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_data);
        appContext = this;
        activity = this;
        database = new CarDatabaseHelper(appContext, Utils.getDatabaseName(appContext));
        customer = Utils.getLoginModel(appContext);
        // Location is read only when permission was already granted. Otherwise the request is made
        // with code 3938, which identifies it in the permission result, and latitude and longitude
        // stay 0.0 here.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationTracker gpsTracker = new LocationTracker(appContext);
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            LogUtils.logDebug(TAG, "123 1 Location granted lat-" + latitude + " lon-" + longitude);
        } else {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    3938);
        }
        // The prefix is "mileage_" whenever the extra exists, even when it is false. The mode and
        // the folder below follow the extra's value instead. So an extra of false gives "mileage_"
        // files under "VTScan/Car Info".
        if (getIntent().hasExtra("isCheckMileage")) {
            isAuthenticationMode = getIntent().getBooleanExtra("isCheckMileage", true);
            filePrefix = "mileage_";
        } else {
            filePrefix = "history_";
        }

        if (isAuthenticationMode) {
            exportFolderName = "VTScan/Mileage";
        } else {
            exportFolderName = "VTScan/Car Info";
        }

        // Any "from" extra sets this, whatever its value.
        if (getIntent().hasExtra("from"))
            goToMain = true;

        // This must run before the listeners below are attached, because they use searchInput, the
        // adapter, recyclerView and the text views.
        initViews();
        setClickListeners();
        registerVehicleReceiver();
        // Today's day, month and year are kept as the starting point for date selection.
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DATE);
        defaultMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        // Server records are loaded only in mileage mode with a network. Every other case shows
        // the local list.
        if (isAuthenticationMode && Utils.isNetworkAvailable(appContext)) {
            loadScanRecords();
        } else
            refreshList();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-filters with the whole query. The clear button shows only for a
                // non-empty query.
                searchQuery = searchInput.getText().toString();
                if (searchQuery.length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }
                refreshList();
            }
        });
        /**
         * Handle item select click
         */
        adapter.setOnItemSelectClickListner(new ExportCarAdapter.ExportCarItemListener() {
            @Override
            public void onItemClick(int pos) {
                try {
                    LogUtils.logDebug(TAG, "Select position- " + pos);
                    // Rows are picked by adapter position, but the selection stores itemId so it
                    // refers to the record rather than its place in the list. Removing by the
                    // index from indexOf works whether itemId is int or Integer; passing an int
                    // straight to remove() would remove by position.
                    if (selectedIds.size() > 0 && selectedIds.contains(allVehicles.get(pos).itemId))
                        selectedIds.remove(selectedIds.indexOf(allVehicles.get(pos).itemId));
                    else
                        selectedIds.add(allVehicles.get(pos).itemId);
                    LogUtils.logDebug(TAG, "1 Select position ary- " + selectedIds);
                    adapter.SelectPosition(selectedIds);
                    // Both counts are passed as strings to the format resource. For example, 3 of
                    // 10 selected gives "3" and "10".
                    selectCountText.setText(String.format(activity.getString(R.string.msg_select_count), selectedIds.size() + "", allVehicles.size() + ""));
                    if (allVehicles.size() == selectedIds.size()) {
                        hintText.setTextColor(ContextCompat.getColor(appContext, R.color.colorWhite));
                        deselectLabel.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
                    }
                } catch (Exception e) {
                    LogUtils.logDebug(TAG, "111 Exception- " + e.getMessage());
                    LogUtils.reportException(getApplicationContext(), TAG + "1", e);
                }
            }
        });

        /**
         * Handle item click
         */
        adapter.setOnItemClickListner(new ExportCarAdapter.ExportCarItemListener() {
            @Override
            public void onItemClick(int pos) {
                try {
                    LogUtils.logDebug(TAG, "Position- " + allVehicles.get(pos));
                    Gson gson = new Gson();
                    Type type = new TypeToken<CarDetails>() {
                    }.getType();
                    // The record is passed as a JSON string, so the next screen works on a parsed
                    // copy and allVehicles is not changed by it.
                    String carDetails = gson.toJson(allVehicles.get(pos), type);
                    Intent detailsIntent = new Intent(appContext, DisplayVehicleDetailsActivity.class);
                    detailsIntent.putExtra("CarDetails", carDetails);
                    detailsIntent.putExtra("isCheckMileage", isAuthenticationMode);
                    startActivity(detailsIntent);
                } catch (Exception e) {
                    LogUtils.logDebug(TAG, "12 Exception- " + e.getMessage());
                    LogUtils.reportException(getApplicationContext(), TAG + "2", e);
                }

            }
        });

        /**
         * Handle item edit click
         */
        adapter.setOnItemEditClickListner(new ExportCarAdapter.ExportCarItemListener() {
            @Override
            public void onItemClick(int pos) {
                Gson gson = new Gson();
                Type type = new TypeToken<CarDetails>() {
                }.getType();
                String carDetails = gson.toJson(allVehicles.get(pos), type);
                Intent intent = new Intent(appContext, VehicleDetailsActivity.class);
                intent.putExtra("ActivityName", getString(R.string.edit_car_details));
                intent.putExtra("CarDetails", carDetails);
                intent.putExtra("IsEdit", true);
                intent.putExtra("isScan", true);
                startActivity(intent);
            }
        });

        /**
         * Handle item delete click
         */
        adapter.setOnItemDeleteClickListner(new ExportCarAdapter.ExportCarItemListener() {
            @Override
            public void onItemClick(int pos) {
                showDeleteConfirmDialog(activity, getString(R.string.msg_delete_record), getString(R.string.delete), allVehicles.get(pos).itemId);
            }
        });

        /**
         * Handle contact us
         */
        adapter.setOnItemHelpUsClickListener(new ExportCarAdapter.ExportCarItemListener() {
            @Override
            public void onItemClick(int pos) {
                String userNm = "";
                // Without a login the name is sent empty. With a login, at least one user detail
                // is assumed.
                if (customer != null)
                    userNm = customer.userDetails.get(0).userName;
                showContactUsDialog(activity, userNm, allVehicles.get(pos).field1);
            }
        });

        /**
         * Handle Mileage report click
         */
        adapter.setOnItemMileageClickListener(new ExportCarAdapter.ExportCarItemListener() {
            @Override
            public void onItemClick(int pos) {
                try {
                    // image5 holds a report status. "0" and "2" to "5" open the diagnostic card,
                    // "6" shows the mismatch dialog, and any other value does nothing. A null
                    // image5 throws inside the try and is only reported.
                    if (allVehicles.get(pos).image5.equals("0") || allVehicles.get(pos).image5.equals("2") || allVehicles.get(pos).image5.equals("3") ||
                            allVehicles.get(pos).image5.equals("4") || allVehicles.get(pos).image5.equals("5")) {
                        CarDetails carDetailsModel = allVehicles.get(pos);
                        LogUtils.logDebug(TAG, "8585 carDetailsModel- " + carDetailsModel.toString());
                        // The table name comes from preferences, and an empty string is used when
                        // it is unset.
                        ArrayList<MetaDataField> metaDataFieldList = (ArrayList) Utils.getCoupleListWithLabel(activity, Utils.getStringPref(appContext, "table_name", ""));
                        String vinNo = carDetailsModel.field1;
                        // Metadata position n maps to column field(n+1), for positions 0 to 34;
                        // position 4 reads field5. The loop stops at the first field whose label
                        // equals the VIN string and whose value is valid. If none matches, the VIN
                        // stays field1. A position outside 0 to 34 leaves the value empty.
                        for (int k = 0; k < metaDataFieldList.size(); k++) {
                            MetaDataField metaDataModel = metaDataFieldList.get(k);
                            String fieldName = metaDataFieldList.get(k).fieldName;
                            String value = "";
                            if (metaDataModel.position == 0) {
                                value = carDetailsModel.field1;
                            } else if (metaDataModel.position == 1) {
                                value = carDetailsModel.field2;
                            } else if (metaDataModel.position == 2) {
                                value = carDetailsModel.field3;
                            } else if (metaDataModel.position == 3) {
                                value = carDetailsModel.field4;
                            } else if (metaDataModel.position == 4) {
                                value = carDetailsModel.field5;
                            } else if (metaDataModel.position == 5) {
                                value = carDetailsModel.field6;
                            } else if (metaDataModel.position == 6) {
                                value = carDetailsModel.field7;
                            } else if (metaDataModel.position == 7) {
                                value = carDetailsModel.field8;
                            } else if (metaDataModel.position == 8) {
                                value = carDetailsModel.field9;
                            } else if (metaDataModel.position == 9) {
                                value = carDetailsModel.field10;
                            } else if (metaDataModel.position == 10) {
                                value = carDetailsModel.field11;
                            } else if (metaDataModel.position == 11) {
                                value = carDetailsModel.field12;
                            } else if (metaDataModel.position == 12) {
                                value = carDetailsModel.field13;
                            } else if (metaDataModel.position == 13) {
                                value = carDetailsModel.field14;
                            } else if (metaDataModel.position == 14) {
                                value = carDetailsModel.field15;
                            } else if (metaDataModel.position == 15) {
                                value = carDetailsModel.field16;
                            } else if (metaDataModel.position == 16) {
                                value = carDetailsModel.field17;
                            } else if (metaDataModel.position == 17) {
                                value = carDetailsModel.field18;
                            } else if (metaDataModel.position == 18) {
                                value = carDetailsModel.field19;
                            } else if (metaDataModel.position == 19) {
                                value = carDetailsModel.field20;
                            } else if (metaDataModel.position == 20) {
                                value = carDetailsModel.field21;
                            } else if (metaDataModel.position == 21) {
                                value = carDetailsModel.field22;
                            } else if (metaDataModel.position == 22) {
                                value = carDetailsModel.field23;
                            } else if (metaDataModel.position == 23) {
                                value = carDetailsModel.field24;
                            } else if (metaDataModel.position == 24) {
                                value = carDetailsModel.field25;
                            } else if (metaDataModel.position == 25) {
                                value = carDetailsModel.field26;
                            } else if (metaDataModel.position == 26) {
                                value = carDetailsModel.field27;
                            } else if (metaDataModel.position == 27) {
                                value = carDetailsModel.field28;
                            } else if (metaDataModel.position == 28) {
                                value = carDetailsModel.field29;
                            } else if (metaDataModel.position == 29) {
                                value = carDetailsModel.field30;
                            } else if (metaDataModel.position == 30) {
                                value = carDetailsModel.field31;
                            } else if (metaDataModel.position == 31) {
                                value = carDetailsModel.field32;
                            } else if (metaDataModel.position == 32) {
                                value = carDetailsModel.field33;
                            } else if (metaDataModel.position == 33) {
                                value = carDetailsModel.field34;
                            } else if (metaDataModel.position == 34) {
                                value = carDetailsModel.field35;
                            }
                            if (Utils.isValidString(value) && fieldName.equals(getString(R.string.vin))) {
                                vinNo = value;
                                break;
                            }
                        }
                        // A null result means no stored report. The card then gets only the
                        // status, the CRC32 VIN and the car JSON.
                        MileageReportData mileageReportData = database.getMileageReportByVin(appContext, vinNo);
                        MileageData mileageData = null;
                        DiagnosticData diagnosticData = null;
                        Intent mileageIntent = new Intent(appContext, DiagnosticCardActivity.class);
                        if (mileageReportData != null) {
                            LogUtils.logDebug(TAG, "mileageReportData- " + mileageReportData.toString());
                            if (mileageReportData.mileageReport != null) {
                                // reportId and modifiedDate are written into the nested report
                                // objects so they travel inside the JSON extras. This mutates the
                                // objects returned by the lookup.
                                mileageData = mileageReportData.mileageReport;
                                mileageData.dataId = mileageReportData.reportId;
                                mileageData.modifiedDate = mileageReportData.modifiedDate;
                            }
                            if (mileageReportData.diagnosticReport != null) {
                                diagnosticData = mileageReportData.diagnosticReport;
                                diagnosticData.diagnosticId = mileageReportData.reportId;
                                diagnosticData.crc32VinNumber = mileageReportData.crc32VinNumber;
                            }
                            mileageIntent.putExtra("modifiedDate", mileageReportData.modifiedDate);
                            mileageIntent.putExtra("reportId", mileageReportData.reportId);
                        }
                        Type cartype = new TypeToken<CarDetails>() {
                        }.getType();
                        Gson gson = new Gson();
                        String carDetails = gson.toJson(allVehicles.get(pos), cartype);

                        Type type = new TypeToken<MileageData>() {
                        }.getType();
                        String mileageDetails = "";
                        // Mileage and diagnostic extras are added only when present, so the next
                        // screen must handle either one missing.
                        if (mileageData != null) {
                            mileageDetails = gson.toJson(mileageData, type);
                            mileageIntent.putExtra("MileageDetails", mileageDetails);
                        }
                        type = new TypeToken<DiagnosticData>() {
                        }.getType();
                        String diagnosticDetails = "";
                        if (diagnosticData != null) {
                            diagnosticDetails = gson.toJson(diagnosticData, type);
                            mileageIntent.putExtra("diagnosticDetails", diagnosticDetails);
                        }
                        mileageIntent.putExtra("ReportStatus", carDetailsModel.image5);
                        mileageIntent.putExtra("crc32VIN", carDetailsModel.crc32Vin);
                        mileageIntent.putExtra("CarDetails", carDetails);

                        startActivity(mileageIntent);
                    } else if(allVehicles.get(pos).image5.equals("6")){
                        showTrafficFileMismatchDialog(activity);
                    }
                } catch (Exception e) {
                    LogUtils.reportException(getApplicationContext(), TAG + " 85", e);
                }
            }
        });

        // Returning false leaves the touch unconsumed, so the list still scrolls after the
        // keyboard is hidden.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideKeyboard(activity);
                return false;
            }
        });

        // This requires a saved login with at least one user detail. A null customer or an empty
        // list throws here, outside any try.
        customer = Utils.getLoginModel(appContext);
        userName = customer.userDetails.get(0).userName;
    }
}
