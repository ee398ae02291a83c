/*
 * Lists the .db backup files found in the VTScan/DB File folder on external storage, and lets the
 * user select, delete, rename and sort them by modification date, or import one over the app's own
 * database. loadBackupFiles rebuilds fileModels from disk and clears the selection. sortFileList
 * orders that list by the stored sorting_db preference and hands it to FileListAdapter, so adapter
 * positions index into fileModels. Every dialog is shown only while page 0 of
 * FileConfigurationActivity.fileViewPager is current. An import runs two AsyncTasks in order:
 * importDatabaseFromMemory swaps the database file and, when it returns a path,
 * UpdateAllCarDetails rereads every template row, puts its mileage into the configured unit,
 * reinserts the rows and shows a result dialog after a delay.
 */
package etop.com.sample.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vtscan.asian.chinese.R;

import etop.com.sample.FileConfigurationActivity;
import etop.com.sample.adapter.FileListAdapter;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.FileModel;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.collections.ArrayStack;

/**
 * Fragment that is also the click listener for its toolbar views; onClick tells them apart by
 * comparing the clicked view with the fields bound in initViews.
 */
public class BackUpFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the log tag and, with a numeric suffix such as TAG + "1", as the label passed to
     * LogUtils.reportException so each failing spot can be told apart.
     */
    public static String TAG = "BackUpFragment";
    TextView tvSelectCount, tvNoRecord, tvSelectAll, tvSelectNone;
    LinearLayout llSelection, llSortDate;
    ImageView ivDelete, ivDateSort;
    RecyclerView rvFileList;
    FileListAdapter fileListAdapter;
    /**
     * Created on the first showProgress(true) and reused afterwards, so both import tasks show and
     * close the same dialog instance.
     */
    MaterialProgressDialog progressDialog;
    ImageView ivBackUpExport;
    /**
     * Backup files currently listed, in displayed order. sortFileList sorts this list in place and
     * hands it to the adapter, so an adapter position is an index into it; each loadBackupFiles
     * call rebuilds it from disk.
     */
    ArrayList<FileModel> fileModels = new ArrayStack();
    /**
     * Holds the bare file names (FileModel.fileName) of selected rows, not directory plus name;
     * full paths are rebuilt from fileModels when deleting. The select toggle and select-all keep
     * each name in it at most once.
     */
    ArrayList<String> selectedFilePaths = new ArrayStack();
    /**
     * Opened in initViews and replaced by a fresh helper in importDatabaseFromMemory;
     * UpdateAllCarDetails then uses this field to reread and rewrite the imported rows.
     */
    CarDatabaseHelper dbHelper;
    /**
     * Name of the last imported backup, set by importDatabaseFromMemory and shown in the success
     * message by UpdateAllCarDetails.
     */
    String importedFileName = "";

    /**
     * Stores the given pager position in the arguments bundle under FragmentPositionKey; passing
     * it through setArguments lets the value survive the framework recreating the fragment.
     */
    public static BackUpFragment newInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("FragmentPositionKey", pos);
        BackUpFragment fragment = new BackUpFragment();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_back_up, container, false);
        initViews(v);
        return v;
    }

    /**
     * Binds all views, opens the database helper, sets the sort icon from the stored preference
     * and fills the list from disk. It then wires the adapter's row listeners for import, rename,
     * select and delete, each of which reads fileModels at the clicked position.
     */
    private void initViews(View view) {
        LogUtils.logDebug(TAG, "Is in BackUpFragment");

        // The database name comes from Utils, so this helper opens the same database that an
        // import later replaces.
        dbHelper = new CarDatabaseHelper(getContext(), Utils.getDatabaseName(getContext()));
        tvSelectCount = (TextView) view.findViewById(R.id.tv_select_count);
        ivBackUpExport = (ImageView) view.findViewById(R.id.iv_back_up_export);
        ivDelete = (ImageView) view.findViewById(R.id.iv_delete);
        llSelection = (LinearLayout) view.findViewById(R.id.ll_selection);
        tvSelectAll = (TextView) view.findViewById(R.id.tv_select_all);
        tvSelectNone = (TextView) view.findViewById(R.id.tv_select_none);
        llSortDate = (LinearLayout) view.findViewById(R.id.ll_sort_date);
        ivDateSort = (ImageView) view.findViewById(R.id.iv_date_sort);
        tvNoRecord = (TextView) view.findViewById(R.id.tv_no_record);
        rvFileList = (RecyclerView) view.findViewById(R.id.rv_back_up_file_list);

        // sorting_db defaults to ascending, so with no stored preference the ascending icon is
        // shown and sortFileList sorts oldest first.
        if (Utils.getStringPref(getContext(), "sorting_db", "ascending").equals("ascending")) {
            ivDateSort.setImageResource(R.drawable.ic_sort_ascending);
        } else {
            ivDateSort.setImageResource(R.drawable.ic_sort_descending);
        }


        ivDelete.setOnClickListener(this);
        tvSelectAll.setOnClickListener(this);
        tvSelectNone.setOnClickListener(this);
        llSortDate.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvFileList.setLayoutManager(linearLayoutManager);
        fileListAdapter = new FileListAdapter(getContext(), true);
        rvFileList.setAdapter(fileListAdapter);
        loadBackupFiles();
        fileListAdapter.setOnItemImportClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                // Importing needs the full path, built as the parent directory plus a slash plus
                // the file name, e.g. the folder path followed by /cars.db.
                String filePath = (fileModels.get(position).filePath + "/" + fileModels.get(position).fileName);
                showImportDialog(getActivity(), filePath);
            }
        });
        fileListAdapter.setOnItemEditClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                showRenameDialog(getActivity(), fileModels.get(position));
            }
        });
        fileListAdapter.setOnItemSelectClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    LogUtils.logDebug(TAG, "Select position- " + position);
                    FileModel fileModel = fileModels.get(position);
                    // Tapping toggles the row's name in the selection: if present it is removed by
                    // index, otherwise it is appended, so a name never appears twice.
                    if (selectedFilePaths.contains(fileModel.fileName)) {
                        selectedFilePaths.remove(selectedFilePaths.indexOf(fileModel.fileName));
                    } else {
                        selectedFilePaths.add(fileModel.fileName);
                    }
                    // The adapter receives the whole selection list rather than one position and
                    // redraws the checked rows from it.
                    fileListAdapter.SelectPosition(selectedFilePaths);
                    // Shows the selected count against the total; e.g. with 2 of 5 files selected
                    // the two format arguments are "2" and "5".
                    tvSelectCount.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedFilePaths.size(), "" + fileModels.size()));
                    // Once every listed file is selected, the Select all label takes the theme
                    // colour and Select none turns white, matching what tapping Select all does.
                    if (fileModels.size() == selectedFilePaths.size()) {
                        tvSelectAll.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                        tvSelectNone.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    }
                } catch (Exception e) {
                    // A failure while toggling is printed and reported under the suffix 1 instead
                    // of ending the click with an uncaught exception.
                    e.printStackTrace();
                    LogUtils.reportException(getContext(), TAG + "1", e);
                }
            }
        });
        fileListAdapter.setOnItemDeleteClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                // A single-row delete passes a one-element path list with isMiltiple false, so the
                // dialog shows the single-record message instead of a count.
                ArrayList<String> aryFilePath = new ArrayStack();
                aryFilePath.add(fileModels.get(position).filePath + "/" + fileModels.get(position).fileName);
                showDeleteDialog(getActivity(), aryFilePath, false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view identity. Delete first checks that any files exist, then that some
        // are selected, and only then opens the confirmation; each empty case shows its own toast.
        if (view == ivDelete) {
            if (fileModels.size() > 0) {
                if (selectedFilePaths.size() > 0) {
                    ArrayList<String> aryFilePath = new ArrayStack();
                    // Walks fileModels in display order and keeps the full paths of rows whose
                    // names are selected; e.g. with rows a.db and b.db and only b.db selected, one
                    // path ending in /b.db is passed on.
                    for (int i = 0; i < fileModels.size(); i++) {
                        FileModel fileModel = fileModels.get(i);
                        if (selectedFilePaths.contains(fileModel.fileName)) {
                            aryFilePath.add(fileModel.filePath + "/" + fileModel.fileName);
                        }
                    }
                    // true makes the dialog format the number of collected paths into its message.
                    showDeleteDialog(getActivity(), aryFilePath, true);
                } else {
                    Toast.makeText(getContext(), getString(R.string.msg_no_record_select), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.msg_no_record_delete), Toast.LENGTH_SHORT).show();
            }
        } else if (view == tvSelectAll) {
            // Cleared before refilling so names already selected are not added a second time; with
            // no files the selection just ends up empty and the labels and count are left as they
            // were.
            selectedFilePaths.clear();
            if (fileModels.size() > 0) {
                for (int i = 0; i < fileModels.size(); i++) {
                    selectedFilePaths.add(fileModels.get(i).fileName);
                }
                tvSelectAll.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                tvSelectNone.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                fileListAdapter.SelectAllItems();
                tvSelectCount.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedFilePaths.size(), "" + fileModels.size()));
            }
        } else if (view == tvSelectNone) {
            // Select none does nothing when the list is empty; otherwise it clears the selection,
            // swaps the two label colours and tells the adapter to uncheck every row.
            if (fileModels.size() > 0) {
                selectedFilePaths.clear();
                tvSelectAll.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                tvSelectNone.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                fileListAdapter.UnSelectAllItems();
                tvSelectCount.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedFilePaths.size(), "" + fileModels.size()));
            }
        } else if (view == llSortDate) {
            // Toggles the stored order: descending becomes ascending, and anything else, including
            // the unset default, becomes descending, so the first tap with no stored value
            // switches to newest first. The list is then resorted and pushed to the adapter.
            if (Utils.getStringPref(getContext(), "sorting_db", "ascending").equals("descending")) {
                Utils.putStringPref(getContext(), "sorting_db", "ascending");
                ivDateSort.setImageResource(R.drawable.ic_sort_ascending);
            } else {
                Utils.putStringPref(getContext(), "sorting_db", "descending");
                ivDateSort.setImageResource(R.drawable.ic_sort_descending);
            }
            sortFileList();
        }
    }

    /**
     * Rescans the backup folder: rebuilds fileModels, clears the selection, deletes entries whose
     * path does not end in db, then either sorts and shows the list or shows the empty-state text.
     * Called on start, after deletes and after renames.
     */
    private void loadBackupFiles() {
        try {
            File[] files = {};
            try {
                // The backup folder is fixed under the external storage root as VTScan/DB File.
                String path = Environment.getExternalStorageDirectory().toString() + "/VTScan/DB File";
                LogUtils.logDebug(TAG, "Path: " + path);
                File directory = new File(path);
                // If the folder is missing, listFiles returns null; files.length then throws, the
                // catch logs it and files stays null, which the null check below turns into an
                // empty list.
                files = directory.listFiles();
                LogUtils.logDebug(TAG, "Size: " + files.length);
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "1122 1 Exception- " + e.getMessage());
            }
            // Both lists are cleared on every reload, so any selection is dropped after a delete
            // or rename.
            fileModels.clear();
            selectedFilePaths.clear();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    // Two checks run. The path must end in db in any case, and the text from the
                    // last dot must be .db ignoring case. cars.DB passes with ext .DB; x.mydb ends
                    // in db but gives ext .mydb, so it is neither listed nor deleted; notes.txt
                    // fails the first check and is deleted.
                    if (files[i].getAbsolutePath().toLowerCase().endsWith("db")) {
                        String ext = files[i].getAbsolutePath().lastIndexOf(".") < 0 ? "" : files[i].getAbsolutePath().substring(files[i].getAbsolutePath().lastIndexOf("."));
                        if (ext.equalsIgnoreCase(".db")) {
                            FileModel fileModel = new FileModel();
                            // File.lastModified gives milliseconds since the epoch, or 0 when it
                            // cannot be read; this value drives the date sort.
                            Date lastModDate = new Date(files[i].lastModified());
                            fileModel.filePath = files[i].getParent();
                            fileModel.fileName = files[i].getName();
                            fileModel.fileExt = ext;
                            fileModel.modifiedDate = lastModDate.getTime();
                            // New entries start unselected, matching the cleared
                            // selectedFilePaths.
                            fileModel.selected = false;
                            LogUtils.logDebug(TAG, "File details:- " + ext + " - " + fileModel.toString());
                            fileModels.add(fileModel);
                        }
                    } else {
                        // anything in the backup folder that is not a database file is removed
                        deleteFileRecursive(files[i]);
                    }
                }
            }

            // The adapter is refreshed through sortFileList only when files exist. With none, the
            // RecyclerView is hidden and the no-record text is shown, with a count of 0 in the
            // header.
            if (fileModels.size() > 0) {
                tvSelectCount.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedFilePaths.size(), "" + fileModels.size()));
                sortFileList();
                tvNoRecord.setVisibility(View.GONE);
                rvFileList.setVisibility(View.VISIBLE);
            } else {
                tvSelectCount.setText(String.format(getString(R.string.msg_none_file_selection), "" + fileModels.size()));
                tvNoRecord.setVisibility(View.VISIBLE);
                rvFileList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "1122 2 Exception- " + e.getMessage());
        }
    }

    /**
     * Sorts fileModels in place by modification time according to sorting_db, oldest first for
     * ascending, then hands the list to the adapter. Long.compare avoids the overflow that
     * subtracting two long timestamps and casting to int could give; e.g. times 1000 and 2000 put
     * the 1000 file first when ascending and last when descending.
     */
    private void sortFileList() {
        if (Utils.getStringPref(getContext(), "sorting_db", "ascending").equals("ascending")) {
            Collections.sort(fileModels, new Comparator<FileModel>() {
                public int compare(FileModel o1, FileModel o2) {
                    return Long.compare(o1.modifiedDate, o2.modifiedDate);
                }
            });
        } else {
            Collections.sort(fileModels, new Comparator<FileModel>() {
                public int compare(FileModel o1, FileModel o2) {
                    return Long.compare(o2.modifiedDate, o1.modifiedDate);
                }
            });
        }
        // The adapter is refilled after each sort, so the order on screen follows fileModels.
        fileListAdapter.addAll(fileModels);
    }

    /**
     * Opens a dialog to rename one backup, prefilled with the name minus its extension. On save,
     * FileRename runs in the background with the folder, the old name and the typed name plus the
     * original extension, then reloads the list.
     */
    public void showRenameDialog(final Activity context, final FileModel fileModel) {
        try {
            LogUtils.logDebug(TAG, "Selected file details-  " + fileModel.toString());
            // Dialogs open only while the activity's view pager shows page 0; on any other page
            // the call returns without showing anything.
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 0)
                return;

            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_rename_file, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            final EditText et_rename = (EditText) view.findViewById(R.id.et_rename);
            final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));
            final TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
            tv_save.setText(getString(R.string.save));
            tv_dialog_title.setText(getString(R.string.title_rename));
            et_rename.setHint(getString(R.string.hint_file_name));
            String fileName = fileModel.fileName;
            // Strips the extension for editing, e.g. cars.db with ext .db shows cars; the
            // extension is added back on save.
            fileName = fileName.replace(fileModel.fileExt, "");
            et_rename.setText(fileName);
            // Places the cursor after the last character so typing continues the name.
            et_rename.setSelection(fileName.length());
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

            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An empty field only shows a toast and leaves the dialog open for another
                        // try.
                        if (et_rename.length() < 1) {
                            Toast.makeText(context, "Please, Enter file name.", Toast.LENGTH_SHORT).show();

                        } else {
                            dialog.dismiss();
                            // Arguments are folder, old name and new name in the order FileRename
                            // reads them; e.g. typing old for cars.db asks for old.db.
                            new FileRename().execute(fileModel.filePath, fileModel.fileName, et_rename.getText().toString() + fileModel.fileExt);
                        }
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, "78 Exception- " + e.getMessage());
                    }
                }
            });
            dialog.setContentView(view);
            // Touching outside does not close the dialog; only its buttons do.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // After show, the window's current attributes are copied and only width and height are
            // changed, so the dialog spans the screen width and is as tall as its content.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(context, TAG + "15", e);
        }
    }

    /**
     * Asks for confirmation before importing the backup at filePath. OK dismisses the dialog and
     * starts importDatabaseFromMemory; No only dismisses it.
     */
    public void showImportDialog(Activity activity, String filePath) {
        try {

            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 0)
                return;

            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            final TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));
            tv_dialog_title.setText(activity.getString(R.string.import_db));

            tv_dialog_content.setText(activity.getString(R.string.confirm_import));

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
                        // filePath can be captured by the anonymous listener because the parameter
                        // is never reassigned.
                        new importDatabaseFromMemory().execute(filePath);
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getContext(), TAG + "2", e);
        }
    }

    /**
     * One-button message dialog: the cancel view is hidden and OK only dismisses.
     * UpdateAllCarDetails uses it to report the import.
     */
    public void showMessageDialog(String Title, String message) {
        try {
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 0)
                return;
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(getActivity()));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            final TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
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
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getContext(), TAG + "8", e);
        }
    }

    /**
     * Confirms deletion of the given full paths. isMiltiple picks the text: a formatted count for
     * a multi-selection, a fixed single-record message otherwise. On Yes, each path is deleted
     * with deleteFileRecursive and the list is reloaded.
     */
    public void showDeleteDialog(final Activity context, final ArrayList<String> aryFilePath, final boolean isMiltiple) {
        try {
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 0)
                return;

            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            final TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            final TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));

            if (aryFilePath.size() > 0) {
                if (aryFilePath.size() > 0) {
                    if (isMiltiple) {
                        tv_dialog_content.setText(String.format(getString(R.string.msg_delete_data), aryFilePath.size() + ""));
                    } else {
                        tv_dialog_content.setText(getString(R.string.msg_delete_record));
                    }
                } else {
                    tv_dialog_content.setText(getString(R.string.msg_no_record_delete));
                }
            }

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
                        // Deletion runs on the UI thread, one path at a time, before the folder is
                        // rescanned.
                        for (String filePath : aryFilePath) {
                            File file = new File(filePath);
                            deleteFileRecursive(file);
                        }
                        // Reloading rebuilds the list and clears the selection, so the selected
                        // count starts again at 0.
                        loadBackupFiles();
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            wlp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(context, TAG + "15", e);
        }
    }

    /**
     * Deletes a file, or a directory depth first: plain children are deleted, subdirectories
     * recurse, and the directory itself is deleted last because File.delete only removes empty
     * directories. A path that does not exist is left alone.
     */
    public void deleteFileRecursive(File file) {
        LogUtils.logDebug(TAG, "7897 database File deleteDirectory:- " + file.getAbsolutePath());
        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteFileRecursive(files[i]);
                        } else {
                            files[i].delete();
                        }
                    }
                }
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getContext(), TAG + "32", e);
        }
    }

    /**
     * Shows or hides the shared progress dialog. The dialog is created once and reused; hiding
     * before any show does nothing because progressDialog is still null. Failures are only logged.
     */
    private void showProgress(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null) {
                    progressDialog = new MaterialProgressDialog(getActivity());
                }

                // The loader colour is parsed from a fixed hex string on each show.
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

    /**
     * This task shows progress, copies the chosen file over the app database, and if the copy
     * succeeds chains into UpdateAllCarDetails. That task hides the progress and reports the result.
     */
    private class importDatabaseFromMemory extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the progress appears before any file
            // work starts.
            showProgress(true);
        }

        @Override
        protected String doInBackground(String... info) {
            // Declared outside the try so its path and name can be used after the copy.
            File newDb = null;
            try {
                // A fresh helper replaces the shared field and is closed before the file is
                // swapped; UpdateAllCarDetails later queries the imported data through this field.
                dbHelper = new CarDatabaseHelper(getContext(), Utils.getDatabaseName(getContext()));
                dbHelper.close();
                newDb = new File(info[0]);
                if (newDb.exists()) {
                    LogUtils.logDebug(TAG, "File is exist");
                }
                else{
                    LogUtils.logDebug(TAG, "File is not exist");
                }


                // Path of the app's own database file, the destination of the import.
                File oldDb = getContext().getDatabasePath(Utils.getDatabaseName(getContext()));

                // overwrite the app database with the selected backup file
                if (newDb.exists()) {
                    FileChannel src = null, dst = null;
                    // The backup is first copied to a sibling file with .tmp appended to the
                    // database path.
                    File tmpDb = new File(oldDb.getPath() + ".tmp");
                    try {
                        src = new FileInputStream(newDb).getChannel();
                        // FileOutputStream creates the target or truncates it to zero length, so
                        // the copy replaces any earlier temporary file instead of writing over part of it.
                        dst = new FileOutputStream(tmpDb).getChannel();
                        // Copies the source channel to the destination, from position 0 for
                        // src.size() bytes.
                        src.transferTo(0, src.size(), dst);
                    } finally {
                        // The nested finally closes dst even if closing src throws, so neither
                        // stream is left open.
                        try {
                            if (src != null) {
                                src.close();
                            }
                        } finally {
                            if (dst != null) {
                                dst.close();
                            }
                        }
                    }
                    // The live database is replaced only once the copy is complete.
                    getContext().deleteDatabase(Utils.getDatabaseName(getContext()));
                    // renameTo reports failure by returning false instead of throwing, so the
                    // failure becomes an IOException that reaches the catch below and makes the
                    // task return null.
                    if (!tmpDb.renameTo(oldDb)) {
                        throw new IOException("Database file not replaced");
                    }
                }
            } catch (Exception e) {
                LogUtils.logDebug("8787 import IOException- ", e.getMessage());
                LogUtils.reportException(getContext(), TAG + "6", e);
                // null tells onPostExecute the import failed, so it only hides the progress.
                return null;
            }
            if (newDb != null) {
                // Kept for the success message, e.g. cars.db.
                importedFileName = newDb.getName();
            }
            return newDb.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String info) {
            // A null result skips both the import flag and the row rewrite.
            if (info == null) {
                showProgress(false);
                return;
            }
            // The import flag is set after every successful run of this task, and the stored rows
            // are then rewritten.
            Utils.putBooleanPref(getContext(), "IS_IMPORT_DATA", true);
            new UpdateAllCarDetails().execute();
        }
    }

    /**
     * Renames a backup inside its folder. Arguments are folder, current name and new name; an
     * invalid one makes it return the code 0, 1 or 2 for its position instead of a path. Otherwise
     * it returns the new absolute path, and onPostExecute reloads the list either way.
     */
    private class FileRename extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... info) {
            String fileName = "";
            try {
                if (!Utils.isValidString(info[0])) {
                    return "0";
                }
                File filePath = new File(info[0]);
                if (!Utils.isValidString(info[1])) {
                    return "1";
                }
                // Old and new names are both resolved against the same folder.
                File from = new File(filePath, info[1]);
                if (!Utils.isValidString(info[2])) {
                    return "2";
                }
                File to = new File(filePath, info[2]);
                fileName = to.getAbsolutePath();
                // A file that already has the new name is not replaced.
                if (!to.exists())
                    from.renameTo(to);
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "Exception in file rename- " + e.getMessage());
            }
            return fileName;
        }

        @Override
        protected void onPostExecute(String fileName) {
            LogUtils.logDebug(TAG, "After file rename- " + fileName);
            // Reloading shows the new name and clears any selection.
            loadBackupFiles();
        }
    }


    /**
     * Runs after a file import that returned a path. It reads every row of the template table into
     * memory, puts each row's mileage into the configured unit, deletes all rows and inserts the
     * rebuilt list in one batch, then reports the import.
     */
    private class UpdateAllCarDetails extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Calls showProgress(true) again on the shared dialog instance that the previous task
            // left showing.
            showProgress(true);
        }

        @Override
        protected String doInBackground(String... info) {

            Cursor cursor = null;
            try {
                ArrayList<CarDetails> aryCarDetails = new ArrayList<>();
                cursor = dbHelper.getTemplate1Cursor(getContext());
                // An empty table returns early; the finally block still closes the cursor and
                // onPostExecute still shows the message.
                if (cursor.getCount() <= 0) {
                    return "";
                }
                // Each row becomes one CarDetails, copied as strings except the integer id.
                while (cursor.moveToNext()) {
                    CarDetails carDetailsModel = new CarDetails();
                    // Column indexes follow the CREATE TEMPLATE order returned by
                    // getTemplate1Cursor: _id 0, scan_date 1, last_scan_date 2, field_N at N+2,
                    // created_date 39, image_1 to image_4 at 40 to 43. field_6 holds the mileage.
                    carDetailsModel.itemId = cursor.getInt(0);
                    carDetailsModel.scanDate = cursor.getString(1);
                    carDetailsModel.createdDate = cursor.getString(39);
                    carDetailsModel.lastScanDate = cursor.getString(2);
                    carDetailsModel.field1 = cursor.getString(3);
                    carDetailsModel.field2 = cursor.getString(4);
                    carDetailsModel.field3 = cursor.getString(5);
                    carDetailsModel.field4 = cursor.getString(6);
                    carDetailsModel.field5 = cursor.getString(7);

                    String mileage = cursor.getString(8);
                    LogUtils.logDebug(TAG, "8585 1 mileage- " + mileage);

                    // bring the stored mileage into the currently configured unit
                    if (Utils.isValidString(mileage)) {
                        // split drops trailing empty strings, so "100 " gives one element and
                        // takes the no-unit branch. A run of spaces counts as one separator, so
                        // "100  Mile" gives ["100", "Mile"].
                        String[] separated = mileage.split(" +");
                        // More than one part means a unit follows the number.
                        if (separated.length > 1) {

                            if (!separated[1].equals("")) {
                                // Already in the configured unit: the original text is kept
                                // unchanged, e.g. 100 Mile when mileage_unit is Mile.
                                if (separated[1].equals(Utils.getStringPref(getContext(), "mileage_unit", ""))) {
                                    mileage = cursor.getString(8);
                                } else if (Utils.getStringPref(getContext(), "mileage_unit", "").equals("Mile")) {
                                    mileage = Utils.kmToMiles(getContext(), separated[0]);
                                } else {
                                    mileage = Utils.milesToKm(getContext(), separated[0]);
                                }
                            } else {
                                mileage = Utils.milesToKm(getContext(), mileage) + " " + Utils.getStringPref(getContext(), "mileage_unit", "");
                            }

                        } else {
                            // A bare number gets the configured unit appended, e.g. 100 with
                            // mileage_unit Mile becomes "100 Mile"; with no stored unit the empty
                            // default leaves a trailing space.
                            mileage = mileage + " " + Utils.getStringPref(getContext(), "mileage_unit", "");
                        }
                    }

                    LogUtils.logDebug(TAG, "8585 2 mileage- " + mileage);

                    // The possibly converted mileage goes into field6, the field that column 8
                    // fills.
                    carDetailsModel.field6 = mileage;
                    carDetailsModel.field7 = cursor.getString(9);
                    carDetailsModel.field8 = cursor.getString(10);
                    carDetailsModel.field9 = cursor.getString(11);

                    carDetailsModel.field10 = cursor.getString(12);
                    carDetailsModel.field11 = cursor.getString(13);
                    carDetailsModel.field12 = cursor.getString(14);
                    carDetailsModel.field13 = cursor.getString(15);


                    carDetailsModel.field14 = cursor.getString(16);
                    carDetailsModel.field15 = cursor.getString(17);

                    carDetailsModel.field16 = cursor.getString(18);
                    carDetailsModel.field17 = cursor.getString(19);
                    carDetailsModel.field18 = cursor.getString(20);

                    carDetailsModel.field19 = cursor.getString(21);
                    carDetailsModel.field20 = cursor.getString(22);

                    carDetailsModel.field21 = cursor.getString(23);
                    carDetailsModel.field22 = cursor.getString(24);
                    carDetailsModel.field23 = cursor.getString(25);
                    carDetailsModel.field24 = cursor.getString(26);
                    carDetailsModel.field25 = cursor.getString(27);
                    carDetailsModel.field26 = cursor.getString(28);
                    carDetailsModel.field27 = cursor.getString(29);
                    carDetailsModel.field28 = cursor.getString(30);
                    carDetailsModel.field29 = cursor.getString(31);

                    carDetailsModel.field30 = cursor.getString(32);
                    carDetailsModel.field31 = cursor.getString(33);
                    carDetailsModel.field32 = cursor.getString(34);
                    carDetailsModel.field33 = cursor.getString(35);
                    carDetailsModel.field34 = cursor.getString(36);
                    carDetailsModel.field35 = cursor.getString(37);
                    carDetailsModel.field36 = cursor.getString(38);

                    carDetailsModel.image1 = cursor.getString(40);
                    carDetailsModel.image2 = cursor.getString(41);
                    carDetailsModel.image3 = cursor.getString(42);
                    carDetailsModel.image4 = cursor.getString(43);
                    // Only four image columns are read, so the fifth image is set empty for each
                    // rebuilt row.
                    carDetailsModel.image5 = "";

                    LogUtils.logDebug(TAG, "11 Cardetails- " + carDetailsModel.toString());
                    aryCarDetails.add(carDetailsModel);

                }
                // The cursor is closed before deleting: every row has already been copied into
                // aryCarDetails, and the reinsert works from that copy.
                cursor.close();
                // If any row fails to read, the exception jumps to the catch before this line, so
                // neither the delete nor the insert runs and the table stays as imported.
                dbHelper.deleteTemplate1Rows(getContext());

                if (aryCarDetails.size() > 0) {
                    dbHelper.insertCarDetailsBatch(getContext(), aryCarDetails);
                }
            } catch (Exception e) {
                LogUtils.logDebug("8787 export Exception- ", e.getMessage());
                LogUtils.reportException(getContext(), TAG + "10", e);

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String info) {


            // The result string is not examined. After a 1000 ms delay on the main thread, the
            // progress is hidden and the import message with the file name is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showProgress(false);
                    showMessageDialog(getContext().getString(R.string.import_success), String.format(getContext().getString(R.string.import_file_path), importedFileName));

                }
            }, 1000);

        }
    }
}
