package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.s;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.n;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.ExportCarAdapter;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.IdResponse;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.MileageMessageResponse;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import etop.com.sample.view.MultipartRequest;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists stored vehicles with search, date-preset filtering and sorting, and lets the user select
 * rows to export, delete or send to the server.
 */
public class ExportDataActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Also used as the prefix of reportException tags, with a numeric suffix for each call site.
     */
    public static String TAG = "ExportDataActivity";
    Activity activity;
    Context appContext;
    ArrayList<CarDetails> allVehicles = new ArrayList<>();
    LinearLayout headerLayout, startDateLayout, endDateLayout, sortLayout, listLayout;
    RecyclerView recyclerView;
    ExportCarAdapter adapter;
    TextView selectCountText, deselectLabel, hintText, emptyText, applyDateButton, exportText, endDateText, sortText, filterText, helpText;
    ArrayList<Integer> selectedIds = new ArrayList<>();

    String searchQuery = "";
    String activeFilter = "";
    String dateFilterType = "";
    /**
     * Start and end of the date window in epoch millis; both are 0 when no date filter is active.
     */
    long filterStartMillis = 0;
    long defaultLongValue = 0;
    private Calendar calendar;
    /**
     * dateSelectionPending is true while the apply button reads Reset, meaning the staged preset
     * is already active.
     */
    boolean isSelectAll = false, dateSelectionPending = false, isAuthenticationMode = false;
    EditText searchInput;
    ImageView backButton, ivFilter, clearSearchButton, exportButton, deleteIcon, sortIcon;
    /**
     * dateFormat names the export folder; dateFormat2 only formats the dates shown on screen.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy");
    Dialog contactDialog;
    File exportFile;
    String exportFolderName;
    CarDatabaseHelper database;
    LoginResponse customer;


    @Override
    public void onClick(View v) {
        if (v == backButton) {
            Intent intent = new Intent(appContext, MainActivity.class);
            // CLEAR_TOP brings an existing MainActivity forward and finishes any activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v == ivFilter) {
            // isSelectAll tracks whether the search header is open; the icon switches between
            // search and close to match.
            if (!isSelectAll) {
                isSelectAll = true;
                ivFilter.setImageResource(R.drawable.ic_close);
                headerLayout.setVisibility(View.VISIBLE);
                listLayout.setVisibility(View.GONE);
                updateFilterState();
            } else {
                isSelectAll = false;
                ivFilter.setImageResource(R.drawable.ic_search);
                headerLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
            }
        } else if (v == clearSearchButton) {
            searchInput.setText("");
            Utils.hideKeyboard(activity);
        } else if (v == applyDateButton) {
            // dateSelectionPending true means the button currently reads Reset; tapping it drops
            // the stored filter, zeroes the date window and reloads. Otherwise the pending preset
            // is applied and persisted.
            if (dateSelectionPending) {
                dateSelectionPending = false;
                applyDateButton.setVisibility(View.GONE);
                Utils.putStringPref(appContext, "filter", "");
                activeFilter = "";
                dateFilterType = "";
                applyDateButton.setText(getString(R.string.apply));
                sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                exportText.setText("");
                endDateText.setText("");
                filterStartMillis = 0;
                defaultLongValue = 0;
                refreshList();
            } else {
                // The preset chosen by sortText, helpText or filterText only becomes activeFilter
                // here, together with the stored start and end millis.
                activeFilter = dateFilterType;
                LogUtils.logDebug(TAG, "121212 Filter is-" + activeFilter);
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
            sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
        } else if (v == endDateLayout) {
            showDatePicker(1);
            sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
        } else if (v == sortText) {
            applyDateButton.setVisibility(View.VISIBLE);
            // Tapping the preset that is already active arms the button as Reset; any other preset
            // is staged in dateFilterType and waits for Apply.
            if (activeFilter.equals("to_day")) {
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
            } else {
                applyDateButton.setText(getString(R.string.apply));
                dateSelectionPending = false;
                dateFilterType = "to_day";
            }
            sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
            helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            // Today's window runs from 00:00:00 today to the moment of the tap. Both bounds are
            // computed even when the button is only armed to reset.
            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            filterStartMillis = calendar.getTimeInMillis();
            exportText.setText(dateFormat2.format(calendar.getTime()));
            calendar = Calendar.getInstance();
            defaultLongValue = calendar.getTimeInMillis();
            endDateText.setText(dateFormat2.format(calendar.getTime()));
        } else if (v == helpText) {
            applyDateButton.setVisibility(View.VISIBLE);
            if (activeFilter.equals("this_week")) {
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
            } else {
                applyDateButton.setText(getString(R.string.apply));
                dateSelectionPending = false;
                dateFilterType = "this_week";
            }
            sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
            filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            calendar = Calendar.getInstance();
            // The week starts on the Calendar's locale first day. With Sunday as first day, a
            // Wednesday tap gives a window from Sunday 00:00:00 to now.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            filterStartMillis = calendar.getTimeInMillis();
            exportText.setText(dateFormat2.format(calendar.getTime()));
            calendar = Calendar.getInstance();
            defaultLongValue = calendar.getTimeInMillis();
            endDateText.setText(dateFormat2.format(calendar.getTime()));
        } else if (v == filterText) {
            applyDateButton.setVisibility(View.VISIBLE);
            if (activeFilter.equals("this_month")) {
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
            } else {
                applyDateButton.setText(getString(R.string.apply));
                dateSelectionPending = false;
                dateFilterType = "this_month";
            }
            sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
            filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
            Calendar cal = Calendar.getInstance();
            // The month window runs from day 1 at 00:00:00 to now.
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            filterStartMillis = cal.getTimeInMillis();
            exportText.setText(dateFormat2.format(cal.getTime()));
            cal = Calendar.getInstance();
            defaultLongValue = cal.getTimeInMillis();
            endDateText.setText(dateFormat2.format(cal.getTime()));
        } else if (v == exportButton) {
            // Request code 97 identifies this storage permission request.
            if (!hasStoragePermissions()) {
                LogUtils.logDebug(TAG, "permission not ");
                requestStoragePermissions(97);
            } else {
                LogUtils.logDebug(TAG, "permission not -" + selectedIds.size());
                if (allVehicles.size() > 0) {
                    if (selectedIds.size() == 0)
                        showMessageDialog3(activity, activity.getString(R.string.export_meta_data), activity.getString(R.string.msg_no_record_select));
                    else if (selectedIds.size() > 25 && isAuthenticationMode) {
                        showMessageDialog3(activity, activity.getString(R.string.export_meta_data), activity.getString(R.string.msg_max_file_bulk));
                    } else if (!Utils.isValidString(customer.data.get(0).serialNumber) && isAuthenticationMode) {
                        showEditDialog(activity, activity.getString(R.string.msg_bind_serial_number), activity.getString(R.string.title_bind_serial_number));
                    } else {
                        if (isAuthenticationMode) {
                            prepareExport();
                        } else {
                            showExportConfirmDialog(activity);
                        }
                    }
                } else
                    showSaveChoiceDialog(activity, activity.getString(R.string.msg_no_record_export), activity.getString(R.string.export_meta_data), 0);
            }
        } else if (v == deleteIcon) {
            if (allVehicles.size() > 0) {
                if (selectedIds.size() > 0)
                    showDeleteConfirmDialog2(activity, String.format(activity.getString(R.string.msg_delete_data), "" + selectedIds.size()),
                            activity.getString(R.string.title_delete), 1);
                else
                    Toast.makeText(appContext, activity.getString(R.string.msg_no_record_select), Toast.LENGTH_SHORT).show();
            } else
                showDeleteConfirmDialog2(activity, activity.getString(R.string.msg_no_record_delete), activity.getString(R.string.title_delete), 0);
        } else if (v == hintText) {
            // Select all covers only the rows in the current filtered list, replacing any earlier
            // selection.
            selectedIds.clear();
            for (int i = 0; i < allVehicles.size(); i++)
                selectedIds.add(allVehicles.get(i).id);
            hintText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
            deselectLabel.setTextColor(ContextCompat.getColor(appContext, R.color.colorWhite));
            adapter.SelectAllItems();
            selectCountText.setText(String.format(activity.getString(R.string.msg_select_count), "" + selectedIds.size(), "" + allVehicles.size()));
        } else if (v == deselectLabel) {
            selectedIds.clear();
            hintText.setTextColor(ContextCompat.getColor(appContext, R.color.colorWhite));
            deselectLabel.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
            adapter.UnSelectAllItems();
            selectCountText.setText(String.format(activity.getString(R.string.msg_select_count), "" + selectedIds.size(), "" + allVehicles.size()));
        } else if (v == sortLayout) {
            // With no stored value, sorting counts as ascending, so the first tap switches to
            // descending.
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

    private void prepareExport() {
        calendar = Calendar.getInstance();
        // The folder name ("Combo_" plus yyyy-MM-dd-HH-mm-ss) is fixed on the first export, so
        // later exports from this activity reuse it.
        if (exportFile == null) {
            exportFile = new File(Environment.getExternalStorageDirectory() +
                    "/" + exportFolderName + "/" + "Combo_" + dateFormat.format(calendar.getTime()));
        }
        if (!exportFile.exists()) {
            exportFile.mkdirs();
        }
        // Marked pending before the network check, so the flag is true even when the no-connection
        // dialog is shown.
        exportPending = true;
        if (Utils.isNetworkAvailable(appContext)) {
            startExport(true);
        } else {
            showNoConnectionDialog(activity);
        }
    }

    /**
     * Set true in prepareExport each time an export begins.
     */
    boolean exportPending = true;

    private void sendSupportRequest(String name, String subjectText, String description) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Every text field goes through utf8ToLatin1Bytes before it is added to the multipart
        // body.
        params.put("name", Utils.utf8ToLatin1Bytes(name));
        params.put("subject", Utils.utf8ToLatin1Bytes(subjectText));
        params.put("description", Utils.utf8ToLatin1Bytes(description));

        HashMap<String, File> fileParams = new HashMap<String, File>();

        Map<String, String> header = new HashMap<String, String>();
        header.put("Version", "v1");
        header.put("app_version", "" + Utils.getAppVersionName(appContext));
        header.put("Ln", "ch");
        header.put("Auth-Token", customer.data.get(0).authToken);
        MultipartRequest mMultipartRequest = new MultipartRequest(AppConstants.CONTACT_US_URL, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The loader is hidden on both the error and success paths, before parsing, so a
                // parse exception cannot leave it showing.
                showLoader(false);
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    showLoader(false);
                    Gson gson = new Gson();
                    IdResponse commonModel = gson.fromJson(response, IdResponse.class);
                    if (commonModel.statusCode == 1) {
                        // On success the contact dialog is closed and the cache directory trimmed
                        // before the thank-you dialog.
                        if (contactDialog != null)
                            contactDialog.dismiss();

                        File f = Utils.cacheDir;
                        if (f.exists()) {
                            Utils.trimCache(f);
                        }

                        showMessageDialog2(activity, getString(R.string.msg_contact_us_success), getString(R.string.thank_you));
                    }
                    // This chain runs after the statusCode 1 branch too, so on success the server
                    // msg is also toasted through the final else.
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
        // Arguments are (20000 ms timeout, 0 retries, backoff 1.0), so a slow reply is not sent to
        // the server a second time.
        mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(mMultipartRequest);
    }

    public void showMessageDialog2(final Activity context, String message, String Title) {
        try {
            // Single-button notice: the No button is hidden and Yes is relabelled OK.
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
            // Width and height are set again after show(), so the dialog spans the full width and
            // wraps its content height.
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
     * Sends the CRC32 VIN list by POST and, on success, stores the returned mileage data before
     * the list is redrawn.
     */
    private void requestMileageData(ArrayList<String> aryCRC32VIN) {
        StringRequest sr = new StringRequest(1, // POST
                AppConstants.GET_MILEAGE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.logDebug(TAG, "456 response- " + response);
                        try {
                            // The import flag is cleared before parsing, so it is reset even when
                            // the body cannot be parsed.
                            Utils.putBooleanPref(appContext, "IS_IMPORT_DATA", false);
                            Gson gson = new Gson();
                            MileageMessageResponse mileageMessageModel = gson.fromJson(response, MileageMessageResponse.class);
                            LogUtils.logDebug(TAG, "456 Object response- " + mileageMessageModel.toString());
                            if (mileageMessageModel.statusCode == 1) {
                                // A null data list redraws from the database; a non-empty list
                                // goes to InsertAllDataInDataBase, and this method does not hide
                                // the loader on that path.
                                if (mileageMessageModel.data != null) {
                                    if (mileageMessageModel.data.size() > 0) {
                                        new InsertAllDataInDataBase().execute(mileageMessageModel.data);
                                    }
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
                        } catch (n e) {
                            e.printStackTrace();
                            LogUtils.reportException(getApplicationContext(), TAG + "4", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
                        // Errors of type s get one extra manual re-send per activity via
                        // hasRetried, on top of the single retry in the policy below; any other
                        // error just redraws the list from the database.
                        if (error instanceof s) {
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
                // VINs are joined with commas, e.g. ["A1","B2","C3"] gives "A1,B2,C3". With an
                // empty list no crcVIN parameter is sent.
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
                // If building the headers throws, the catch leaves params null and null is
                // returned. The header set matches the one in sendSupportRequest.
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

        // Arguments are (initial timeout ms, max retries, backoff): 0 ms with one Volley retry and
        // a multiplier of 1.0, so the retry keeps the same timeout.
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * Reloads vehicles for the current search text and date window, then re-applies selections and
     * the count text.
     */
    private void refreshList() {
        try {
            allVehicles = database.searchCarDetails(appContext, searchQuery, filterStartMillis, defaultLongValue);
            Log.e(TAG, "getDataFromDatabase: " + allVehicles.size());
            if (allVehicles.size() > 0) {
                for (int i = 0; i < allVehicles.size(); i++) {
                    // Selection flags are rebuilt from selectedIds, so selections survive a new
                    // search, filter or sort. Ids the query no longer returns stay in selectedIds
                    // and still count as selected.
                    if (selectedIds.contains(allVehicles.get(i).id)) {
                        allVehicles.get(i).selected = true;
                    } else {
                        allVehicles.get(i).selected = false;
                    }
                }
                // The adapter is only refilled when rows exist; with none, the list is hidden and
                // the empty text shown.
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
}
