/*
 * Lists the zip archives whose names start with "sniff" from the Sniff File folder under external
 * storage, and lets the user select, date-sort, rename and delete them. loadFiles is the one
 * refresh path: it rebuilds fileList from disk, clears the selection, removes other entries from
 * the folder, sorts and pushes the list to the adapter, and both rename and delete end by calling
 * it. Selection is kept as file names in selectedFileNames and mirrored into FileListAdapter. Sort
 * order persists in the "sorting_sniff" string preference. The rename and delete dialogs open only
 * when FileConfigurationActivity's pager is on index 2.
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
import java.util.Locale;

import org.apache.commons.collections.ArrayStack;

public class SniffFragment extends Fragment implements View.OnClickListener {


    public static String TAG = "SniffFragment";

    /**
     * Rows in display order after sortFiles; the positions passed to adapter callbacks index into
     * this list. ArrayStack from commons-collections extends ArrayList, which is why the
     * assignment compiles.
     */
    ArrayList<FileModel> fileList = new ArrayStack();
    /**
     * Selection is tracked by file name, and names are unique within one folder, so each name
     * identifies exactly one row.
     */
    ArrayList<String> selectedFileNames = new ArrayStack();
    ImageView ivDateSort, ivDelete;

    RecyclerView rvFileList;
    TextView tvSelectCount, tvSelectAll, tvSelectNone, tvNoRecord;
    LinearLayout llSelection, llSortDate;
    FileListAdapter fileListAdapter;
    private ProgressDialog progressDialog;

    /**
     * The position goes into the arguments Bundle under "FragmentPositionKey" so that it survives
     * when the system recreates the fragment through the no-argument constructor.
     */
    public static SniffFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("FragmentPositionKey", position);
        SniffFragment fragment = new SniffFragment();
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
        View v = inflater.inflate(R.layout.fragment_sniff, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View view) {

        tvSelectCount = view.findViewById(R.id.tv_select_count);
        ivDelete = view.findViewById(R.id.iv_delete);
        llSelection = view.findViewById(R.id.ll_selection);
        tvSelectAll = view.findViewById(R.id.tv_select_all);
        tvSelectNone = view.findViewById(R.id.tv_select_none);
        llSortDate = view.findViewById(R.id.ll_sort_date);
        ivDateSort = view.findViewById(R.id.iv_date_sort);
        tvNoRecord = view.findViewById(R.id.tv_no_record);
        rvFileList = view.findViewById(R.id.rv_sniff_file_list);

        // The icon reflects the stored order; a missing preference counts as ascending.
        String sortBy = Utils.getStringPref(getContext(), "sorting_sniff", "ascending");
        if (sortBy.equals("ascending")) {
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

        fileListAdapter = new FileListAdapter(getContext(), false);
        rvFileList.setAdapter(fileListAdapter);

        // This must come after the adapter is created, because sortFiles, called from loadFiles,
        // hands the list to fileListAdapter.
        loadFiles();

        fileListAdapter.setOnItemSelectClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int selection) {
                try {

                    LogUtils.logDebug(TAG, "Select position- " + selection);

                    // Toggles the tapped row: a name already selected is removed, otherwise it is
                    // added; for example, with [sniff_a.zip] selected, tapping sniff_a.zip leaves
                    // the selection empty.
                    FileModel fileModel = fileList.get(selection);

                    if (selectedFileNames.contains(fileModel.fileName)) {
                        selectedFileNames.remove(selectedFileNames.indexOf(fileModel.fileName));
                    } else {
                        selectedFileNames.add(fileModel.fileName);
                    }

                    // The adapter gets the whole name list to redraw its checks, and the counter
                    // shows selected out of total, such as 2 of 5.
                    fileListAdapter.SelectPosition(selectedFileNames);
                    tvSelectCount.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedFileNames.size(), "" + fileList.size()));

                    // Once every row is selected, the highlight moves to Select All, matching what
                    // tapping Select All would show.
                    if (fileList.size() == selectedFileNames.size()) {
                        tvSelectAll.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                        tvSelectNone.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.reportException(getContext(), TAG + "1", e);
                }
            }
        });

        fileListAdapter.setOnItemEditClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int edit) {
                LogUtils.logDebug(TAG, "Select file path- " + fileList.get(edit).filePath + "/" + fileList.get(edit).fileName);
                // The model carries the folder, name and extension the rename dialog needs.
                showRenameDialog(getActivity(), fileList.get(edit));
            }
        });

        fileListAdapter.setOnItemDeleteClickListener(new FileListAdapter.FileListItemListener() {
            @Override
            public void onItemClick(int delete) {

                // One path, built as folder + "/" + name; passing false picks the single-record
                // wording in the dialog.
                ArrayList<String> aryFilePath = new ArrayStack();

                aryFilePath.add(fileList.get(delete).filePath + "/" + fileList.get(delete).fileName);

                showDeleteDialog(getActivity(), aryFilePath, false);
            }
        });
    }

    @Override
    public void onClick(View view) {

        // Clicks are told apart by view identity, since this fragment is the shared listener for
        // all four controls.
        if (view == ivDelete) {

            if (fileList.size() > 0) {

                if (selectedFileNames.size() > 0) {

                    ArrayList<String> aryFilePath = new ArrayStack();

                    // Walks fileList rather than the selection, so paths come out in display order
                    // and only for names still listed.
                    for (int index = 0; index < fileList.size(); index++) {
                        FileModel fileModel = fileList.get(index);

                        if (selectedFileNames.contains(fileModel.fileName)) {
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

        } else if (view == tvSelectAll) {

            if (fileList.size() > 0) {

                // Clearing first stops duplicates when some rows were already selected.
                selectedFileNames.clear();

                for (int index = 0; index < fileList.size(); index++) {
                    selectedFileNames.add(fileList.get(index).fileName);
                }

                tvSelectAll.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));
                tvSelectNone.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));

                fileListAdapter.SelectAllItems();
                tvSelectCount.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedFileNames.size(), "" + fileList.size()));
            }
        } else if (view == tvSelectNone) {

            if (fileList.size() > 0) {

                selectedFileNames.clear();

                tvSelectAll.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                tvSelectNone.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTheme));

                fileListAdapter.UnSelectAllItems();
                tvSelectCount.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedFileNames.size(), "" + fileList.size()));
            }
        } else if (view == llSortDate) {

            String sortBy = Utils.getStringPref(getContext(), "sorting_sniff", "ascending");
            // Any stored value other than "descending" counts as ascending, so it flips to
            // descending.
            if (sortBy.equals("descending")) {
                Utils.putStringPref(getContext(), "sorting_sniff", "ascending");
                ivDateSort.setImageResource(R.drawable.ic_sort_ascending);
            } else {
                Utils.putStringPref(getContext(), "sorting_sniff", "descending");
                ivDateSort.setImageResource(R.drawable.ic_sort_descending);
            }

            // Re-sorts the list already in memory without reading the disk again.
            sortFiles();
        }
    }

    private void loadFiles() {

        try {
            File[] flist = new File[0];
            try {
                String path = Environment.getExternalStorageDirectory().toString() + "/VTScan/Sniff File";
                LogUtils.logDebug(TAG, "Path: " + path);
                File f = new File(path);
                // If the folder is absent, listFiles returns null and reading its length throws
                // here; the exception is logged, and the null check below skips the loop so the
                // empty state shows.
                flist = f.listFiles();
                LogUtils.logDebug(TAG, "Size: " + flist.length);
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "1122 1 Exception- " + e.getMessage());
            }

            // Because both lists are cleared on every load, each rename, delete or reload resets
            // the selection to none.
            fileList.clear();
            selectedFileNames.clear();

            if (flist != null) {

                for (int index = 0; index < flist.length; index++) {

                    // Name test, for example sniff_01.ZIP passes because only the lowercased name
                    // is checked for the ending; anything failing it goes to the else branch.
                    if (flist[index].getName().startsWith("sniff") && flist[index].getName().toLowerCase(Locale.ROOT).endsWith("zip")) {
                        // Extension from the last dot of the absolute path, e.g.
                        // ".../sniff_01.zip" gives ".zip".
                        String ext = flist[index].getAbsolutePath().substring(flist[index].getAbsolutePath().lastIndexOf("."));

                        // A name like sniff1.bzip passes the first test, but ".bzip" fails this
                        // one, so that file is neither listed nor deleted.
                        if (ext.equalsIgnoreCase(".zip")) {

                            FileModel fileModel = new FileModel();
                            // lastModified is in milliseconds since the epoch and is 0 when it
                            // cannot be read, which sorts such files first in ascending order.
                            Date lastModDate = new Date(flist[index].lastModified());

                            fileModel.filePath = flist[index].getParent();
                            fileModel.fileName = flist[index].getName();
                            fileModel.fileExt = ext;
                            fileModel.modifiedDate = lastModDate.getTime();
                            fileModel.selected = false;

                            LogUtils.logDebug(TAG, "File details:- " + ext + " - " + fileModel.toString());

                            fileList.add(fileModel);
                        }
                    } else {
                        // Anything in the folder that is not a sniff archive is removed
                        deleteRecursively(flist[index]);
                    }
                }
            }

            // A non-empty list gets the selected-of-total counter and a sort, which also fills the
            // adapter; an empty one gets the no-selection text with a count of 0 and the no-record
            // view.
            if (fileList.size() > 0) {
                tvSelectCount.setText(String.format(getString(R.string.msg_select_file_count), "" + selectedFileNames.size(), "" + fileList.size()));
                sortFiles();

                tvNoRecord.setVisibility(View.GONE);
                rvFileList.setVisibility(View.VISIBLE);
            } else {
                tvSelectCount.setText(String.format(getString(R.string.msg_none_file_selection), "" + fileList.size()));

                tvNoRecord.setVisibility(View.VISIBLE);
                rvFileList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "1122 2 Exception- " + e.getMessage());
        }

    }

    /**
     * Reads the preference on each call, so it follows the latest toggle. Collections.sort is
     * stable, so equal timestamps keep their listing order. Long.compare avoids the overflow that
     * subtracting two long values can cause. Example: times 300, 100, 200 give 100, 200, 300
     * ascending and 300, 200, 100 descending.
     */
    private void sortFiles() {

        String sortBy = Utils.getStringPref(getContext(), "sorting_sniff", "ascending");
        if (sortBy.equals("ascending")) {

            Collections.sort(fileList, new Comparator<FileModel>() {
                @Override
                public int compare(FileModel p1, FileModel p2) {
                    return Long.compare(p1.modifiedDate, p2.modifiedDate); // Ascending
                }
            });

        } else {

            Collections.sort(fileList, new Comparator<FileModel>() {
                @Override
                public int compare(FileModel p1, FileModel p2) {
                    return Long.compare(p2.modifiedDate, p1.modifiedDate); // Descending
                }
            });
        }

        // The adapter receives the whole sorted list after every sort.
        fileListAdapter.addAll(fileList);
    }

    public void showRenameDialog(Activity context, FileModel fileModel) {
        try {
            LogUtils.logDebug(TAG, "Selected file details-  " + fileModel.toString());


            // Returns without a dialog unless the pager is on index 2.
            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 2) {
                return;
            }

            // Untitled dialog with a transparent window background, so the inflated layout
            // supplies all visible chrome.
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View rootView = context.getLayoutInflater().inflate(R.layout.dialog_rename_file, null);
            TextView tv_dialog_title = rootView.findViewById(R.id.tv_dialog_title);
            final EditText et_rename = rootView.findViewById(R.id.et_rename);
            final TextView tv_cancel = rootView.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));
            final TextView tv_save = rootView.findViewById(R.id.tv_save);
            tv_save.setText(getString(R.string.save));

            tv_dialog_title.setText(getString(R.string.title_rename));
            et_rename.setHint(getString(R.string.hint_file_name));
            String fileName = fileModel.fileName;
            // Every occurrence of the extension is removed, so "sniff_01.zip" is edited as
            // "sniff_01", with the cursor placed at its end.
            fileName = fileName.replace(fileModel.fileExt, "");
            et_rename.setText(fileName);
            et_rename.setSelection(fileName.length());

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

            tv_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // An empty field keeps the dialog open with a toast; otherwise the
                        // original extension is appended, so typing sniff_02 renames the file to
                        // sniff_02.zip.
                        if (et_rename.length() < 1) {
                            Toast.makeText(context, "Please, Enter file name.", Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            new FileRename().execute(new String[]{fileModel.filePath, fileModel.fileName, et_rename.getText().toString() + fileModel.fileExt});
                        }
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, "78 Exception- " + e.getMessage());
                    }

                }
            });

            dialog.setContentView(rootView);
            // The dialog closes only through its own buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Applied after show(), these attributes give the final full width and content height,
            // replacing the full-screen layout set before the content was added.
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
     * Renames off the main thread. The inputs are folder, old name and new name. A blank part
     * yields "0", "1" or "2" for its index; otherwise the result is the target's absolute path, or
     * "" if an exception came first.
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

                File from = new File(filePath, info[1]);

                if (!Utils.isValidString(info[2])) {
                    return "2";
                }

                // Target stays in the same folder as the source.
                File to = new File(filePath, info[2]);
                fileName = to.getAbsolutePath();

                // The result of renameTo is not checked. The reload that follows shows whatever is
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
            LogUtils.logDebug(TAG, "After file rename- " + fileName);

            // Runs on the main thread whatever the result, so the list always reloads from disk
            // after a rename attempt.
            loadFiles();
        }
    }

    /**
     * Confirms deletion of the given full paths; isMiltiple only picks the wording of the message.
     */
    public void showDeleteDialog(Activity context, ArrayList<String> aryFilePath, boolean isMiltiple) {
        try {

            if (FileConfigurationActivity.fileViewPager.getCurrentItem() != 2) {
                return;
            }

            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View rootView = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            final TextView tv_dialog_title = rootView.findViewById(R.id.tv_dialog_title);
            final TextView tv_dialog_content = rootView.findViewById(R.id.tv_dialog_content);

            final TextView tv_cancel = rootView.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            final TextView tv_okey = rootView.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));

            // Multiple paths show a count in the message, one path uses the single-record text,
            // and an empty list shows the nothing-to-delete text.
            if (aryFilePath.size() > 0) {
                if (isMiltiple) {
                    tv_dialog_content.setText(String.format(getString(R.string.msg_delete_data), ("" + aryFilePath.size())));
                } else {
                    tv_dialog_content.setText(getString(R.string.msg_delete_record));
                }
            } else {
                tv_dialog_content.setText(getString(R.string.msg_no_record_delete));
            }


            tv_dialog_title.setText(getString(R.string.title_delete));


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

                        // Deletes every path first and reloads once afterwards, so the list is
                        // rebuilt a single time per confirmation.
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

            dialog.setContentView(rootView);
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
     * Deletes depth-first: children go before their parent, because File.delete fails on a
     * non-empty directory. A missing path does nothing beyond the log. Results of delete are not
     * checked, and any exception is reported with tag suffix "32".
     */
    public void deleteRecursively(File file) {

        LogUtils.logDebug(TAG, "7897 sniff File deleteDirectory:- " + file.getAbsolutePath());

        try {

            if (file.exists()) {

                if (file.isDirectory()) {

                    File[] files = file.listFiles();

                    for (int i = 0; i < files.length; i++) {
                        // Subdirectories recurse, while plain files are deleted directly.
                        if (files[i].isDirectory()) {
                            deleteRecursively(files[i]);
                        } else {
                            files[i].delete();
                        }
                    }
                }

                // Removes the plain file, or the directory that was emptied above.
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getContext(), TAG + "32", e);
        }
    }
}
