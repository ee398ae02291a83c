/*
 * Shows the zip archives kept in the VTScan/Mileage folder on external storage as a list, and lets
 * the user filter them by modification date, sort them, select them, rename them and delete them.
 * loadFiles is the central step: it reads the folder, rebuilds fileModels and selectedPaths,
 * updates the quick-range counts, applies any date range and hands the sorted list to
 * FileListAdapter. Applying or resetting a filter, deleting and renaming all end by calling
 * loadFiles, so the list always comes back from disk. Choosing a date range takes two steps: the
 * pickers and quick buttons set a pending range, and the Apply button copies it into the range
 * that loadFiles uses. Selection is kept as file names in selectedPaths and is shared by the row
 * listeners, the toolbar buttons and the delete dialog.
 */
package etop.com.sample.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vtscan.asian.chinese.R;

import etop.com.sample.FileConfigurationActivity;
import etop.com.sample.adapter.FileListAdapter;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.FileModel;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.collections.ArrayStack;

/**
 * Handles its own toolbar clicks in onClick by comparing the clicked view with the view fields
 * stored in initViews, so a view must be assigned there before its click can be recognised.
 */
public class MileageFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag and as the prefix of the keys passed to reportException, such as TAG +
     * "1" or TAG + "32".
     */
    public static String TAG = "MileageFragment";

    ImageView batchIcon, dateSortIcon;
    RecyclerView fileList;
    TextView filterClearView, fromDateView, toDateView, todayView, thisWeekView, thisMonthView, selectCountView, selectAllView, selectNoneView, noRecordView;
    LinearLayout fromDateLayout, toDateLayout, selectionLayout, sortDateLayout, filterLayout;

    /**
     * Rows currently shown, in the same order as the adapter's data; positions passed to the row
     * listeners are indexes into this list, so any reordering has to be passed on to the adapter.
     * ArrayStack is an ArrayList subclass from Commons Collections and is used here as a plain
     * list.
     */
    ArrayList<FileModel> fileModels = new ArrayStack();
    /**
     * Holds the file names of the selected rows, not their full paths; every entry comes from one
     * folder, so a name identifies a single row. It is cleared and rebuilt on each loadFiles.
     */
    ArrayList<String> selectedPaths = new ArrayStack();

    FileListAdapter adapter;
    ImageView deleteIcon;

    String appFolderName = "VTScan";
    String accountKey = "";

    String filePrefix = "mileage_";
    SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd MMM yyyy");
    Calendar calendar = Calendar.getInstance();
    /**
     * Today's date, captured once in initViews and used as the opening date of every date picker.
     */
    private int todayDay, todayMonth, todayYear;
    /**
     * True while the filter panel opened by batchIcon is visible.
     */
    boolean batchMode = false;
    /**
     * True after Apply, which makes filterClearView act as Reset; picking a new date or quick
     * range sets it back to false so the same button reads Apply.
     */
    boolean filterActive = false;
    /**
     * The applied range read by loadFiles; filtering happens only when both values are non-zero,
     * so 0 means no filter.
     */
    long filterFromMillis = 0, filterToMillis = 0;
    /**
     * The pending range set by the date pickers and quick buttons; it has no effect until Apply
     * copies it into the applied range.
     */
    long fromMillis = 0, toMillis = 0;
    /**
     * These windows are recomputed on each loadFiles, and each one ends at the moment of loading.
     */
    long todayStart = 0, todayEnd = 0;
    long thisWeekStart = 0, thisWeekEnd = 0;
    long thisMonthStart = 0, thisMonthEnd = 0;
    /**
     * Number of archives inside each window, counted over every archive whether or not the applied
     * filter hides it, and shown on the quick-range buttons.
     */
    int todayCount = 0, thisWeekCount = 0, thisMonthCount = 0;

    /**
     * Stores the page index in the arguments Bundle under "FragmentPositionKey", which the
     * framework keeps when it recreates the fragment.
     */
    public static MileageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("FragmentPositionKey", page);
        MileageFragment fragment = new MileageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passes attachToRoot as false because the fragment manager attaches the returned view
        // itself.
        View v =  inflater.inflate(R.layout.fragment_mileage, container, false);
        initViews(v);
        appFolderName="VTScan";

        return v;
    }

    /**
     * Finds every view, wires the click listeners, installs the adapter, loads the files and
     * registers the row listeners. The adapter must be created before loadFiles, because loadFiles
     * goes through sortFiles to adapter.addAll.
     */
    private void initViews(View v) {
        LogUtils.logDebug(TAG,"Is in MileageFragment");
        calendar = Calendar.getInstance();
        todayDay = calendar.get(Calendar.DAY_OF_MONTH);
        todayMonth = calendar.get(Calendar.MONTH);
        todayYear = calendar.get(Calendar.YEAR);

        filterLayout = v.findViewById(R.id.ll_filter_view);
        filterClearView = v.findViewById(R.id.tv_filter_clear_select);
        fromDateLayout = v.findViewById(R.id.ll_from_date);
        fromDateView = v.findViewById(R.id.tv_from_date);
        toDateLayout = v.findViewById(R.id.ll_to_date);
        toDateView = v.findViewById(R.id.tv_to_date);
        todayView = v.findViewById(R.id.tv_today);
        thisWeekView = v.findViewById(R.id.tv_this_week);
        thisMonthView = v.findViewById(R.id.tv_this_month);

        selectCountView = v.findViewById(R.id.tv_select_count);
        deleteIcon = v.findViewById(R.id.iv_delete);
        batchIcon = v.findViewById(R.id.iv_batch);
        selectionLayout = v.findViewById(R.id.ll_selection);
        selectAllView = v.findViewById(R.id.tv_select_all);
        selectNoneView = v.findViewById(R.id.tv_select_none);
        sortDateLayout = v.findViewById(R.id.ll_sort_date);
        dateSortIcon = v.findViewById(R.id.iv_date_sort);
        noRecordView = v.findViewById(R.id.tv_no_record);
        fileList = v.findViewById(R.id.rv_mileage_file_list);

        // The sort icon follows the stored "sorting_mileage" preference, which counts as
        // "ascending" when it is unset.
        if(Utils.getStringPref(getContext(), "sorting_mileage", "ascending").equals("ascending")){
            dateSortIcon.setImageResource(R.drawable.ic_sort_ascending);
        }else {
            dateSortIcon.setImageResource(R.drawable.ic_sort_descending);
        }

        batchIcon.setOnClickListener(this);
        filterClearView.setOnClickListener(this);
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
        todayView.setOnClickListener(this);
        thisWeekView.setOnClickListener(this);
        thisMonthView.setOnClickListener(this);

        deleteIcon.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        selectNoneView.setOnClickListener(this);
        sortDateLayout.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        fileList.setLayoutManager(linearLayoutManager);

        adapter = new FileListAdapter(getContext(), false);
        fileList.setAdapter(adapter);

        // Runs before the row listeners are registered; this works because those listeners read
        // fileModels only when a row is tapped.
        loadFiles();

        LoginResponse loginModel = Utils.getLoginModel(getContext());
        // Takes the account key from the first entry of the saved login data.
        accountKey = loginModel.data.get(0).accountKey;

        // Toggles a row's selection by file name. Example: with selectedPaths ["a.zip", "b.zip"],
        // tapping the row for b.zip leaves ["a.zip"]; tapping it again adds it back. When every
        // row is selected, Select all is highlighted.
        adapter.setOnItemSelectClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    LogUtils.logDebug(TAG, "Select position- " + position);
                    FileModel fileModel = fileModels.get(position);
                    if (selectedPaths.contains(fileModel.fileName)) {
                        // Removes the first matching entry by index; duplicates cannot occur
                        // because names are added only when absent.
                        selectedPaths.remove(selectedPaths.indexOf(fileModel.fileName));
                    } else {
                        selectedPaths.add(fileModel.fileName);
                    }
                    adapter.SelectPosition(selectedPaths);
                    // The format string receives the selected count and the total count, both as
                    // strings, e.g. "2" and "5".
                    selectCountView.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedPaths.size(), "" + fileModels.size()));
                    if (fileModels.size() == selectedPaths.size()) {
                        selectAllView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                        selectNoneView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.reportException(getContext(), TAG + "1", e);
                }
            }
        });
        // Opens the rename dialog for the tapped row's model; the rename itself runs in
        // FileRename.
        adapter.setOnItemEditClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                LogUtils.logDebug(TAG, "Select file path- " + fileModels.get(position).filePath + "/" + fileModels.get(position).fileName);
                showRenameDialog(getActivity(), fileModels.get(position));
            }

        });

        // Deletes a single row: one full path (folder + "/" + name) is passed with isMiltiple
        // false, so the dialog shows the single-record message.
        adapter.setOnItemDeleteClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                ArrayList<String> aryFilePath = new ArrayStack();
                aryFilePath.add(fileModels.get(position).filePath + "/" + fileModels.get(position).fileName);
                showDeleteDialog(getActivity(), aryFilePath, false);
            }
        });
    }

    /**
     * Dispatches on the identity of the clicked view; only one branch runs for each click.
     */
    @Override
    public void onClick(View v) {
        if (v == batchIcon) {
            // The search icon toggles the filter panel; the icon becomes a close icon while the
            // panel is open.
            if (!batchMode) {
                batchMode = true;
                batchIcon.setImageResource(R.drawable.ic_close);
                filterLayout.setVisibility(View.VISIBLE);
            } else {
                batchMode = false;
                batchIcon.setImageResource(R.drawable.ic_search);
                filterLayout.setVisibility(View.GONE);
            }
        } else if (v == filterClearView) {
            // Reset branch: hides the button, clears the shown dates and the applied range, and
            // reloads every archive. The pending fromMillis and toMillis keep their values; only
            // their text is cleared.
            if (filterActive) {
                filterActive = false;
                filterClearView.setVisibility(View.GONE);
                filterClearView.setText(getString(R.string.apply));
                todayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
                thisWeekView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
                thisMonthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
                fromDateView.setText("");
                toDateView.setText("");
                filterFromMillis = 0;
                filterToMillis = 0;
                loadFiles();
            } else {
                // Apply branch: copies the pending range and reloads. Example: if only a start
                // date was picked, toMillis is still 0, so filterToMillis is 0 and loadFiles shows
                // every archive unfiltered. The filter panel is closed as well.
                filterFromMillis = fromMillis;
                filterToMillis = toMillis;
                batchMode = false;
                filterClearView.setText(getString(R.string.reset));
                filterActive = true;
                loadFiles();
                filterLayout.setVisibility(View.GONE);
                batchIcon.setImageResource(R.drawable.ic_search);
            }
        } else if (v == fromDateLayout) {
            // Opens the picker for the start date; the quick-range highlight is cleared right
            // away, even if the picker is then dismissed without a choice.
            showDatePicker(0);
            todayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
            thisWeekView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
            thisMonthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
        } else if (v == toDateLayout) {
            // Same as the start date but for the end date; the picker is told to set toMillis.
            showDatePicker(1);
            todayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
            thisWeekView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
            thisMonthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
        } else if (v == todayView) {
            // Quick range "today" sets only the pending range; the user still has to tap Apply.
            // The range runs from midnight to the moment of the tap, so an archive saved after the
            // tap falls outside it.
            filterClearView.setVisibility(View.VISIBLE);
            filterClearView.setText(getString(R.string.apply));
            filterActive = false;

            todayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
            thisWeekView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
            thisMonthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));

            calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            fromMillis = calendar.getTimeInMillis();
            fromDateView.setText(displayDateFormat.format(calendar.getTime()));

            calendar = Calendar.getInstance();
            toMillis = calendar.getTimeInMillis();
            toDateView.setText(displayDateFormat.format(calendar.getTime()));
        } else if (v == thisWeekView) {
            filterClearView.setVisibility(View.VISIBLE);
            filterClearView.setText(getString(R.string.apply));
            filterActive = false;
            todayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
            thisWeekView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
            thisMonthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));

            calendar = Calendar.getInstance();
            // The first day of the week follows the device locale. Example: on a Wednesday with
            // Sunday as the first day, the start becomes the preceding Sunday at 00:00:00, and the
            // end is the moment of the tap.
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            fromMillis = calendar.getTimeInMillis();
            fromDateView.setText(displayDateFormat.format(calendar.getTime()));

            calendar = Calendar.getInstance();
            toMillis = calendar.getTimeInMillis();
            toDateView.setText(displayDateFormat.format(calendar.getTime()));
        } else if (v == thisMonthView) {
            filterClearView.setVisibility(View.VISIBLE);
            filterClearView.setText(getString(R.string.apply));
            filterActive = false;

            todayView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
            thisWeekView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTextHint));
            thisMonthView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));

            // Moves a fresh calendar to the first of the current month at 00:00:00 for the start
            // of the pending range.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.SECOND,0);
            fromMillis = cal.getTimeInMillis();
            fromDateView.setText(displayDateFormat.format(cal.getTime()));

            cal = Calendar.getInstance();
            toMillis = cal.getTimeInMillis();
            toDateView.setText(displayDateFormat.format(cal.getTime()));
        } else if (v == deleteIcon) {
            // Delete: with no archives listed a message dialog explains this, with nothing
            // selected a toast is shown, and otherwise the full paths of the selected rows are
            // collected in list order.
            if (fileModels.size() > 0) {
                if (selectedPaths.size() > 0) {
                    ArrayList<String> aryFilePath = new ArrayStack();
                    for (int i = 0; i < fileModels.size(); i++) {
                        FileModel fileModel = fileModels.get(i);
                        if (selectedPaths.contains(fileModel.fileName)) {
                            aryFilePath.add(fileModel.filePath + "/" + fileModel.fileName);
                        }
                    }
                    showDeleteDialog(getActivity(), aryFilePath, true);
                } else {
                    Toast.makeText(getContext(), getString(R.string.msg_no_record_select), Toast.LENGTH_SHORT).show();
                }
            } else {
                showMessageDialog(getActivity(), getString(R.string.msg_no_record_delete), getString(R.string.title_delete));
            }
        } else if (v == selectAllView) {
            // Select all refills selectedPaths with every listed name, so the count text reads
            // total of total.
            if (fileModels.size() > 0) {
                selectedPaths.clear();
                for (int i = 0; i < fileModels.size(); i++) {
                    selectedPaths.add(fileModels.get(i).fileName);
                }
                selectAllView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                selectNoneView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                adapter.SelectAllItems();

                selectCountView.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedPaths.size(), "" + fileModels.size()));
            }
        } else if (v == selectNoneView) {
            // Select none empties selectedPaths and clears the adapter's selection marks; the
            // archives stay on disk.
            if (fileModels.size() > 0) {
                selectedPaths.clear();
                selectAllView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                selectNoneView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                adapter.UnSelectAllItems();

                selectCountView.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedPaths.size(), "" + fileModels.size()));
            }
        } else if (v == sortDateLayout) {
            // Flips the stored sort order: "descending" becomes "ascending", and any other value,
            // including the unset default, becomes "descending".
            if(Utils.getStringPref(getContext(), "sorting_mileage", "ascending").equals("descending")){
                Utils.putStringPref(getContext(), "sorting_mileage", "ascending");
                dateSortIcon.setImageResource(R.drawable.ic_sort_ascending);
            }else {
                Utils.putStringPref(getContext(), "sorting_mileage", "descending");
                dateSortIcon.setImageResource(R.drawable.ic_sort_descending);
            }
            // Re-sorts the list already in memory without reading the folder again.
            sortFiles();
        }
    }

    /**
     * Sorts fileModels by modification time, oldest first for "ascending" and newest first
     * otherwise, using Long.compare on millisecond values. It then passes the sorted list to the
     * adapter so that adapter positions still match fileModels indexes.
     */
    private void sortFiles(){
        if(Utils.getStringPref(getContext(), "sorting_mileage", "ascending").equals("ascending")){
            Collections.sort(fileModels, new Comparator<FileModel>() {
                @Override
                public int compare(FileModel o1, FileModel o2) {
                    return Long.compare(o1.modifiedDate, o2.modifiedDate);
                }
            });
        } else {
            Collections.sort(fileModels, new Comparator<FileModel>() {
                @Override
                public int compare(FileModel o1, FileModel o2) {
                    return Long.compare(o2.modifiedDate, o1.modifiedDate);
                }
            });
        }
        adapter.addAll(fileModels);
    }

    // which: 0 picks the start date, anything else the end date
    private void showDatePicker(int which) {

        // The listener captures which, so one picker method serves both ends of the range.
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                LogUtils.logDebug(TAG, "Selected date is-" + dayOfMonth + " - " + monthOfYear + " - " + year);

                // Start date: the picked day at 00:00:00. Example: picking the 5th of a month
                // gives a start of the 5th at 00:00:00. DatePicker months are zero-based like
                // Calendar.MONTH, so monthOfYear is passed through unchanged.
                if (which == 0) {
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.HOUR_OF_DAY,0);
                    calendar.set(Calendar.MINUTE,0);
                    calendar.set(Calendar.SECOND,0);
                    fromMillis = calendar.getTimeInMillis();
                    calendar.setTimeInMillis(fromMillis);

                    fromDateView.setText(displayDateFormat.format(calendar.getTime()));
                    filterClearView.setVisibility(View.VISIBLE);
                } else {
                    // End date: the picked day at 23:59:59, so an archive saved at any time on
                    // that day falls inside the range.
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.HOUR_OF_DAY,23);
                    calendar.set(Calendar.MINUTE,59);
                    calendar.set(Calendar.SECOND,59);
                    toMillis = calendar.getTimeInMillis();
                    calendar.setTimeInMillis(toMillis);

                    toDateView.setText(displayDateFormat.format(calendar.getTime()));
                    filterClearView.setVisibility(View.VISIBLE);
                }
                // Any new date returns the button to Apply, so the new range must be applied
                // before it filters anything.
                filterClearView.setText(getString(R.string.apply));
                filterActive = false;
            }
        };
        // The dialog opens at the date captured in initViews, not at the date picked last time.
        DatePickerDialog dialog = new DatePickerDialog(getContext(), mDateSetListener, todayYear, todayMonth, todayDay);
        dialog.show();
    }

    /**
     * Rebuilds the list from disk. It resets the counts, selection and models, reads the folder,
     * computes the quick-range windows, keeps the archives that pass the name and extension check
     * and the optional date range, deletes every other entry, updates the button labels, and sorts
     * and shows the result.
     */
    private void loadFiles() {
        try {
            todayCount = 0;
            thisWeekCount = 0;
            thisMonthCount = 0;
            // Clearing here drops any earlier selection; only archives inside an applied range get
            // selected again below.
            selectedPaths.clear();
            fileModels.clear();

            // Stays as an empty array unless the folder listing succeeds.
            File[] files = new File[0];


            try {
                String path = Environment.getExternalStorageDirectory().toString() + "/VTScan/Mileage";
                LogUtils.logDebug(TAG,"Path: "+path);
                File directory = new File(path);
                // listFiles returns null when the folder is missing or is not a directory; reading
                // files.length then throws, the catch leaves files null and the loop below is
                // skipped, so the empty-list view is shown.
                files = directory.listFiles();
                LogUtils.logDebug(TAG,"Size: "+files.length);
            }catch (Exception ex){
                LogUtils.logDebug(TAG,"2211 1 Exception- "+ex.getMessage());
            }

            // Today window: today at 00:00:00 up to the moment of loading.
            calendar =Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE,0);
            calendar.set(Calendar.SECOND,0);
            todayStart = calendar.getTimeInMillis();

            calendar = Calendar.getInstance();
            todayEnd = calendar.getTimeInMillis();

            // Current week: from the first day of the week until now
            calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());

            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            thisWeekStart = calendar.getTimeInMillis();


            calendar = Calendar.getInstance();
            thisWeekEnd = calendar.getTimeInMillis();
            // Current month: from the first day of the month until now
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            thisMonthStart = cal.getTimeInMillis();

            cal = Calendar.getInstance();

            thisMonthEnd = cal.getTimeInMillis();

            // Guards against the null listing of a missing folder.
            if (files != null) {

                for (int i = 0; i < files.length; i++) {

                    // The name must end in "zip" in any case, with no dot. The check below additionally
                    // requires that the text after the last dot is exactly ".zip" in any case.
                    if ((files[i].getName().startsWith("mileage")||files[i].getName().startsWith("Bulk")) && files[i].getName().toLowerCase(Locale.ROOT).endsWith("zip")) {

                        // Takes the extension from the last dot in the absolute path. Example:
                        // ".../Mileage/mileage_trip.zip" gives ".zip".
                        String path = files[i].getAbsolutePath();
                        String fileExt = path.substring(path.lastIndexOf("."));

                        if (fileExt.equalsIgnoreCase(".zip")) {
                            FileModel fileModel = new FileModel();
                            Date lastModDate = new Date(files[i].lastModified());
                            // Stores the parent folder, so the full path can be rebuilt later as
                            // filePath + "/" + fileName for deletion and renaming.
                            fileModel.filePath = files[i].getParent();
                            fileModel.fileName = files[i].getName();
                            fileModel.fileExt = fileExt;
                            fileModel.modifiedDate = lastModDate.getTime();
                            fileModel.selected = false;

                            // All three window checks include both ends, so an archive modified
                            // exactly at midnight counts for today.
                            if (todayStart <= fileModel.modifiedDate && todayEnd >= fileModel.modifiedDate) {
                                todayCount = todayCount + 1;
                            }
                            if (thisWeekStart <= fileModel.modifiedDate && thisWeekEnd >= fileModel.modifiedDate) {
                                thisWeekCount = thisWeekCount + 1;
                            }
                            if (thisMonthStart <= fileModel.modifiedDate && thisMonthEnd >= fileModel.modifiedDate) {
                                thisMonthCount = thisMonthCount + 1;
                            }

                            LogUtils.logDebug(TAG, "File details:- " + fileExt + " - " + fileModel.toString());

                            // With an applied range, archives inside it are kept and preselected,
                            // and the others are hidden but left on disk. Example: a range from
                            // 1st 00:00:00 to 3rd 23:59:59 keeps an archive modified on the 2nd
                            // and marks it selected.
                            if (filterFromMillis != 0 && filterToMillis != 0) {
                                if (filterFromMillis <= fileModel.modifiedDate && filterToMillis >= fileModel.modifiedDate) {
                                    fileModel.selected = true;
                                    selectedPaths.add(files[i].getName());
                                    fileModels.add(fileModel);
                                }
                            } else {
                                // Without an applied range, every archive is kept and none is
                                // selected.
                                fileModels.add(fileModel);
                            }
                        }
                    } else {
                        // Anything that is not a mileage or bulk zip archive is removed
                        deleteRecursive(files[i]);
                    }
                }
                LogUtils.logDebug(TAG, "thisDay- " + todayCount + " thisWeek-" + thisWeekCount + " thisMonth- " + thisMonthCount);

                // A non-zero count is added on a second line of the label. Example: todayCount 2
                // gives the today text, a line break and "(2)".
                if (todayCount > 0) {
                    todayView.setText(getString(R.string.today) + "\n" + "(" + todayCount + ")");
                } else {
                    todayView.setText(getString(R.string.today));
                }
                if (thisWeekCount > 0) {
                    thisWeekView.setText(getString(R.string.this_week) + "\n" + "(" + thisWeekCount + ")");
                } else {
                    thisWeekView.setText(getString(R.string.this_week));
                }
                if (thisMonthCount > 0) {
                    thisMonthView.setText(getString(R.string.this_month) + "\n" + "(" + thisMonthCount + ")");
                } else {
                    thisMonthView.setText(getString(R.string.this_month));
                }
            }
            // With rows to show, the count text is set, the rows are sorted and handed to the
            // adapter, and the list is made visible. Otherwise the no-record view replaces the
            // list.
            if (fileModels.size() > 0) {
                selectCountView.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedPaths.size(), "" + fileModels.size()));
                sortFiles();
                noRecordView.setVisibility(View.GONE);
                fileList.setVisibility(View.VISIBLE);
            } else {
                selectCountView.setText(String.format(getString(R.string.msg_none_file_selection), "" + fileModels.size()));
                noRecordView.setVisibility(View.VISIBLE);
                fileList.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            // Any other failure during the reload is only logged, and the views keep whatever was
            // set before it.
            LogUtils.logDebug(TAG,"2211 2 Exception- "+ex.getMessage());
        }
    }

    /**
     * Shows a one-button notice. Like the other dialogs here, it appears only while the pager in
     * FileConfigurationActivity is on page index 2.
     */
    public void showMessageDialog(Activity context, String message, String title) {
        try {
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 2) {
                return;
            }

            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The window is first made full size; after show it is reset to full width and content
            // height.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            final TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            final TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            // The second button is hidden, so OK is the only button that closes the dialog.
            tv_cancel.setText(getString(R.string.local));
            final TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_cancel.setVisibility(View.GONE);
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(title);

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        LogUtils.logDebug(TAG, ex.getMessage());
                    }

                }
            });

            dialog.setContentView(view);
            // Taps outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // The size has to be set after show; the attributes are copied, width and height are
            // changed, and the result is applied back to the window.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());

            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

        } catch (Exception ex) {
            LogUtils.logDebug(TAG, ex.getMessage());
            LogUtils.reportException(getContext(), TAG +"10", ex);
        }
    }

    /**
     * Opens a dialog with the name shown without its extension; on save, the name is renamed in
     * the background and the list is reloaded.
     */
    public void showRenameDialog(Activity context, FileModel fileModel) {
        try {
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 2) {
                return;
            }

            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_rename_file, null);

            final TextView tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
            final EditText et_rename = view.findViewById(R.id.et_rename);
            final TextView tv_cancel = view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));
            final TextView tv_save = view.findViewById(R.id.tv_save);
            tv_save.setText(getString(R.string.save));

            tv_dialog_title.setText(getString(R.string.title_rename));
            et_rename.setHint(getString(R.string.hint_file_name));

            String fileName = fileModel.fileName;
            // Removes the extension text from the name. Example: "mileage_trip.zip" with fileExt
            // ".zip" shows as "mileage_trip", and the cursor is placed at its end.
            String fileName1 = fileName.replace(fileModel.fileExt, "");

            et_rename.setText(fileName1);
            et_rename.setSelection(fileName1.length());

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        LogUtils.logDebug(TAG, ex.getMessage());
                    }

                }
            });

            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An empty name shows a toast and keeps the dialog open.
                        if (et_rename.length() < 1) {
                            Toast.makeText(context, getString(R.string.er_file_name), Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            String oldPath = fileModel.filePath;
                            String oldFileName = fileModel.fileName;
                            // The extension is added back, e.g. typing "mileage_trip2" gives
                            // "mileage_trip2.zip". The reload after the rename keeps only names
                            // starting with "mileage" or "Bulk" and deletes any other entry, so
                            // the typed name decides whether the file stays.
                            String newFileName = et_rename.getText().toString() + fileModel.fileExt;
                            new FileRename().execute(oldPath, oldFileName, newFileName);
                        }

                    } catch (Exception ex) {
                        LogUtils.logDebug(TAG, "78 Exception- "+ex.getMessage());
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

        } catch (Exception ex) {
            LogUtils.logDebug(TAG, ex.getMessage());
            LogUtils.reportException(context, TAG +"15", ex);
        }
    }

    /**
     * Asks for confirmation before deleting the given full paths. isMiltiple chooses between the
     * count message and the single-record message.
     */
    public void showDeleteDialog(Activity context, final ArrayList<String> aryFilePath, boolean isMiltiple) {
        try {
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 2) {
                return;
            }

            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            final TextView tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
            final TextView tv_dialog_content = view.findViewById(R.id.tv_dialog_content);
            final TextView tv_cancel = view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            final TextView tv_okey = view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));

            // Example: three paths with isMiltiple true put "3" into the delete-count message; an
            // empty list shows the no-record message instead.
            if (aryFilePath.size() > 0) {
                if (isMiltiple) {
                    tv_dialog_content.setText(String.format(getString(R.string.msg_delete_data), "" + aryFilePath.size()));
                } else {
                    tv_dialog_content.setText(getString(R.string.msg_delete_record));
                }
            } else {
                tv_dialog_content.setText(getString(R.string.msg_no_record_delete));
            }

            tv_dialog_title.setText(getString(R.string.title_delete));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception ex) {
                        LogUtils.logDebug(TAG, ex.getMessage());
                    }
                }
            });

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        // Deletes each path and drops its name from the selection, then loadFiles
                        // rebuilds the list and the selection from what is left on disk.
                        for (String filePath : aryFilePath) {
                            File file = new File(filePath);
                            deleteRecursive(file);

                            if (selectedPaths.size() > 0 && selectedPaths.contains(file.getName())) {
                                selectedPaths.remove(file.getName());
                            }
                        }
                        loadFiles();
                    } catch (Exception ex) {
                        LogUtils.logDebug(TAG, ex.getMessage());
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

        } catch (Exception ex) {
            LogUtils.logDebug(TAG, ex.getMessage());
            LogUtils.reportException(context, TAG +"15", ex);
        }
    }

    /**
     * Deletes a file or folder tree: the contents go first because File.delete does not remove a
     * non-empty directory. A path that does not exist is left alone, the boolean results of delete
     * are not checked, and any exception ends the walk and is reported with the suffix "32".
     */
    public void deleteRecursive(File file) {
        LogUtils.logDebug(TAG,"7897 mileage File deleteDirectory:- "+file.getAbsolutePath());
        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteRecursive(files[i]);
                        } else {
                            files[i].delete();
                        }
                    }
                }
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.reportException(getContext(), TAG + "32", ex);
        }
    }

    // Parameters: directory, current file name, new file name
    private class FileRename extends AsyncTask<String, Integer, String> {

        /**
         * Returns "0", "1" or "2" when the directory, the old name or the new name, respectively,
         * is empty. Otherwise it returns the new absolute path, or "" if another file already has
         * the new name, the rename fails or an exception is thrown. Both names are resolved inside
         * the same directory.
         */
        @Override
        protected String doInBackground(String... fileInfo) {
            // Stays empty on the exception path, so a thrown error returns "".
            String afterChange = "";
            try {
                File pdfDirPath;
                if (!Utils.isValidString(fileInfo[0])) {
                    return "0";
                } else {
                    pdfDirPath = new File(fileInfo[0]);
                }
                File from;
                if (!Utils.isValidString(fileInfo[1])) {
                    return "1";
                } else {
                    from = new File(pdfDirPath, fileInfo[1]);
                }
                File to;
                if (!Utils.isValidString(fileInfo[2])) {
                    return "2";
                } else {
                    to = new File(pdfDirPath, fileInfo[2]);
                    afterChange = to.getAbsolutePath();
                }
                // When the new name equals the old one, the clash check is skipped because the
                // target is the source itself, and renameTo is called on the same file.
                if (!to.equals(from) && to.exists()) {
                    return "";
                }
                // A failed rename clears the path that was prepared earlier, so the caller
                // receives "".
                if (!from.renameTo(to)) {
                    afterChange = "";
                }
            } catch (Exception ex) {
                LogUtils.logDebug(TAG, "Exception in file rename- "+ex.getMessage());
            }

            return afterChange;
        }

        /**
         * Runs on the main thread after the background rename and reloads the list whatever the
         * result was, so the view matches the folder.
         */
        @Override
        protected void onPostExecute(String result) {
            LogUtils.logDebug(TAG, "After file rename- "+result);
            loadFiles();
        }
    }


}
