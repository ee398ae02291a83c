/*
 * Lets the user browse the first partition of the first attached USB mass-storage device, pick an
 * .ini file and install it as config.ini under VTScan/config on external storage, with some keys
 * rewritten from the app's current configuration. onAttach takes the activity as an ExplorerHost,
 * and onCreateView then opens the device and binds a UsbFilesSelectionAdapter at the partition
 * root. Taps on folders descend, pushing the previous folder on directoryStack for navigateBack;
 * taps on files go to copyToCache. copyToCache builds a timestamped cache name and starts
 * CopyTask, which streams the file in 4096-byte chunks behind a spinner and after a delay starts
 * saveToFile. saveToFile rewrites the lines, writes config.ini, deletes the cache copy and, after
 * another delay, dismisses the shared progressDialog and reports the result. Sort choice and
 * direction live in two static fields that are saved to SharedPreferences whenever the user
 * changes them.
 */
package etop.com.sample.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.github.mjdev.libaums.fs.UsbFile;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.UsbFilesSelectionAdapter;
import etop.com.sample.model.ConfigManage;
import etop.com.sample.model.FileTransfer;
import etop.com.sample.recyclerview.EmptyRecyclerView;
import etop.com.sample.recyclerview.RecyclerItemTouchListener;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.List;
import java.util.NoSuchElementException;

public class UpdateConfigFragment extends Fragment {

    /**
     * Set in onAttach by casting the activity; it supplies the title in setExplorerTitle and the
     * Snackbar anchor in startShowcase.
     */
    private ExplorerHost host;
    /**
     * First device returned by libaums, or null when none is attached; closed and cleared in
     * onDetach.
     */
    private UsbMassStorageDevice usbDevice;
    /**
     * One spinner shared by CopyTask, which creates and shows it, and saveToFile, which dismisses
     * it once the config has been written.
     */
    private ProgressDialog progressDialog;
    private LinearLayout emptyLayout;
    private LinearLayout sortLayout;
    private TextView filterByText;
    private ImageButton orderButton;
    private EmptyRecyclerView recyclerView;
    UsbFilesSelectionAdapter filesAdapter;
    private RecyclerItemTouchListener touchListener;

    private String TAG = "UpdateConfigFragment";
    /**
     * Static, so the value is shared by every instance; onCreateView resets it to true and
     * toggleSortOrder flips it.
     */
    public static boolean sortAscending;
    /**
     * Index of the entry picked in the sort dialog; onCreateView resets it to 1.
     */
    public static int sortBy;
    /**
     * Holds the folders the user came from, most recent on top; handleItemClick pushes before
     * descending and navigateBack pops.
     */
    private Deque<UsbFile> directoryStack = new ArrayDeque<UsbFile>();
    private boolean isShowcase = false;
    /**
     * Set when the device or its file system could not be opened; it then suppresses startShowcase
     * and hides the list in onActivityCreated.
     */
    private boolean hasError = false;
    private TextView errorView;
    /**
     * Request code compared in onActivityResult; at 0 it matches any result delivered with code 0.
     */
    private int scrollRequestCode = 0;
    private final int initialPosition = 0;
    private final int scrollDelay = 200;
    /**
     * Created on the thread that builds the fragment, so messages are handled there; refreshList
     * posts what 0 to give the list focus after a delay.
     */
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The null check covers a message that arrives before onCreateView has assigned the
            // list.
            if (msg.what == 0 && recyclerView != null) {
                recyclerView.requestFocus();
            }
        }
    };

    /**
     * Second-resolution stamp appended to cached file names, so two copies of one file in the same
     * second get the same name.
     */
    SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Forces the showcase action visible each time the menu is prepared.
        menu.findItem(R.id.action_showcase).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the showcase item, so the settings item and any other item stay
        // unhandled here.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_settings:
                result = false;
                break;
            case R.id.action_showcase:
                startShowcase();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Walks the current listing and counts position up to the first image entry, then hands that
     * entry to copyToCache with isShowcase set. With entries folder, notes.txt, photo.jpg the loop
     * stops at position 2. With no image, a Snackbar is shown on the host's coordinator layout.
     */
    private void startShowcase() {
        if (hasError) {
            return;
        }
        //first find first image file
        int position = 0;
        boolean found = false;
        UsbFile current = filesAdapter.getCurrentDir();
        LogUtils.logDebug(TAG, "Checking showcase. Current directory: " + current.isDirectory());
        try {
            List<UsbFile> files = filesAdapter.getFiles();
            for (UsbFile entry : files) {
                if (Utils.isImageEntry(entry)) {
                    found = true;
                    break;
                }
                position++;
            }
            // found can be true only after at least one entry was read, so position is then a
            // valid index.
            if (found && !files.isEmpty()) {
                isShowcase = true;
                copyToCache(files.get(position));
            } else {
                Snackbar.make(host.getCoordinatorLayout(),
                              getString(R.string.toast_no_images), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Failures are logged and reported with a suffix that is distinct from the other
            // report sites in this class.
            LogUtils.reportException(getActivity(), TAG + "01", e);
        }
    }

    private void showSortDialog() {
        AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(
                getActivity());

        // set dialog title
        alertDialogBuilder.setTitle(getString(R.string.sort_by));

        // The clicked row index becomes sortBy directly, so the order of R.array.sortby defines
        // the meaning of each value.
        alertDialogBuilder
                .setItems(R.array.sortby,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sortBy = which;
                                // Passing true saves the new choice and reloads the list.
                                updateSortViews(true);
                                dialog.dismiss();
                            }
                        });

        // create dialog instance
        AlertDialog ad = alertDialogBuilder.create();

        //show the dialog
        ad.show();

    }

    /**
     * Prefs are saved before the refresh.
     */
    private void saveAndRefresh() {
        saveSortPrefs();
        refreshList();
    }

    private void openDirectory(UsbFile entry) {
        // The adapter reads its contents from this folder on the next refresh, which follows right
        // away.
        filesAdapter.setCurrentDir(entry);
        refreshList();
    }

    private void refreshList() {
        try {
            // The adapter is null when onCreateView failed to open the device; the scroll below
            // still runs on the existing list.
            if (filesAdapter != null) {
                filesAdapter.refresh();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each reload goes back to the top and, after scrollDelay (200 ms), gives focus to the
        // list.
        recyclerView.scrollToPosition(0);
        focusHandler.sendEmptyMessageDelayed(0, scrollDelay);
    }

    private void saveSortPrefs() {
        // Current SORT preference
        SharedPreferences sharedPref = getActivity().getSharedPreferences("SORT_FILTER_PREF",
                                                                          Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("SORT_FILTER_KEY", sortBy);
        editor.putBoolean("SORT_ASC_KEY", sortAscending);
        editor.commit();
    }

    private void toggleSortOrder() {
        sortAscending = !sortAscending;
        //order button is clicked, update view
        updateSortViews(true);
    }

    /**
     * Shows the sort bar with the current label and an arrow for the direction. doSort false only
     * redraws; true also persists and refreshes via saveAndRefresh.
     */
    private void updateSortViews(boolean doSort) {
        sortLayout.setVisibility(View.VISIBLE);
        filterByText.setText(Utils.getSortLabel(getActivity()));
        if (sortAscending) {
            orderButton.setImageResource(R.drawable.sort_order_asc);
        } else {
            orderButton.setImageResource(R.drawable.sort_order_desc);
        }

        if (doSort) {
            saveAndRefresh();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explorer, container, false);
        // Static sort state is reset on every view creation, not restored from the saved prefs.
        sortAscending = true;
        sortBy = 1;

        // initialize recyclerview and attach adapter to it
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        sortLayout = (LinearLayout) rootView.findViewById(R.id.sortby_layout);
        filterByText = (TextView) rootView.findViewById(R.id.filterby);
        orderButton = (ImageButton) rootView.findViewById(R.id.orderby);

        // set listeners to the sort, order btns.
        filterByText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSortOrder();
            }
        });

        // Cleared first so a recreated view never keeps a device from an earlier pass.
        usbDevice = null;
        // find usb devices
        UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(getActivity());
        hasError = false;
        // Only the first detected device is used; with none, usbDevice stays null, the init call
        // below throws, and the catch shows the error view.
        if (devices.length > 0) {
            usbDevice = devices[0];
        }

        setExplorerTitle();
        // Creates VTScan/config on external storage up front; saveToFile builds the same path
        // again before writing config.ini.
        File folder = new File(Environment.getExternalStorageDirectory().toString() + "/VTScan");

        if (!folder.exists()) {
            folder.mkdirs();
        }

        folder = new File(folder, "config");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        try {
            // we always use the first partition of the device
            usbDevice.init();
            // Uses partition 0 only; a device with no partitions throws here and takes the error
            // path.
            com.github.mjdev.libaums.fs.FileSystem currentFs = usbDevice.getPartitions().get(0).getFileSystem();

            UsbFile root = currentFs.getRootDirectory();
            // Must run before the adapter is built, since the adapter receives touchListener.
            setupItemTouchListener();
            // set item listener (handle both click and long-click)
            filesAdapter = new UsbFilesSelectionAdapter(getActivity(), root, touchListener);
            recyclerView.setAdapter(filesAdapter);
            // false here only draws the sort bar, so there is no save or refresh while the view is
            // still being built.
            updateSortViews(false);
        } catch (Exception e) {
            rootView.findViewById(R.id.error).setVisibility(View.VISIBLE);
            hasError = true;
        }

        // On success the empty layout and the sort bar are given to the list, which can then
        // switch views when the folder has no entries.
        if (hasError) {
            errorView = (TextView) rootView.findViewById(R.id.error);
            errorView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty);
            recyclerView.setEmptyView(emptyLayout, sortLayout);
        }

        return rootView;
    }

    private void setupItemTouchListener() {
        // One listener routes taps to handleItemClick and long presses to handleItemLongClick,
        // both by adapter position.
        touchListener = new RecyclerItemTouchListener(getActivity(), recyclerView, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                handleItemClick(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                handleItemLongClick(position);
            }
        });

        // set listener to the recyclerview
        recyclerView.addOnItemTouchListener(touchListener);
    }

    private void handleItemClick(int position) {
        // A folder is entered after pushing the current one; a file is copied with isShowcase
        // cleared, so only .ini files go on to install.
        UsbFile entry = filesAdapter.getItem(position);
        try {
            if (entry.isDirectory()) {
                LogUtils.logDebug(TAG, "789 789 Selected is Directory");
                directoryStack.push(filesAdapter.getCurrentDir());
                openDirectory(entry);
            } else {
                LogUtils.logDebug(TAG, "789 789 Selected is File");
                isShowcase = false;
                copyToCache(entry);
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "error starting to copy!- " + e.getMessage());
            LogUtils.reportException(getActivity(), TAG + "02", e);
        }
    }

    /**
     * Only image entries open the long-press dialog; true is returned in every case.
     */
    private boolean handleItemLongClick(int position) {
        LogUtils.logDebug(TAG, "Long click on position: " + position);
        UsbFile entry = filesAdapter.getItem(position);
        if (Utils.isImageEntry(entry)) {
            showLongClickDialog(entry);
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        LogUtils.logDebug(TAG, "onActivityCreated");
        try {
            // Runs after onCreateView, so a failed open also hides the list and drops its adapter.
            if (hasError) {
                recyclerView.setVisibility(View.GONE);
                recyclerView.setAdapter(null);
            }
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "Content view is not yet created!- " + e.getMessage());
            LogUtils.reportException(getActivity(), TAG + "03", e);
        }

    }

    /**
     * Confirms a showcase on a long-pressed image; OK marks isShowcase and sends the entry to
     * copyToCache, Cancel just closes.
     */
    private void showLongClickDialog(final UsbFile entry) {
        AlertDialog.Builder dialogAlert = new AlertDialog.Builder(getActivity());
        dialogAlert.setTitle(R.string.showcase_longclick_dialog_title);

        dialogAlert.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        dialogAlert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    //ok clicked
                    isShowcase = true;
                    copyToCache(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialogAlert.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.logDebug(TAG, "onAttach");
        try {
            // The activity must implement ExplorerHost; if it does not, the ClassCastException is
            // reported and host stays null.
            host = (ExplorerHost) activity;

        } catch (ClassCastException e) {
            LogUtils.reportException(getActivity(), TAG + "04", e);
        }

    }

    private void setExplorerTitle() {
        host.setTitle(getString(R.string.explorer_title), true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the USB device when the fragment leaves its activity; clearing the field keeps
        // a later close from repeating.
        if (usbDevice != null) {
            usbDevice.close();
        }
        usbDevice = null;

        LogUtils.logDebug(TAG, "onDetach");
    }

    /**
     * Reopens the folder on top of directoryStack and returns true. When the stack is empty, pop
     * throws NoSuchElementException and false is returned, leaving the back action to the caller.
     */
    public boolean navigateBack() {
        try {
            UsbFile dir = directoryStack.pop();
            openDirectory(dir);
            return true;
        } catch (NoSuchElementException e) {

            LogUtils.logDebug(TAG, "we should remove this fragment!");
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "error initializing mAdapter!- " + e.getMessage());
        }
        return false;
    }

    // Container Activity must implement this interface
    public interface ExplorerHost {
        /**
         * setExplorerTitle calls this with the explorer title and true.
         */
        public void setTitle(String title, boolean isBackEnabled);

        /**
         * Used as the anchor view for the Snackbar in startShowcase.
         */
        public CoordinatorLayout getCoordinatorLayout();
    }

    // method to show dialog for copy files
    public void showCopyConfirmDialog(final UsbFile entry) {
        // Shows a two-button dialog asking whether to install entry: Yes dismisses and runs
        // copyToCache, No dismisses and finishes the host activity.
        try {
            // The dialog is built first at full width and height with a transparent background and
            // no title bar, before its content view is inflated.
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(getActivity()));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_normal, null);
            final TextView tv_dialog_title, tv_dialog_content, tv_cancel, tv_okey;
            tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_dialog_content.setText(getString(R.string.msg_update_config_file));
            tv_dialog_title.setText(getString(R.string.title_config_file));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        getActivity().finish();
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
                        copyToCache(entry);
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            dialog.setContentView(view);
            // Touches outside do not dismiss it, so the dialog closes only through its own
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // After show, the window attributes are copied and re-applied with full width and
            // content height, so the dialog spans the screen but not its whole height.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getActivity(), TAG + "18", e);
        }
    }

    /**
     * Rejects empty files, then splits the name at the last dot and rebuilds it as
     * prefix_timestamp.ext. For example, "site.ini" becomes "site_" plus the formatted time plus
     * ".ini"; "a.b.ini" keeps ".ini" as ext; "config" has no dot, so ext is "" and it is rejected
     * below. Only a case-insensitive ".ini" goes on to CopyTask with a target in Utils.cacheDir.
     */
    private void copyToCache(UsbFile entry) {
        try {
            // getLength below 1 means an empty file, which is refused before any task or dialog is
            // created.
            if (entry.getLength() < 1) {
                Toast.makeText(getActivity(), "Selected file size is 0kb.", Toast.LENGTH_SHORT).show();
                return;
            }
            FileTransfer param = new FileTransfer();
            param.usbEntry = entry;
            String prefix;
            String ext = "";
            int index = entry.getName().lastIndexOf(".");
            if (index < 0) {
                prefix = entry.getName();
            } else {
                prefix = entry.getName().substring(0, index);
                ext = entry.getName().substring(index);
            }
            Calendar cal = Calendar.getInstance();
            String fileName = prefix + "_" + timestampFormat.format(cal.getTime()) + ext;

            LogUtils.logDebug(TAG, "ext: " + ext);

            if (!(ext.equalsIgnoreCase(".ini"))) {
                Toast.makeText(getActivity(), getString(R.string.msg_config_file_not_valid), Toast.LENGTH_SHORT).show();
            } else {
                File ottoCachePath = Utils.cacheDir;

                File file = null;
                LogUtils.logDebug(TAG, "6363 3 File name is - " + fileName);
                file = new File(ottoCachePath, fileName);
                try {
                    // A leftover file with the same timestamped name is removed so the copy starts
                    // from nothing; mkdir creates only the last folder level.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!ottoCachePath.exists()) {
                        ottoCachePath.mkdir();
                    }

                } catch (Exception e) {
                    LogUtils.logDebug(TAG, "456 Exception if dir create- " + e.getMessage());
                }
                param.file = file;
                LogUtils.logDebug(TAG, "0011 file not is in cache- " + param.usbEntry.getName());
                // Creating the task prepares the spinner and execute shows it; the copy and the
                // later save then proceed on their own.
                new CopyTask(this).execute(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getActivity(), TAG + "19", e);
        }
    }

    private class CopyTask extends AsyncTask<FileTransfer, Integer, Void> {
        /**
         * Set in doInBackground and read by onCancelled and onPostExecute, so it stays null if the
         * task is cancelled before it starts.
         */
        private FileTransfer param;
        private UpdateConfigFragment parent;
        /**
         * Self-reference for the dialog cancel listener, whose own this is the anonymous listener.
         */
        private CopyTask cp;

        public CopyTask(UpdateConfigFragment act) {
            this.parent = act;
            cp = this;
            showDialog();
        }

        /**
         * Configures an indeterminate, non-cancelable spinner in the outer progressDialog field;
         * it is shown in onPreExecute, not here.
         */
        private void showDialog() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(parent.getActivity());
            }
            progressDialog = new ProgressDialog(parent.getActivity());
            progressDialog.setTitle(getString(R.string.dialog_default_title));
            progressDialog.setMessage(getString(R.string.dialog_image_message));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }

        @Override
        protected void onCancelled(Void result) {
            LogUtils.logDebug(TAG, "Removing uncomplete file transfer");
            if (param != null) {
                param.file.delete();
            }
        }

        @Override
        protected void onPreExecute() {
            // Since the spinner is non-cancelable, the back key does not trigger this listener;
            // only a call to the dialog's cancel does, which then cancels the task.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    LogUtils.logDebug(TAG, "Dialog canceled");
                    cp.cancel(true);
                }
            });
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(FileTransfer... receivedParam) {
            long begin = System.currentTimeMillis();

            ByteBuffer destBuffer = ByteBuffer.allocate(4096);
            param = receivedParam[0];

            long fileSize = receivedParam[0].usbEntry.getLength();
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(param.file);
                // The step reads limit after clear has reset it to capacity, so each pass advances
                // 4096 bytes even when the last chunk was shorter.
                for (long l = 0; l < fileSize; l += destBuffer.limit()) {
                    // Once cancelled, the body is skipped and the loop just runs l up to fileSize
                    // without further reads or writes.
                    if (!isCancelled()) {
                        // The limit caps the read at the bytes left, so read fills exactly that
                        // many and write uses the same count.
                        destBuffer.limit((int) Math.min(destBuffer.capacity(), fileSize - l));

                        receivedParam[0].usbEntry.read(l, destBuffer);
                        fos.write(destBuffer.array(), 0, destBuffer.limit());

                        publishProgress((int) l);

                        // clear resets position and limit so the next read fills the buffer from
                        // index 0.
                        destBuffer.clear();
                    }
                }
                fos.close();
            } catch (IOException e) {
                LogUtils.logDebug(TAG, "error copying!" + e.getMessage());
                LogUtils.reportException(getActivity(), TAG + " " + 23 + " ", e);
                // A failed copy removes the partial file; onPostExecute still runs, as the
                // existing note above it explains.
                param.file.delete();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        LogUtils.logDebug(TAG, "error closing cache file!" + e.getMessage());
                    }
                }
            }
            LogUtils.logDebug(TAG, "copy time: " + (System.currentTimeMillis() - begin));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // saveToFile starts 2000 ms after the copy ends, and its own onPostExecute waits
            // another 2000 ms. The spinner therefore stays up for at least about four seconds
            // after the copy. It also runs when the copy hit an IOException, since param.file is
            // set before copying; that copy was deleted, so saveToFile then reports a failure.
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              // The Handler is created in onPostExecute on the
                                              // main thread, so this runs there too, where
                                              // AsyncTask.execute must be called.
                                              if (param.file != null) {
                                                  new saveToFile().execute(param.file);
                                              }
                                          }
                                      },
                                      2000);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // nothing to do here
        }
    }

    // async task for create save and update config file
    private class saveToFile extends AsyncTask<File, Integer, File> {

        @Override
        protected File doInBackground(File... fileTO) {
            File goalPath = null;
            try {
                ConfigManage configManageModel = Utils.getConfigManageModel(getActivity());

                DecimalFormat df = new DecimalFormat("00");

                FileInputStream instream = new FileInputStream(fileTO[0]);

                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String inputLine;
                StringBuilder sb = new StringBuilder();
                while ((inputLine = buffreader.readLine()) != null) {
                    LogUtils.logDebug(TAG, "line-" + inputLine);
                    // Commented and active set lines are both replaced by an active line, so
                    // ";set=xyz" becomes "set=" followed by the configured dateTime.
                    if (inputLine.startsWith(";set=") || inputLine.startsWith("set=")) {
                        // To avoid update date time
                        if (inputLine.equals(";set=set ok!")) {
                            sb.append(inputLine + System.getProperty("line.separator"));
                        } else {
                            sb.append("set=" + configManageModel.dateTime + System.getProperty("line.separator"));
                        }
                    } else if (inputLine.startsWith("FileID = ")) {
                        sb.append("FileID = " + configManageModel.deviceName + System.getProperty("line.separator"));
                    } else if ((inputLine.startsWith("MaxSize") || inputLine.startsWith(";MaxSize")) && inputLine.length() < 15) {
                        LogUtils.logDebug(TAG, " Max size- " + inputLine);
                        if (inputLine.startsWith("MaxSize")) {
                            sb.append("MaxSize = " + configManageModel.fileSplitSize + System.getProperty("line.separator"));
                        } else {
                            sb.append(";MaxSize = " + configManageModel.fileSplitSize + System.getProperty("line.separator"));
                        }
                    } else {
                        // Every other line is copied with the system line separator, so the output
                        // uses that separator whatever the source used.
                        sb.append(inputLine + System.getProperty("line.separator"));
                    }
                }
                instream.close();
                String totalString = sb.toString();
                LogUtils.logDebug(TAG, "Config text- " + totalString);
                buffreader.close();
                File folder = new File(Environment.getExternalStorageDirectory().toString() + "/VTScan");

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                folder = new File(folder, "config");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                // Any earlier config.ini is deleted and an empty one created, so the append-mode
                // stream below writes from the start.
                goalPath = new File(folder, "config.ini");
                if (goalPath.exists()) {
                    goalPath.delete();
                }
                if (!goalPath.exists()) {
                    goalPath.createNewFile();
                }

                // The cache copy is removed once its content is held in totalString.
                if (fileTO[0].exists())
                    fileTO[0].delete();

                LogUtils.logDebug(TAG, "4545 1- " + goalPath.getAbsolutePath());

                FileOutputStream fileOutputStream = new FileOutputStream(goalPath, true);

                try {
                    // One more separator is appended, so the file ends with two in a row.
                    fileOutputStream.write((totalString + System.getProperty("line.separator")).getBytes());
                } finally {
                    fileOutputStream.close();
                }

            } catch (FileNotFoundException e) {
                LogUtils.logDebug(TAG, "7412 2 File Not Found Exception in background save file- " + e.getMessage());
            } catch (IOException e) {

                LogUtils.logDebug(TAG, "7412 2 Exception in background save file- " + e.getMessage());
            }

            // If the write fails after createNewFile, the path is still returned but the file is
            // empty, which onPostExecute treats as a failure.
            return goalPath;
        }

        @Override
        protected void onPostExecute(final File filePath) {
            try {
                new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  if (progressDialog.isShowing()) {
                                                      progressDialog.dismiss();
                                                  }
                                                  if (filePath == null || filePath.length() == 0) {
                                                      Toast.makeText(getActivity(), getString(R.string.msg_file_not_create), Toast.LENGTH_SHORT).show();
                                                  } else {
                                                      // file is generated
                                                      showMessageDialog(getString(R.string.title_config_file), String.format(getString(R.string.msg_config_file), "" + filePath.getAbsolutePath()));
                                                  }
                                              }
                                          },
                                          2000);
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "7412 2 Exception in post executed save file- " + e.getMessage());
            }

        }
    }

    // method to show a message dialog
    public void showMessageDialog(String title, String message) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(getActivity()));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_normal, null);
            final TextView tv_dialog_title, tv_dialog_content, tv_cancel, tv_okey;
            tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));
            tv_dialog_content.setText(message);
            tv_dialog_title.setText(title);


            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        getActivity().finish();

                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            // Uses the same sizing steps as showCopyConfirmDialog: full width and content height
            // applied after show.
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
            LogUtils.reportException(getActivity(), TAG + "17", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is used as the list position to scroll to when the request code matches
        // scrollRequestCode.
        if (requestCode == scrollRequestCode) {
            LogUtils.logDebug(TAG, "Scrolling to position: " + resultCode);
            recyclerView.scrollToPosition(resultCode);

        }
    }


}
