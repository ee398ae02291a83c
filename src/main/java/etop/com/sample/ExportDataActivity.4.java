package etop.com.sample;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vtscan.asian.chinese.R;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.IdResponse;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.Utils;
import etop.com.sample.view.MultipartRequest;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ExportDataActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "ExportDataActivity";

    ArrayList<ImageModel2> exportItems = new ArrayList<>();
    ArrayList<CarDetails> allVehicles = new ArrayList<>();
    ArrayList<CarDetails> carList = new ArrayList<>();
    ArrayList<CarDetails> selectedCarList = new ArrayList<>();
    ArrayList<Integer> selectedIds = new ArrayList<>();
    ArrayList<String> vinList = new ArrayList<>();
    CarDatabaseHelper database;
    /**
     * 0,0 means no location has been read yet.
     */
    double latitude = 0, longitude = 0;
    String dateFilterType = "", currentZipName = "", currentSerial = "";
    /**
     * filterStartMillis holds midnight of the start pick. defaultLongValue holds 23:59:59 of the
     * end pick.
     */
    long filterStartMillis = 0, defaultLongValue = 0;
    boolean dateSelectionPending = false, isAuthenticationMode = false;
    boolean isMultiPart = false;
    Context appContext;
    Activity activity;
    File exportFile, renamedFile;
    LoginResponse customer;

    TextView emptyText, exportText, applyDateButton, endDateText;
    /**
     * Reused across showSysFileDialog calls.
     */
    Dialog confirmDialog;

    private Calendar calendar;
    private int currentYear, defaultMonth, dayOfMonth;
    private void showDatePicker(int isStartDate) {
        DatePickerDialog.OnDateSetListener ondateSet = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                etop.com.sample.utils.LogUtils.logDebug(TAG, "Selected date is-" + day + " - " + month + " - " + year);
                // isStartDate 0 sets the start of the chosen day. Any other value sets the end of
                // that day at 23:59:59.
                if (isStartDate == 0) {
                    // MILLISECOND is not reset and keeps the value from getInstance. So the start
                    // lies 0 to 999 ms after midnight, and the end lies between 23:59:59.000 and
                    // .999.
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    // DatePicker months are zero-based, like Calendar.MONTH, so month 0 is January
                    // and is passed on unchanged.
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    filterStartMillis = calendar.getTimeInMillis();
                    calendar.setTimeInMillis(filterStartMillis);
                    exportText.setText(dateFormat2.format(calendar.getTime()));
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

                // Any pick switches the filter to custom, shows the apply button and clears the
                // pending flag.
                dateFilterType = "custom";
                applyDateButton.setText(getString(R.string.apply));
                dateSelectionPending = false;
            }
        };

        DatePickerDialog dPicker = new DatePickerDialog(this, ondateSet, currentYear, defaultMonth, dayOfMonth);
        dPicker.show();
    }
    /**
     * Gives a two-digit day, an abbreviated month name in the device's default locale and a
     * four-digit year. SimpleDateFormat is not thread-safe, and here it is used only from the
     * picker callback on the UI thread.
     */
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy");



    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterVehicleReceiver();
    }

    /**
     * Listens for the ACTION_VEHICLE_DETAILS broadcast. A failure is reported rather than thrown.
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
     * Unregistering a receiver that is not registered throws IllegalArgumentException. It is
     * caught and reported, so onDestroy still completes.
     */
    private void unregisterVehicleReceiver() {
        try {
            unregisterReceiver(dataReceiver);
        } catch (Exception e) {
            etop.com.sample.utils.LogUtils.logDebug(TAG, "Exception in bc 2- " + e.getMessage());
            etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + "7", e);
        }
    }

    public void showEditDialog(Activity context, String message, String title) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            View v = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) v.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            // The no and yes labels set above are overridden. Cancel is hidden and OK becomes ok,
            // leaving a single button.
            tv_cancel.setVisibility(View.GONE);
            tv_okey.setText(getString(R.string.ok));
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(title);

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();

                        // OK always opens registration in edit mode after closing the dialog.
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
            // Applied after show, so the dialog is full width but only as tall as its content,
            // replacing the full-screen size set earlier.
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


    public void showDeleteConfirmDialog2(final Activity context, String message, String title, int isData) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogContext(context));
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
            // OK deletes every id in selectedIds even when isData is 0 and it is the only button.
            // With an empty selection it just refreshes the list.
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        // Rows are deleted one at a time. If a delete throws partway, the earlier
                        // rows stay deleted, selectedIds keeps every id and refreshList is not
                        // reached.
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

    public void showSaveChoiceDialog(final Activity context, String message, String title, int isData) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            View v = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.local));
            TextView tv_okey = (TextView) v.findViewById(R.id.tv_okey);
            // isData 0 leaves a single OK that only dismisses. Any other value keeps the layout's
            // own OK label. Only isData 1 makes either button start an export.
            if (isData == 0) {
                tv_cancel.setVisibility(View.GONE);
                tv_okey.setText(getString(R.string.ok));
            }
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(title);

            // The button labelled local exports without upload. OK uploads, but only when a
            // network is available.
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

    private void startExport(boolean isServerUpload) {
        try {
            // 0,0 marks a location not yet read. Without fine location permission it stays 0,0,
            // and a real fix at exactly 0,0 is read again on every export.
            if (latitude == 0 && longitude == 0) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    etop.com.sample.utils.LocationTracker gpsTracker = new etop.com.sample.utils.LocationTracker(appContext);
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();

                    etop.com.sample.utils.LogUtils.logDebug(TAG, "123 2 Location granted lat-" + latitude + " lon-" + longitude);
                }
            }

            // Remembers whether the user picked server upload for the export that follows.
            isMultiPart = isServerUpload;
            // In authentication mode the export needs OTG. Without it only a toast is shown and
            // nothing is exported.
            if (isAuthenticationMode) {
                if (Utils.isOtgSupported(appContext)) {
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

    private void exportSelectedFiles() {
        if (selectedIds.size() < 1) {
            // carList is cleared only after this line, so the size reported here is the one left
            // from the previous export. An empty selection is only reported, and the export still
            // runs with an empty list.
            etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + "11", "7 is in setSelectedArray ary size is-" + carList.size());
        }

        showProgress(true);
        carList.clear();
        selectedCarList.clear();

        // Kept entries follow the order of allVehicles, not the order of selection.
        for (int i = 0; i < allVehicles.size(); i++) {  // keep only the selected entries

            CarDetails carDetailsModel = allVehicles.get(i);
            if (selectedIds.contains(carDetailsModel.itemId)) {
                carList.add(carDetailsModel);
                selectedCarList.add(carDetailsModel);
            }
        }

        // Per-export state is reset before the task starts, so nothing from a previous export is
        // reused.
        renamedFile = null;
        currentZipName = "";
        currentSerial = "";
        vinList.clear();
        exportItems.clear();
        // FilesTask gets the same selectedCarList object, not a copy. A second export started
        // while it runs clears and refills that list under it.
        new FilesTask().execute(selectedCarList);
    }

    private void showSysFileDialog(final Activity context, boolean isSuccess, String SysName) {

        try {
            showProgress(false);

            // One dialog is built once and kept for the life of the activity. Each call replaces
            // its content view.
            if (confirmDialog == null) {
                confirmDialog = new Dialog(Utils.getDialogContext(context));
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


                // The Handler binds to the calling thread's looper, so this must run on the main
                // thread. Nothing cancels the 2000 ms delay if the screen closes first. exportFile
                // must be set by then.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (Utils.isOtgSupported(appContext)) {

                                    Intent intent = new Intent(context, OTGActivity.class);
                                    intent.putExtra("FilePath", exportFile.toString());
                                    intent.putExtra("SelectionCount", selectedIds.size());
                                    startActivity(intent);
                                    // The dialog is dismissed only on the OTG path. When OTG is
                                    // missing it stays open and only iv_close can close it.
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

                        // Everything under Utils.cacheDir is removed before the serial check is
                        // started again.
                        File dir = Utils.cacheDir;
                        if (dir.exists()) {
                            Utils.deleteRecursive(dir);
                        }

                        if (Utils.isOtgSupported(appContext)) {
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


            confirmDialog.setContentView(v);
            confirmDialog.setCanceledOnTouchOutside(false);
            // Back and outside taps cannot close this dialog. Only iv_close or the success path
            // dismisses it.
            confirmDialog.setCancelable(false);

            // The same dialog object is reused, so a repeat call only swaps its content instead of
            // showing it twice.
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



    private void uploadSysFile(final String filePath, final String sysName) {
        String url = AppConstants.VERIFY_SYS_FILE_URL;
        HashMap<String, String> body = new HashMap<>();

        etop.com.sample.utils.LogUtils.logDebug(TAG, "333 1 Body- " + body);

        HashMap<String, File> mfile = new HashMap<>();
        if (Utils.isNotEmpty(filePath)) {
            try {
                File photo = new File(filePath);
                if (photo.exists()) {
                    // The file part is added only when the path is non-empty and the file exists.
                    // Otherwise the request still goes out with no file and an empty body.
                    mfile.put("system_file", photo);
                }
            } catch (Exception e) {
                etop.com.sample.utils.LogUtils.reportException(getApplicationContext(), TAG + " 333 1 ", e);
            }
        }

        etop.com.sample.utils.LogUtils.logDebug(TAG, "333 2 File- " + mfile);


        Map<String, String> header = new HashMap<>();
        header.put("Version", "v1");
        header.put("app_version", "" + Utils.getAppVersion(appContext));
        header.put("Ln", "ch");
        // The customer must be loaded with at least one data entry. Otherwise this throws before
        // the request is queued, and nothing here catches it.
        header.put("Auth-Token", customer.data.get(0).authToken);
        // only the header names are logged, the auth token stays out of the log
        etop.com.sample.utils.LogUtils.logDebug(TAG, "333 3 Header- " + header.keySet());

        MultipartRequest mMultipartRequest = new MultipartRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                etop.com.sample.utils.LogUtils.logDebug(TAG, "333 4 VolleyError- " + error.getMessage());
                // A network error only hides the progress view. No message or dialog is shown.
                showVerifyProgress(false);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                etop.com.sample.utils.LogUtils.logDebug(TAG, "333 5 response- " + response);

                try {
                    // Progress is hidden before parsing, so it is gone even if the response is not
                    // valid JSON.
                    showVerifyProgress(false);
                    IdResponse commonModel = new Gson().fromJson(response, IdResponse.class);

                    // Status 1 stores the verify time and shows success. Status 8 shows the update
                    // dialog and 99 the unregistered dialog. Any other status shows the server
                    // message and the retry dialog.
                    if (commonModel.statusCode == 1) {

                        Calendar calendar = Calendar.getInstance();
                        Utils.saveLong(appContext, "serial_verify_time", calendar.getTimeInMillis());
                        showSysFileDialog(activity, true, sysName);

                    } else if (commonModel.statusCode == 8) {
                        Utils.showUpdateDialog(activity, commonModel.msg);
                    } else if (commonModel.statusCode == 99) {
                        Utils.showUnregisteredDialog(activity, commonModel.msg);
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

        // A timeout of 0 is handed to HttpURLConnection, which treats it as no limit. The retry
        // count of 1 means a failed attempt sends the file once more, with a backoff multiplier of
        // 1.0.
        mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(mMultipartRequest);
    }


}
