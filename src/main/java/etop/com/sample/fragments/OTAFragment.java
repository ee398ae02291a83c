/*
 * Lists the .bin files in the VTScan/OTA folder of external storage and shows them in a
 * RecyclerView through FileListAdapter. Users can select, sort by modification time, rename and
 * delete these files. loadFiles is the one path that rebuilds fileModels from disk and clears
 * selectedPaths; it then calls sortFiles, which orders the list by the "sorting_ota" preference
 * and passes it to the adapter. Row and toolbar clicks change selectedPaths, a list of file names
 * kept in step with the adapter's own selection. Delete and rename go through dialogs that open
 * only while the pager's current item is 1, and both end in another loadFiles call, the rename
 * from its background task's onPostExecute.
 */
package etop.com.sample.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vtscan.asian.chinese.R;

import etop.com.sample.FileConfigurationActivity;
import etop.com.sample.adapter.FileListAdapter;
import etop.com.sample.model.FileModel;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.collections.ArrayStack;

/**
 * Fragment that also serves as the click listener for the four toolbar views wired in initViews;
 * onClick tells them apart by comparing the clicked view reference.
 */
public class OTAFragment extends Fragment implements View.OnClickListener {

    /**
     * Log tag; the reportException calls append a suffix such as "1", "15" or "32" to it, so
     * reports from different catch blocks can be told apart.
     */
    public static String TAG = "OTAFragment";
    FileListAdapter adapter;
    RecyclerView fileList;
    LinearLayout selectionLayout, sortDateLayout;
    TextView selectCountText, selectAllText, selectNoneText, noRecordText;
    ImageView deleteIcon, dateSortIcon;

    /**
     * Files currently shown, in display order; positions reported by the adapter index straight
     * into this list, so it must keep the order last passed to adapter.addAll. ArrayStack is a
     * Commons Collections subclass of ArrayList, so it acts as a plain list here.
     */
    ArrayList<FileModel> fileModels = new ArrayStack();
    /**
     * Names, not full paths, of the selected files; every model comes from one directory listing,
     * so a name identifies a file. loadFiles clears it, so any reload drops the selection.
     */
    ArrayList<String> selectedPaths = new ArrayStack();

    private ProgressDialog progressDialog;

    /**
     * Builds the fragment with its pager position stored in the arguments bundle under
     * "FragmentPositionKey".
     */
    public static OTAFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("FragmentPositionKey", position);
        OTAFragment fragment = new OTAFragment();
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
        View v = inflater.inflate(R.layout.fragment_ota, container, false);
        initViews(v);
        return v;
    }

    /**
     * Binds views, wires listeners and does the first load; every other method here uses the views
     * and the adapter created in it.
     */
    private void initViews(View view) {
        LogUtils.logDebug(TAG, "Is in OTAFragment");
        selectCountText = (TextView) view.findViewById(R.id.tv_select_count);
        deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        selectionLayout = (LinearLayout) view.findViewById(R.id.ll_selection);
        selectAllText = (TextView) view.findViewById(R.id.tv_select_all);
        selectNoneText = (TextView) view.findViewById(R.id.tv_select_none);
        sortDateLayout = (LinearLayout) view.findViewById(R.id.ll_sort_date);
        dateSortIcon = (ImageView) view.findViewById(R.id.iv_date_sort);
        noRecordText = (TextView) view.findViewById(R.id.tv_no_record);
        fileList = (RecyclerView) view.findViewById(R.id.rv_ota_file_list);

        // Setup sort icon and click listeners
        if (Utils.getStringPref(getContext(), "sorting_ota", "ascending").equals("ascending")) {
            dateSortIcon.setImageResource(R.drawable.ic_sort_ascending);
        } else {
            dateSortIcon.setImageResource(R.drawable.ic_sort_descending);
        }
        deleteIcon.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        selectNoneText.setOnClickListener(this);
        sortDateLayout.setOnClickListener(this);

        // Setup adapter
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        fileList.setLayoutManager(linearLayoutManager);
        adapter = new FileListAdapter(getContext(), false);
        fileList.setAdapter(adapter);
        loadFiles();

        adapter.setOnItemSelectClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    LogUtils.logDebug(TAG, "Select position- " + position);
                    // position comes from the adapter and indexes fileModels, which relies on both
                    // holding the same ordered list.
                    FileModel fileModel = fileModels.get(position);

                    // Toggle selection of the file name
                    if (selectedPaths.contains(fileModel.fileName)) {
                        // A second tap on the same row removes the name again, so tapping "fw.bin"
                        // twice leaves selectedPaths as it was.
                        selectedPaths.remove(selectedPaths.indexOf(fileModel.fileName));
                    } else {
                        selectedPaths.add(fileModel.fileName);
                    }

                    // Select/Unselect items
                    adapter.SelectPosition(selectedPaths);
                    // With 2 of 5 files selected, the format string receives "2" and "5".
                    selectCountText.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedPaths.size(), "" + fileModels.size()));
                    // The highlight moves to "select all" only when every file is selected; the
                    // colours are not changed here when the count drops below the total.
                    if (fileModels.size() == selectedPaths.size()) {
                        selectAllText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                        selectNoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.reportException(getContext(), TAG + "1", e);
                }
            }
        });

        adapter.setOnItemEditClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                // The rename dialog receives the model itself; the actual rename runs later in
                // FileRename.
                LogUtils.logDebug(TAG, "Select file path- " + fileModels.get(position).filePath + "/" + fileModels.get(position).fileName);
                showRenameDialog(getActivity(), fileModels.get(position));
            }
        });

        adapter.setOnItemDeleteClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                // A one-element list lets the single-row delete share showDeleteDialog with the
                // toolbar delete; false picks the single-record message.
                ArrayList<String> aryFilePath = new ArrayStack();
                aryFilePath.add(fileModels.get(position).filePath + "/" + fileModels.get(position).fileName);
                showDeleteDialog(getActivity(), aryFilePath, false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Toolbar delete shows one toast for an empty folder and another for an empty selection.
        if (view == deleteIcon) {
            if (fileModels.size() > 0) {
                if (selectedPaths.size() > 0) {
                    ArrayList<String> aryFilePath = new ArrayStack();
                    // Walks fileModels rather than selectedPaths to turn names back into full
                    // paths, so the paths come out in display order.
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
                Toast.makeText(getContext(), getString(R.string.msg_no_record_delete), Toast.LENGTH_SHORT).show();
            }
        } else if (view == selectAllText) {
            if (fileModels.size() > 0) {
                // Clearing first stops names from being added twice when some were already
                // selected.
                selectedPaths.clear();
                for (int i = 0; i < fileModels.size(); i++) {
                    selectedPaths.add(fileModels.get(i).fileName);
                }
                selectAllText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                selectNoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                // The adapter keeps its own selection state, so it is told separately from
                // selectedPaths.
                adapter.SelectAllItems();
                selectCountText.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedPaths.size(), "" + fileModels.size()));
            }
        } else if (view == selectNoneText) {
            if (fileModels.size() > 0) {
                selectedPaths.clear();
                selectAllText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                selectNoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                adapter.UnSelectAllItems();
                selectCountText.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedPaths.size(), "" + fileModels.size()));
            }
        } else if (view == sortDateLayout) {
            // Flips the stored order: "descending" becomes "ascending", and any other value,
            // including the unset default, becomes "descending". The new value is saved before
            // sortFiles reads it.
            if (Utils.getStringPref(getContext(), "sorting_ota", "ascending").equals("descending")) {
                Utils.putStringPref(getContext(), "sorting_ota", "ascending");
                dateSortIcon.setImageResource(R.drawable.ic_sort_ascending);
            } else {
                Utils.putStringPref(getContext(), "sorting_ota", "descending");
                dateSortIcon.setImageResource(R.drawable.ic_sort_descending);
            }
            sortFiles();
        }
    }

    /**
     * Rebuilds the list from disk; called on first view creation and after every delete and
     * rename. Any exception is only logged.
     */
    private void loadFiles() {
        try {
            // If listFiles returns null because the folder is missing or unreadable, files becomes
            // null and files.length throws into the inner catch. The files != null check below
            // then skips the loop.
            File[] files = {};
            try {
                String path = Environment.getExternalStorageDirectory().toString() + "/VTScan/OTA";
                LogUtils.logDebug(TAG, "Path: " + path);
                File directory = new File(path);
                files = directory.listFiles();
                LogUtils.logDebug(TAG, "Size: " + files.length);
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "1122 1 Exception- " + e.getMessage());
            }

            fileModels.clear();
            selectedPaths.clear();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    String absolutePath = files[i].getAbsolutePath();
                    // The extension is taken from the last dot in the full path, so
                    // ".../OTA/fw.bin" gives ".bin". The test ignores case, so "FW.BIN" is listed
                    // with fileExt ".BIN", which rename later strips and appends again unchanged.
                    int dotIndex = absolutePath.lastIndexOf(".");
                    // Entries without an extension cannot be .bin files
                    if (dotIndex < 0) {
                        continue;
                    }
                    String ext = absolutePath.substring(dotIndex);
                    if (ext.equalsIgnoreCase(".bin")) {
                        FileModel fileModel = new FileModel();
                        // The Date round trip yields the same millisecond value as lastModified.
                        Date lastModDate = new Date(files[i].lastModified());
                        fileModel.filePath = files[i].getParent();
                        fileModel.fileName = files[i].getName();
                        fileModel.fileExt = ext;
                        fileModel.modifiedDate = lastModDate.getTime();
                        fileModel.selected = false;
                        LogUtils.logDebug(TAG, "File details:- " + ext + " - " + fileModel.toString());
                        fileModels.add(fileModel);
                    }
                }
            }

            if (fileModels.size() > 0) {
                selectCountText.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedPaths.size(), "" + fileModels.size()));
                // sortFiles also hands the list to the adapter, so this is where the rows get
                // refreshed.
                sortFiles();
                noRecordText.setVisibility(View.GONE);
                fileList.setVisibility(View.VISIBLE);
            } else {
                // With no .bin files the adapter is not refreshed here; the RecyclerView is hidden
                // and the empty-state text shown instead.
                selectCountText.setText(String.format(getString(R.string.msg_none_file_selection), "" + fileModels.size()));
                noRecordText.setVisibility(View.VISIBLE);
                fileList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "1122 2 Exception- " + e.getMessage());
        }
    }

    /**
     * Sorts fileModels in place by modifiedDate, then passes it to the adapter, so positions
     * reported by the adapter afterwards match the new order.
     */
    private void sortFiles() {
        if (Utils.getStringPref(getContext(), "sorting_ota", "ascending").equals("ascending")) {
            Collections.sort(fileModels, new Comparator<FileModel>() {
                @Override
                public int compare(FileModel o1, FileModel o2) {
                    // Long.compare avoids the overflow that subtracting two millisecond values and
                    // casting to int could give. Example: modified times 1000 and 2000 sort as
                    // 1000 first here, and as 2000 first in the swapped descending comparator
                    // below.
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

    /**
     * Shows a full-width dialog whose field holds the name without its extension; Save starts
     * FileRename with the folder, the old name and the typed name plus the old extension. Any
     * exception is logged and reported with suffix "15".
     */
    public void showRenameDialog(final Activity context, final FileModel fileModel) {
        try {
            LogUtils.logDebug(TAG, "Selected file details-  " + fileModel.toString());

            // Only show the dialog while the OTA page is the current one
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 1) {
                return;
            }

            // Setup dialog
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            // requestWindowFeature has to come before setContentView, which is why the content
            // view is set only near the end of the method.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Setup dialog view
            LayoutInflater inflater = context.getLayoutInflater();
            // With a null root, the view's parent comes later from dialog.setContentView.
            View view = inflater.inflate(R.layout.dialog_rename_file, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            final EditText et_rename = (EditText) view.findViewById(R.id.et_rename);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));
            TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
            tv_save.setText(getString(R.string.save));

            tv_dialog_title.setText(getString(R.string.title_rename));
            et_rename.setHint(getString(R.string.hint_file_name));

            String fileName = fileModel.fileName;
            // Strips the extension for editing. For example, "fw.bin" with fileExt ".bin" shows
            // "fw". Save appends fileExt again, so typing "fw2" renames to "fw2.bin". Only the
            // trailing extension is removed.
            String fileName1 = fileName.substring(0, fileName.length() - fileModel.fileExt.length());
            et_rename.setText(fileName1);
            et_rename.setSelection(fileName1.length());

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
                        // length() counts the characters in the field, so a name made only of
                        // spaces passes this check.
                        if (et_rename.length() < 1) {
                            Toast.makeText(context, "Please, Enter file name.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        dialog.dismiss();
                        // The three arguments become info[0..2] in doInBackground, for example
                        // ".../OTA", "fw.bin" and "fw2.bin".
                        new FileRename().execute(fileModel.filePath, fileModel.fileName, et_rename.getText().toString() + fileModel.fileExt);
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, "78 Exception- " + e.getMessage());
                    }
                }
            });

            dialog.setContentView(view);
            // Touches outside the dialog do not dismiss it; only the buttons or the back key close
            // it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // After show, the attributes are applied again: the width stays full, and the height
            // changes to wrap content, replacing the MATCH_PARENT height set before show.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(context, TAG + "15", e);
        }
    }

    /**
     * Confirmation dialog for deleting the given full paths; isMiltiple only chooses the message
     * text. Yes deletes each path with deleteRecursively, then reloads the list.
     */
    public void showDeleteDialog(final Activity context, final ArrayList<String> aryFilePath, boolean isMiltiple) {
        try {
            // Only show the dialog while the OTA page is the current one
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 1) {
                return;
            }

            // Setup dialog
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            // Setup dialog view
            LayoutInflater inflater = context.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));

            // Dialog message depends on how many files are to be deleted
            if (aryFilePath.size() > 0) {
                if (isMiltiple) {
                    // Example: three paths with isMiltiple true passes "3" to msg_delete_data.
                    // With an empty list the no-record text shows, and Yes still dismisses and
                    // reloads.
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
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog closes before deleting. The loadFiles call after the loop
                        // clears the selection and rebuilds the list from what is left on disk.
                        dialog.dismiss();

                        for (String filePath : aryFilePath) {
                            File file = new File(filePath);
                            deleteRecursively(file);
                        }
                        loadFiles();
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
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(context, TAG + "15", e);
        }
    }

    /**
     * Deletes a plain file, or a folder's contents depth first and then the folder, since
     * File.delete does not remove a non-empty directory. Paths that do not exist are skipped,
     * delete results are not checked, and exceptions are reported with suffix "32".
     */
    public void deleteRecursively(File file) {
        LogUtils.logDebug(TAG, "7897 OTA File deleteDirectory:- " + file.getAbsolutePath());
        try {
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteRecursively(files[i]);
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
     * Renames a file off the main thread and reloads the list afterwards; its inputs are the
     * folder, the old name and the new name.
     */
    private class FileRename extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... info) {
            String fileName = "";
            try {
                // Each missing argument returns its own code: "0" for the folder, "1" for the old
                // name, "2" for the new name. onPostExecute only logs the value and reloads in
                // every case.
                if (!Utils.isValidString(info[0])) {
                    return "0";
                }
                File filePath = new File(info[0]);

                if (!Utils.isValidString(info[1])) {
                    return "1";
                }
                File from = new File(filePath, info[1]);

                if (!Utils.isValidString(info[2])) {
                    return "2";
                }
                File to = new File(filePath, info[2]);
                // On success the returned value is the target's absolute path, which onPostExecute
                // logs.
                fileName = to.getAbsolutePath();

                // The boolean result is not checked. The list is reloaded either way, so it shows
                // whatever the disk now holds.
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
            loadFiles();
        }
    }
}
