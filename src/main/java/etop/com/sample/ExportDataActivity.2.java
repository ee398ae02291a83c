package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.ExportCarAdapter;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists stored scan records with today, this-week, this-month and custom date filters, a persisted
 * sort direction and a contact form. isAuthenticationMode switches the title to mileage and shows
 * the export button; otherwise the button is hidden.
 */
public class ExportDataActivity extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = "ExportDataActivity";
    Context appContext;
    CarDatabaseHelper database;
    TextView selectAllText, selectCountText, helpText, sortText, hintText, deselectLabel,exportText,endDateText;
    TextView filterText, emptyText;
    ImageView backButton,ivFilter,clearSearchButton,exportButton, deleteButton, deleteIcon;
    RecyclerView recyclerView;
    ExportCarAdapter adapter;
    LinearLayout listLayout, emptyLayout,bottomLayout, llSelection,headerLayout,filterLayoutFirst;
    Dialog contactDialog;
    private Calendar calendar ;
    /**
     * These hold today's, this week's and this month's record counts, shown on the filter chips.
     */
    int pendingRequestCode, monthCount, pendingAction;
    boolean dateSelectionPending = false, isAuthenticationMode = false;
    String activeFilter="";
    /**
     * Start and end of the active filter range in milliseconds; both are 0 when no filter is set.
     */
    long filterStartMillis =0,defaultLongValue=0;
    /**
     * Formats day, abbreviated month name and four-digit year in the default locale, so month
     * names follow the device language.
     */
    SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MMM yyyy");
    TextView applyDateButton;
    EditText searchInput;
    /////DISPLAY CONTACT US DIALOG/////////////////
    private void showContactUsDialog(final Activity activity, String userName, String vin) {
        try {
            // The dialog is kept in a field so the cancel handler can dismiss it.
            contactDialog = new Dialog(Utils.getDialogContext(activity));
            contactDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            contactDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // This full-screen layout is overridden after show() below, where the height shrinks
            // to the content.
            contactDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_contact_us, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);

            final EditText et_user_name = (EditText) view.findViewById(R.id.et_user_name);
            final Spinner sp_selection = (Spinner) view.findViewById(R.id.sp_selection);
            final EditText et_description = (EditText) view.findViewById(R.id.et_description);
            // The keyboard is hidden for the description field before the dialog appears, so it
            // does not open over the form.
            Utils.hideKeyboardFrom(appContext, et_description);
            LinearLayout ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
            ll_list.setVisibility(View.GONE);
            TextView tv_word_count = (TextView) view.findViewById(R.id.tv_word_count);
            tv_word_count.setVisibility(View.GONE);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));

            TextView tv_send = (TextView) view.findViewById(R.id.tv_send);
            tv_send.setText(getString(R.string.send));

            tv_dialog_title.setText(getString(R.string.contact_us));
            // The description field starts with the VIN, so a user can send a report about that
            // car without typing it.
            et_description.setText(vin);
            et_user_name.setText(userName);

            ArrayList<String> arySubject = new ArrayList<>();
            arySubject.add(getString(R.string.no_result));
            arySubject.add(getString(R.string.car_not_supported));
            arySubject.add(getString(R.string.my_account_issue));
            arySubject.add(getString(R.string.suggestion));

            // The spinner always holds these four subjects and selects the first by default, so a
            // selection exists when sending.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, arySubject);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_selection.setAdapter(dataAdapter);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Hiding the keyboard uses whichever field holds focus and falls back to
                        // the activity's window when neither does.
                        if(et_user_name.hasFocus()){
                            Utils.hideKeyboardFrom(activity,et_user_name);
                        }else if(et_description.hasFocus()){
                            Utils.hideKeyboardFrom(activity,et_description);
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
                        // Checks use trimmed text, so blank or whitespace-only input is rejected.
                        // The values sent below are not trimmed.
                        if(et_user_name.getText().toString().trim().length()<1){
                            Toast.makeText(activity, getString(R.string.msg_enter_user_name), Toast.LENGTH_SHORT).show();
                        }else if(et_description.getText().toString().trim().length()<1){
                            Toast.makeText(activity, getString(R.string.msg_enter_content), Toast.LENGTH_SHORT).show();
                        }else{
                            String name = et_user_name.getText().toString();
                            String subject = sp_selection.getSelectedItem().toString();
                            String description = et_description.getText().toString();

                            if(et_user_name.hasFocus()){
                                Utils.hideKeyboardFrom(activity,et_user_name);
                            }else if(et_description.hasFocus()){
                                Utils.hideKeyboardFrom(activity,et_description);
                            }else{
                                Utils.hideKeyboard(activity);
                            }
                            // The loader is shown before the request, and the dialog is not
                            // dismissed here.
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

            // Width and height are applied after show() because they must override the layout set
            // before the content view; the window stays full width and wraps its content in
            // height.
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
     * Shows a one-button notice when the traffic file does not match; the cancel button is hidden
     * and the remaining button reads OK.
     */
    public void showTrafficFileMismatchDialog(final Activity context) {
        try {

            final Dialog dialog = new Dialog(Utils.getDialogContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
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

            // As in the contact dialog, size is set after show(), full width and content height.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

        } catch (Exception e) {
            LogUtils.debug(TAG, e.getMessage());
            // The "9" suffix tells this catch site apart from others in the exception log, as "3"
            // does in updateFilterState.
            LogUtils.logException(getApplicationContext(), TAG + "9", e);
        }
    }

    /**
     * LOAD SCAN RECORD
     */
    private void loadScanRecords() {
        // When VINs exist the loader stays on here; only the empty branch hides it.
        showLoader(true);
        ArrayList<String> aryCRC32VIN = new ArrayList<>();
        // The VIN list is read before any imported data is cleared below, so it reflects the rows
        // present at this point.
        aryCRC32VIN = database.getCrc32VinList(appContext);
        LogUtils.debug(TAG, "969685 aryCRC32VIN- " + aryCRC32VIN.toString());

        boolean isImported = Utils.getPrefBoolean(appContext, "IS_IMPORT_DATA", false);
        if(isImported){
            database.clearImportedData();
        }

        // With no VINs there is nothing to request, so the list is refreshed straight from the
        // database.
        if (aryCRC32VIN.size() > 0) {
            requestMileageData(aryCRC32VIN);
        } else {
            refreshList();
            showLoader(false);
        }
    }

    private void initViews() {
        // Field names do not follow the views they hold. exportText and endDateText show the from
        // and to dates. helpText, sortText and filterText are the today, week and month chips.
        // deleteIcon is the date-sort arrow, emptyLayout its row, hintText and deselectLabel the
        // select-all and select-none labels.
        backButton = (ImageView) findViewById(R.id.iv_home);
        selectAllText = (TextView) findViewById(R.id.tv_title);
        searchInput =  findViewById(R.id.et_search);
        clearSearchButton =  findViewById(R.id.iv_close_search);
        ivFilter =  findViewById(R.id.iv_filter);
        headerLayout =  findViewById(R.id.ll_filter_view);
        applyDateButton =  findViewById(R.id.tv_filter_clear_apply);
        filterLayoutFirst =  findViewById(R.id.ll_from_date);
        exportText =  findViewById(R.id.tv_from_date);
        bottomLayout =  findViewById(R.id.ll_to_date);
        endDateText =  findViewById(R.id.tv_to_date);
        helpText = findViewById(R.id.tv_today);
        sortText = findViewById(R.id.tv_this_week);
        filterText = findViewById(R.id.tv_this_month);
        listLayout = findViewById(R.id.ll_select_control);
        selectCountText = findViewById(R.id.tv_select_count);
        exportButton = findViewById(R.id.iv_export);
        deleteButton = findViewById(R.id.iv_delete);
        llSelection = findViewById(R.id.ll_selection);
        hintText = findViewById(R.id.tv_select_all);
        deselectLabel = findViewById(R.id.tv_select_none);
        emptyLayout = findViewById(R.id.ll_sort_date);
        deleteIcon = findViewById(R.id.iv_date_sort);
        recyclerView = findViewById(R.id.rv_fields);
        emptyText = findViewById(R.id.tvnodata);
        // isAuthenticationMode defaults to false, so it must be set before this runs or the
        // scan-record layout is used.
        if(isAuthenticationMode){
            exportButton.setVisibility(View.VISIBLE);
            exportButton.setImageResource(R.drawable.mileage_check);
            selectAllText.setText(getString(R.string.title_mileage));
        }else{
            exportButton.setVisibility(View.GONE);
            exportButton.setImageResource(R.drawable.upload);
            selectAllText.setText(getString(R.string.scan_record));
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Today's count runs from local midnight to now. Milliseconds are left as they are, so the
        // start falls within the first second after midnight, not exactly on it.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long startDate = calendar.getTimeInMillis();
        calendar = Calendar.getInstance();
        long endDate = calendar.getTimeInMillis();
        pendingRequestCode = database.getRecordCount(appContext, startDate, endDate);

        calendar = Calendar.getInstance();
        // The week start follows the locale's first day of week, so the same moment can give a
        // different weekly count on a Sunday-first and a Monday-first device.
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long weekStartDate = calendar.getTimeInMillis();
        calendar = Calendar.getInstance();
        long weekEndDate = calendar.getTimeInMillis();
        pendingAction = database.getRecordCount(appContext, weekStartDate, weekEndDate);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        long monthStartDate = cal.getTimeInMillis();
        Calendar calNew = Calendar.getInstance();
        long monthEndDate = calNew.getTimeInMillis();
        monthCount = database.getRecordCount(appContext, monthStartDate, monthEndDate);

        // The three counts must be filled in before this call, because it prints them on the
        // chips.
        updateFilterState();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ExportCarAdapter(appContext, isAuthenticationMode);
        recyclerView.setAdapter(adapter);
    }

    private void updateFilterState() {
        try {
            // A count shows on a second line only when above zero; three records today gives the
            // label text, a newline, then "(3)".
            if (pendingRequestCode > 0) {
                helpText.setText(getString(R.string.today) + "\n(" + pendingRequestCode + ")");
            } else {
                helpText.setText(getString(R.string.today));
            }

            if (pendingAction > 0) {
                sortText.setText(getString(R.string.this_week) + "\n(" + pendingAction + ")");
            } else {
                sortText.setText(getString(R.string.this_week));
            }

            if (monthCount > 0) {
                filterText.setText(getString(R.string.this_month) + "\n(" + monthCount + ")");
            } else {
                filterText.setText(getString(R.string.this_month));
            }

            // Only the exact value "ascending", which is also the default, shows the ascending
            // icon; every other stored value shows descending.
            if(Utils.getPrefString(appContext,"sorting", "ascending").equals("ascending")){
                deleteIcon.setImageResource(R.drawable.ic_sort_ascending);
            }else{
                deleteIcon.setImageResource(R.drawable.ic_sort_descending);
            }

            // The stored filter is matched against "to_day", "this_week", "this_month" and
            // "custom". Any other value, including none, takes the last branch, which zeroes both
            // bounds and hides the reset button.
            if(Utils.getPrefString(appContext,"filter","").equals("to_day")){
                activeFilter = "to_day";
                LogUtils.debug(TAG, "121212  1 Filter is-" + activeFilter);
                helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
                sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                // Every active filter marks a date selection as pending and turns the apply button
                // into a reset button.
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
                applyDateButton.setVisibility(View.VISIBLE);
                /// GET TODAY DATE///////
                calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                // The today and week starts are taken at midnight, but the end is the current
                // moment, not the end of the day.
                filterStartMillis = calendar.getTimeInMillis(); ///GET FIRST DATE

                exportText.setText(dateFormat2.format(calendar.getTime()));

                calendar = Calendar.getInstance();
                defaultLongValue = calendar.getTimeInMillis();///GET LAST DATE
                endDateText.setText(dateFormat2.format(calendar.getTime()));

            }else if(Utils.getPrefString(appContext,"filter","").equals("this_week")){
                activeFilter = "this_week";
                LogUtils.debug(TAG, "121212 2 Filter is-" + activeFilter);
                helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
                filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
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

                exportText.setText(dateFormat2.format(calendar.getTime()));


                calendar = Calendar.getInstance();
                defaultLongValue = calendar.getTimeInMillis();///GET LAST DATE
                endDateText.setText(dateFormat2.format(calendar.getTime()));

            }else if(Utils.getPrefString(appContext,"filter","").equals("this_month")){
                activeFilter = "this_month";
                LogUtils.debug(TAG, "121212 3 Filter is-" + activeFilter);
                helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTheme));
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

                exportText.setText(dateFormat2.format(cal.getTime()));


                cal = Calendar.getInstance();
                defaultLongValue = cal.getTimeInMillis();///GET LAST DATE
                endDateText.setText(dateFormat2.format(cal.getTime()));

            }else if(Utils.getPrefString(appContext,"filter","").equals("custom")){
                activeFilter = "custom";
                LogUtils.debug(TAG, "121212 4 Filter is-" + activeFilter);
                helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                dateSelectionPending = true;
                applyDateButton.setText(getString(R.string.reset));
                applyDateButton.setVisibility(View.VISIBLE);

                /// GET SAVED CUSTOM RANGE///////
                Calendar cal = Calendar.getInstance();
                // The custom range is used exactly as stored in startDate and endDate, with no
                // snapping to midnight.
                cal.setTimeInMillis(Utils.getPrefLong(appContext,"startDate",0L));
                filterStartMillis = cal.getTimeInMillis(); ///GET FIRST DATE

                exportText.setText(dateFormat2.format(cal.getTime()));

                cal = Calendar.getInstance();
                cal.setTimeInMillis(Utils.getPrefLong(appContext,"endDate",0L));
                defaultLongValue = cal.getTimeInMillis();///GET LAST DATE
                endDateText.setText(dateFormat2.format(cal.getTime()));

            }else{
                helpText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                sortText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                filterText.setTextColor(ContextCompat.getColor(appContext, R.color.colorTextHint));
                applyDateButton.setVisibility(View.GONE);
                // With no filter both bounds are 0 and the date labels are emptied.
                filterStartMillis =0;
                exportText.setText("");

                defaultLongValue = 0;
                endDateText.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException(getApplicationContext(), TAG + "3", e);
        }
    }

    /**
     * Every control routes to this activity's single onClick, which must tell them apart by view.
     */
    private void setClickListeners() {
        backButton.setOnClickListener(this);
        ivFilter.setOnClickListener(this);
        clearSearchButton.setOnClickListener(this);
        applyDateButton.setOnClickListener(this);
        filterLayoutFirst.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);
        helpText.setOnClickListener(this);
        sortText.setOnClickListener(this);
        filterText.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        hintText.setOnClickListener(this);
        deselectLabel.setOnClickListener(this);
        emptyLayout.setOnClickListener(this);
    }

}
