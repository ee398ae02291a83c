/*
 * Lists stored vehicle scan records from CarDatabaseHelper, narrowed by search text and a saved
 * date preset, and lets the user open, edit, delete, select and export them. In mileage mode with
 * a network connection the screen first posts the stored CRC32 VIN list to the server, and
 * InsertAllDataInDataBase saves the returned reports one per pass before the list is redrawn. A
 * history export walks a chain of AsyncTasks: FilesTask writes one folder and CSV per selected
 * car, MoveImageFile re-encodes the queued images, FilesComboTask writes a combined CSV and
 * FilesZipComboTask decides whether to zip locally or rename and upload. The upload path runs
 * requestOtp, showOtpDialog, verifyOtp, RenameFile, uploadZipFile and sendUploadInfo for mileage
 * files, or RenameHistoryFile for history files. Each step starts the next from its onPostExecute,
 * so the chain shares exportFile, renamedFile, outputZipFile, baseDir, selectedIds and carList and
 * needs only one export running at a time.
 */
package etop.com.sample;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.ExportCarAdapter;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.DiagnosticData;
import etop.com.sample.model.IdResponse;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.model.MileageData;
import etop.com.sample.model.MileageMessageResponse;
import etop.com.sample.model.MileageReportData;
import etop.com.sample.model.MileageSystem;
import etop.com.sample.model.PhoneOtpResponse;
import etop.com.sample.model.UploadTokenResponse;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.pusher.PusherNotification;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.AppGlobals;
import etop.com.sample.utils.LocationTracker;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import etop.com.sample.view.MultipartRequest;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Lists stored scan records with today, this-week, this-month and custom date filters, a persisted
 * sort direction and a contact form. isAuthenticationMode switches the title to mileage and shows
 * the export button; otherwise the button is hidden.
 *
 * Lists stored vehicles with search, date-preset filtering and sorting, and lets the user select
 * rows to export, delete or send to the server.
 *
 * Screen that exports selected records. Every dialog here inflates a shared layout, fills in its
 * title, text and button labels, and blocks back and outside touches unless noted otherwise.
 *
 * Activity that exports CarDetails records as CSV files into exportFile.
 */
public class ExportDataActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Used as the log tag everywhere; the numeric suffixes appended to it in reportException calls
     * tell apart the places a report came from.
     */
    public static String TAG = "ExportDataActivity";

    // Views
    LinearLayout filterViewLayout, llSelection;
    LinearLayout filterDateLayout;
    LinearLayout selectControlLayout;

    ImageView backButton, exportButton, deleteButton, ivFilter, clearSearchButton;
    TextView titleText, selectNoneText, selectCountText, endDateText, applyDateButton, thisMonthText, thisWeekText, startDateText, emptyText, selectAllText;
    EditText searchInput;
    RecyclerView recyclerView;
    Dialog messageDialog, otpDialog;
    private ProgressDialog progressDialog, uploadProgressDialog;
    MaterialProgressDialog materialProgressDialog;

    // Data
    Context appContext;
    /**
     * Both appContext and activity are set to this instance in onCreate, before any view or
     * database work uses them.
     */
    Activity activity;
    /**
     * Result of the latest refreshList query. Adapter positions index into this list, so every row
     * click handler reads allVehicles.get(pos) and must not run against an older list.
     */
    ArrayList<CarDetails> allVehicles = new ArrayList<>();
    /**
     * Selected cars in list order, rebuilt by exportSelectedFiles. FilesComboTask writes all of
     * them into the combined CSV and uploadZipFile marks each of them with status "1" after a 200
     * reply.
     */
    ArrayList<CarDetails> carList = new ArrayList<>();
    /**
     * Created in initViews, which onCreate calls before it attaches the row click listeners, so
     * the listeners always find a non-null adapter.
     */
    ExportCarAdapter adapter;

    /**
     * Holds the same cars as carList, but FilesTask consumes it: each pass removes the head entry,
     * so after the per-car step it is empty while carList still has the full selection.
     */
    ArrayList<CarDetails> selectedCarList = new ArrayList<>();
    /**
     * Ids of the records chosen for export. A deleted template is also removed from this list, and
     * its size is passed on as SelectionCount.
     *
     * Database ids of the selected cars. They are marked uploaded after a 200 reply and then
     * cleared.
     */
    ArrayList<Integer> selectedIds = new ArrayList<>();
    ArrayList<String> filePathList = new ArrayList<>();
    /**
     * searchQuery follows the search box and goes into searchCarDetails. activeFilter is the
     * applied preset saved under the "filter" preference; dateFilterType is a preset or "custom"
     * that has been picked but not yet applied.
     */
    String searchQuery = "", activeFilter = "", dateFilterType = "";
    /**
     * 6 * 1024 = 6144 bytes, the same size FilesComboZipTask uses as a literal for its read
     * buffer.
     */
    private static final int BUFFER_SIZE = 6 * 1024; // 6Kb
    /**
     * Filled from the first login data entry at the end of onCreate. It becomes part of every
     * renamed export folder and zip name and the "User Name" column of each CSV row.
     */
    String userName = "";
    /**
     * Start of the renamed folder and zip name. onCreate and showOtpDialog set "mileage_" or
     * "history_", and only the hidden file-type radio group can switch it to "sniff_".
     */
    String filePrefix = "mileage_";
    /**
     * Login model, loaded in onCreate and reloaded in onResume. Every request header reads
     * customer.data.get(0).authToken, so the first data entry must exist.
     */
    LoginResponse customer;
    /**
     * A value of 0 for both coordinates means no location has been read yet; startExport tries
     * again in that case before it writes them into the CSV rows.
     */
    double latitude = 0.0, longitude = 0.0;
    // Filter vars
    /**
     * Start and end of the active filter range in milliseconds; both are 0 when no filter is set.
     *
     * filterStartMillis holds midnight of the start pick. defaultLongValue holds 23:59:59 of the
     * end pick.
     */
    long filterStartMillis = 0, defaultLongValue = 0;
    /**
     * Set only when the launching intent carries "isCheckMileage"; without that extra it stays
     * false and the screen runs in history mode.
     */
    boolean isAuthenticationMode = false;
    /**
     * Despite its name, isSelectAll records whether the filter panel is open. dateSelectionPending
     * is true while the apply button acts as a reset for an active filter.
     */
    boolean isSelectAll = false, dateSelectionPending = false;
    /**
     * Shared Calendar that many methods reassign. RenameFile and RenameHistoryFile format
     * calendar.getTime() for file names, so they use whatever time the last assignment left in it.
     */
    Calendar calendar;
    /**
     * Today's day, month index and year captured in onCreate; the date picker always opens on this
     * date.
     */
    private int dayOfMonth, defaultMonth, currentYear;
    int selectedDay, selectedMonth, selectedYear;

    /**
     * This pattern produces only digits and hyphens, with no spaces or colons.
     *
     * dateFormat names the export folder; dateFormat2 only formats the dates shown on screen.
     *
     * SimpleDateFormat is not thread-safe. FilesComboTask uses these from a background thread, so
     * they must not be used elsewhere while an export runs.
     *
     * Shared formatters. SimpleDateFormat is not thread-safe. Within this chain only one
     * background task uses them at a time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    /**
     * Writes the created and modified dates into CSV cells on a 12-hour clock with an AM/PM
     * marker. Like the other formatters, it is used from the export tasks' background threads.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
    /**
     * Formats day, abbreviated month name and four-digit year in the default locale, so month
     * names follow the device language.
     *
     * Gives a two-digit day, an abbreviated month name in the device's default locale and a
     * four-digit year. SimpleDateFormat is not thread-safe, and here it is used only from the
     * picker callback on the UI thread.
     */
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy");
    /**
     * exportFile is the Combo_ working folder that holds every per-car folder and the combined
     * CSV; it is set back to null after an upload or a finished history export, so the next
     * prepareExport creates a fresh folder.
     */
    File exportDir, exportFile, renamedFile, zipFile, comboDir;
    String exportFilePath;
    /**
     * currentSerial holds the name built by the rename tasks. Both values are cleared together
     * whenever an export finishes, is abandoned or is restarted from the receiver.
     */
    String currentZipName = "", currentSerial = "";
    /**
     * 2 * 60 * 1000 = 120000 ms, two minutes.
     *
     * Countdown before the code can be resent, 120000 ms = 120 s. onTick overwrites it with the
     * remaining time, so a reopened OTP dialog resumes where the last one stopped. Only resend and
     * cancel put it back to 120000.
     */
    long otpTimeoutMillis = 2 * 60 * 1000;
    /**
     * countDownTimer drives startInactivityTimer; every code path that ends an export cancels it
     * if it exists.
     */
    CountDownTimer countDownTimer, otpCountDownTimer;
    /**
     * Opened in onCreate with the name returned by Utils.getDatabaseName; all record queries,
     * deletes and status updates go through it.
     */
    CarDatabaseHelper database;


    /**
     * Set when the intent carries "from"; back then restarts MainActivity with a cleared task
     * instead of returning.
     */
    boolean goToMain = false;
    boolean isFilterApplied = false;
    /**
     * Subfolder of external storage used for both the working Combo_ folder and the final zips; it
     * differs between mileage and history mode.
     */
    String exportFolderName;
    ArrayList<ImageModel2> imageModelList = new ArrayList<>();
    boolean isUploading = false;
    boolean isFirstLoad = true;
    private int retryCount = 0;
    /**
     * True for a server upload. FilesZipComboTask builds the local zip only when it is false, and
     * its onPostExecute branches on it.
     */
    Boolean isMultiPart = false;
    /**
     * While true, the inactivity timer restarts itself when it finishes; when false its onFinish
     * clears the stored access and refresh tokens. Upload and abandon paths set it to false.
     */
    boolean canRetryTimer = true;

    /**
     * Receives "ACTION_VEHICLE_DETAILS" broadcasts from other screens and from
     * sendReloadBroadcast. It is registered in onCreate and unregistered in onDestroy, and reacts
     * to one of three extras keys per broadcast.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_VEHICLE_DETAILS")) {
                LogUtils.logDebug(TAG, " 8899 Is in ACTION_FRAGMENT_ALL");
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    try {
                        // "GET_PUSH" carries a JSON array of strings, which is parsed and posted
                        // to the mileage endpoint; the server reply then refreshes the stored
                        // reports.
                        if (bundle.containsKey("GET_PUSH")) {
                            String crc32 = bundle.getString("GET_PUSH");
                            LogUtils.logDebug(TAG, "Last push get vin number is- " + crc32);

                            // The anonymous TypeToken subclass keeps the generic element type so
                            // Gson builds an ArrayList of String instead of raw objects.
                            Type type = new TypeToken<ArrayList<String>>() {
                            }.getType();
                            Gson gson = new Gson();
                            ArrayList<String> aryCRC32VIN = gson.fromJson(crc32, type);
                            LogUtils.logDebug(TAG, "Push get vin number list is- " + aryCRC32VIN);
                            // An empty array sends no request; a null result from a JSON "null"
                            // payload throws here and is reported by the catch below.
                            if (aryCRC32VIN.size() > 0)
                                requestMileageData(aryCRC32VIN);

                        } else if (bundle.containsKey("RELOAD_ALL_DATA")) {
                            LogUtils.logDebug(TAG, " 8899 Is in RELOAD_ALL_DATA");
                            refreshList();
                        } else if (bundle.containsKey("FILE_COPY")) {
                            // The path list is only logged; nothing below reads it.
                            ArrayList<String> aryFilePaths = bundle.getStringArrayList("FILE_COPY");
                            LogUtils.logDebug(TAG, " 8899 1 selected file path list- " + aryFilePaths.toString());
                            if (selectedIds.size() > 0)
                                exportSelectedFiles();
                            else {
                                exportFile = null;
                                renamedFile = null;
                                currentZipName = "";
                                currentSerial = "";
                                // Stopping the retry makes a running inactivity timer clear the
                                // stored tokens when it next finishes.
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
        // The database file name comes from Utils.getDatabaseName, so the helper must be created
        // after appContext is set.
        database = new CarDatabaseHelper(appContext, Utils.getDatabaseName(appContext));
        customer = Utils.getLoginModel(appContext);
        // Location is read now only when permission was already granted. Otherwise a request with
        // code 3938 is made, which onRequestPermissionsResult does not act on; startExport reads
        // the location again later.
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
        // getBooleanExtra with default true returns the stored boolean whenever the extra holds
        // one, so a launch with false still leaves history mode on.
        if (getIntent().hasExtra("isCheckMileage")) {
            isAuthenticationMode = getIntent().getBooleanExtra("isCheckMileage", true);
            filePrefix = "mileage_";
        } else {
            filePrefix = "history_";
        }

        // The folder depends on the mode, so mileage and history exports land under different
        // external storage directories.
        if (isAuthenticationMode) {
            exportFolderName = "VTScan/Mileage";
        } else {
            exportFolderName = "VTScan/Car Info";
        }

        if (getIntent().hasExtra("from"))
            goToMain = true;

        // isAuthenticationMode is already set here, so initViews can choose the title, the export
        // icon and the adapter mode; the adapter it creates is needed by the listeners below.
        initViews();
        setClickListeners();
        registerVehicleReceiver();
        // The picker's starting date is taken once, so a screen left open past midnight still
        // opens the picker on the earlier day.
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DATE);
        defaultMonth = calendar.get(Calendar.MONTH);
        currentYear = calendar.get(Calendar.YEAR);
        // In mileage mode with a connection, server reports are fetched first and the list is
        // drawn when they are stored; otherwise the list comes from the database alone.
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

            // Each edit re-queries the database with the new text, and the clear button is visible
            // only while the box has text.
            @Override
            public void afterTextChanged(Editable s) {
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
                    // remove(indexOf(...)) removes by index; calling remove with the Integer id
                    // would remove the matching object, while an int would be read as a position.
                    if (selectedIds.size() > 0 && selectedIds.contains(allVehicles.get(pos).itemId))
                        selectedIds.remove(selectedIds.indexOf(allVehicles.get(pos).itemId));
                    else
                        selectedIds.add(allVehicles.get(pos).itemId);
                    LogUtils.logDebug(TAG, "1 Select position ary- " + selectedIds);
                    // The adapter gets the whole id list and works out which rows are checked.
                    adapter.SelectPosition(selectedIds);
                    selectCountText.setText(String.format(activity.getString(R.string.msg_select_count), selectedIds.size() + "", allVehicles.size() + ""));
                    // Only the all-selected case changes the select-all and select-none colors
                    // here; deselecting a row leaves them as they were.
                    if (allVehicles.size() == selectedIds.size()) {
                        selectAllText.setTextColor(ContextCompat.getColor(appContext, R.color.colorWhite));
                        selectNoneText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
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
                if (customer != null)
                    userNm = customer.data.get(0).userName;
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
                    // image5 holds the status that InsertAllDataInDataBase and setRecordStatus
                    // write: "0" and "2" to "5" open the report, "6" shows the mismatch dialog,
                    // and any other value, such as "1", does nothing.
                    if (allVehicles.get(pos).image5.equals("0") || allVehicles.get(pos).image5.equals("2") || allVehicles.get(pos).image5.equals("3") ||
                            allVehicles.get(pos).image5.equals("4") || allVehicles.get(pos).image5.equals("5")) {
                        CarDetails carDetailsModel = allVehicles.get(pos);
                        LogUtils.logDebug(TAG, "8585 carDetailsModel- " + carDetailsModel.toString());
                        // The metadata list read from the "table_name" preference maps each field
                        // label to a position; position p reads fieldN with N = p + 1, so position
                        // 5 reads field6.
                        ArrayList<MetaDataField> metaDataFieldList = Utils.getCoupleListWithLabel(activity, Utils.getStringPref(appContext, "table_name", ""));
                        String vinNo = carDetailsModel.field1;
                        // Searches for the field labelled as the VIN that has a non-empty value.
                        // When none matches, vinNo keeps field1.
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
                            // The first non-empty VIN field wins; later fields are not checked.
                            if (Utils.isValidString(value) && fieldName.equals(getString(R.string.vin))) {
                                vinNo = value;
                                break;
                            }
                        }
                        // The report is looked up by the chosen VIN value, and a null result means
                        // the card opens without report extras.
                        MileageReportData mileageReportData = database.getMileageReportByVin(appContext, vinNo);
                        MileageData mileageData = null;
                        DiagnosticData diagnosticData = null;
                        Intent mileageIntent = new Intent(appContext, DiagnosticCardActivity.class);
                        if (mileageReportData != null) {
                            LogUtils.logDebug(TAG, "mileageReportData- " + mileageReportData.toString());
                            if (mileageReportData.mileageReport != null) {
                                mileageData = mileageReportData.mileageReport;
                                // The report id and modified date are copied into the mileage
                                // object so the card gets them with the serialized data.
                                mileageData.dataId = mileageReportData.reportId;
                                mileageData.modifiedDate = mileageReportData.modifiedDate;
                            }
                            if (mileageReportData.diagnosticReport != null) {
                                diagnosticData = mileageReportData.diagnosticReport;
                                diagnosticData.diagnosticId = mileageReportData.reportId;
                                diagnosticData.crc32VinNumber = mileageReportData.crc32VinNumber;
                            }
                            // These two extras exist only when a stored report was found.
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
                        // The mileage and diagnostic JSON extras are added only when their parts
                        // exist, so the card must handle their absence.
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
                        // The card also gets the raw status from image5 and the CRC32 VIN value
                        // kept in image4.
                        mileageIntent.putExtra("ReportStatus", carDetailsModel.image5);
                        mileageIntent.putExtra("crc32VIN", carDetailsModel.image4);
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

        // Touching the list hides the keyboard; returning false lets the list still receive the
        // touch and scroll.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utils.hideKeyboard(activity);
                return false;
            }
        });

        // Reloads the login model and reads the user name from its first data entry, which this
        // screen requires to exist.
        customer = Utils.getLoginModel(appContext);
        userName = customer.data.get(0).userName;
    }

    TextView todayText;
    Dialog contactDialog;
    /**
     * pendingRequestCode, pendingAction and monthCount hold the record counts for today, this week
     * and this month that updateFilterState appends to the preset labels.
     */
    int pendingRequestCode, monthCount, pendingAction;
    /////DISPLAY CONTACT US DIALOG/////////////////
    private void showContactUsDialog(final Activity activity, String userName, String vin) {
        try {
            // The dialog uses the themed context from Utils.getDialogThemeContext, like every
            // dialog on this screen.
            contactDialog = new Dialog(Utils.getDialogThemeContext(activity));
            contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            contactDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            contactDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_contact_us, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);

            final EditText et_user_name = (EditText) view.findViewById(R.id.et_user_name);
            final Spinner sp_selection = (Spinner) view.findViewById(R.id.sp_selection);
            final EditText et_description = (EditText) view.findViewById(R.id.et_description);
            Utils.hideKeyboard(appContext, et_description);
            LinearLayout ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
            // The list block and word counter from the shared layout are hidden for this form.
            ll_list.setVisibility(View.GONE);
            TextView tv_word_count = (TextView) view.findViewById(R.id.tv_word_count);
            tv_word_count.setVisibility(View.GONE);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));

            TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
            tv_send.setText(getString(R.string.send));

            tv_dialog_title.setText(getString(R.string.contact_us));
            et_description.setText(vin);
            et_user_name.setText(userName);

            // The spinner offers four subjects in this order, and the selected label text, not its
            // index, is sent.
            ArrayList<String> arySubject = new ArrayList<>();
            arySubject.add(getString(R.string.no_result));
            arySubject.add(getString(R.string.car_not_supported));
            arySubject.add(getString(R.string.my_account_issue));
            arySubject.add(getString(R.string.suggestion));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, arySubject);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_selection.setAdapter(dataAdapter);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The keyboard is hidden through whichever field holds focus, falling back
                        // to the activity when neither does.
                        if(et_user_name.hasFocus()){
                            Utils.hideKeyboard(activity,et_user_name);
                        }else if(et_description.hasFocus()){
                            Utils.hideKeyboard(activity,et_description);
                        }else{
                            Utils.hideKeyboard(activity);
                        }
                         contactDialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.debug(TAG, e.getMessage());
                    }
                }
            });
            tv_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Trimmed lengths are checked, so a name or description made only of
                        // spaces counts as empty; the untrimmed text is sent.
                        if(et_user_name.getText().toString().trim().length()<1){
                            Toast.makeText(activity, getString(R.string.msg_enter_user_name), Toast.LENGTH_SHORT).show();
                        }else if(et_description.getText().toString().trim().length()<1){
                            Toast.makeText(activity, getString(R.string.msg_enter_content), Toast.LENGTH_SHORT).show();
                        }else{
                            String name = et_user_name.getText().toString();
                            String subject = sp_selection.getSelectedItem().toString();
                            String description = et_description.getText().toString();

                            if(et_user_name.hasFocus()){
                                Utils.hideKeyboard(activity,et_user_name);
                            }else if(et_description.hasFocus()){
                                Utils.hideKeyboard(activity,et_description);
                            }else{
                                Utils.hideKeyboard(activity);
                            }
                            // The loader shown here is closed by both the success and the error
                            // callback of sendSupportRequest.
                            showLoader(true);
                            sendSupportRequest(name,subject,description);
                        }


                    } catch (Exception e) {
                        LogUtils.debug(TAG, e.getMessage());
                    }
                }
            });

            contactDialog.setContentView(view);
            contactDialog.setCanceledOnTouchOutside(false);
            contactDialog.show();

            // Layout parameters are applied after show so the window keeps full width but wraps
            // its content height.
            Window window = contactDialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

        } catch (Exception e) {
            LogUtils.logException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * Single-button notice shown for rows with status "6"; OK only dismisses it.
     */
    public void showTrafficFileMismatchDialog(final Activity context) {
        try {

            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            // The labels are first set to no and yes, then the cancel button is hidden and the
            // confirm button is relabelled OK.
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_cancel.setVisibility(View.GONE);
            tv_okey.setText(getString(R.string.ok));
            tv_dialog_content.setText(getString(R.string.msg_traffic_file_not_match));
            tv_dialog_title.setText(getString(R.string.title_traffic_file_not_match));


            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.debug(TAG, e.getMessage());
                    }
                }
            });

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

        } catch (Exception e) {
            LogUtils.debug(TAG, e.getMessage());
            LogUtils.logException(getApplicationContext(), TAG + "9", e);
        }
    }

    /**
     * LOAD SCAN RECORD
     */
    private void loadScanRecords() {
        showLoader(true);
        ArrayList<String> aryCRC32VIN = new ArrayList<>();
        aryCRC32VIN = database.getCrc32VinList(appContext);
        LogUtils.debug(TAG, "969685 aryCRC32VIN- " + aryCRC32VIN.toString());

        // When "IS_IMPORT_DATA" is true, imported rows are cleared before the request;
        // requestMileageData's reply sets the flag back to false.
        boolean isImported = Utils.getBooleanPref(appContext, "IS_IMPORT_DATA", false);
        if(isImported){
            database.clearImportedData();
        }

        // With no stored VINs nothing is sent; the list is drawn from the database and the loader
        // is closed at once.
        if (aryCRC32VIN.size() > 0) {
            requestMileageData(aryCRC32VIN);
        } else {
            refreshList();
            showLoader(false);
        }
    }

    /**
     * Finds the views, chooses the mode-specific title and export icon, counts records for the
     * three presets and creates the adapter.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_home);
        titleText = (TextView) findViewById(R.id.tv_title);
        searchInput =  findViewById(R.id.et_search);
        clearSearchButton =  findViewById(R.id.iv_close_search);
        ivFilter =  findViewById(R.id.iv_filter);
        filterViewLayout =  findViewById(R.id.ll_filter_view);
        applyDateButton =  findViewById(R.id.tv_filter_clear_apply);
        startDateLayout =  findViewById(R.id.ll_from_date);
        startDateText =  findViewById(R.id.tv_from_date);
        endDateLayout =  findViewById(R.id.ll_to_date);
        endDateText =  findViewById(R.id.tv_to_date);
        todayText = findViewById(R.id.tv_today);
        thisWeekText = findViewById(R.id.tv_this_week);
        thisMonthText = findViewById(R.id.tv_this_month);
        selectControlLayout = findViewById(R.id.ll_select_control);
        selectCountText = findViewById(R.id.tv_select_count);
        exportButton = findViewById(R.id.iv_export);
        deleteButton = findViewById(R.id.iv_delete);
        llSelection = findViewById(R.id.ll_selection);
        selectAllText = findViewById(R.id.tv_select_all);
        selectNoneText = findViewById(R.id.tv_select_none);
        sortLayout = findViewById(R.id.ll_sort_date);
        sortIcon = findViewById(R.id.iv_date_sort);
        recyclerView = findViewById(R.id.rv_fields);
        emptyText = findViewById(R.id.tvnodata);
        // In history mode the export button is hidden, so exports from this screen start only in
        // mileage mode.
        if(isAuthenticationMode){
            exportButton.setVisibility(View.VISIBLE);
            exportButton.setImageResource(R.drawable.mileage_check);
            titleText.setText(getString(R.string.title_mileage));
        }else{
            exportButton.setVisibility(View.GONE);
            exportButton.setImageResource(R.drawable.upload);
            titleText.setText(getString(R.string.scan_record));
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Today's count covers midnight to now; milliseconds are not reset, so the start may be up
        // to 999 ms after midnight.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startDate = calendar.getTimeInMillis();
        calendar = Calendar.getInstance();
        long endDate = calendar.getTimeInMillis();
        pendingRequestCode = database.getRecordCount(appContext, startDate, endDate);

        calendar = Calendar.getInstance();
        // The week starts on the locale's first weekday; on a Wednesday in a Sunday-first locale
        // the range starts at the previous Sunday, 00:00:00.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long weekStartDate = calendar.getTimeInMillis();
        calendar = Calendar.getInstance();
        long weekEndDate = calendar.getTimeInMillis();
        pendingAction = database.getRecordCount(appContext, weekStartDate, weekEndDate);

        // The month range runs from day 1 at 00:00:00 to the current moment.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long monthStartDate = cal.getTimeInMillis();
        Calendar calNew = Calendar.getInstance();
        long monthEndDate = calNew.getTimeInMillis();
        monthCount = database.getRecordCount(appContext, monthStartDate, monthEndDate);

        // Runs after the three counts are stored, because it writes them into the preset labels.
        updateFilterState();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ExportCarAdapter(appContext, isAuthenticationMode);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Writes the preset labels with counts, sets the sort icon and restores the saved preset from
     * the "filter" preference, filling the range fields and date labels. Any failure is reported
     * with suffix "3".
     */
    private void updateFilterState() {
        try {
            // A positive count is added on a new line, for example "Today" and then "(3)"; a zero
            // count shows the plain label.
            if (pendingRequestCode > 0) {
                todayText.setText(getString(R.string.today) + "\n(" + pendingRequestCode + ")");
            } else {
                todayText.setText(getString(R.string.today));
            }

            if (pendingAction > 0) {
                thisWeekText.setText(getString(R.string.this_week) + "\n(" + pendingAction + ")");
            } else {
                thisWeekText.setText(getString(R.string.this_week));
            }

            if (monthCount > 0) {
                thisMonthText.setText(getString(R.string.this_month) + "\n(" + monthCount + ")");
            } else {
                thisMonthText.setText(getString(R.string.this_month));
            }

            // With no saved value, the sort direction counts as ascending.
            if(Utils.getStringPref(appContext,"sorting", "ascending").equals("ascending")){
                sortIcon.setImageResource(R.drawable.ic_sort_ascending);
            }else{
                sortIcon.setImageResource(R.drawable.ic_sort_descending);
            }

            // A saved "to_day" preset is recomputed from the current clock, so reopening the panel
            // moves its end to now.
            if(Utils.getStringPref(appContext,"filter","").equals("to_day")){
                activeFilter = "to_day";
                LogUtils.debug(TAG, "121212  1 Filter is-" + activeFilter);
                todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
                thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                // The saved preset is already applied, so the button is shown as a reset.
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
                applyDateButton.setVisibility(View.VISIBLE);
                /// GET TODAY DATE///////
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                filterStartMillis = calendar.getTimeInMillis(); ///GET FIRST DATE

                startDateText.setText(dateFormat2.format(calendar.getTime()));

                calendar = Calendar.getInstance();
                defaultLongValue = calendar.getTimeInMillis();///GET LAST DATE
                endDateText.setText(dateFormat2.format(calendar.getTime()));

            }else if(Utils.getStringPref(appContext,"filter","").equals("this_week")){
                activeFilter = "this_week";
                LogUtils.debug(TAG, "121212 2 Filter is-" + activeFilter);
                todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
                thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
                applyDateButton.setVisibility(View.VISIBLE);

                /// GET weekStartDate///////
                calendar = Calendar.getInstance();
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                filterStartMillis = calendar.getTimeInMillis(); ///GET FIRST DATE

                startDateText.setText(dateFormat2.format(calendar.getTime()));


                calendar = Calendar.getInstance();
                defaultLongValue = calendar.getTimeInMillis();///GET LAST DATE
                endDateText.setText(dateFormat2.format(calendar.getTime()));

            }else if(Utils.getStringPref(appContext,"filter","").equals("this_month")){
                activeFilter = "this_month";
                LogUtils.debug(TAG, "121212 3 Filter is-" + activeFilter);
                todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
                applyDateButton.setVisibility(View.VISIBLE);

                /// GET MONTH START DATE///////
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, 1);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                filterStartMillis = cal.getTimeInMillis(); ///GET FIRST DATE

                startDateText.setText(dateFormat2.format(cal.getTime()));


                cal = Calendar.getInstance();
                defaultLongValue = cal.getTimeInMillis();///GET LAST DATE
                endDateText.setText(dateFormat2.format(cal.getTime()));

            }else if(Utils.getStringPref(appContext,"filter","").equals("custom")){
                activeFilter = "custom";
                LogUtils.debug(TAG, "121212 4 Filter is-" + activeFilter);
                todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
                applyDateButton.setVisibility(View.VISIBLE);

                /// GET SAVED CUSTOM RANGE///////
                Calendar cal = Calendar.getInstance();
                // A custom range comes from the "startDate" and "endDate" long preferences; when
                // they are missing, 0 is used and the labels show the epoch date.
                cal.setTimeInMillis(Utils.getPrefLong(appContext,"startDate",0L));
                filterStartMillis = cal.getTimeInMillis(); ///GET FIRST DATE

                startDateText.setText(dateFormat2.format(cal.getTime()));

                cal = Calendar.getInstance();
                cal.setTimeInMillis(Utils.getPrefLong(appContext,"endDate",0L));
                defaultLongValue = cal.getTimeInMillis();///GET LAST DATE
                endDateText.setText(dateFormat2.format(cal.getTime()));

            }else{
                todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                applyDateButton.setVisibility(View.GONE);
                filterStartMillis =0;
                startDateText.setText("");

                defaultLongValue = 0;
                endDateText.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(getApplicationContext(), TAG + "3", e);
        }
    }

    /**
     * Every control is routed to this activity's onClick, which dispatches by view identity.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        applyDateButton.setOnClickListener(this);
        startDateLayout.setOnClickListener(this);
        endDateLayout.setOnClickListener(this);
        todayText.setOnClickListener(this);
        thisWeekText.setOnClickListener(this);
        thisMonthText.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        selectNoneText.setOnClickListener(this);
        sortLayout.setOnClickListener(this);
    }

    LinearLayout startDateLayout, endDateLayout, sortLayout;
    ImageView sortIcon;


    /**
     * One dispatcher for all controls; each branch compares the clicked view against a field set
     * in initViews.
     */
    @Override
    public void onClick(View v) {
        // Back restarts MainActivity with NEW_TASK and CLEAR_TOP instead of finishing this screen.
        if (v == backButton) {
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v == ivFilter) {
            if (!isSelectAll) {
                isSelectAll = true;
                ivFilter.setImageResource(R.drawable.ic_close);
                filterViewLayout.setVisibility(View.VISIBLE);
                selectControlLayout.setVisibility(View.GONE);
                updateFilterState();
            } else {
                isSelectAll = false;
                ivFilter.setImageResource(R.drawable.ic_search);
                filterViewLayout.setVisibility(View.GONE);
                selectControlLayout.setVisibility(View.VISIBLE);
            }
        } else if (v == clearSearchButton) {
            searchInput.setText("");
            Utils.hideKeyboard(activity);
        } else if (v == applyDateButton) {
            // Reset clears the saved preset, the picked type, the highlight colors, the date
            // labels and both range values, then reloads the list without a date range.
            if (dateSelectionPending) {
                dateSelectionPending = false;
                applyDateButton.setVisibility(View.GONE);
                Utils.putStringPref(appContext, "filter", "");
                activeFilter = "";
                dateFilterType = "";
                applyDateButton.setText(getString(R.string.apply));
                thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                startDateText.setText("");
                endDateText.setText("");
                filterStartMillis = 0;
                defaultLongValue = 0;
                refreshList();
            } else {
                // The preset chosen by thisWeekText, todayText or thisMonthText only becomes activeFilter
                // here, together with the stored start and end millis.
                activeFilter = dateFilterType;
                LogUtils.logDebug(TAG, "121212 Filter is-" + activeFilter);
                // The preset and both range values are saved so updateFilterState can restore them
                // next time.
                Utils.putStringPref(appContext, "filter", activeFilter);
                Utils.putLongPref(appContext, "startDate", filterStartMillis);
                Utils.putLongPref(appContext, "endDate", defaultLongValue);
                isSelectAll = false;
                applyDateButton.setText(getString(R.string.reset));
                dateSelectionPending = true;
                refreshList();
            }
        } else if (v == startDateLayout) {
            showDatePicker(0);
            thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
        } else if (v == endDateLayout) {
            showDatePicker(1);
            thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
        } else if (v == todayText) {
            applyDateButton.setVisibility(View.VISIBLE);
            if (activeFilter.equals("to_day")) {
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
            } else {
                applyDateButton.setText(getString(R.string.apply));
                dateSelectionPending = false;
                dateFilterType = "to_day";
            }
            thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
            thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            filterStartMillis = calendar.getTimeInMillis();
            startDateText.setText(dateFormat2.format(calendar.getTime()));
            calendar = Calendar.getInstance();
            defaultLongValue = calendar.getTimeInMillis();
            endDateText.setText(dateFormat2.format(calendar.getTime()));
        } else if (v == thisWeekText) {
            applyDateButton.setVisibility(View.VISIBLE);
            if (activeFilter.equals("this_week")) {
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
            } else {
                applyDateButton.setText(getString(R.string.apply));
                dateSelectionPending = false;
                dateFilterType = "this_week";
            }
            thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
            todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            filterStartMillis = calendar.getTimeInMillis();
            startDateText.setText(dateFormat2.format(calendar.getTime()));
            calendar = Calendar.getInstance();
            defaultLongValue = calendar.getTimeInMillis();
            endDateText.setText(dateFormat2.format(calendar.getTime()));
        } else if (v == thisMonthText) {
            applyDateButton.setVisibility(View.VISIBLE);
            if (activeFilter.equals("this_month")) {
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
            } else {
                applyDateButton.setText(getString(R.string.apply));
                dateSelectionPending = false;
                dateFilterType = "this_month";
            }
            thisWeekText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            todayText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            thisMonthText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            filterStartMillis = cal.getTimeInMillis();
            startDateText.setText(dateFormat2.format(cal.getTime()));
            cal = Calendar.getInstance();
            defaultLongValue = cal.getTimeInMillis();
            endDateText.setText(dateFormat2.format(cal.getTime()));
        } else if (v == exportButton) {
            if (!hasStoragePermissions()) {
                LogUtils.logDebug(TAG, "permission not ");
                requestStoragePermissions(97);
            } else {
                LogUtils.logDebug(TAG, "permission not -" + selectedIds.size());
                // Checks in order: a non-empty list, at least one selected row, at most 25 rows in
                // mileage mode and a bound serial number in mileage mode. For example, 26 selected
                // rows in mileage mode show the bulk limit message.
                if (allVehicles.size() > 0) {
                    if (selectedIds.size() == 0)
                        showMessageDialog3(activity, activity.getString(R.string.export_meta_data), activity.getString(R.string.msg_no_record_select));
                    else if (selectedIds.size() > 25 && isAuthenticationMode) {
                        showMessageDialog3(activity, activity.getString(R.string.export_meta_data), activity.getString(R.string.msg_max_file_bulk));
                    } else if (!Utils.isValidString(customer.data.get(0).serialNumber) && isAuthenticationMode) {
                        showEditDialog(activity, activity.getString(R.string.msg_bind_serial_number), activity.getString(R.string.title_bind_serial_number));
                    } else {
                        if (isAuthenticationMode) {
                            // Mileage mode goes straight to prepareExport; history mode asks for
                            // confirmation first.
                            prepareExport();
                        } else {
                            showExportConfirmDialog(activity);
                        }
                    }
                } else
                    showSaveChoiceDialog(activity, activity.getString(R.string.msg_no_record_export), activity.getString(R.string.export_meta_data), 0);
            }
        } else if (v == deleteButton) {
            if (allVehicles.size() > 0) {
                if (selectedIds.size() > 0)
                    showDeleteConfirmDialog2(activity, String.format(activity.getString(R.string.msg_delete_data), "" + selectedIds.size()),
                            activity.getString(R.string.title_delete), 1);
                else
                    Toast.makeText(appContext, activity.getString(R.string.msg_no_record_select), Toast.LENGTH_SHORT).show();
            } else
                showDeleteConfirmDialog2(activity, activity.getString(R.string.msg_no_record_delete), activity.getString(R.string.title_delete), 0);
        } else if (v == selectAllText) {
            selectedIds.clear();
            for (int i = 0; i < allVehicles.size(); i++)
                selectedIds.add(allVehicles.get(i).itemId);
            selectAllText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
            selectNoneText.setTextColor(ContextCompat.getColor(appContext, R.color.colorWhite));
            adapter.SelectAllItems();
            selectCountText.setText(String.format(activity.getString(R.string.msg_select_count), "" + selectedIds.size(), "" + allVehicles.size()));
        } else if (v == selectNoneText) {
            selectedIds.clear();
            selectAllText.setTextColor(ContextCompat.getColor(appContext, R.color.colorWhite));
            selectNoneText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
            adapter.UnSelectAllItems();
            selectCountText.setText(String.format(activity.getString(R.string.msg_select_count), "" + selectedIds.size(), "" + allVehicles.size()));
        } else if (v == sortLayout) {
            if (Utils.getStringPref(appContext, "sorting", "ascending").equals("ascending")) {
                Utils.putStringPref(appContext, "sorting", "descending");
                sortIcon.setImageResource(R.drawable.ic_sort_descending);
            } else {
                Utils.putStringPref(appContext, "sorting", "ascending");
                sortIcon.setImageResource(R.drawable.ic_sort_ascending);
            }
            refreshList();
        }
    }

    // Set once a timed-out mileage request has been retried.
    boolean hasRetried = false;

    /**
     * Reuses the current working folder if one exists, otherwise creates one named "Combo_" plus
     * the yyyy-MM-dd-HH-mm-ss timestamp, then starts the export or asks the user to connect.
     */
    private void prepareExport() {
        calendar = Calendar.getInstance();
        if (exportFile == null) {
            exportFile = new File(Environment.getExternalStorageDirectory() +
                    "/" + exportFolderName + "/" + "Combo_" + dateFormat.format(calendar.getTime()));
        }
        if (!exportFile.exists()) {
            exportFile.mkdirs();
        }
        // Set to true before each export so FilesZipComboTask can rerun an empty export once.
        exportPending = true;
        if (Utils.isNetworkAvailable(appContext)) {
            startExport(true);
        } else {
            showNoConnectionDialog(activity);
        }
    }

    /**
     * Allows a single rerun of exportSelectedFiles when FilesZipComboTask finds an empty result;
     * cleared when that rerun starts.
     */
    boolean exportPending = true;

    /**
     * Posts the contact form as a multipart request with no file parts. The three text fields are
     * converted by Utils.utf8ToLatin1Bytes before sending.
     */
    private void sendSupportRequest(String name, String subjectText, String description) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", Utils.utf8ToLatin1Bytes(name));
        params.put("subject", Utils.utf8ToLatin1Bytes(subjectText));
        params.put("description", Utils.utf8ToLatin1Bytes(description));

        HashMap<String, File> fileParams = new HashMap<String, File>();

        Map<String, String> header = new HashMap<String, String>();
        // Same header set as the other requests: version, app version, language code and the
        // user's auth token.
        header.put("Version", "v1");
        header.put("app_version", "" + Utils.getAppVersionName(appContext));
        header.put("Ln", "ch");
        header.put("Auth-Token", customer.data.get(0).authToken);
        MultipartRequest mMultipartRequest = new MultipartRequest(AppConstants.CONTACT_US_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoader(false);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    showLoader(false);
                    Gson gson = new Gson();
                    IdResponse commonModel = gson.fromJson(response, IdResponse.class);
                    // Status 1 dismisses the form, trims the cache and shows the thank-you dialog.
                    // The status check below is a separate if, so a status 1 reply also shows its
                    // msg as a toast.
                    if (commonModel.statusCode == 1) {
                        if (contactDialog != null)
                            contactDialog.dismiss();

                        File f = Utils.cacheDir;
                        if (f.exists()) {
                            Utils.trimCache(f);
                        }

                        showMessageDialog2(activity, getString(R.string.msg_contact_us_success), getString(R.string.thank_you));
                    }
                    if (commonModel.statusCode == 8)
                        Utils.logoutWithMessage(activity, commonModel.msg);
                    else if (commonModel.statusCode == 99)
                        Utils.showErrorDialog(activity, commonModel.msg);
                    else
                        Toast.makeText(activity, commonModel.msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, fileParams, params, header);
        // 20000 ms timeout with 0 retries, so a slow server gives one error callback after about
        // 20 seconds.
        mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(mMultipartRequest);
    }

    /**
     * Single OK notice built from the shared layout; the text comes before the title in the
     * arguments.
     */
    public void showMessageDialog2(final Activity context, String message, String Title) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView no = (TextView) view.findViewById(R.id.tv_cancel);
            no.setText(getString(R.string.no));
            TextView yes = (TextView) view.findViewById(R.id.tv_okey);
            yes.setText(getString(R.string.yes));
            no.setVisibility(View.GONE);
            yes.setText(getString(R.string.ok));
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(Title);

            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), TAG + "9", e);
        }
    }


    /**
     * Posts the CRC32 VIN list to the mileage endpoint. A non-empty status 1 reply is stored by
     * InsertAllDataInDataBase, other outcomes redraw from the database or show a server message.
     */
    private void requestMileageData(ArrayList<String> aryCRC32VIN) {
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.GET_MILEAGE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.logDebug(TAG, "456 response- " + response);
                        try {
                            // Any reply, whatever its status, clears the import flag that
                            // loadScanRecords checks.
                            Utils.putBooleanPref(appContext, "IS_IMPORT_DATA", false);
                            Gson gson = new Gson();
                            MileageMessageResponse mileageMessageModel = gson.fromJson(response, MileageMessageResponse.class);
                            LogUtils.logDebug(TAG, "456 Object response- " + mileageMessageModel.toString());
                            if (mileageMessageModel.statusCode == 1) {
                                // A null or empty data list redraws from the database; a non-empty
                                // list goes to InsertAllDataInDataBase, and this method does not
                                // hide the loader on that path.
                                if (mileageMessageModel.data != null && mileageMessageModel.data.size() > 0) {
                                    new InsertAllDataInDataBase().execute(mileageMessageModel.data);
                                } else {
                                    refreshList();
                                    showLoader(false);
                                }
                            } else if (mileageMessageModel.statusCode == 99) {
                                Utils.showErrorDialog(activity, mileageMessageModel.msg);
                            } else if (mileageMessageModel.statusCode == 8) {
                                Utils.logoutWithMessage(activity, mileageMessageModel.msg);
                            } else {
                                refreshList();
                                showLoader(false);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            LogUtils.reportException(getApplicationContext(), TAG + "4", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
                        // A timeout triggers one repeat of the same request per activity instance;
                        // after that repeat, timeouts only close the loader without redrawing.
                        if (error instanceof TimeoutError) {
                            if (!hasRetried) {
                                hasRetried = true;
                                requestMileageData(aryCRC32VIN);
                            } else {
                                showLoader(false);
                            }
                        } else {
                            refreshList();
                            showLoader(false);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The values are joined with commas, so ["a","b","c"] is sent as crcVIN "a,b,c".
                // An empty list sends no crcVIN parameter.
                if (aryCRC32VIN.size() > 0) {
                    StringBuilder vinString = new StringBuilder();
                    for (int i = 0; i < aryCRC32VIN.size(); i++) {
                        if (i == 0)
                            vinString.append(aryCRC32VIN.get(i));
                        else {
                            vinString.append(",");
                            vinString.append(aryCRC32VIN.get(i));
                        }
                    }
                    LogUtils.logDebug(TAG, "969685 aryCRC32VIN- " + vinString.toString());
                    params.put("crcVIN", "" + vinString.toString());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // If reading the login model fails, null is returned and the request goes out with
                // no extra headers.
                Map<String, String> params = null;
                try {
                    Log.e(TAG, "User details- " + customer.toString());
                    Log.e(TAG, "User details- " + customer.data.get(0).toString());
                    params = new HashMap<String, String>();
                    params.put("Version", "v1");
                    params.put("app_version", "" + Utils.getAppVersionName(appContext));
                    params.put("Ln", "ch");
                    params.put("Auth-Token", customer.data.get(0).authToken);
                    Log.e(TAG, "params - " + params.keySet());
                } catch (Exception e1) {
                    Log.e(TAG, "Exception in get Mileage- " + e1.getMessage());
                }
                return params;
            }
        };

        // Initial timeout 0 ms, one retry and a backoff multiplier of 1, the policy most requests
        // on this screen use.
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * Queries by search text and range, restores each row's selected flag from selectedIds and
     * pushes the list to the adapter. Failures are reported with suffix "5".
     */
    private void refreshList() {
        try {
            allVehicles = database.searchCarDetails(appContext, searchQuery, filterStartMillis, defaultLongValue);
            Log.e(TAG, "getDataFromDatabase: " + allVehicles.size());
            if (allVehicles.size() > 0) {
                for (int i = 0; i < allVehicles.size(); i++) {
                    // Ids that drop out of the result stay in selectedIds, so the count text can
                    // show more selected rows than visible rows.
                    if (selectedIds.contains(allVehicles.get(i).itemId)) {
                        allVehicles.get(i).selected = true;
                    } else {
                        allVehicles.get(i).selected = false;
                    }
                }
                // The adapter is updated only for a non-empty result; for an empty one the list
                // view is hidden and the adapter keeps its old rows.
                adapter.addAll(allVehicles);
                selectCountText.setText(String.format(activity.getString(R.string.msg_select_count), "" + selectedIds.size(), "" + allVehicles.size()));
                emptyText.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                selectCountText.setText(String.format(activity.getString(R.string.msg_none_selection), "" + allVehicles.size()));
                recyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG + "5", e1);
        }
    }


    /**
     * exportItems queues image conversions from FilesTask for MoveImageFile, which removes one per
     * pass. vinList collects masked VINs for sendUploadInfo. confirmDialog is reused by
     * showSysFileDialog.
     */
    ArrayList<ImageModel2> exportItems = new ArrayList<>();
    ArrayList<String> vinList = new ArrayList<>();
    Dialog confirmDialog;
    /**
     * 0 picks the start, any other value the end. A start pick is midnight of that day and an end
     * pick is 23:59:59, so picking the same day for both covers the whole day.
     */
    private void showDatePicker(int isStartDate) {
        DatePickerDialog.OnDateSetListener ondateSet = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                etop.com.sample.utils.LogUtils.logDebug(TAG, "Selected date is-" + day + " - " + month + " - " + year);
                if (isStartDate == 0) {
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    filterStartMillis = calendar.getTimeInMillis();
                    calendar.setTimeInMillis(filterStartMillis);
                    startDateText.setText(dateFormat2.format(calendar.getTime()));
                    applyDateButton.setVisibility(View.VISIBLE);

                } else {
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.HOUR_OF_DAY, 23);
                    calendar.set(Calendar.MINUTE, 59);
                    calendar.set(Calendar.SECOND, 59);
                    defaultLongValue = calendar.getTimeInMillis();
                    calendar.setTimeInMillis(defaultLongValue);
                    endDateText.setText(dateFormat2.format(calendar.getTime()));
                    applyDateButton.setVisibility(View.VISIBLE);
                }

                // Any pick turns the pending type into "custom" and requires apply before the list
                // changes.
                dateFilterType = "custom";
                applyDateButton.setText(getString(R.string.apply));
                dateSelectionPending = false;
            }
        };

        // Month is zero-based here, matching Calendar.MONTH.
        DatePickerDialog dPicker = new DatePickerDialog(this, ondateSet, currentYear, defaultMonth, dayOfMonth);
        dPicker.show();
    }



    /**
     * Unregisters the broadcast receiver after the platform teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterVehicleReceiver();
    }

    /**
     * Registration errors are logged and reported with suffix "6" instead of stopping onCreate.
     */
    private void registerVehicleReceiver() {
        try {
            registerReceiver(dataReceiver, new IntentFilter("ACTION_VEHICLE_DETAILS"));
        } catch (Exception e) {
            etop.com.sample.utils.LogUtils.logDebug(TAG, "Exception in bc 1- " + e.getMessage());
            etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + "6", e);
        }
    }

    /**
     * Errors, such as unregistering a receiver that was never registered, are logged and reported
     * with suffix "7".
     */
    private void unregisterVehicleReceiver() {
        try {
            unregisterReceiver(dataReceiver);
        } catch (Exception e) {
            etop.com.sample.utils.LogUtils.logDebug(TAG, "Exception in bc 2- " + e.getMessage());
            etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + "7", e);
        }
    }

    /**
     * Notice shown when no serial number is bound; OK opens RegisterActivity with "isEdit" set to
     * true. onResume reloads the login model when the user comes back.
     */
    public void showEditDialog(Activity context, String message, String title) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            View v = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) v.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_cancel.setVisibility(View.GONE);
            tv_okey.setText(getString(R.string.ok));
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(title);

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();

                        Intent intent = new Intent(context, RegisterActivity.class);
                        intent.putExtra("isEdit", true);
                        startActivity(intent);

                    } catch (Exception e) {
                        etop.com.sample.utils.LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            dialog.setContentView(v);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            etop.com.sample.utils.LogUtils.logDebug(TAG, e.getMessage());
            etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + "9", e);
        }
    }


    /**
     * isData 0 shows a notice with only OK; 1 asks yes or no. Confirming deletes each id in
     * selectedIds, clears the selection and reloads the list.
     */
    public void showDeleteConfirmDialog2(final Activity context, String message, String title, int isData) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            View v = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) v.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            if (isData == 0) {
                tv_cancel.setVisibility(View.GONE);
                tv_okey.setText(getString(R.string.ok));
            }
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(title);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();

                    } catch (Exception e) {
                        etop.com.sample.utils.LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        for (int i = 0; i < selectedIds.size(); i++) {
                            database.deleteTemplate1ById(context, selectedIds.get(i));
                        }
                        selectedIds.clear();
                        refreshList();
                    } catch (Exception e) {
                        etop.com.sample.utils.LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            dialog.setContentView(v);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            etop.com.sample.utils.LogUtils.logDebug(TAG, e.getMessage());
            etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + "9", e);
        }
    }

    /**
     * Save-choice dialog: with isData 1 the cancel button, labelled local, exports without upload
     * and OK uploads when a network is available; with isData 0 only OK shows and does nothing
     * more.
     */
    public void showSaveChoiceDialog(final Activity context, String message, String title, int isData) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            View v = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.local));
            TextView tv_okey = (TextView) v.findViewById(R.id.tv_okey);
            if (isData == 0) {
                tv_cancel.setVisibility(View.GONE);
                tv_okey.setText(getString(R.string.ok));
            }
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(title);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        if (isData == 1) {
                            startExport(false);
                        }

                    } catch (Exception e) {
                        etop.com.sample.utils.LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        if (isData == 1) {
                            if (Utils.isNetworkAvailable(context)) {
                                startExport(true);
                            } else {
                                showNoConnectionDialog(activity);
                            }
                        }
                    } catch (Exception e) {
                        etop.com.sample.utils.LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            dialog.setContentView(v);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            etop.com.sample.utils.LogUtils.logDebug(TAG, e.getMessage());
            etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + "10", e);
        }
    }

    /**
     * Reads the location again if none is stored, records whether this is a server upload and
     * branches by mode. Mileage mode continues through the USB add-file dialog; history mode
     * writes the files at once.
     */
    private void startExport(boolean isServerUpload) {
        try {
            if (latitude == 0 && longitude == 0) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    etop.com.sample.utils.LocationTracker gpsTracker = new etop.com.sample.utils.LocationTracker(appContext);
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();

                    etop.com.sample.utils.LogUtils.logDebug(TAG, "123 2 Location granted lat-" + latitude + " lon-" + longitude);
                }
            }

            isMultiPart = isServerUpload;
            if (isAuthenticationMode) {
                // Mileage exports need USB host support; without it only a toast appears and no
                // files are written.
                if (Utils.isUsbHostSupported(appContext)) {
                    showAddFileDialog(activity);
                } else {
                    Toast.makeText(activity, getString(R.string.msg_device_not_support), Toast.LENGTH_SHORT).show();
                }

            } else {
                exportSelectedFiles();
            }
        } catch (Exception e) {
            etop.com.sample.utils.LogUtils.logDebug(TAG, "6565 Exception- " + e.getMessage());
        }

    }

    /**
     * Builds carList and selectedCarList from the rows in allVehicles whose ids are selected,
     * clears the per-export names and lists, then starts FilesTask on selectedCarList.
     */
    private void exportSelectedFiles() {
        // An empty selection is reported with suffix "11" but does not stop the chain; FilesTask
        // then reports the empty list itself.
        if (selectedIds.size() < 1) {
            etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + "11", "7 is in setSelectedArray ary size is-" + carList.size());
        }

        showProgress(true);
        carList.clear();
        selectedCarList.clear();

        // Only rows in the current query are exported, in their list order; selected ids outside
        // the query are skipped.
        for (int i = 0; i < allVehicles.size(); i++) {  // keep only the selected entries

            CarDetails carDetailsModel = allVehicles.get(i);
            if (selectedIds.contains(carDetailsModel.itemId)) {
                carList.add(carDetailsModel);
                selectedCarList.add(carDetailsModel);
            }
        }

        renamedFile = null;
        currentZipName = "";
        currentSerial = "";
        vinList.clear();
        exportItems.clear();
        new FilesTask().execute(selectedCarList);
    }

    /**
     * Shows the verification result in one reused dialog. On success it opens OTGActivity after
     * 2000 ms; on failure the confirm button clears the cache and opens OTGSerialNumberActivity.
     */
    private void showSysFileDialog(final Activity context, boolean isSuccess, String SysName) {

        try {
            showProgress(false);

            if (confirmDialog == null) {
                confirmDialog = new Dialog(Utils.getDialogThemeContext(context));
                confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                confirmDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            }

            View v = context.getLayoutInflater().inflate(R.layout.dialog_upload_progress, null);

            TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
            ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);

            ImageView iv_sys = (ImageView) v.findViewById(R.id.iv_sys);
            TextView tv_content_sys = (TextView) v.findViewById(R.id.tv_content_sys);
            TextView tv_confirm_sys = (TextView) v.findViewById(R.id.tv_confirm_sys);


            if (isSuccess) {
                tv_dialog_title.setText(getString(R.string.title_success));
                iv_sys.setVisibility(View.VISIBLE);
                tv_content_sys.setText(getString(R.string.msg_verify_sys_file));
                tv_content_sys.setTextColor(appContext.getResources().getColor(R.color.colorGreen));
                tv_confirm_sys.setVisibility(View.INVISIBLE);
                tv_confirm_sys.setEnabled(false);


                // The 2000 ms delay keeps the success message visible before OTGActivity opens
                // with the working folder path and the selection count.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (Utils.isUsbHostSupported(appContext)) {

                                    Intent intent = new Intent(context, OTGActivity.class);
                                    intent.putExtra("FilePath", exportFile.toString());
                                    intent.putExtra("SelectionCount", selectedIds.size());
                                    startActivity(intent);
                                    confirmDialog.dismiss();

                                } else {
                                    Toast.makeText(context, getString(R.string.msg_device_not_support), Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        2000);


            } else {
                tv_dialog_title.setText(getString(R.string.title_verify_device));
                iv_sys.setVisibility(View.GONE);
                tv_content_sys.setText(getString(R.string.msg_add_sys_file));
                tv_content_sys.setTextColor(appContext.getResources().getColor(R.color.colorTextGray));
                tv_confirm_sys.setVisibility(View.VISIBLE);
                tv_confirm_sys.setEnabled(true);
            }


            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        confirmDialog.dismiss();

                    } catch (Exception e) {
                        etop.com.sample.utils.LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            tv_confirm_sys.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        // The cache folder from Utils.cacheDir is deleted before the serial number
                        // screen opens.
                        File dir = Utils.cacheDir;
                        if (dir.exists()) {
                            Utils.deleteRecursive(dir);
                        }

                        if (Utils.isUsbHostSupported(appContext)) {
                            Intent intent = new Intent(context, OTGSerialNumberActivity.class);
                            intent.putExtra("IsFromMileage", 1);
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, getString(R.string.msg_device_not_support), Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            // The dialog cannot be dismissed by back or outside touches; only the close icon or
            // the success redirect closes it.
            confirmDialog.setContentView(v);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setCancelable(false);

            // Because the same dialog object is reused, show is called only when it is not already
            // visible, and the new content replaces the old one.
            if (!confirmDialog.isShowing()) {
                confirmDialog.show();
            }

            Window window = confirmDialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            etop.com.sample.utils.LogUtils.logDebug(TAG, "555 122 Exception- " + e.getMessage());
            etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + "122", e);
        }
    }



    /**
     * Posts the system file as the "system_file" part when the path is valid and exists; status 1
     * stores the verification time and opens the success dialog, and other non-auth statuses open
     * the failure dialog.
     */
    private void uploadSysFile(final String filePath, final String sysName) {
        String url = AppConstants.VERIFY_SYS_FILE_URL;
        HashMap<String, String> body = new HashMap<>();

        etop.com.sample.utils.LogUtils.logDebug(TAG, "333 1 Body- " + body);

        HashMap<String, File> mfile = new HashMap<>();
        if (Utils.isValidString(filePath)) {
            try {
                File photo = new File(filePath);
                if (photo.exists()) {
                    mfile.put("system_file", photo);
                }
            } catch (Exception e) {
                etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + " 333 1 ", e);
            }
        }

        etop.com.sample.utils.LogUtils.logDebug(TAG, "333 2 File- " + mfile);


        Map<String, String> header = new HashMap<>();
        header.put("Version", "v1");
        header.put("app_version", "" + Utils.getAppVersionName(appContext));
        header.put("Ln", "ch");
        header.put("Auth-Token", customer.data.get(0).authToken);
        // only the header names are logged, the auth token stays out of the log
        etop.com.sample.utils.LogUtils.logDebug(TAG, "333 3 Header- " + header.keySet());

        MultipartRequest mMultipartRequest = new MultipartRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                etop.com.sample.utils.LogUtils.logDebug(TAG, "333 4 VolleyError- " + error.getMessage());
                showVerifyProgress(false);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                etop.com.sample.utils.LogUtils.logDebug(TAG, "333 5 response- " + response);

                try {
                    showVerifyProgress(false);
                    IdResponse commonModel = new Gson().fromJson(response, IdResponse.class);

                    // The success time is stored in milliseconds under "serial_verify_time".
                    if (commonModel.statusCode == 1) {

                        Calendar calendar = Calendar.getInstance();
                        Utils.putLongPref(appContext, "serial_verify_time", calendar.getTimeInMillis());
                        showSysFileDialog(activity, true, sysName);

                    } else if (commonModel.statusCode == 8) {
                        Utils.showErrorDialog(activity, commonModel.msg);
                    } else if (commonModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, commonModel.msg);
                    } else {
                        Toast.makeText(activity, commonModel.msg, Toast.LENGTH_SHORT).show();
                        showSysFileDialog(activity, false, "");
                    }

                } catch (JsonSyntaxException e) {
                    etop.com.sample.utils.LogUtils.logDebug(TAG, "785 JsonSyntaxException- " + e.getMessage());
                    etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG, e);
                }

            }
        }, mfile, body, header);

        mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(mMultipartRequest);
    }


  /**
   * Asks the user to add files; confirm opens OTGActivity with the working folder path and the
   * selection count, so exportFile must already be set by prepareExport.
   */
  private void showAddFileDialog(final Activity context) {
    try {
      showProgress(false);
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setText(getString(R.string.cancel));
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.confirm));
      tv_dialog_content.setText(getString(R.string.msg_add_file));
      tv_dialog_title.setText(getString(R.string.add_file));

      tv_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
            //for OTG feature
            if (Utils.isUsbHostSupported(appContext)) {
              Intent intent3 = new Intent(context, OTGActivity.class);
              intent3.putExtra("FilePath", exportFile.toString());
              intent3.putExtra("SelectionCount", selectedIds.size());
              startActivity(intent3);
            } else {
              Toast.makeText(context,
                  getString(R.string.msg_device_not_support),
                  Toast.LENGTH_SHORT).show();
            }

          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      LogUtils.logDebug(TAG, e.getMessage());
      LogUtils.reportException(getApplicationContext(), TAG + "12", e);
    }
  }


  /**
   * Both choices open OTGActivity; the sniff button sets AppGlobals.useTestServer to true and the
   * mileage button sets it to false first.
   */
  private void showFileTypeDialog(final Activity context) {
    try {
      showLoader(false);
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setText(getString(R.string.sniff_file));
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.mileage_file));
      tv_dialog_content.setText(getString(R.string.msg_file_type));
      tv_dialog_title.setText(getString(R.string.file_type));

      tv_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {

            AppGlobals.useTestServer = true;
            dialog.dismiss();
            Intent intent = new Intent(appContext, OTGActivity.class);
            startActivity(intent);
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {

            AppGlobals.useTestServer = false;
            dialog.dismiss();
            Intent intent = new Intent(appContext, OTGActivity.class);
            startActivity(intent);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      LogUtils.logDebug(TAG, e.getMessage());
      LogUtils.reportException(getApplicationContext(), TAG + "13", e);
    }
  }


  /**
   * History-mode confirmation before export; yes calls prepareExport, which creates the working
   * folder and checks the network.
   */
  private void showExportConfirmDialog(final Activity context) {
    try {
      showProgress(false);
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setText(getString(R.string.no));
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.yes));
      tv_dialog_content.setText(getString(R.string.msg_export_history_file));
      tv_dialog_title.setText(getString(R.string.export_car_inventory));

      tv_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
            prepareExport();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      LogUtils.logDebug(TAG, e.getMessage());
      LogUtils.reportException(getApplicationContext(), TAG + "12", e);
    }
  }


  /**
   * Single OK notice. Unlike showMessageDialog, the title comes before the message in the
   * arguments.
   */
  private void showMessageDialog3(Activity context, String title, String message) {
    try {
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setVisibility(View.GONE);
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.ok));
      tv_dialog_content.setText(message);
      tv_dialog_title.setText(title);

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();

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
   * Fixed notice about a cancelled mileage report with a single OK button.
   */
  private void showMileageCancelDialog(Activity context) {
    try {

      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setVisibility(View.GONE);
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.ok));
      tv_dialog_content.setText(getString(R.string.msg_mileage_report_cancel));
      tv_dialog_title.setText(getString(R.string.title_mileage_report_cancel));

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          dialog.dismiss();
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      dialog.show();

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
   * Deletes one record by its id after confirmation, drops the id from the selection, broadcasts a
   * reload to other screens and redraws this list.
   */
  public void showDeleteConfirmDialog(final Activity context, String message, String title, int templateId) {
    try {
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      TextView tv_dialog_content = (TextView) dialogView.findViewById(R.id.tv_dialog_content);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setText(getString(R.string.no));
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.yes));
      tv_dialog_content.setText(message);
      tv_dialog_title.setText(title);

      tv_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            dialog.dismiss();
            database.deleteTemplate1ById(context, templateId);
            // The position is looked up first because remove with an int argument removes by
            // index, not by value.
            if (selectedIds.contains(templateId)) {
              int index = selectedIds.indexOf(templateId);
              selectedIds.remove(index);
            }
            sendReloadBroadcast();
            refreshList();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      dialog.setContentView(dialogView);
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
      LogUtils.reportException(getApplicationContext(), TAG + "15", e);
    }
  }

  /**
   * Broadcasts RELOAD_ALL_DATA on the action this screen's receiver also listens to.
   */
  private void sendReloadBroadcast() {
    Bundle bundle = new Bundle();
    bundle.putString("RELOAD_ALL_DATA", "RELOAD_ALL_DATA");
    Intent intent = new Intent();
    intent.setAction("ACTION_VEHICLE_DETAILS");
    intent.putExtras(bundle);
    sendBroadcast(intent);
  }

  CountDownTimer otpTimer;
  /**
   * Shows the code entry dialog with a resend countdown. Submit needs at least six characters and
   * calls verifyOtp; cancel deletes the working folder and closes the dialog.
   */
  private void showOtpDialog(final Activity context, final String otp, boolean isOTP) {
    try {
      showProgress(false);
      final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
          WindowManager.LayoutParams.MATCH_PARENT);

      View dialogView = context.getLayoutInflater().inflate(R.layout.dialog_get_otp, null);
      TextView tv_dialog_title = (TextView) dialogView.findViewById(R.id.tv_dialog_title);
      EditText et_otp = (EditText) dialogView.findViewById(R.id.et_otp);
      TextView tv_resend_otp = (TextView) dialogView.findViewById(R.id.tv_resend_otp);
      TextView tv_timer = (TextView) dialogView.findViewById(R.id.tv_timer);
      LinearLayout ll_traffic_file = (LinearLayout) dialogView.findViewById(R.id.ll_traffic_file);
      TextView tv_traffic_file = (TextView) dialogView.findViewById(R.id.tv_traffic_file);
      TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
      tv_cancel.setText(getString(R.string.cancel));
      TextView tv_okey = (TextView) dialogView.findViewById(R.id.tv_okey);
      tv_okey.setText(getString(R.string.submit));
      et_otp.setHint(getString(R.string.get_otp));
      // Numeric input type, so the soft keyboard offers digits.
      et_otp.setInputType(InputType.TYPE_CLASS_NUMBER);



      if (isAuthenticationMode) {
        tv_dialog_title.setText(getString(R.string.input_authentication_code));
      } else {
        tv_dialog_title.setText(getString(R.string.export_car_inventory));
      }

      // A code returned by requestOtp is filled in; an empty or invalid string leaves the field
      // blank.
      if (Utils.isValidString(otp)) {
        et_otp.setText(otp);
      }

      ll_traffic_file.setVisibility(View.GONE);

      RadioGroup rg_file_type = (RadioGroup) dialogView.findViewById(R.id.rg_file_type);
      RadioButton rb_sniff = (RadioButton) dialogView.findViewById(R.id.rb_sniff);
      final RadioButton rb_mileage = (RadioButton) dialogView.findViewById(R.id.rb_mileage);

      // Counts down the remaining time before the code can be resent
      otpTimer = new CountDownTimer(otpTimeoutMillis, 1000) {
        public void onTick(long millisUntilFinished) {
          otpTimeoutMillis = millisUntilFinished;
          LogUtils.logDebug(TAG, "5656 - 0 timer is- " + millisUntilFinished);

          int seconds = (int) (millisUntilFinished / 1000);

          tv_resend_otp.setEnabled(false); // disable button
          tv_resend_otp.setTextColor(ContextCompat.getColor(context, R.color.colorTextHint));
          tv_timer.setVisibility(View.VISIBLE);

          // At 0 seconds the timer text is hidden; onFinish then enables resend.
          if (seconds == 0) {
            tv_timer.setVisibility(View.GONE);
          }
          tv_timer.setText(seconds + "s");
        }

        public void onFinish() {
          LogUtils.logDebug(TAG, "5656 - 00 timer is Done");
          tv_resend_otp.setEnabled(true);
          tv_resend_otp.setTextColor(ContextCompat.getColor(context, R.color.colorTheme));
          tv_timer.setVisibility(View.GONE);
        }
      };
      otpTimer.start();

      // The file-type group is hidden in both modes, and opening the dialog resets filePrefix to
      // the mode's default.
      if (isAuthenticationMode) {
        filePrefix = "mileage_";
        rg_file_type.setVisibility(View.GONE);
      } else {
        filePrefix = "history_";
        rg_file_type.setVisibility(View.GONE);
      }

      // Sniff files are allowed for one car only; with more than one selected, a toast appears and
      // the choice falls back to mileage.
      rg_file_type.setOnCheckedChangeListener(
          new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
              if (checkedId == R.id.rb_sniff) {
                filePrefix = "sniff_";

                if (selectedIds.size() > 1) {
                  Toast.makeText(getApplicationContext(),
                      getString(R.string.msg_sniff_allow_one_car),
                      Toast.LENGTH_SHORT).show();
                  filePrefix = "mileage_";
                  rb_mileage.setChecked(true);
                }


              } else if (checkedId == R.id.rb_mileage) {
                filePrefix = "mileage_";
              }
            }
          });

      tv_resend_otp.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            // Resend resets the countdown to 120000 ms and calls onFinish directly to restore the
            // views; resendOtp restarts otpTimer only after a status 1 reply.
            otpTimeoutMillis = 120000L;
            otpTimer.onFinish();
            et_otp.setText("");
            resendOtp();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            otpTimeoutMillis = 120000L;
            if (et_otp.hasFocus()) Utils.hideKeyboard(context, et_otp);

            // Cancelling abandons the export by deleting the whole working folder.
            deleteRecursively(exportFile);


            if (otpTimer != null) {
              otpTimer.cancel();
            }
            dialog.dismiss();
          } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
          }
        }
      });

      tv_okey.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            // info stays "", so RenameFile adds no bracketed info part to the file name.
            String info = "";

            // An empty field and one of 1 to 5 characters get different messages; "12345" is
            // rejected and "123456" goes on.
            if (et_otp.getText().length() < 1) {
              Toast.makeText(context, getString(R.string.msg_enter_otp), Toast.LENGTH_SHORT).show();
            } else if (et_otp.getText().length() < 6) {
              Toast.makeText(context, getString(R.string.msg_valid_otp), Toast.LENGTH_SHORT).show();
            } else {

              if (et_otp.hasFocus()) Utils.hideKeyboard(context, et_otp);

              if (otpTimer != null) {
                otpTimer.cancel();
              }

              dialog.dismiss();

              showProgress(true);
              verifyOtp(info, et_otp.getText().toString(), isOTP);
            }
          } catch (Exception e) {
            LogUtils.logException(e);
          }
        }
      });

      dialog.setContentView(dialogView);
      dialog.setCanceledOnTouchOutside(false);
      dialog.setCancelable(false);
      // The dialog is not shown when the activity is finishing, which avoids adding a window to a
      // closing screen.
      if (!context.isFinishing()) {
        dialog.show();
      } else {
        LogUtils.logDebug(TAG, "41abc Activity is running");
      }

      Window window = dialog.getWindow();
      WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
      wlp.copyFrom(window.getAttributes());
      wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
      wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes(wlp);
    } catch (Exception e) {
      e.printStackTrace();
      LogUtils.reportException(getApplicationContext(), TAG + "25", e);
    }
  }

    /**
     * outputZipFile is the zip produced by the rename and zip tasks; baseDir is set to the export
     * root by FilesZipComboTask; httpStatusCode is written by parseNetworkResponse; isServerMode
     * marks RenameFile's second attempt.
     */
    File outputZipFile;
    File baseDir;
    TextView titleView;
    TextView messageView;
    private int httpStatusCode = 0;
    Boolean isServerMode = false;

    /**
     * This method is used to resend the otp
     */
    private void resendOtp() {
        showLoader(true);
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.RESEND_OTP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "Resend OPT response- " + response);
                showLoader(false);
                try {
                    PhoneOtpResponse sendOTPModel = new Gson().fromJson(response,
                            PhoneOtpResponse.class);
                    if (sendOTPModel.statusCode == 1) {
                        otpTimeoutMillis = 2 * 60 * 1000;
                        otpTimer.start();
                    } else if (sendOTPModel.statusCode == 8) {
                        Utils.logoutWithMessage(activity, sendOTPModel.msg);
                    } else {
                        Toast.makeText(appContext, sendOTPModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogUtils.reportException(getApplicationContext(), TAG + "39", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug(TAG, "123 / VolleyError- " + error.getMessage());
                showLoader(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));

        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * Creates the destination's parent folders and the file if needed, then copies the whole
     * source through file channels and closes both in finally.
     */
    public static void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }

        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(src).getChannel();
            destination = new FileOutputStream(dst).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * This method is used to verify file count: returns true only if the folder
     * holds exactly the selected number of entries.
     */
    private boolean verifyFileCount(File fileName, int selectedCount) {
        try {
            LogUtils.logDebug(TAG, "1010 1 Path: " + fileName.getAbsolutePath());
            File[] files = fileName.listFiles();
            LogUtils.logDebug(TAG, "1010 2 Size: " + selectedCount + " - " + files.length);
            return selectedCount == files.length;
        } catch (Exception ex) {
            LogUtils.logDebug(TAG, "1010 5 Exception- " + ex.getMessage());
        }
        return false;
    }

    /**
     * This method is used to upload file and on success of upload we will mark uploaded status to
     * each selected car, on failure it will remain same.
     * <pre>We mark status as 1 on each car that is uploaded.</pre>
     */
    private void uploadZipFile(final File zipFileName) {
        try {
            LogUtils.logDebug(TAG, "Combo zip file is- " + zipFileName);
            if (zipFileName.exists()) {
                if (zipFileName.length() == 0) {
                    showProgress(false);
                    showMessageDialog(activity, getString(R.string.msg_file_empty), getString(R.string.title_file_empty));
                    return;
                }

                // The upload goes through the shared application queue, like the other requests.
                HashMap<String, String> params = new HashMap<>();
                HashMap<String, File> fileParams = new HashMap<>();
                fileParams.put("file", zipFileName.getAbsoluteFile());
                LogUtils.logDebug(TAG, "333 Selected file path888- " + zipFileName.getAbsoluteFile());
                Map<String, String> header = new HashMap<>();
                header.put("Authorization", "Bearer " + Utils.getStringPref(appContext, "upload_token", ""));
                LogUtils.logDebug(TAG, "333 Selected header- " + header.keySet());

                MultipartRequest mMultipartRequest = new MultipartRequest(AppConstants.UPLOAD_URL,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.logDebug(TAG, "333 VolleyError- " + error.getMessage());
                                showProgress(false);
                                showMessageDialog(activity, activity.getString(R.string.upload_error_msg), getString(R.string.upload_error_title));
                            }
                        }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            LogUtils.logDebug(TAG, "Upload file response is- " + response);
                            showProgress(false);
                            // Per-export state is cleared before the status is checked, so a
                            // non-200 reply also needs a fresh export from the user.
                            exportFile = null;
                            renamedFile = null;
                            outputZipFile = null;
                            currentZipName = "";
                            currentSerial = "";
                            canRetryTimer = false;
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // httpStatusCode is set in parseNetworkResponse, which Volley runs
                            // before it delivers this callback.
                            if (httpStatusCode == 200) {
                                // Only names starting with "Bulk", "mileage" or "history" mark
                                // records; a "sniff_" name skips marking but still clears the
                                // selection.
                                if (zipFileName.getName().startsWith("Bulk") || zipFileName.getName().startsWith("mileage") || zipFileName.getName().startsWith("history")) {
                                    for (int i = 0; i < carList.size(); i++) {
                                        // Each exported record gets status "1". With no exported
                                        // records, nothing is marked.
                                        database.setRecordStatus(appContext, carList.get(i).itemId, "1", isAuthenticationMode);
                                    }
                                    // For mileage uploads, in mileage mode each file in
                                    // Utils.usbFiles is deleted, failures are only logged, and the
                                    // upload is logged to the server with vinList.
                                    if (zipFileName.getName().startsWith("Bulk") || zipFileName.getName().startsWith("mileage")) {
                                        if (isAuthenticationMode) {
                                            try {
                                                for (int i = 0; i < Utils.usbFiles.size(); i++) {
                                                    com.github.mjdev.libaums.fs.UsbFile file = Utils.usbFiles.get(i);
                                                    file.delete();
                                                }
                                            } catch (Exception ex) {
                                                LogUtils.logDebug(TAG, "Failed to delete file." + ex.getMessage());
                                            }
                                        }
                                        sendUploadInfo(zipFileName, "success", vinList);
                                    }
                                }
                                selectedIds.clear();
                                refreshList();

                                // Mileage mode shows a short success text; history mode shows the
                                // zip path.
                                if (isAuthenticationMode) {
                                    showMessageDialog(activity, activity.getString(R.string.msg_uploaded_successfully_lite), getString(R.string.uploaded_successfully));
                                } else {
                                    showMessageDialog(activity, getString(R.string.msg_record_upload) + " " + zipFileName.getAbsoluteFile(), getString(R.string.export_car_list));
                                }

                                // Reconnect pusher by restarting its service after the upload.
                                try {
                                    PusherNotification.pusher.disconnect();
                                    Intent pusherIntent = new Intent(appContext, PusherNotification.class);
                                    stopService(pusherIntent);
                                    startService(pusherIntent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                showMessageDialog(activity, activity.getString(R.string.upload_error_msg), getString(R.string.upload_error_title));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtils.logDebug(TAG, "333 Exception- " + ex.getMessage());
                        }
                    }
                }, fileParams, params, header) {
                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        if (response != null) {
                            httpStatusCode = response.statusCode;
                        }
                        return super.parseNetworkResponse(response);
                    }
                };


                mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                        1, 1.0f));

                MyApplication.getInstance().addToRequestQueueWithDefaultTag(mMultipartRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showProgress(false);
            LogUtils.reportException(getApplicationContext(), TAG + "31", ex);
        }
    }

    /**
     * This method is used to send the uploaded file name and vins to the server
     */
    private void sendUploadInfo(final File zipFileName, final String fromRes, final ArrayList<String> vin_crc32) {

        LogUtils.logDebug(TAG, "7898789 Upload file vin is- " + vin_crc32.toString());

        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.ADD_MILEAGE_ZIP_LOG_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "File name upload response- " + response);
                vinList.clear();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("file", zipFileName.getName());

                // An empty list sends no "vin" parameter; for example ["a","b"] is sent as "a,b".
                if (vin_crc32.size() > 0) {
                    StringBuilder strVin = new StringBuilder();
                    for (int i = 0; i < vin_crc32.size(); i++) {
                        if (i == 0) {
                            strVin.append(vin_crc32.get(i));
                        } else {
                            strVin.append("," + vin_crc32.get(i));
                        }
                    }

                    LogUtils.logDebug(TAG, "969685 aryCRC32VIN- " + strVin.toString());

                    params.put("vin", strVin.toString());
                }
                LogUtils.logDebug(TAG, "969685 Header- " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("FromResponse", fromRes);
                params.put("Version", "v1");
                params.put("app_version", "" + Utils.getAppVersionName(appContext));
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));

        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * This method is used to delete folder recursively.
     */
    public void deleteRecursively(File fileOrDirectory) {
        try {
            if (fileOrDirectory.exists()) {
                if (fileOrDirectory.isDirectory()) {
                    File[] files = fileOrDirectory.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteRecursively(files[i]);
                        } else {
                            files[i].delete();
                        }
                    }
                }
                fileOrDirectory.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG + "32", ex);
        }
    }


    /**
     * This method is used to copy file from source to destination
     */
    private void copyFileFromPath(String source, File dest) {
        try {
            File sourceFile = new File(source);
            if (!sourceFile.exists()) {
                return;
            }
            FileChannel src = new FileInputStream(sourceFile).getChannel();
            FileChannel dst = new FileOutputStream(dest).getChannel();
            if ((dst != null) && (src != null)) {
                dst.transferFrom(src, 0, src.size());
            }
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG + "33", ex);
        }
    }


    /**
     * This method is used to show a message dialog with a single OK button
     */
    public void showMessageDialog(final Activity activity, String msg, String title) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = view.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);

            TextView tv_okey = view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));

            tv_dialog_content.setText(msg);
            tv_dialog_title.setText(title);

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    }catch (Exception ex){
                        LogUtils.logDebug(TAG, ex.getMessage());
                    }
                }
            });

            dialog.setContentView(view);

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
            LogUtils.reportException(getApplicationContext(), TAG + " 35 ", e);
        }
    }

    /**
     * This method is used to verify otp on server.
     */
    private void verifyOtp(final String zipFileName, final String otp_dialog, final boolean isMessageOtp) {
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.VERIFY_OTP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "33333 response- " + response.toString());

                try {
                    // This file is only checked and logged when its length is zero; the rest of
                    // the reply handling does not use it.
                    File zipFile = new File(baseDir, currentZipName);
                    if (zipFile.length() == 0) {
                        LogUtils.logDebug(TAG, "6565 33 file before rename size is- " + zipFile.length() + " - " + zipFile.getAbsolutePath());
                    }

                    UploadTokenResponse verifyOTPModel = new Gson().fromJson(response.toString(), UploadTokenResponse.class);
                    if (verifyOTPModel.statusCode == 1) {
                        Utils.putStringPref(appContext, "upload_token", verifyOTPModel.data.uploadToken);
                        Utils.putStringPref(appContext, "access_token", verifyOTPModel.data.accessToken);
                        LogUtils.logDebug(TAG, "Access Token received");
                        isServerMode = false;
                        new RenameFile().execute(zipFileName);
                    } else if (verifyOTPModel.statusCode == 0) {
                        Toast.makeText(appContext, verifyOTPModel.msg, Toast.LENGTH_SHORT).show();
                        showOtpDialog(activity, otp_dialog, isMessageOtp);
                    } else if (verifyOTPModel.statusCode == 8) {
                        Utils.logoutWithMessage(activity, verifyOTPModel.msg);
                    } else if (verifyOTPModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, verifyOTPModel.msg);
                    } else {
                        Toast.makeText(appContext, verifyOTPModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogUtils.reportException(getApplicationContext(), TAG + "36", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(appContext, getString(R.string.msg_auth_fail), Toast.LENGTH_SHORT).show();
                showOtpDialog(activity, otp_dialog, isMessageOtp);
                LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The code typed by the user is sent as "phoneOtp".
                params.put("phoneOtp", otp_dialog);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));

        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * This method is used to verify current access token from server
     * <pre>if the server does not accept it, a new OTP is requested</pre>
     */
    private void verifyToken() {
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.VERIFY_UPLOAD_TOKEN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "111111 response verify Token- " + response.toString());
                try {
                    UploadTokenResponse verifyOTPModel = new Gson().fromJson(response,
                            UploadTokenResponse.class);
                    if (verifyOTPModel.statusCode == 1) {
                        Utils.putStringPref(appContext, "upload_token", verifyOTPModel.data.uploadToken);
                        showOtpDialog(activity, "", false);
                    } else if (verifyOTPModel.statusCode == 8) {
                        Utils.logoutWithMessage(activity, verifyOTPModel.msg);
                    } else if (verifyOTPModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, verifyOTPModel.msg);
                    } else {
                        requestOtp();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogUtils.reportException(getApplicationContext(), TAG + "391", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
                showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the stored access token; when none is stored, an empty string is sent.
                params.put("token", Utils.getStringPref(appContext, "access_token", ""));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));

        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * loaderDialog belongs to showLoader, loadingDialog to showProgress and exportDialog to
     * showVerifyProgress; each is created on first use.
     */
    MaterialProgressDialog loaderDialog;
    private ProgressDialog loadingDialog, exportDialog;

    /**
     * Requests a code with an empty body. On status 1 the countdown is set to 2 * 60000 = 120000
     * ms and the dialog opens with the returned code and isOTP true.
     */
    private void requestOtp() {
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.SEND_OTP_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.logDebug(TAG, "22222 response- " + response.toString());
                        try {
                            PhoneOtpResponse sendOTPModel = new Gson().fromJson(response.toString(), PhoneOtpResponse.class);
                            if (sendOTPModel.statusCode == 1) {
                                otpTimeoutMillis = 2 * 60000;
                                showOtpDialog(activity, sendOTPModel.phoneOtp, true);
                            } else if (sendOTPModel.statusCode == 8) {
                                Utils.logoutWithMessage(activity, sendOTPModel.msg);
                            } else if (sendOTPModel.statusCode == 99) {
                                Utils.showErrorDialog(activity, sendOTPModel.msg);
                            } else {
                                Toast.makeText(appContext, sendOTPModel.msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            LogUtils.reportException(getApplicationContext(), TAG + "39", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
                        showProgress(false);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * Total time and interval are both 3 * 60000 = 180000 ms, so each run makes one refreshToken
     * call; onFinish either starts another run or clears the stored tokens.
     */
    private void startInactivityTimer() {
        countDownTimer = new CountDownTimer(3 * 60000, 3 * 60000) {

            @Override
            public void onTick(long l) {
                refreshToken();
            }

            @Override
            public void onFinish() {
                if (canRetryTimer) {
                    startInactivityTimer();
                } else {
                    // Once retrying stops, the stored access and refresh tokens are cleared, so a
                    // later export needs a new code.
                    Utils.putStringPref(appContext, "access_token", "");
                    Utils.putStringPref(appContext, "refresh_token", "");
                }
            }
        }.start();
    }

    /**
     * Posts the stored access token to the token update endpoint; the reply is only logged and
     * nothing is stored from it.
     */
    private void refreshToken() {
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.UPDATE_UPLOAD_TOKEN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.logDebug(TAG, "1212 response- " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logDebug(TAG, "123 VolleyError- " + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", Utils.getStringPref(appContext, "access_token", ""));
                LogUtils.logDebug(TAG, "44444 - refresh_token" + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * With goToMain set, back restarts MainActivity in a cleared task; otherwise a non-empty
     * search is cleared first, which also reloads the list, and only then does back finish the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (goToMain) {
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (searchInput.length() > 0) {
            searchInput.setText("");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Creates a non-cancelable ProgressDialog on first use; later calls only show or dismiss it.
     * show is skipped while it is already visible.
     */
    private void showProgress(boolean isShow) {
        if (loadingDialog != null) {
            if (isShow && !loadingDialog.isShowing())
                loadingDialog.show();
            else if (!isShow)
                loadingDialog.dismiss();
        } else {
            loadingDialog = new ProgressDialog(activity, R.style.MyAlertDialogStyle);
            loadingDialog.setMessage(getString(R.string.progress_text));
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (isShow && !loadingDialog.isShowing())
                loadingDialog.show();
            else
                loadingDialog.dismiss();
        }
    }

    /**
     * Same pattern as showProgress but with the verification text; this dialog keeps the default
     * cancel behavior.
     */
    private void showVerifyProgress(boolean isShow) {
        if (exportDialog != null) {
            if (isShow && !exportDialog.isShowing())
                exportDialog.show();
            else
                exportDialog.dismiss();
        } else {
            exportDialog = new ProgressDialog(activity, R.style.MyAlertDialogStyle);
            exportDialog.setMessage(getString(R.string.progress_text_verify));
            if (isShow && !exportDialog.isShowing())
                exportDialog.show();
            else
                exportDialog.dismiss();
        }
    }

    /**
     * The loader is created once and its color is set on every show; hiding before the first show
     * does nothing. Errors in the dialog are logged.
     */
    private void showLoader(boolean isShow) {
        try {
            if (isShow) {
                if (loaderDialog == null) {
                    loaderDialog = new MaterialProgressDialog(activity);
                }
                int color = Color.parseColor("#009fe3");
                loaderDialog.setLoaderColor(color);
                loaderDialog.run();
            } else {
                if (loaderDialog != null) {
                    loaderDialog.ClosePD();
                }
            }
        } catch (Exception e) {
            try {
                LogUtils.logException(e);
            } catch (Exception logError) {
                LogUtils.logException(logError);
            }
        }
    }

    /**
     * Request code 100 comes from the settings screen opened by showNoConnectionDialog; returning
     * always retries startExport(true), with no new network check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            startExport(true);
        }
    }

    /**
     * Offers the system settings screen; yes opens it with request code 100 so the export resumes
     * when the user returns.
     */
    public void showNoConnectionDialog(final Activity context) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_dialog_content.setText(getString(R.string.connection_not_available));
            tv_dialog_title.setText(getString(R.string.connection_title));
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
                        Intent i = new Intent(Settings.ACTION_SETTINGS);
                        startActivityForResult(i, 100);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG + "41", e);
        }
    }

    /**
     * Only code 97 is handled. When storage write is granted, the location is read if allowed and
     * the export button click runs again. Permission names and results are paired by index.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 97) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            LocationTracker gpsTracker = new LocationTracker(appContext);
                            this.latitude = gpsTracker.getLatitude();
                            this.longitude = gpsTracker.getLongitude();
                            LogUtils.logDebug(TAG, "Location granted lat-" + latitude + " lon-" + longitude);
                        }
                        onClick(exportButton);
                    }
                }
            }
        }
    }

    /**
     * When a rationale is due for write storage, write and location are requested; for read only,
     * read alone; otherwise all three are requested.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(final int permission_constant) {
        LogUtils.logDebug(TAG, "Is in permission dialog");
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION}, permission_constant);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permission_constant);
        } else {
            LogUtils.logDebug(TAG, "Is in permission dialog 3 ");
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION}, permission_constant);
        }
    }

    /**
     * Before Android M there are no runtime permissions, so true is returned; from M on both read
     * and write storage must be granted.
     */
    public boolean hasStoragePermissions() {
        boolean isCheck = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permissions only exist from Marshmallow on
            isCheck = true;
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return isCheck;
    }

    /**
     * Reloads the login model, so a serial number bound in RegisterActivity is seen on the next
     * export check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        customer = Utils.getLoginModel(appContext);
    }

    /**
     * Renames the working folder to its final name in baseDir, zips its contents and uploads the
     * zip. An empty zip is retried once and then abandoned with a notice.
     */
    private class RenameFile extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... info) {
            try {
                String fileInfo = "";
                if (Utils.isValidString(info[0])) {
                    fileInfo = "(" + info[0] + ")_";
                }
                // Spaces in the info part become underscores; with info "a b" the part is
                // "(a_b)_".
                fileInfo = fileInfo.replace(" ", "_");
                // For prefix "mileage_", user "ab", no info and 3 selected, the name is
                // "mileage_ab_3_" followed by the timestamp, before "Bulk_" is added below.
                currentSerial = filePrefix + userName + "_" + fileInfo + selectedIds.size() + "_" + dateFormat.format(calendar.getTime());

                // Sniff exports use a "Sniff File" folder next to baseDir, which is created if
                // missing.
                if (filePrefix.startsWith("sniff")) {
                    baseDir = new File(baseDir.getParent() + "/Sniff File");
                    if (!baseDir.exists()) {
                        baseDir.mkdirs();
                    }
                }

                // Mileage names get "Bulk_", which uploadZipFile checks when it decides to mark
                // records and log the upload.
                if (filePrefix.startsWith("mileage")) {
                    currentSerial = "Bulk_" + currentSerial;
                }
                renamedFile = new File(baseDir, currentSerial);
                LogUtils.logDebug(TAG, "0022-1 New file name is- " + renamedFile.getAbsolutePath());
                LogUtils.logDebug(TAG, "0022-1 New file name is- " + renamedFile.getAbsolutePath());
                // The rename result is not checked. If the folder was not moved, renamedFile has
                // no listing, the loop throws into the catch and the zip stays empty, which
                // onPostExecute treats as a failure.
                exportFile.renameTo(renamedFile);
                // Zip the renamed folder
                ZipParameters parameters = new ZipParameters();
                parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                outputZipFile = new File(baseDir, currentSerial + ".zip");
                // zip4j adds each file and subfolder of the renamed folder at the top level of the
                // zip with normal deflate compression.
                ZipFile zipFile = new ZipFile(outputZipFile);
                File[] filesList = renamedFile.listFiles();
                for (File file : filesList) {
                    if (file.isFile()) {
                        zipFile.addFile(file, parameters);
                    } else if (file.isDirectory()) {
                        zipFile.addFolder(file, parameters);
                    }
                }
                LogUtils.logDebug(TAG, "0022-1 New file name is- " + renamedFile.getAbsolutePath());
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "IOException in move file- " + e.getMessage());
                LogUtils.reportException(appContext, TAG + "38", e);
            }
            // The info string is returned so a retry can rebuild the same name.
            return info[0];
        }

        @Override
        protected void onPostExecute(String info) {
            try {
                File from = new File(baseDir, currentZipName);
                // A non-empty zip removes the old file, deletes the renamed folder and uploads. An
                // empty one is retried once with isServerMode, and a second empty result clears
                // the export state.
                if (outputZipFile.length() != 0) {
                    if (from.exists()) {
                        boolean isDelete = from.delete();
                        if (isDelete) {
                            LogUtils.logDebug(TAG, "4488 2 Is file delete ");
                        } else {
                            LogUtils.logDebug(TAG, "4488 2 Is file not delete ");
                        }
                    }

                    deleteRecursively(renamedFile);

                    uploadZipFile(outputZipFile);
                } else {
                    if (!isServerMode) {
                        isServerMode = true;
                        new RenameFile().execute(info);
                    } else {
                        showProgress(false);
                        showMessageDialog(activity, getString(R.string.msg_file_empty), getString(R.string.title_file_empty));

                        exportFile = null;
                        renamedFile = null;
                        outputZipFile = null;
                        currentZipName = "";
                        currentSerial = "";
                        isServerMode = false;

                        canRetryTimer = false;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    }
                }
            } catch (
                    Exception e) {
                LogUtils.logDebug(TAG, "0002 Exception- " + e.getMessage());
            }
        }

    }

    /**
     * Writes the given file paths into one flat zip named "Combo_" plus a timestamp under the
     * export folder, then shows its path. The name is fixed when the task object is created.
     */
    private class FilesComboZipTask extends AsyncTask<ArrayList<String>, Integer, ArrayList<String>> {

        final File directory = new File(Environment.getExternalStorageDirectory() + "/" + exportFolderName + "/");
        final File zipFileName = new File(directory, "Combo_" + dateFormat.format(calendar.getTime()) + ".zip");

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {
            try {
                ArrayList<String> file_path = params[0];
                FileOutputStream dest = new FileOutputStream(zipFileName);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                byte data[] = new byte[6144];

                LogUtils.logDebug(TAG, "zip_files_final==>" + file_path.toString());

                for (int i = 0; i < file_path.size(); i++) {
                    try {
                        LogUtils.logDebug("Compress", "Adding: " + file_path.get(i));
                        FileInputStream fi = new FileInputStream(file_path.get(i));
                        BufferedInputStream origin = new BufferedInputStream(fi, 6144);
                        LogUtils.logDebug(TAG, "zip name- " + file_path.get(i).substring(file_path.get(i).lastIndexOf("/") + 1));
                        // The entry name is the part after the last slash, so "/a/b/c.csv" is
                        // stored as "c.csv".
                        ZipEntry entry = new ZipEntry(file_path.get(i).substring(file_path.get(i).lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;
                        while ((count = origin.read(data, 0, 6144)) != -1) {
                            out.write(data, 0, count);
                        }
                        origin.close();
                    } catch (IOException e) {
                        LogUtils.logDebug(TAG, "IOException- " + e.getMessage());
                    }
                }

                out.close();
            } catch (Exception e) {
                showLoader(false);
                e.printStackTrace();
                LogUtils.reportException(getApplicationContext(), TAG + "34", e);
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            try {
                // The path is shown only when the zip exists; otherwise the failure is only
                // logged.
                if (zipFileName.exists()) {
                    showLoader(false);
                    showMessageDialog(activity, String.format(activity.getString(R.string.file_create_at), zipFileName + ""), getString(R.string.export_data));
                } else {
                    LogUtils.logDebug(TAG, "zip_created==>false");
                }
                super.onPostExecute(strings);
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "0001 Exception- " + e.getMessage());
            }
        }
    }


    /**
     * Converts the head entry of exportItems each pass, then after 1000 ms removes it and runs
     * again. When the queue is empty, FilesComboTask starts with carList.
     */
    private class MoveImageFile extends AsyncTask<ArrayList<CarDetails>, Integer, ArrayList<CarDetails>> {

        @Override
        protected ArrayList<CarDetails> doInBackground(ArrayList<CarDetails>... params) {
            try {

                if (exportItems != null && exportItems.size() > 0) {

                    ImageModel2 fileModel = exportItems.get(0);

                    File fileSource = new File(fileModel.srcDir);

                    // Re-encode the image as a low-quality JPEG at the destination path
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // decodeFile returns null for a missing or unreadable image, and compress then
                    // throws; the error is reported and the entry is still removed in
                    // onPostExecute.
                    Bitmap bitmap = BitmapFactory.decodeFile(fileSource.getAbsolutePath(), bmOptions);
                    Log.e(TAG, "convertImage: -----------bitmap: " + bitmap);
                    FileOutputStream out = new FileOutputStream(fileModel.dstDir);
                    try {
                        // Quality 30 of 100, so exported images are much smaller than the source
                        // files.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                    } finally {
                        out.close();
                    }
                }
            } catch (Exception ex) {
                LogUtils.reportException(appContext, TAG + "26", ex);
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(final ArrayList<CarDetails> aryIdList) {
            try {

                // The next pass starts from a Handler on the main thread after 1000 ms, so
                // conversions run strictly one after another.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (exportItems != null && exportItems.size() > 0) {
                            exportItems.remove(0);
                            new MoveImageFile().execute(aryIdList);
                        } else {
                            new FilesComboTask().execute(carList);
                        }

                    }
                }, 1000);

            } catch (Exception ex) {
                LogUtils.logDebug(TAG, "0005 Exception- " + ex.getMessage());
            }
        }
    }

    /**
     * Writes every CarDetails in the given list as one row of a single CSV file in exportFile, off
     * the main thread.
     *
     * Runs after all cars are written and any images are moved. Its completion starts the zip
     * step.
     */
    private class FilesComboTask extends AsyncTask<ArrayList<CarDetails>, Integer, ArrayList<CarDetails>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<CarDetails> doInBackground(ArrayList<CarDetails>... params) {
            try {
                ArrayList<CarDetails> aryCarDetails = params[0];
                LogUtils.logDebug(TAG, "Id array size = " + aryCarDetails.size());

                ArrayList<String> aryFilepath = new ArrayList<>();
                Calendar cal = Calendar.getInstance();

                ArrayList<MetaDataField> aryMetaDataField = Utils.getCoupleListWithLabel(activity,
                        Utils.getStringPref(appContext, "table_name", ""));

                String createFileText;
                File createFilePath;
                // The combined CSV is named "multi_" plus a timestamp and sits directly in the
                // working folder.
                createFilePath = new File(exportFile, "multi_" + dateFormat.format(cal.getTime()) + ".csv");
                try {
                    if (!exportFile.exists()) exportFile.mkdir();
                    if (!createFilePath.exists()) createFilePath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtils.reportCrash(getApplicationContext(), TAG + "16", "12 is in CreateComboCSVFile -" + e.getMessage());
                }
                createFileText = createFilePath.getAbsolutePath();
                aryFilepath.add(createFileText);
                LogUtils.logDebug(TAG, "Create file path is- " + createFilePath.toString());

                FileWriter fileWriter = null;
                try {
                    fileWriter = new FileWriter(createFilePath);
                    // Every cell, including the last one, is followed by a comma, so each header
                    // and data line ends with a trailing comma before its newline.
                    fileWriter.append("Created Date");
                    fileWriter.append(',');
                    fileWriter.append("Modified Date");
                    fileWriter.append(',');
                    fileWriter.append(getString(R.string._original_vin));
                    fileWriter.append(',');
                    for (int i = 0; i < aryMetaDataField.size(); i++) {
                        LogUtils.logDebug(TAG, "data_field==>" + aryMetaDataField.get(i).fieldName);
                        if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.vin)))
                            fileWriter.append(getString(R.string._vin));
                        else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.year)))
                            fileWriter.append(getString(R.string._year));
                        else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.make)))
                            fileWriter.append(getString(R.string._make));
                        else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.brand)))
                            fileWriter.append(getString(R.string._brand));
                        else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.model)))
                            fileWriter.append(getString(R.string._model));
                        else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.mileage))) {
                            fileWriter.append(getString(R.string._mileage));
                            fileWriter.append(',');
                            fileWriter.append(getString(R.string._mileageUnit));
                        } else
                            fileWriter.append(aryMetaDataField.get(i).fieldName);
                        fileWriter.append(',');
                    }
                    fileWriter.append("User Name");
                    fileWriter.append(',');
                    fileWriter.append("Mobile ID");
                    fileWriter.append(',');
                    fileWriter.append("App Version");
                    fileWriter.append(',');
                    fileWriter.append("Device Type");
                    fileWriter.append(',');
                    fileWriter.append("Latitude");
                    fileWriter.append(',');
                    fileWriter.append("Longitude");
                    fileWriter.append(',');
                    fileWriter.append("Phone");
                    fileWriter.append(',');
                    fileWriter.append("Email");
                    fileWriter.append(',');
                    fileWriter.append('\n');

                    // scanDate must be a numeric millisecond string; a non-numeric value throws,
                    // the inner catch reports suffix "17" and the file stays as written so far.
                    int curDateCount = 0;

                    for (int i = 0; i < aryCarDetails.size(); i++) {
                        CarDetails carDetailsModel = aryCarDetails.get(i);
                        long dateTime = Long.parseLong(carDetailsModel.scanDate);
                        String scanDate = Utils.formatDate(dateTime, "dd-MM-yyyy");
                        String curDate = Utils.formatDate(new Date().getTime(), "dd-MM-yyyy");
                        if (scanDate.equals(curDate)) {
                            curDateCount++;
                        }
                        LogUtils.logDebug(TAG, "858585 scanDate- " + scanDate + " curDate- " + curDate);
                    }

                    for (int i = 0; i < aryCarDetails.size(); i++) {
                        CarDetails carDetailsModel = aryCarDetails.get(i);

                        long createdDateTime = Long.parseLong(carDetailsModel.createdDate);
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(createdDateTime);
                        // Created dates are quoted because the formatted value contains spaces.
                        fileWriter.append("\"" + displayDateFormat.format(cal2.getTime()) + "\"");
                        fileWriter.append(',');
                        long dateTime = Long.parseLong(carDetailsModel.lastScanDate);
                        // A modified date before the created date falls back to the created date
                        if (dateTime < createdDateTime) {
                            fileWriter.append("\"" + displayDateFormat.format(cal2.getTime()) + "\"");
                        } else {
                            cal2 = Calendar.getInstance();
                            cal2.setTimeInMillis(dateTime);
                            fileWriter.append("\"" + displayDateFormat.format(cal2.getTime()) + "\"");
                        }
                        fileWriter.append(',');
                        // The unmasked field1 is written unquoted as the original VIN column.
                        fileWriter.append(carDetailsModel.field1);
                        fileWriter.append(',');

                        for (int j = 0; j < aryMetaDataField.size(); j++) {
                            MetaDataField metaDataFieldModel = aryMetaDataField.get(j);

                            LogUtils.logDebug(TAG, "file data-" + carDetailsModel.toString());

                            // field1 goes through Utils.maskText with range 0 to length minus 5
                            // and the character 'x'; for a 17-character value the range ends at
                            // 12.
                            if (metaDataFieldModel.position == 0) {
                                String maskVinNumber = Utils.maskText(carDetailsModel.field1, 0,
                                        carDetailsModel.field1.length() - 5, 'x');
                                if (Utils.isValidString(maskVinNumber))
                                    fileWriter.append("\"" + maskVinNumber + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 1) {
                                if (Utils.isValidString(carDetailsModel.field2))
                                    fileWriter.append("\"" + carDetailsModel.field2 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 2) {
                                if (Utils.isValidString(carDetailsModel.field3))
                                    fileWriter.append("\"" + carDetailsModel.field3 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 3) {
                                if (Utils.isValidString(carDetailsModel.field4))
                                    fileWriter.append("\"" + carDetailsModel.field4 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 4) {
                                if (Utils.isValidString(carDetailsModel.field5))
                                    fileWriter.append("\"" + carDetailsModel.field5 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 5) {
                                // Mileage value without its unit, then the raw value with the unit
                                String mileage = carDetailsModel.field6;
                                // The unit word is removed and then all spaces, so "12 345 Km"
                                // becomes "12345"; the raw value with its unit follows in the next
                                // column.
                                if (carDetailsModel.field6.contains("Mile")) {
                                    mileage = mileage.replace("Mile", "");
                                } else if (carDetailsModel.field6.contains("Km")) {
                                    mileage = mileage.replace("Km", "");
                                }
                                mileage = mileage.replace(" ", "");
                                if (Utils.isValidString(mileage))
                                    fileWriter.append("\"" + mileage + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                                if (Utils.isValidString(carDetailsModel.field6))
                                    fileWriter.append("\"" + carDetailsModel.field6 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 6) {
                                if (Utils.isValidString(carDetailsModel.field7))
                                    fileWriter.append("\"" + carDetailsModel.field7 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 7) {
                                if (Utils.isValidString(carDetailsModel.field8))
                                    fileWriter.append("\"" + carDetailsModel.field8 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 8) {
                                if (Utils.isValidString(carDetailsModel.field9))
                                    fileWriter.append("\"" + carDetailsModel.field9 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 9) {
                                if (Utils.isValidString(carDetailsModel.field10))
                                    fileWriter.append("\"" + carDetailsModel.field10 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 10) {
                                if (Utils.isValidString(carDetailsModel.field11))
                                    fileWriter.append("\"" + carDetailsModel.field11 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 11) {
                                if (Utils.isValidString(carDetailsModel.field12))
                                    fileWriter.append("\"" + carDetailsModel.field12 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 12) {
                                if (Utils.isValidString(carDetailsModel.field13))
                                    fileWriter.append("\"" + carDetailsModel.field13 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 13) {
                                if (Utils.isValidString(carDetailsModel.field14))
                                    fileWriter.append("\"" + carDetailsModel.field14 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 14) {
                                if (Utils.isValidString(carDetailsModel.field15))
                                    fileWriter.append("\"" + carDetailsModel.field15 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 15) {
                                if (Utils.isValidString(carDetailsModel.field16))
                                    fileWriter.append("\"" + carDetailsModel.field16 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 16) {
                                if (Utils.isValidString(carDetailsModel.field17))
                                    fileWriter.append("\"" + carDetailsModel.field17 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 17) {
                                if (Utils.isValidString(carDetailsModel.field18))
                                    fileWriter.append("\"" + carDetailsModel.field18 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 18) {
                                if (Utils.isValidString(carDetailsModel.field19))
                                    fileWriter.append("\"" + carDetailsModel.field19 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 19) {
                                if (Utils.isValidString(carDetailsModel.field20))
                                    fileWriter.append("\"" + carDetailsModel.field20 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 20) {
                                if (Utils.isValidString(carDetailsModel.field21))
                                    fileWriter.append("\"" + carDetailsModel.field21 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 21) {
                                if (Utils.isValidString(carDetailsModel.field22))
                                    fileWriter.append("\"" + carDetailsModel.field22 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 22) {
                                if (Utils.isValidString(carDetailsModel.field23))
                                    fileWriter.append("\"" + carDetailsModel.field23 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 23) {
                                if (Utils.isValidString(carDetailsModel.field24))
                                    fileWriter.append("\"" + carDetailsModel.field24 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 24) {
                                if (Utils.isValidString(carDetailsModel.field25))
                                    fileWriter.append("\"" + carDetailsModel.field25 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 25) {
                                if (Utils.isValidString(carDetailsModel.field26))
                                    fileWriter.append("\"" + carDetailsModel.field26 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 26) {
                                if (Utils.isValidString(carDetailsModel.field27))
                                    fileWriter.append("\"" + carDetailsModel.field27 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 27) {
                                if (Utils.isValidString(carDetailsModel.field28))
                                    fileWriter.append("\"" + carDetailsModel.field28 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 28) {
                                if (Utils.isValidString(carDetailsModel.field29))
                                    fileWriter.append("\"" + carDetailsModel.field29 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 29) {
                                if (Utils.isValidString(carDetailsModel.field30))
                                    fileWriter.append("\"" + carDetailsModel.field30 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 30) {
                                if (Utils.isValidString(carDetailsModel.field31))
                                    fileWriter.append("\"" + carDetailsModel.field31 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 31) {
                                if (Utils.isValidString(carDetailsModel.field32))
                                    fileWriter.append("\"" + carDetailsModel.field32 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 32) {
                                if (Utils.isValidString(carDetailsModel.field33))
                                    fileWriter.append("\"" + carDetailsModel.field33 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 33) {
                                if (Utils.isValidString(carDetailsModel.field34))
                                    fileWriter.append("\"" + carDetailsModel.field34 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            } else if (metaDataFieldModel.position == 34) {
                                if (Utils.isValidString(carDetailsModel.field35))
                                    fileWriter.append("\"" + carDetailsModel.field35 + "\"");
                                else
                                    fileWriter.append("\"-\"");
                                fileWriter.append(',');
                            }
                        }
                        // The user, device, app version, device type and location columns follow
                        // the metadata columns in the same order as the header.
                        fileWriter.append("\"" + userName + "\"");
                        fileWriter.append(',');
                        fileWriter.append("\"" + Utils.getStringPref(appContext, "android_id", "") + "\"");
                        fileWriter.append(',');
                        fileWriter.append("\"" + Utils.getAppVersionName(appContext) + "\"");
                        fileWriter.append(',');
                        fileWriter.append("\"Android\"");
                        fileWriter.append(',');
                        fileWriter.append("\"" + latitude + "\"");
                        fileWriter.append(',');
                        fileWriter.append("\"" + longitude + "\"");
                        fileWriter.append(',');
                        // Without a login model, phone and email are written as empty quoted
                        // values instead of "-".
                        if (customer != null) {
                            String phone = customer.data.get(0).countryCode + customer.data.get(0).mobile;
                            if (Utils.isValidString(phone))
                                fileWriter.append("\"" + phone + "\"");
                            else
                                fileWriter.append("\"-\"");
                            fileWriter.append(',');
                            if (Utils.isValidString(customer.data.get(0).email))
                                fileWriter.append("\"" + customer.data.get(0).email + "\"");
                            else
                                fileWriter.append("\"-\"");
                            fileWriter.append(',');
                        } else {
                            fileWriter.append("\"\"");
                            fileWriter.append(',');
                            fileWriter.append("\"\"");
                            fileWriter.append(',');
                        }
                        fileWriter.append('\n');
                    }
                    // The writer is closed here and again in finally; closing an already closed
                    // FileWriter has no effect.
                    fileWriter.close();
                } catch (Exception e) {
                    LogUtils.reportException(getApplicationContext(), TAG + "17", e);
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.reportException(getApplicationContext(), TAG + "18", e);
            }
            return params[0];
        }


        @Override
        protected void onPostExecute(ArrayList<CarDetails> aryIdList) {
            try {
                // The next step is FilesZipComboTask, which decides between a local zip and an
                // upload.
                new FilesZipComboTask().execute();
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "00054 Exception- " + e.getMessage());
                LogUtils.reportException(getApplicationContext(), TAG + "124", e);
            }
        }

        @Override
        protected void onCancelled() {
            LogUtils.logDebug(TAG, "Cancelled");
            super.onCancelled();
        }
    }

    private class FilesZipComboTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // baseDir is set here for the rename tasks that come after this step.
                baseDir = new File(Environment.getExternalStorageDirectory() + "/" + exportFolderName + "/");

                // Two entries per selected car plus the combined CSV are expected; 3 cars give 7.
                // The result is only logged and does not stop the export.
                int fileCount = (selectedIds.size() * 2) + 1;
                boolean isSuccess = verifyFileCount(exportFile, fileCount);

                LogUtils.logDebug(TAG, "1010 6 file count is- " + isSuccess);

                LogUtils.logDebug(TAG, "6565 011 file after rename size is- " + exportFile.getAbsolutePath());

                // Only a local export is zipped here, as a sibling of the working folder named
                // after it plus ".zip".
                if (!isMultiPart) {

                    // Deflate compression at normal level
                    ZipParameters zipParameters = new ZipParameters();
                    zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                    zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);


                    outputZipFile = new File(exportFile.getAbsolutePath() + ".zip");
                    ZipFile zipFile = new ZipFile(outputZipFile);

                    File[] fileList = exportFile.listFiles();
                    for (File filename : fileList) {
                        if (filename.isFile()) {
                            zipFile.addFile(filename, zipParameters);
                        } else if (filename.isDirectory()) {
                            zipFile.addFolder(filename, zipParameters);
                        }
                    }
                }

            } catch (Exception ex) {
                showProgress(false);
                Log.e(TAG, "6565 4 Exception- " + ex.getMessage());
                LogUtils.reportException(getApplicationContext(), TAG + "28", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            try {

                // Uploads wait 2000 ms; a zero length reruns the export once while exportPending
                // is true. History mode then renames and zips, mileage mode requests a code.
                if (isMultiPart) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (exportFile.length() == 0) {
                                LogUtils.logDebug(TAG, "6565 11 Main file zipFileName size is- " + exportFile.length());
                                LogUtils.reportCrash(getApplicationContext(), TAG, "6565 11 Main file zipFileName size is- " + exportFile.length() + " isFirst- " + exportPending);
                                // Retry the export once when the combined file came out empty
                                if (exportPending) {
                                    exportPending = false;
                                    exportSelectedFiles();
                                    return;
                                }
                            }

                            if (!isAuthenticationMode) {
                                new RenameHistoryFile().execute("");
                            } else {
                                requestOtp();
                            }
                        }
                    }, 2000);
                } else {
                    deleteRecursively(renamedFile);
                    showProgress(false);

                    // A local export ends by showing the path of the zip made in doInBackground.
                    showMessageDialog(activity, String.format(activity.getString(R.string.file_create_at), "" + outputZipFile.getAbsolutePath()), getString(R.string.export_data));
                }
            } catch (Exception ex) {
                LogUtils.logDebug(TAG, "0006 Exception- " + ex.getMessage());
            }
        }
    }

    /**
     * Renames the working folder to prefix, user name, selection count and timestamp with no
     * "Bulk_" or info part, zips it and shows the zip path. Nothing is uploaded here.
     */
    private class RenameHistoryFile extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                currentSerial = filePrefix + userName + "_" + selectedIds.size() + "_" + dateFormat.format(calendar.getTime());
                renamedFile = new File(baseDir, currentSerial);
                LogUtils.logDebug(TAG, "0022-1 New file name is- " + renamedFile.getAbsolutePath());
                exportFile.renameTo(renamedFile);

                LogUtils.logDebug(TAG, "0022-1 New file name is- " + exportFile.getAbsolutePath());

                ZipParameters zipParameters = new ZipParameters();
                zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

                outputZipFile = new File(baseDir, currentSerial + ".zip");
                ZipFile zipFile = new ZipFile(outputZipFile);

                File[] fileList = renamedFile.listFiles();
                for (File filename : fileList) {
                    if (filename.isFile()) {
                        zipFile.addFile(filename, zipParameters);
                    } else if (filename.isDirectory()) {
                        zipFile.addFolder(filename, zipParameters);
                    }
                }

                LogUtils.logDebug(TAG, "0022-1 New file name is- " + currentSerial);
            } catch (Exception ex) {
                LogUtils.logDebug(TAG, "IOException in move file- " + ex.getMessage());
                LogUtils.reportException(appContext, TAG + "38", ex);
            }

            // The returned path points to the zip; onPostExecute shows it only when the zip is
            // non-empty.
            return outputZipFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String params) {
            try {
                // The renamed folder is deleted before the size check, so only the zip remains.
                deleteRecursively(renamedFile);
                File mainZipFile = new File(params);
                LogUtils.logDebug(TAG, "4488 2 Create last zip file name- " + mainZipFile.getAbsolutePath());
                showProgress(false);
                // An empty zip closes the progress dialog without a message and keeps the export
                // state.
                if (mainZipFile.length() != 0) {

                    exportFile = null;
                    renamedFile = null;
                    currentZipName = "";
                    currentSerial = "";

                    showMessageDialog(activity, getString(R.string.msg_record_upload) + " " + params, getString(R.string.export_car_inventory));

                }
            } catch (Exception ex) {
                LogUtils.logDebug(TAG, "0002 Exception- " + ex.getMessage());
            }
        }
    }


    String currentVin;
    /**
     * currentVin and currentDirectory keep the masked VIN and folder of the car FilesTask handled
     * last.
     */
    File currentDirectory;
    long timeMillis = 0L;


    /**
     * Handles the head car of the list per pass: writes its CSV into a folder named by the masked
     * VIN and queues its images. onPostExecute removes the head and reruns until the list is
     * empty.
     */
    private class FilesTask extends AsyncTask<ArrayList<CarDetails>, Integer, ArrayList<CarDetails>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<CarDetails> doInBackground(ArrayList<CarDetails>[] arrayLists) {
            FileWriter fw = null;
            ArrayList<CarDetails> aryIdList = null;
            try {
                if (arrayLists.length > 0) {
                    aryIdList = arrayLists[0];
                    if (aryIdList.size() > 0) {
                        Calendar cal = Calendar.getInstance();
                        CarDetails carDetailsModel = aryIdList.get(0);
                        // Utils.maskText gets the range 0 to length minus 5 with 'x'; its result
                        // names the car's folder and fills the VIN column.
                        String vin_mask = Utils.maskText(carDetailsModel.field1, 0, carDetailsModel.field1.length() - 5, 'x');
                        ArrayList<MetaDataField> aryMetaDataField;
                        aryMetaDataField = Utils.getCoupleListWithLabel(activity, Utils.getStringPref(appContext, "table_name", ""));

                        // Two cars with the same masked value share one folder.
                        File directory = new File(exportFile + "/" + vin_mask + "/");
                        currentDirectory = null;
                        currentDirectory = directory;
                        currentVin = vin_mask;
                        vinList.add(vin_mask);
                        LogUtils.logDebug(TAG, "Directory path: " + directory);
                        if (!directory.exists()) {
                            directory.mkdirs();
                        }

                        // The CSV name is a timestamp to the second, so two cars in one folder
                        // within the same second share a file.
                        File testFile = new File(directory, dateFormat.format(cal.getTime()) + ".csv");
                        try {
                            boolean isCreated = testFile.createNewFile();
                            if (!testFile.exists()) {
                                LogUtils.reportCrash(getApplicationContext(), TAG + "6464 0033", "csv is not create- " + testFile.getAbsolutePath() + " - " + isCreated);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        fw = new FileWriter(testFile);

                        fw.append("Created Date");
                        fw.append(',');

                        fw.append("Modified Date");
                        fw.append(',');

                        fw.append(getString(R.string._original_vin));
                        fw.append(',');

                        for (int i = 0; i < aryMetaDataField.size(); i++) {
                            LogUtils.logDebug(TAG, "data_field==>" + aryMetaDataField.get(i).fieldName);

                            if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.vin)))
                                fw.append(getString(R.string._vin));
                            else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.year)))
                                fw.append(getString(R.string._year));

                            else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.make)))
                                fw.append(getString(R.string._make));
                            else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.brand)))
                                fw.append(getString(R.string._brand));
                            else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.model)))
                                fw.append(getString(R.string._model));
                            else if (aryMetaDataField.get(i).fieldName.equals(getString(R.string.mileage))) {
                                fw.append(getString(R.string._mileage));
                                fw.append(',');
                                fw.append(getString(R.string._mileageUnit));
                            } else
                                fw.append(aryMetaDataField.get(i).fieldName);
                            fw.append(',');
                        }
                        //Export user name and mobile id to csv file
                        fw.append("User Name");
                        fw.append(',');
                        fw.append("Mobile ID");
                        fw.append(',');
                        fw.append("App Version");
                        fw.append(',');
                        fw.append("Device Type");
                        fw.append(',');
                        fw.append("Latitude");
                        fw.append(',');
                        fw.append("Longitude");
                        fw.append(',');

                        fw.append("Phone");
                        fw.append(',');
                        fw.append("Email");
                        fw.append(',');

                        ArrayList<ImageModel2> aryImg = new ArrayList<>();

                        // image1 is parsed into image entries; entries whose files are missing are
                        // dropped before any headers are written.
                        if (Utils.isValidString(carDetailsModel.image1)) {
                            aryImg = Utils.parseTemplates(carDetailsModel.image1);
                            if (aryImg != null && aryImg.size() > 0) {
                                // drop images whose file is missing, restarting the scan after each removal
                                for (int i = 0; i < aryImg.size(); i++) {
                                    File myFile = new File(aryImg.get(i).image);
                                    if (!myFile.exists()) {
                                        aryImg.remove(i);
                                        i = -1;
                                    }
                                }

                                // One "Image_n" header per remaining image, so the header and data
                                // row have the same column count.
                                for (int i = 0; i < aryImg.size(); i++) {
                                    fw.append("Image_" + (i + 1));
                                    fw.append(',');
                                }
                            }
                        }

                        fw.append('\n');

                        long created_dateTime = Long.parseLong(carDetailsModel.createdDate);
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTimeInMillis(created_dateTime);
                        fw.append("\"" + displayDateFormat.format(cal2.getTime()) + "\"");
                        fw.append(',');

                        long modified_dateTime = Long.parseLong(carDetailsModel.lastScanDate);

                        // A modified date earlier than the created date falls back to the created
                        // date.
                        if (modified_dateTime >= created_dateTime) {
                            Calendar cal1 = Calendar.getInstance();
                            cal1.setTimeInMillis(modified_dateTime);
                            fw.append("\"" + displayDateFormat.format(cal1.getTime()) + "\"");
                        } else {
                            fw.append("\"" + displayDateFormat.format(cal2.getTime()) + "\"");
                        }
                        fw.append(',');


                        fw.append(carDetailsModel.field1);
                        fw.append(',');

                        for (int i = 0; i < aryMetaDataField.size(); i++) {
                            MetaDataField metaDataFieldModel = aryMetaDataField.get(i);
                            int pos = metaDataFieldModel.position;
                            if (pos == 0) {
                                // Position 0 writes the masked value without quotes, unlike the
                                // other fields.
                                fw.append(vin_mask);
                                fw.append(',');
                            } else if (pos == 1) {
                                if (Utils.isValidString(carDetailsModel.field2))
                                    fw.append("\"" + carDetailsModel.field2 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 2) {
                                if (Utils.isValidString(carDetailsModel.field3))
                                    fw.append("\"" + carDetailsModel.field3 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 3) {
                                if (Utils.isValidString(carDetailsModel.field4))
                                    fw.append("\"" + carDetailsModel.field4 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 4) {
                                if (Utils.isValidString(carDetailsModel.field5))
                                    fw.append("\"" + carDetailsModel.field5 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 5) {
                                String mileage = carDetailsModel.field6;
                                if (carDetailsModel.field6.contains("Mile"))
                                    mileage = mileage.replace("Mile", "");
                                else if (carDetailsModel.field6.contains("Km"))
                                    mileage = mileage.replace("Km", "");

                                mileage = mileage.replace(" ", "");

                                if (Utils.isValidString(mileage))
                                    fw.append("\"" + mileage + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');

                                if (Utils.isValidString(carDetailsModel.field6))
                                    fw.append("\"" + carDetailsModel.field6 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 6) {
                                if (Utils.isValidString(carDetailsModel.field7))
                                    fw.append("\"" + carDetailsModel.field7 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 7) {
                                if (Utils.isValidString(carDetailsModel.field8))
                                    fw.append("\"" + carDetailsModel.field8 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 8) {
                                if (Utils.isValidString(carDetailsModel.field9))
                                    fw.append("\"" + carDetailsModel.field9 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 9) {
                                if (Utils.isValidString(carDetailsModel.field10))
                                    fw.append("\"" + carDetailsModel.field10 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');

                            } else if (pos == 10) {
                                if (Utils.isValidString(carDetailsModel.field11))
                                    fw.append("\"" + carDetailsModel.field11 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 11) {
                                if (Utils.isValidString(carDetailsModel.field12))
                                    fw.append("\"" + carDetailsModel.field12 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 12) {
                                if (Utils.isValidString(carDetailsModel.field13))
                                    fw.append("\"" + carDetailsModel.field13 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 13) {
                                if (Utils.isValidString(carDetailsModel.field14))
                                    fw.append("\"" + carDetailsModel.field14 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');

                            } else if (pos == 14) {
                                if (Utils.isValidString(carDetailsModel.field15))
                                    fw.append("\"" + carDetailsModel.field15 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 15) {
                                if (Utils.isValidString(carDetailsModel.field16))
                                    fw.append("\"" + carDetailsModel.field16 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 16) {
                                if (Utils.isValidString(carDetailsModel.field17))
                                    fw.append("\"" + carDetailsModel.field17 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 17) {
                                if (Utils.isValidString(carDetailsModel.field18))
                                    fw.append("\"" + carDetailsModel.field18 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 18) {
                                if (Utils.isValidString(carDetailsModel.field19))
                                    fw.append("\"" + carDetailsModel.field19 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 19) {
                                if (Utils.isValidString(carDetailsModel.field20))
                                    fw.append("\"" + carDetailsModel.field20 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 20) {
                                if (Utils.isValidString(carDetailsModel.field21))
                                    fw.append("\"" + carDetailsModel.field21 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 21) {
                                if (Utils.isValidString(carDetailsModel.field22))
                                    fw.append("\"" + carDetailsModel.field22 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 22) {
                                if (Utils.isValidString(carDetailsModel.field23))
                                    fw.append("\"" + carDetailsModel.field23 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 23) {
                                if (Utils.isValidString(carDetailsModel.field24))
                                    fw.append("\"" + carDetailsModel.field24 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 24) {
                                if (Utils.isValidString(carDetailsModel.field25))
                                    fw.append("\"" + carDetailsModel.field25 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 25) {
                                if (Utils.isValidString(carDetailsModel.field26))
                                    fw.append("\"" + carDetailsModel.field26 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 26) {
                                if (Utils.isValidString(carDetailsModel.field27))
                                    fw.append("\"" + carDetailsModel.field27 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 27) {
                                if (Utils.isValidString(carDetailsModel.field28))
                                    fw.append("\"" + carDetailsModel.field28 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 28) {
                                if (Utils.isValidString(carDetailsModel.field29))
                                    fw.append("\"" + carDetailsModel.field29 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 29) {
                                if (Utils.isValidString(carDetailsModel.field30))
                                    fw.append("\"" + carDetailsModel.field30 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 30) {
                                if (Utils.isValidString(carDetailsModel.field31))
                                    fw.append("\"" + carDetailsModel.field31 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 31) {
                                if (Utils.isValidString(carDetailsModel.field32))
                                    fw.append("\"" + carDetailsModel.field32 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 32) {
                                if (Utils.isValidString(carDetailsModel.field33))
                                    fw.append("\"" + carDetailsModel.field33 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 33) {
                                if (Utils.isValidString(carDetailsModel.field34))
                                    fw.append("\"" + carDetailsModel.field34 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            } else if (pos == 34) {
                                if (Utils.isValidString(carDetailsModel.field35))
                                    fw.append("\"" + carDetailsModel.field35 + "\"");
                                else
                                    fw.append("\"-\"");
                                fw.append(',');
                            }
                        }

                        fw.append("\"" + userName + "\"");
                        fw.append(',');


                        fw.append("\"" + Utils.getStringPref(appContext, "android_id", "") + "\"");
                        fw.append(',');


                        fw.append("\"" + Utils.getAppVersionName(appContext) + "\"");
                        fw.append(',');

                        fw.append("\"Android\"");
                        fw.append(',');

                        //LAT - Lon
                        fw.append("\"" + latitude + "\"");
                        fw.append(',');

                        fw.append("\"" + longitude + "\"");
                        fw.append(',');

                        if (customer != null) {
                            String contact = customer.data.get(0).countryCode+customer.data.get(0).mobile;
                            if (Utils.isValidString(contact))
                                fw.append("\"" + contact + "\"");
                            else
                                fw.append("\"-\"");
                            fw.append(',');

                            if (Utils.isValidString(customer.data.get(0).email))
                                fw.append("\"" + customer.data.get(0).email + "\"");
                            else
                                fw.append("\"-\"");
                            fw.append(',');
                        } else {
                            fw.append("\"-\"");
                            fw.append(',');
                            fw.append("\"-\"");
                            fw.append(',');
                        }


                        // Image cells hold names such as the masked VIN plus "_Image_1", not the
                        // file paths.
                        if (aryImg.size() > 0) {
                            for (int i = 0; i < aryImg.size(); i++) {
                                fw.append(vin_mask + "_Image_" + (i + 1));
                                fw.append(',');
                            }
                        }
                        fw.append('\n');
                        // The CSV is closed before the images are queued; the finally close then
                        // has no effect.
                        fw.close();
                        if (aryImg.size() > 0) {
                            for (int i = 0; i < aryImg.size(); i++) {
                                LogUtils.logDebug(TAG, "img_found==> " + i + " - " + String.valueOf(aryImg.get(i)));
                                // Destination names are "Image_n_" plus the timestamp with a
                                // ".jpeg" extension, in the car's folder.
                                File dstFile = new File(directory, "Image_" + (i + 1) + "_" + dateFormat.format(cal.getTime()) + ".jpeg");

                                ImageModel2 imageModel = new ImageModel2();
                                imageModel.srcDir = aryImg.get(i).image;
                                imageModel.dstDir = dstFile.getAbsolutePath();

                                exportItems.add(imageModel);
                            }
                        }

                    } else {
                        // An empty list is only reported; onPostExecute then moves on to the image
                        // and combined-CSV steps.
                        LogUtils.reportCrash(getApplicationContext(), TAG + "20", "4 is in FilesTask ary size is-" + aryIdList.size());
                    }
                } else {
                    LogUtils.reportCrash(getApplicationContext(), TAG + "21", "5 is in FilesTask ary size is-" + aryIdList.size());
                }
            } catch (Exception e) {
                LogUtils.reportException(getApplicationContext(), TAG + "22", e);
            } finally {
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // Returns the same list object, so onPostExecute shrinks the caller's list in place.
            return (ArrayList<CarDetails>) arrayLists[0];
        }

        @Override
        protected void onPostExecute(ArrayList<CarDetails> aryIdList) {
            try {
                // Removing the head drives the loop; with one entry left it is removed and the
                // else branch moves to images or the combined CSV.
                if (aryIdList != null && aryIdList.size() >= 1)
                    aryIdList.remove(0);

                if (aryIdList != null && aryIdList.size() > 0)
                    new FilesTask().execute(aryIdList);
                else {
                    // Queued images are converted before the combined CSV is written.
                    if (exportItems.size() > 0)
                        new MoveImageFile().execute(aryIdList);
                    else
                        new FilesComboTask().execute(carList);
                }
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "0004 Exception- " + e.getMessage());
                LogUtils.reportException(getApplicationContext(), TAG + "24", e);
            }
        }

        @Override
        protected void onCancelled() {
            LogUtils.logDebug(TAG, "Cancelled");
            super.onCancelled();
        }
    }


    // Saves the first report of the list, then restarts itself with the rest of the list
    private class InsertAllDataInDataBase extends AsyncTask<ArrayList<MileageReportData>, Integer, ArrayList<MileageReportData>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<MileageReportData> doInBackground(ArrayList<MileageReportData>[] arrayLists) {

            try {
                if (arrayLists[0].size() > 0) {
                    MileageReportData mileageReportData = arrayLists[0].get(0);

                    // The old report for this VIN is deleted first, so each VIN keeps at most one
                    // stored report.
                    database.deleteMileageByVin(mileageReportData.crc32VinNumber);
                    LogUtils.logDebug(TAG, "45454 1 MileageReportData- " + mileageReportData.toString());

                    if (mileageReportData.diagnosticReport != null)
                        LogUtils.logDebug(TAG, "45454 2 pushModel- " + mileageReportData.diagnosticReport.toString());


                    // "0" stays when neither report is present; a status 1 upload marking
                    // elsewhere uses "1", which is never assigned here.
                    String status = "0";
                    if (mileageReportData.mileageReport != null) {

                        if (mileageReportData.mileageReport.result.equals("SerialNumberNotMatch") ) {
                            status = "6";
                        } else if ((mileageReportData.mileageReport.mileageSystems != null && mileageReportData.mileageReport.mileageSystems.size() > 0)) {
                            status = "2";
                            // Status is "2" when every system was read, and "3" as soon as any
                            // system has a status of zero.
                            for (int i = 0; i < mileageReportData.mileageReport.mileageSystems.size(); i++) {
                                if (mileageReportData.mileageReport.mileageSystems.get(i).status == 0) {
                                    status = "3";
                                    break;
                                }
                            }

                            // convert the mileage unit
                            for (int i = 0; i < mileageReportData.mileageReport.mileageSystems.size(); i++) {
                                MileageSystem mileageSystemModel = mileageReportData.mileageReport.mileageSystems.get(i);
                                if (Utils.isValidString(mileageSystemModel.unit)) {
                                    if (!Utils.getStringPref(appContext, "mileage_unit", "").equalsIgnoreCase(mileageSystemModel.unit)) {
                                        if (mileageSystemModel.unit.equalsIgnoreCase("Mile")) {
                                            mileageSystemModel.mileage = Utils.milesToKm(mileageSystemModel.mileage);
                                        } else if (mileageSystemModel.unit.equalsIgnoreCase("Km")) {
                                            mileageSystemModel.mileage = Utils.kmToMiles(mileageSystemModel.mileage);
                                        }
                                        mileageReportData.mileageReport.mileageSystems.set(i, mileageSystemModel);
                                    }
                                }
                            }

                        } else {
                            // A diagnostic report with fault, system and sensor data all null
                            // gives "4", any part present gives "5", and no diagnostic report
                            // gives "4".
                            if (mileageReportData.diagnosticReport != null) {
                                if (mileageReportData.diagnosticReport.faultData == null &&
                                        mileageReportData.diagnosticReport.systemData == null &&
                                        mileageReportData.diagnosticReport.sensorData == null) {
                                    status = "4";
                                } else {
                                    status = "5";
                                }
                            } else {
                                status = "4";
                            }
                        }
                    } else {
                        if (mileageReportData.diagnosticReport != null) {
                            if (mileageReportData.diagnosticReport.faultData == null &&
                                    mileageReportData.diagnosticReport.systemData == null &&
                                    mileageReportData.diagnosticReport.sensorData == null) {
                                status = "4";
                            } else {
                                status = "5";
                            }
                        }

                    }


                    // The row status is updated before the report is inserted.
                    database.updateStatusByVin(getApplicationContext(), mileageReportData.crc32VinNumber, status);
                    database.insertMileageReport(getApplicationContext(), mileageReportData);
                }
            } catch (Exception ex) {
                LogUtils.reportException(getApplicationContext(), TAG + "50", ex);

            }
            return arrayLists[0];
        }

        @Override
        protected void onPostExecute(ArrayList<MileageReportData> aryIdList) {
            try {
                // Each pass removes one entry and starts again; an empty list ends the chain, and
                // after 2000 ms the loader closes and the list is redrawn.
                if (aryIdList.size() >= 1) {
                    LogUtils.logDebug(TAG, "11 Array size is- " + aryIdList.size());
                    aryIdList.remove(0);
                    new InsertAllDataInDataBase().execute(aryIdList);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoader(false);
                            refreshList();
                        }
                    }, 2000);
                }
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "0003 Exception- " + e.getMessage());
                LogUtils.reportException(getApplicationContext(), TAG + "51", e);
            }
        }
    }
}
