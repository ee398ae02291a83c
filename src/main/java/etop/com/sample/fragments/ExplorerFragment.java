/*
 * Opens the first USB mass storage device through libaums, lists one folder at a time, and keeps a
 * stack of parent folders for back navigation. Tapping a file toggles it in the shared
 * Utils.usbFiles list, up to selectionCount entries. Sort choices live in static fields that the
 * adapter reads, and they are saved to SharedPreferences. The copy runs in an AsyncTask that reads
 * each picked file in 4096-byte chunks into the target folder. It then broadcasts the local paths
 * and finishes the activity. setCacheDirectory has to run before the view is built; otherwise the
 * defaults of one file and Utils.cacheDir apply.
 */
package etop.com.sample.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.UsbFilesSelectionAdapter;
import etop.com.sample.recyclerview.EmptyRecyclerView;
import etop.com.sample.recyclerview.RecyclerItemTouchListener;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.NoSuchElementException;

/**
 * OTGActivity's file explorer for the USB device it opened. Files tapped here are collected in
 * Utils.usbFiles (at most selectionCount of them); the copy button copies them into filePath and
 * hands the local paths back to ExportDataActivity as the FILE_COPY broadcast.
 */
public class ExplorerFragment extends Fragment {

    /**
     * 0 by name, 1 by date, 2 by size. Utils.fileComparator and Utils.getSortLabel read it.
     */
    public static int sortMode = 1;
    /**
     * This is static so that UsbFilesSelectionAdapter.refresh can read it without a reference to
     * this fragment. onCreateView reloads it from preferences each time.
     */
    public static boolean sortAscending = true;

    /**
     * This stays null when the activity does not implement ToolbarController, and then
     * setActionBarTitle does nothing.
     */
    private ToolbarController host;
    /**
     * usbDevice and rootDir survive a rebuilt view, so the device is opened only after a detach or
     * a failed open.
     */
    private UsbMassStorageDevice usbDevice;
    private UsbFile rootDir;
    /**
     * The adapter is rebuilt in every onCreateView, but the folder it held is carried over to the
     * new one.
     */
    UsbFilesSelectionAdapter filesAdapter;
    private EmptyRecyclerView fileList;
    private RecyclerItemTouchListener itemTouchListener;
    private LinearLayout sortByLayout;
    private TextView sortByText;
    private ImageButton sortOrderButton;
    private LinearLayout emptyLayout;
    private TextView errorText;
    private TextView selectCountText;
    private TextView copyButton;

    private String logTag = "ExplorerFragment";
    /**
     * Before a folder is opened from a row, the folder being left is pushed here, and goBack pops
     * it. The stack is cleared for a new device, because the entries belong to the old one.
     */
    private Deque<UsbFile> directoryStack = new ArrayDeque<UsbFile>();
    /**
     * onCreateView sets this when opening fails. onActivityCreated then hides the list.
     */
    private boolean noDevice = false;
    private int selectionCount = 1;
    /**
     * When this is null, the copy goes to Utils.cacheDir.
     */
    private String filePath;
    private final int scrollDelayMs = 200;

    /**
     * refreshList sends message 0 after a delay. By then fileList has scrolled, so it can take
     * focus. The null check guards against the message arriving before a view exists.
     */
    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (fileList != null) {
                    fileList.requestFocus();
                }
            }
        }
    };

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one has
     * to exist.
     */
    public ExplorerFragment() {
        // left blank intentionally
    }

    // Container Activity must implement this interface
    public interface ToolbarController {
        void setToolbarTitle(String title, boolean showMenu);
    }

    /**
     * Called by OTGActivity before the fragment is shown: how many files may be picked and the
     * folder the picked files are copied into.
     */
    public void setCacheDirectory(int selectionCount, String filePath) {
        this.selectionCount = selectionCount;
        this.filePath = filePath;
        LogUtils.logDebug(logTag, "setCacheDirectory- " + selectionCount + " - " + filePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.logDebug(logTag, "onAttach");
        try {
            // If the cast fails, the error is reported and host stays null instead of the attach
            // failing.
            host = (ToolbarController) activity;
        } catch (ClassCastException e) {
            LogUtils.reportException(getActivity(), logTag, e);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The next attach opens the device again (OTGActivity re-shows this fragment after a
        // detach and a new permission answer). The device is not closed, because
        // ExportDataActivity deletes the copied files through Utils.usbFiles later.
        usbDevice = null;
        rootDir = null;
        filesAdapter = null;
        directoryStack.clear();
        LogUtils.logDebug(logTag, "onDetach");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_otg_explorer, container, false);

        // These values replace the static defaults (by date, ascending) each time the view is
        // built.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("SORT_FILTER_PREF", Context.MODE_PRIVATE);
        sortMode = sharedPref.getInt("SORT_FILTER_KEY", 1);
        sortAscending = sharedPref.getBoolean("SORT_ASC_KEY", true);

        fileList = (EmptyRecyclerView) rootView.findViewById(R.id.list_rv);
        fileList.setLayoutManager(new LinearLayoutManager(getActivity()));
        sortByLayout = (LinearLayout) rootView.findViewById(R.id.sortby_layout);
        sortByText = (TextView) rootView.findViewById(R.id.filterby);
        sortOrderButton = (ImageButton) rootView.findViewById(R.id.orderby);
        selectCountText = (TextView) rootView.findViewById(R.id.tv_select_count);
        copyButton = (TextView) rootView.findViewById(R.id.tv_copy);

        sortByText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });
        sortOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSortOrder();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copySelectedFiles();
            }
        });

        setActionBarTitle();
        noDevice = false;
        try {
            // When the device is already open, it is reused as it is, together with its stack.
            if (usbDevice == null || rootDir == null) {
                // Like OTGActivity.openUsbDevice, the first mass storage device is the one the
                // user was given permission for.
                UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(getActivity());
                // An empty array makes this index throw, and so does an empty partition list on
                // the next lines. Both land in the catch below and set noDevice.
                usbDevice = devices[0];
                usbDevice.init();
                com.github.mjdev.libaums.fs.FileSystem fs = usbDevice.getPartitions().get(0).getFileSystem();
                rootDir = fs.getRootDirectory();
                directoryStack.clear();
                // A new device: the files picked on an earlier one are gone.
                Utils.usbFiles.clear();
            }
            // Back from the settings page the same folder is shown again.
            UsbFile dir = filesAdapter != null ? filesAdapter.getCurrentDir() : rootDir;
            // The touch listener is attached to the newly inflated fileList before the adapter is
            // created, so it can be passed to the constructor.
            setupItemListener();
            filesAdapter = new UsbFilesSelectionAdapter(getActivity(), dir, itemTouchListener);
            fileList.setAdapter(filesAdapter);
            // Passing false only updates the labels and icons, because the adapter's constructor
            // has already listed and sorted the folder.
            updateSortViews(false);
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "error opening the USB device- " + e.getMessage());
            usbDevice = null;
            rootDir = null;
            filesAdapter = null;
            noDevice = true;
        }
        // With no device, the error text replaces the list and the copy bar is hidden. Otherwise
        // emptyLayout is registered as the list's empty view.
        if (noDevice) {
            errorText = (TextView) rootView.findViewById(R.id.error);
            errorText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ll_copy).setVisibility(View.GONE);
        } else {
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty);
            fileList.setEmptyView(emptyLayout, sortByLayout);
        }
        // This runs in both cases, so the counter shows whatever Utils.usbFiles holds, even with
        // no device.
        updateSelectCount();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        LogUtils.logDebug(logTag, "onActivityCreated");
        try {
            if (noDevice) {
                fileList.setVisibility(View.GONE);
                fileList.setAdapter(null);
            }
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "Content view is not yet created!- " + e.getMessage());
            LogUtils.reportException(getActivity(), logTag, e);
        }
    }

    private void setActionBarTitle() {
        if (host != null) {
            host.setToolbarTitle(getString(R.string.explorer_title), true);
        }
    }

    private void setupItemListener() {
        // A tap becomes onItemClick with the adapter position. A long click is only logged.
        itemTouchListener = new RecyclerItemTouchListener(getActivity(), fileList, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ExplorerFragment.this.onItemClick(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                LogUtils.logDebug(logTag, "Long click on position: " + position);
            }
        });
        fileList.addOnItemTouchListener(itemTouchListener);
    }

    private void onItemClick(int position) {
        try {
            UsbFile entry = filesAdapter.getItem(position);
            if (entry.isDirectory()) {
                LogUtils.logDebug(logTag, "789 789 Selected is Directory");
                // Example: opening A from the root and then B from A leaves the stack as [A,
                // root]. goBack then shows A, then the root, and a third call returns false.
                directoryStack.push(filesAdapter.getCurrentDir());
                openDirectory(entry);
            } else {
                LogUtils.logDebug(logTag, "789 789 Selected is File");
                toggleSelection(entry);
            }
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "error selecting the entry!- " + e.getMessage());
            LogUtils.reportException(getActivity(), logTag, e);
        }
    }

    /**
     * A picked file is dropped again; a new one is added while fewer than selectionCount are
     * picked.
     */
    private void toggleSelection(UsbFile entry) {
        // An existing pick is found by its path, because a fresh listing yields new UsbFile
        // objects.
        UsbFile picked = UsbFilesSelectionAdapter.findPicked(entry);
        if (picked != null) {
            Utils.usbFiles.remove(picked);
        } else if (Utils.usbFiles.size() >= selectionCount) {
            Toast.makeText(getActivity(), String.format(getString(R.string.otg_msg_max_file_selection), "" + selectionCount), Toast.LENGTH_SHORT).show();
            return;
        } else {
            Utils.usbFiles.add(entry);
        }
        LogUtils.logDebug(logTag, "Selected files- " + Utils.usbFiles.size());
        // The whole list is redrawn so that every row's selection mark matches Utils.usbFiles.
        filesAdapter.notifyDataSetChanged();
        updateSelectCount();
    }

    private void updateSelectCount() {
        // The two placeholders are filled with the picked count and the limit, for example "1" and
        // "3".
        selectCountText.setText(String.format(getString(R.string.msg_select_file_count), "" + Utils.usbFiles.size(), "" + selectionCount));
    }

    /**
     * Returns true when a parent folder was opened, false at the root so the caller handles back.
     */
    public boolean goBack() {
        try {
            // ArrayDeque.pop throws NoSuchElementException when the stack is empty, which is how
            // the root is detected.
            UsbFile dir = directoryStack.pop();
            openDirectory(dir);
            return true;
        } catch (NoSuchElementException e) {
            LogUtils.logDebug(logTag, "we should remove this fragment!");
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "error initializing mAdapter!- " + e.getMessage());
        }
        return false;
    }

    private void openDirectory(UsbFile entry) {
        // setCurrentDir only stores the folder; refreshList does the listing.
        filesAdapter.setCurrentDir(entry);
        refreshList();
    }

    private void refreshList() {
        try {
            if (filesAdapter != null) {
                filesAdapter.refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new folder or a new sort always starts at the top. Focus follows through
        // scrollHandler.
        fileList.scrollToPosition(0);
        scrollHandler.sendEmptyMessageDelayed(0, scrollDelayMs);
    }

    private void showSortDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.sort_by));
        alertDialogBuilder.setItems(R.array.sortby, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped index becomes sortMode directly, so R.array.sortby has to list name,
                // date and size in that order.
                sortMode = which;
                updateSortViews(true);
                dialog.dismiss();
            }
        });
        AlertDialog ad = alertDialogBuilder.create();
        ad.show();
    }

    private void toggleSortOrder() {
        sortAscending = !sortAscending;
        updateSortViews(true);
    }

    private void updateSortViews(boolean doSort) {
        sortByLayout.setVisibility(View.VISIBLE);
        sortByText.setText(Utils.getSortLabel(getActivity()));
        if (sortAscending) {
            sortOrderButton.setImageResource(R.drawable.sort_order_asc);
        } else {
            sortOrderButton.setImageResource(R.drawable.sort_order_desc);
        }
        // Only onCreateView passes false. A user change is saved first and then applied by
        // relisting the folder.
        if (doSort) {
            saveSortPreferences(getActivity());
            refreshList();
        }
    }

    /**
     * Also used by SettingsFragment, so the explorer finds the chosen sort when it is shown again.
     */
    static void saveSortPreferences(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("SORT_FILTER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("SORT_FILTER_KEY", sortMode);
        editor.putBoolean("SORT_ASC_KEY", sortAscending);
        // commit writes synchronously, so the choice is stored before the list is sorted again.
        editor.commit();
    }

    private void copySelectedFiles() {
        // With nothing picked, no task starts and no dialog appears.
        if (Utils.usbFiles.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.otg_msg_no_file_selected), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            File targetDir = filePath != null ? new File(filePath) : Utils.cacheDir;
            if (!targetDir.exists()) {
                // If the folder cannot be created, opening the output stream fails inside the
                // task, and the copy is reported as failed.
                targetDir.mkdirs();
            }
            LogUtils.logDebug(logTag, "Copy " + Utils.usbFiles.size() + " files to- " + targetDir.getAbsolutePath());
            // The task gets its own copy of the list, so a change to Utils.usbFiles does not alter
            // the loop that runs in the background.
            new CopyTask(this, targetDir).execute(new ArrayList<UsbFile>(Utils.usbFiles));
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "error copying12- " + e.getMessage());
            LogUtils.reportException(getActivity(), logTag + " 22 ", e);
        }
    }

    /**
     * Tells ExportDataActivity (receiver of ACTION_VEHICLE_DETAILS) that the files are in place,
     * then closes OTGActivity so the user is back on the export.
     */
    private void sendCopyResult(ArrayList<String> copiedPaths) {
        LogUtils.logDebug(logTag, "Copied files- " + copiedPaths.toString());
        Bundle bundle = new Bundle();
        // The receiver reads the list of absolute local paths under this key.
        bundle.putStringArrayList("FILE_COPY", copiedPaths);
        Intent intent = new Intent();
        intent.setAction("ACTION_VEHICLE_DETAILS");
        intent.putExtras(bundle);
        getActivity().sendBroadcast(intent);
        getActivity().finish();
    }

    private class CopyTask extends AsyncTask<ArrayList<UsbFile>, Integer, ArrayList<String>> {

        /**
         * The dialog's Cancel button is the only way to stop the copy, because the dialog cannot
         * be dismissed otherwise.
         */
        private ProgressDialog dialog;
        private ExplorerFragment parent;
        private File targetDir;
        /**
         * This holds every local file the task creates. It is used to avoid name clashes and to
         * delete the copies after a cancel or a failure.
         */
        private ArrayList<File> copiedFiles = new ArrayList<File>();
        /**
         * This is the sum in bytes of all picked files and serves as the progress bar's maximum.
         */
        private long totalLength = 0;

        /**
         * The dialog is built here and shown in onPreExecute, so the task is created and executed
         * on the UI thread.
         */
        public CopyTask(ExplorerFragment act, File targetDir) {
            this.parent = act;
            this.targetDir = targetDir;
            dialog = new ProgressDialog(parent.getActivity());
            dialog.setTitle(getString(R.string.dialog_default_title));
            dialog.setMessage(getString(R.string.dialog_image_message));
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // After cancel, doInBackground stops at its next isCancelled check, between
                    // chunks or between files. AsyncTask then calls onCancelled instead of
                    // onPostExecute.
                    cancel(true);
                }
            });
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        protected void onPreExecute() {
            for (UsbFile file : Utils.usbFiles) {
                // This sums Utils.usbFiles, which at this point holds the same files as the list
                // passed to execute.
                totalLength += file.getLength();
            }
            dialog.setMax((int) totalLength);
            dialog.show();
        }

        @Override
        protected ArrayList<String> doInBackground(ArrayList<UsbFile>... params) {
            long time = System.currentTimeMillis();
            ArrayList<String> paths = new ArrayList<String>();
            // The single buffer is reused for every chunk. Its limit is shortened only for the
            // last chunk of a file.
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            long done = 0;
            try {
                for (UsbFile entry : params[0]) {
                    if (isCancelled()) {
                        break;
                    }
                    File file = new File(targetDir, entry.getName());
                    // Picked files from different folders can share a name. Example: the second
                    // "a.bin" becomes "1_a.bin" and a third becomes "2_a.bin".
                    for (int n = 1; copiedFiles.contains(file); n++) {
                        file = new File(targetDir, n + "_" + entry.getName());
                    }
                    copiedFiles.add(file);
                    long length = entry.getLength();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // The increment runs after buffer.clear() has reset the limit to 4096, so
                        // i always advances by 4096. Example: a file of 10000 bytes is copied as
                        // chunks of 4096, 4096 and 1808 bytes.
                        for (long i = 0; i < length && !isCancelled(); i += buffer.limit()) {
                            buffer.limit((int) Math.min(buffer.capacity(), length - i));
                            // The read starts at offset i and fills the buffer up to its current
                            // limit.
                            entry.read(i, buffer);
                            out.write(buffer.array(), 0, buffer.limit());
                            // Progress is the bytes of earlier files plus this file's offset at
                            // the start of the chunk.
                            publishProgress((int) (done + i));
                            buffer.clear();
                        }
                    } finally {
                        // The stream is closed even when a read fails, before the exception
                        // reaches the catch below.
                        out.close();
                    }
                    done += length;
                    paths.add(file.getAbsolutePath());
                }
            } catch (IOException e) {
                LogUtils.logDebug(logTag, "error copying!" + e.getMessage());
                LogUtils.reportException(getActivity(), logTag + " 23 ", e);
                return null;
            }
            LogUtils.logDebug(logTag, "copy time: " + (System.currentTimeMillis() - time));
            return paths;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            dialog.setProgress(values[0]);
        }

        @Override
        protected void onCancelled(ArrayList<String> result) {
            // Every file this run created is deleted, finished ones included, so a cancelled copy
            // leaves nothing behind.
            LogUtils.logDebug(logTag, "Removing uncomplete file transfer");
            deleteCopies();
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // If the fragment is no longer attached, nothing is shown or sent and the copied files
            // are left in place.
            if (parent.getActivity() == null) {
                return;
            }
            if (result == null) {
                deleteCopies();
                Toast.makeText(parent.getActivity(), getString(R.string.otg_msg_copy_failed), Toast.LENGTH_SHORT).show();
            } else {
                // On success, sendCopyResult broadcasts the paths and finishes the activity.
                parent.sendCopyResult(result);
            }
        }

        /**
         * Only files that this task created are deleted; other files in the target folder are not
         * touched.
         */
        private void deleteCopies() {
            for (File file : copiedFiles) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }
}
