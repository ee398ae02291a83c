/*
 * Lists history zip archives from one folder on external storage and lets the user sort, select,
 * rename and delete them. onCreateView builds the views through initViews, which calls
 * loadFileList. loadFileList scans the folder, deletes every entry that is not a history zip,
 * fills fileModels and passes the sorted list to the adapter. The selection is kept in
 * selectedPaths as bare file names, is cleared on every reload and is mirrored into the adapter.
 * Rename and delete go through dialogs that open only while the activity's pager is on its first
 * page, and both end by calling loadFileList so the list and counts match the disk again. The sort
 * order lives in the string preference sorting_scan_info and is read each time the list is sorted.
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.collections.ArrayStack;

public class HistoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Used as the prefix for log messages and for the tags of reported exceptions, such as TAG +
     * "15".
     */
    public static String TAG = "HistoryFragment";

    TextView selectCountText;
    ImageView deleteButton;
    LinearLayout selectionLayout,sortDateLayout;
    TextView selectAllText,selectNoneText,noRecordText;
    RecyclerView fileListView;
    FileListAdapter fileListAdapter;
    private ProgressDialog progressDialog;
    /**
     * Entries currently shown. After sortFileList they are in the same order as the adapter, so
     * the item listeners can use an adapter position directly as an index here.
     */
    ArrayList<FileModel> fileModels = new ArrayStack();
    /**
     * Holds the fileName values of the selected entries, not full paths. loadFileList clears it,
     * so a selection never survives a reload, rename or delete.
     */
    ArrayList<String> selectedPaths = new ArrayStack();
    ImageView sortIcon;
    boolean enabled = true;

    Calendar calendar = Calendar.getInstance();

    /**
     * Puts the page number in the argument bundle under FragmentPositionKey before returning the
     * new fragment.
     */
    public static HistoryFragment newInstance(int page) {

        Bundle args = new Bundle();
        args.putInt("FragmentPositionKey", page);
        HistoryFragment fragment = new HistoryFragment();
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
        View v = inflater.inflate(R.layout.fragment_history, container, false);

        // initViews also scans the folder, so the list is filled before the view is returned.
        initViews(v);

        return v;
    }

    private void initViews(View view) {

        LogUtils.logDebug(TAG, "Is in HistoryFragment");

        selectCountText = (TextView) view.findViewById(R.id.tv_select_count);
        deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
        selectionLayout = (LinearLayout) view.findViewById(R.id.ll_selection);
        selectAllText  = (TextView) view.findViewById(R.id.tv_select_all);
        selectNoneText = (TextView) view.findViewById(R.id.tv_select_none);
        sortDateLayout = (LinearLayout) view.findViewById(R.id.ll_sort_date);
        sortIcon = (ImageView) view.findViewById(R.id.iv_date_sort);
        noRecordText = (TextView) view.findViewById(R.id.tv_no_record);
        fileListView = (RecyclerView) view.findViewById(R.id.rv_history_file_list);

        // The icon mirrors the stored order. A missing preference counts as ascending, which is
        // the same default sortFileList uses.
        if(Utils.getStringPref(getContext(), "sorting_scan_info", "ascending").equals("ascending")){
            sortIcon.setImageResource(R.drawable.ic_sort_ascending);
        }else{
            sortIcon.setImageResource(R.drawable.ic_sort_descending);
        }

        deleteButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        selectNoneText.setOnClickListener(this);
        sortDateLayout.setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        fileListView.setLayoutManager(linearLayoutManager);

        fileListAdapter = new FileListAdapter(getContext(), false);
        fileListView.setAdapter(fileListAdapter);

        // The listeners below look entries up in fileModels by adapter position when tapped, so
        // they rely on sortFileList keeping both lists in the same order.
        loadFileList();

        fileListAdapter.setOnItemSelectClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {

                try{
                    LogUtils.logDebug(TAG,"Select position- "+position);
                    // Tapping toggles the name: with a and b selected, tapping b leaves a, and
                    // tapping c gives a and c. The whole selection is then pushed to the adapter,
                    // and the count text is reformatted with the selected and total counts.
                    FileModel fileModel  = fileModels.get(position);
                    if(selectedPaths.contains(fileModel.fileName)){
                        selectedPaths.remove(selectedPaths.indexOf(fileModel.fileName));
                    }else{
                        selectedPaths.add(fileModel.fileName);
                    }
                    fileListAdapter.SelectPosition(selectedPaths);
                    selectCountText.setText(String.format(getString(R.string.msg_select_file_count), ""+selectedPaths.size(),""+fileModels.size()));

                    // The highlight moves to Select all only once every file is selected; with
                    // fewer selected the colours are left as they are.
                    if(fileModels.size() == selectedPaths.size()){
                        selectAllText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                        selectNoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Failures are logged and reported under the tag HistoryFragment1 instead of
                    // escaping the click callback.
                    LogUtils.reportException(HistoryFragment.this.getContext(), TAG + "1", ex);
                }
            }
        });

        fileListAdapter.setOnItemEditClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {
                // The full path is built as filePath + "/" + fileName, the same form the delete
                // paths use.
                LogUtils.logDebug(TAG,"Select file path- " + fileModels.get(position).filePath+"/"+fileModels.get(position).fileName);
                showRenameDialog(getActivity(), fileModels.get(position));
            }
        });

        fileListAdapter.setOnItemDeleteClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int position) {

                // Wraps the single full path in a list so one dialog serves both single and
                // multiple deletes; false makes it show the single-record message.
                ArrayList<String> aryFilePath = new ArrayStack();
                aryFilePath.add(fileModels.get(position).filePath+"/"+fileModels.get(position).fileName);

                showDeleteDialog(getActivity(), aryFilePath,false);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Dispatches by comparing identity with the four views registered as click targets in
        // initViews.
        if(view == deleteButton){

            // An empty list and an empty selection each get their own toast instead of the dialog.
            if(fileModels.size() > 0 ){
                if(selectedPaths.size() > 0){
                    ArrayList<String> aryFilePath = new ArrayStack();
                    // Walks fileModels rather than selectedPaths so each selected name gets its
                    // own folder back into a full path; the paths come out in display order.
                    for(int i=0; i < fileModels.size(); i++){
                        FileModel fileModel = fileModels.get(i);
                        if(selectedPaths.contains(fileModel.fileName)){
                            aryFilePath.add(fileModel.filePath+"/"+fileModel.fileName);
                        }
                    }

                    showDeleteDialog(getActivity(),aryFilePath,true);
                }else{
                    Toast.makeText(getContext(), getString(R.string.msg_no_record_select), Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(getContext(), getString(R.string.msg_no_record_delete), Toast.LENGTH_SHORT).show();
            }
        }else if(view == selectAllText){
            if(fileModels.size() > 0 ){
                // Clearing first keeps a repeated Select all from adding each name twice.
                selectedPaths.clear();
                for(int i=0; i<fileModels.size(); i++){
                    selectedPaths.add(fileModels.get(i).fileName);
                }

                selectAllText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                selectNoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

                fileListAdapter.SelectAllItems();
                selectCountText.setText(String.format(getString(R.string.msg_select_file_count), ""+selectedPaths.size(),""+fileModels.size()));
            }
        }else if(view == selectNoneText){
            if(fileModels.size() > 0 ){
                selectedPaths.clear();
                selectAllText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                selectNoneText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));

                fileListAdapter.UnSelectAllItems();
                selectCountText.setText(String.format(getString(R.string.msg_select_file_count), ""+selectedPaths.size(),""+fileModels.size()));
            }
        }else if(view == sortDateLayout){
            // Stored descending becomes ascending. Anything else, including the unset default,
            // becomes descending. The icon is updated and the list is sorted again with the new
            // value.
            if(Utils.getStringPref(getContext(), "sorting_scan_info", "ascending").equals("descending")){
                Utils.putStringPref(getContext(), "sorting_scan_info", "ascending");
                sortIcon.setImageResource(R.drawable.ic_sort_ascending);
            }else{
                Utils.putStringPref(getContext(), "sorting_scan_info", "descending");
                sortIcon.setImageResource(R.drawable.ic_sort_descending);
            }
            sortFileList();
        }
    }

    private void loadFileList() {

        try {

            // Starts as an empty array in case anything before listFiles throws. If listFiles
            // returns null, for example when the folder is missing, files.length throws, the catch
            // below logs it, and files stays null for the check further down.
            File[] files = new File[0];

            try {
                // The scanned folder is VTScan/Car Info under the external storage root; entries
                // are not searched recursively.
                String path = Environment.getExternalStorageDirectory().toString() + "/VTScan/Car Info";
                LogUtils.logDebug(TAG, "Path: " + path);
                File directory = new File(path);

                files = directory.listFiles();
                LogUtils.logDebug(TAG,
                        "Size: " + files.length);
            } catch (Exception e) {
                LogUtils.logDebug(TAG,  "1122 1 Exception- "+ e.getMessage());
            }

            // Both lists are rebuilt from disk on every call, so earlier selections and stale
            // entries disappear.
            fileModels.clear();
            selectedPaths.clear();


            if(files != null) {
                for (int i = 0; i < files.length; i++) {

                    // Keeps only names that start with history and end in zip in any case. For
                    // example, history_01.ZIP is kept with fileExt .ZIP. Any other entry, such as
                    // notes.zip or a subfolder, is removed from disk by deleteFile.
                    if(files[i].getName().startsWith("history") && files[i].getName().toLowerCase(Locale.ROOT).endsWith("zip")){
                        // The extension is taken from the last dot, so history.a.zip yields .zip.
                        String ext = files[i].getAbsolutePath().substring(files[i].getAbsolutePath().lastIndexOf("."));
                        if (ext.equalsIgnoreCase(".zip")) {

                            FileModel fileModel = new FileModel();
                            Date lastModDate = new Date(files[i].lastModified());
                            fileModel.filePath = files[i].getParent();
                            fileModel.fileName = files[i].getName();
                            fileModel.fileExt = ext;
                            // The last-modified time in milliseconds is the only sort key
                            // sortFileList uses.
                            fileModel.modifiedDate = lastModDate.getTime();
                            fileModel.selected = false;

                            LogUtils.logDebug(TAG, "File details:- " + ext + " - " + fileModel.toString());

                            fileModels.add(fileModel);
                        }
                    }else{
                        deleteFile(files[i]);
                    }
                }
            }


            // With entries, the count text receives the selected count, which is 0 after the reset
            // above, and the total. Without entries, a different message receives only the total,
            // and the empty-state text replaces the list.
            if(fileModels.size() > 0){
                selectCountText.setText(String.format(getString(R.string.msg_select_file_count), ""+selectedPaths.size(),""+fileModels.size()));
                sortFileList();
                noRecordText.setVisibility(View.GONE);
                fileListView.setVisibility(View.VISIBLE);
            }else{
                selectCountText.setText(String.format(getString(R.string.msg_none_file_selection),""+fileModels.size()));
                noRecordText.setVisibility(View.VISIBLE);
                fileListView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            // Errors here are only logged, so the views keep whatever they showed before.
            LogUtils.logDebug(TAG, "1122 2 Exception- "+e.getMessage());
        }
    }

    private void sortFileList() {

        // Ascending puts the oldest first. Dates 100, 300 and 200 become 100, 200, 300, while
        // descending gives 300, 200, 100. Long.compare avoids the overflow that subtracting two
        // long timestamps into an int could cause.
        if(Utils.getStringPref(getContext(), "sorting_scan_info", "ascending").equals("ascending")){

            Collections.sort(fileModels, new Comparator<FileModel>() {
                @Override
                public int compare(FileModel o1, FileModel o2) {
                    return Long.compare(o1.modifiedDate, o2.modifiedDate);
                }
            });
        }else{

            Collections.sort(fileModels, new Comparator<FileModel>() {
                @Override
                public int compare(FileModel o1, FileModel o2) {
                    return Long.compare(o2.modifiedDate, o1.modifiedDate);
                }
            });
        }

        // The adapter receives the list only after sorting, so adapter position i matches
        // fileModels.get(i).
        fileListAdapter.addAll(fileModels);
    }



    /**
     * Shows rename dialog
     */
    public void showRenameDialog(final Activity context, final FileModel fileModel) {

        try {
            LogUtils.logDebug(TAG, "Selected file details-  " + fileModel.toString());

            // Shows nothing unless the static pager in FileConfigurationActivity is on page 0.
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 0) return;
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_rename_file, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            final EditText et_rename = (EditText) view.findViewById(R.id.et_rename);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));
            TextView tv_save = (TextView) view.findViewById(R.id.tv_save);
            tv_save.setText(getString(R.string.save));

            tv_dialog_title.setText(getString(R.string.title_rename));
            et_rename.setHint(getString(R.string.hint_file_name));

            String fileName = fileModel.fileName;
            // Strips the extension for editing: replace removes every occurrence of fileExt, so
            // history1.zip with .zip becomes history1. Save appends fileExt again.
            fileName = fileName.replace(fileModel.fileExt,"");

            et_rename.setText(fileName);
            // Puts the cursor after the last character so typing continues the name.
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
                        // An empty name, or one that the list would not keep (see loadFileList), is
                        // rejected.
                        if (et_rename.length() < 1) {
                            Toast.makeText(context, "Please, Enter file name.", Toast.LENGTH_SHORT).show();
                        } else if (!et_rename.getText().toString().startsWith("history")) {
                            Toast.makeText(context, "File name must start with history.", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            // The arguments are the folder, the current name and the new name with
                            // the original extension; typing history2 for history1.zip renames it
                            // to history2.zip in the same folder. The dialog is closed first, and
                            // the rename runs on a background thread.
                            new FileRename().execute(fileModel.filePath, fileModel.fileName, et_rename.getText().toString() + fileModel.fileExt);
                        }

                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, "78 Exception- " + e.getMessage());
                    }
                }
            });
            dialog.setContentView(view);
            // Touching outside does not close it, so only the two buttons end the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // These attributes are applied after show: full width and a height that wraps the
            // content, replacing the MATCH_PARENT size set before the content view.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

        } catch (Exception ex) {
            LogUtils.logDebug(TAG, ex.getMessage());
            LogUtils.reportException(context, TAG + "15", ex);
        }
    }

    /**
     * Shows delete dialog
     */
    public void showDeleteDialog(final Activity context, final ArrayList<String> aryFilePath,final boolean isMiltiple) {
        try {
            // Follows the same first-page rule as the rename dialog.
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 0) return;
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));

            // Multiple deletes show the path count in a formatted message, a single delete shows a
            // fixed message, and an empty list shows the no-record text.
            if(aryFilePath.size() > 0){
                if(isMiltiple)
                    tv_dialog_content.setText(String.format(getString(R.string.msg_delete_data),""+aryFilePath.size()));
                else
                    tv_dialog_content.setText(getString(R.string.msg_delete_record));
            }else{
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
                        dialog.dismiss();

                        // Each path goes through deleteFile, so a directory would be removed with
                        // its contents. loadFileList then rescans the folder, which also clears
                        // the selection and refreshes the count.
                        for(String filePath : aryFilePath){
                            File file = new File(filePath);
                            deleteFile(file);
                        }
                        loadFileList();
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
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

        } catch (Exception ex) {
            LogUtils.logDebug(TAG, ex.getMessage());
            LogUtils.reportException(context, TAG + "15", ex);
        }
    }


    /**
     * Background rename task. Its three parameters are the folder, the current name and the new
     * name, and its result string is only logged.
     */
    private class FileRename extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... info) {
            String fileName = "";

            try {

                // Each argument is checked with Utils.isValidString, and the first one that fails
                // returns its index as "0", "1" or "2". That value only reaches the log in
                // onPostExecute.
                if (!Utils.isValidString(info[0])) return "0";
                File filePath = new File(info[0]);

                if (!Utils.isValidString(info[1])) return "1";
                File from = new File(filePath, info[1]);

                if (!Utils.isValidString(info[2])) return "2";
                File to = new File(filePath, info[2]);

                // Records the target's absolute path as the result before renaming; an exception
                // leaves the result as an empty string.
                fileName = to.getAbsolutePath();
                // The result of renameTo is not checked; the reload afterwards shows whatever is
                // actually on disk.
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
            LogUtils.logDebug(TAG, "After file rename- "+fileName);
            loadFileList();
        }
    }

    /**
     * Deletes a file, or a directory together with everything under it. It is used for chosen
     * entries and for entries loadFileList does not keep.
     */
    public void deleteFile(File file){
        LogUtils.logDebug(TAG,
                "7897 history File deleteDirectory:- " +file.getAbsolutePath());
        try {

            if(file.exists()) {

                if(file.isDirectory())
                {
                    // Contents are removed depth first, subfolders through recursion, because
                    // File.delete removes a directory only when it is empty.
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {

                        if (files[i].isDirectory()) {
                            deleteFile(files[i]);
                        } else {
                            files[i].delete();
                        }
                    }
                }
                // For a plain file this is the only delete. For a directory it runs after its
                // contents have been removed.
                file.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Errors are reported under the tag HistoryFragment32 rather than thrown to the
            // caller.
            LogUtils.reportException(getContext(), TAG + "32", ex);
        }
    }
}
