/*
 * Lets the user browse the first USB mass-storage device's file system, pick a file with a .sys
 * extension, copy it into the app's cache directory and hand its path back through a broadcast.
 * onCreateView opens the device's first partition and builds a list adapter rooted at that
 * partition's root directory. A click on a directory descends into it and pushes the previous
 * directory onto directoryStack for popDirectory; a click on a file passes it to copySerialFile.
 * copySerialFile checks the name and length, then either reuses a cached copy or runs CopyTask,
 * which copies in 4096-byte chunks behind a progress dialog and calls sendSerialResult when done.
 * Sort choices live in ExplorerFragment's static fields and are saved to shared preferences.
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
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import etop.com.sample.model.FileTransfer;
import etop.com.sample.recyclerview.EmptyRecyclerView;
import etop.com.sample.recyclerview.RecyclerItemTouchListener;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The host activity must implement ToolbarHost, and setReturnMode should be called before a file
 * is chosen, because sendSerialResult only acts when returnMode is 1, 2 or 3.
 */
public class SerialNumberFragment extends Fragment {
    /**
     * Holds the first mass-storage device found in onCreateView; it stays null when none is found,
     * and onDetach closes it and sets it back to null.
     */
    private UsbMassStorageDevice usbDevice;
    private ToolbarHost host;
    private boolean showcaseMode = false;

    /**
     * Set when opening the device or its file system fails; it turns the list into an error view
     * and makes showShowcase return at once.
     */
    private boolean noDevice = false;
    /**
     * Chooses the broadcast action in sendSerialResult: 1, 2 and 3 each send a different action,
     * and any other value sends nothing.
     */
    int returnMode = 0;
    public SerialNumberFragment() {
        // left blank intentionally
    }
    public void setReturnMode(int mode){
        returnMode = mode;
    }

    /**
     * Implemented by the host activity and cast in onAttach; it supplies the anchor view for
     * snackbars and sets the toolbar title.
     */
    public interface ToolbarHost {
        CoordinatorLayout getSnackbarAnchor();

        void setToolbarTitle(String title, boolean subtitle);
    }

    UsbFilesSelectionAdapter filesAdapter;

    private EmptyRecyclerView fileList;

    private String logTag = "UpdateConfigFragment";
    /**
     * Parent directories, pushed each time the user enters a subdirectory and popped by
     * popDirectory to go back one level.
     */
    private Deque<UsbFile> directoryStack = new ArrayDeque<UsbFile>();
    private LinearLayout sortByLayout;
    private TextView sortByText;
    private ImageButton sortOrderButton;
    public static int sortMode;
    public static boolean sortAscending;
    private TextView errorText;

    private RecyclerItemTouchListener itemTouchListener;
    /**
     * onActivityResult compares the request code with this value; on a match it treats the result
     * code as a list position to scroll to.
     */
    private int scrollRequestCode = 0;
    private final int initialPosition = 0;
    private LinearLayout emptyLayout;
    /**
     * Delay before the scroll handler asks the list for focus, so the refreshed list has time to
     * lay out first.
     */
    private final int scrollDelayMs = 200;


  /**
   * Message 0, posted by refreshList, gives focus to the file list if the view exists; other
   * message codes are ignored.
   */
  private Handler scrollHandler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == 0){
                if(fileList != null){
                    fileList.requestFocus();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Assumes the host's menu contains the showcase item; findItem returns null otherwise and
        // the next call would throw.
        MenuItem item = menu.findItem(R.id.action_showcase);
        item.setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the showcase item is handled here; every other item returns false so the activity
        // can handle it.
        switch (item.getItemId())
        {

            case R.id.action_settings:
                // not used
            return false;
            case  R.id.action_showcase:
                showShowcase();
                return true;
            default:
                return false;
        }
    }

    /**
     * Finds the first entry in the current directory that Utils.isImageEntry accepts and passes it
     * to copySerialFile with showcaseMode on. For example, with entries [folder, a.txt, b.jpg]
     * where only b.jpg passes, the counter stops at 2 and files.get(2) is used.
     */
    private void showShowcase(){
        if(noDevice){
            return;
        }
        UsbFile directory = filesAdapter.getCurrentDir();
        LogUtils.logDebug(logTag, "Checking showcase. Current directory: " + directory.isDirectory());

        try {
            List<UsbFile> files = filesAdapter.getFiles();

            boolean available = false;
            int firstImageIndex = 0;
            for(UsbFile file: files){
               if(Utils.isImageEntry(file)){
                   available = true;
                    break;
               }
                // The counter goes up only for entries that fail the image check, so when the loop
                // breaks it holds the index of the first match.
                firstImageIndex += 1;
            }
            if(available && !files.isEmpty()){
              showcaseMode = true;
              copySerialFile(files.get(firstImageIndex));
            }else{
                // A snackbar is shown if no entry passes the check, including when the directory
                // is empty.
                Snackbar.make(host.getSnackbarAnchor(), getString(R.string.toast_no_images), Snackbar.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getActivity(), logTag, e);
        }
    }

    /**
     * The chosen row index of R.array.sortby becomes the sort mode; updateSortViews(true) then
     * saves it and refreshes the list.
     */
    private void showSortDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setTitle(getString(R.string.sort_by));
        alertDialogBuilder.setItems(R.array.sortby, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ExplorerFragment.sortMode =  which;
                updateSortViews(true);
                dialog.dismiss();
            }
        });
        AlertDialog ad = alertDialogBuilder.create();
        ad.show();
    }


    /**
     * Saves first, so the stored preferences already match the order that the refresh will show.
     */
    private void applySort(){
        saveSortPreferences();
        refreshList();
    }


    private void openDirectory(UsbFile entry)
    {
        filesAdapter.setCurrentDir(entry);
        refreshList();
    }

    /**
     * Exceptions from the adapter refresh are only printed, so the list still scrolls to the top
     * and the delayed focus request is still sent.
     */
    private void refreshList()
    {
        try {
            if (filesAdapter != null) {
                filesAdapter.refresh();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        fileList.scrollToPosition(0);
        scrollHandler.sendEmptyMessageDelayed(0, scrollDelayMs);
    }

    private void saveSortPreferences(){
        // commit writes synchronously on the calling thread and returns only after the two values
        // are stored.
        SharedPreferences sharedPref =  getActivity().getSharedPreferences("SORT_FILTER_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("SORT_FILTER_KEY", ExplorerFragment.sortMode);
        editor.putBoolean("SORT_ASC_KEY", ExplorerFragment.sortAscending);
        editor.commit();

    }
    private void toggleSortOrder(){
        // Flips the direction, then redraws the icon and saves and refreshes through
        // updateSortViews(true).
        ExplorerFragment.sortAscending = !ExplorerFragment.sortAscending;
        updateSortViews(true);
    }

    /**
     * Shows the sort bar, sets its label from Utils.getSortLabel and picks the ascending or
     * descending icon. Passing false only updates the views; passing true also saves the
     * preferences and refreshes the list.
     */
    private void updateSortViews(boolean doSort){
        sortByLayout.setVisibility(View.VISIBLE);
        sortByText.setText(Utils.getSortLabel(getActivity()));
        if(ExplorerFragment.sortAscending){
            sortOrderButton.setImageResource(R.drawable.sort_order_asc);
        }else{
            sortOrderButton.setImageResource(R.drawable.sort_order_desc);
        }
        if(doSort) {
            applySort();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_explorer, container, false);

        // The defaults are reset every time the view is created: ascending order and mode 1. They
        // overwrite whatever a previous screen set.
        ExplorerFragment.sortAscending = true;
        ExplorerFragment.sortMode = 1;

        fileList = (EmptyRecyclerView) rootView.findViewById(R.id.list_rv);

        fileList.setLayoutManager(new LinearLayoutManager(getActivity()));
        sortByLayout = (LinearLayout)rootView.findViewById(R.id.sortby_layout);
        sortByText = (TextView) rootView.findViewById(R.id.filterby);
        sortOrderButton = (ImageButton)rootView.findViewById(R.id.orderby);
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

        usbDevice = null;
        // Only the first device found is used. If the array is empty, usbDevice stays null, the
        // init call below throws and the catch marks noDevice.
        UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(getActivity());
        noDevice = false;
        if(devices.length > 0){
            usbDevice = devices[0];
        }
        setActionBarTitle();
        try {
            usbDevice.init();
            // Only the first partition is opened; a device with no partitions also ends in the
            // catch.
            com.github.mjdev.libaums.fs.FileSystem fs = ((com.github.mjdev.libaums.partition.Partition) usbDevice.getPartitions().get(0)).getFileSystem();
            UsbFile root = fs.getRootDirectory();
            // The touch listener has to exist before the adapter is built, because the adapter
            // constructor takes it.
            setupItemListener();
            filesAdapter = new UsbFilesSelectionAdapter(getActivity(), root, itemTouchListener);

            fileList.setAdapter(filesAdapter);

            // Passes false so that the first display neither saves preferences nor refreshes a
            // list that has only just been built.
            updateSortViews(false);
        } catch (Exception e) {
            // Any failure while opening the device or its file system leads here, so the error
            // view is shown and the list setup is skipped.
            rootView.findViewById(R.id.error).setVisibility(View.VISIBLE);
            noDevice = true;
        }
        if(noDevice){
            errorText = (TextView) rootView.findViewById(R.id.error);
            errorText.setVisibility(View.VISIBLE);
        }else{
            emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty);
            // The empty view, together with the sort bar, is only wired up when a device opened.
            fileList.setEmptyView(emptyLayout, sortByLayout);
        }



        return rootView;
    }

    private void setupItemListener(){
        // The listener forwards taps and long presses to this fragment's onItemClick and
        // onItemLongClick, using the adapter position.
        itemTouchListener = new RecyclerItemTouchListener(getActivity(), fileList, new RecyclerItemTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SerialNumberFragment.this.onItemClick(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
                SerialNumberFragment.this.onItemLongClick(position);
            }
        });
        fileList.addOnItemTouchListener(itemTouchListener);
    }

    /**
     * A directory is entered after the current directory is pushed onto directoryStack, so
     * popDirectory can come back to it. A file goes to copySerialFile with showcaseMode off.
     */
    private void onItemClick(int position){
        UsbFile entry = filesAdapter.getItem(position);

        try {
            if (false) {
                throw new IOException();
            }
            if (entry.isDirectory()) {
                LogUtils.logDebug(logTag, "789 789 Selected is Directory");
                directoryStack.push(filesAdapter.getCurrentDir());
                openDirectory(entry);
            } else {
                LogUtils.logDebug(logTag, "789 789 Selected is File");
                showcaseMode = false;
                copySerialFile(entry);
            }

        } catch (IOException e) {
            LogUtils.logDebug(logTag, "error starting to copy!- " + e.getMessage());
            LogUtils.reportException(getActivity(), logTag, e);
        }
    }

    /**
     * Only entries that pass Utils.isImageEntry open the confirmation dialog, but the press is
     * consumed in every case.
     */
    private boolean onItemLongClick(int position){
        LogUtils.logDebug(logTag, "Long click on position: " + position);
        UsbFile entry = filesAdapter.getItem(position);

        if (Utils.isImageEntry(entry)) {
            confirmShowcaseFile(entry);
        }

        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedState)  {
        super.onActivityCreated(savedState);
        LogUtils.logDebug(logTag,"onActivityCreated");
        try{
            // When no device opened, the list is hidden and its adapter is detached, leaving only
            // the error view visible. Exceptions here are logged and reported.
            if(noDevice){
                fileList.setVisibility(View.GONE);
                fileList.setAdapter(null);
            }
        }catch(Exception e){
            LogUtils.logDebug(logTag, "Content view is not yet created!- " + e.getMessage());
            LogUtils.reportException(getActivity(), logTag,e);
        }
    }


    /**
     * Cancel only closes the dialog; OK turns showcaseMode on and starts the same copy path as a
     * normal file click.
     */
    private void confirmShowcaseFile(final UsbFile entry){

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
                    showcaseMode = true;
                    copySerialFile(entry);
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
        LogUtils.logDebug(logTag, "onAttach");
        try {
            // If the activity does not implement ToolbarHost, the exception is only reported and
            // host is left as it was, so later title and snackbar calls need it to be set.
            host = (ToolbarHost) activity;
        } catch (ClassCastException e) {
            LogUtils.reportException(getActivity(), logTag, e);
        }
    }

    private void setActionBarTitle(){
        // Called from onCreateView, so it relies on onAttach having already set host.
        host.setToolbarTitle(getString(R.string.explorer_title), true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The device is closed and its reference dropped when the fragment detaches. A new one is
        // taken in onCreateView.
        if (usbDevice != null) {
            try {
                // A failure while closing is only logged, so detaching still completes and the
                // reference is still dropped.
                usbDevice.close();
            } catch (Exception e) {
                LogUtils.logDebug(logTag, "error closing device- " + e.getMessage());
            }
        }
        usbDevice = null;
        LogUtils.logDebug(logTag, "onDetach");

    }


    /**
     * Returns true after reopening the parent directory. It returns false when the stack is empty
     * or reopening fails, which tells the caller there is no level left to go back to.
     */
    public boolean popDirectory() {
        try{
            UsbFile dir = directoryStack.pop();
            openDirectory(dir);
            return true;
        }catch(NoSuchElementException e){
            LogUtils.logDebug(logTag, "we should remove this fragment!");
        }catch(Exception e){
            LogUtils.logDebug(logTag, "error initializing mAdapter!- " + e.getMessage());
        }
        return false;
    }









    /**
     * Builds the cache file name by replacing each space in the base name with an underscore and
     * keeping the extension. For example, "my serial.SYS" becomes "my_serial.SYS", whose extension
     * ".SYS" passes the case-insensitive .sys check. A name with no dot has an empty extension and
     * is rejected, and so is a zero-length entry; both show a toast.
     */
    private void copySerialFile(UsbFile entry){

        try {
            FileTransfer param = new FileTransfer();
            param.usbEntry = entry;
            LogUtils.logDebug(logTag, "Selected file path is- " + entry.getParent() + " - " + entry.getName());
            Utils.cacheDir.mkdirs();
            int index = entry.getName().lastIndexOf(".");
            String extension = "";
            String namefile = "";

            if (index < 0) {
                namefile = entry.getName();
            } else {
                namefile = entry.getName().substring(0, index);
                extension = entry.getName().substring(index);

            }
            namefile = namefile.replace(" ", "_");
            String file_name_new = namefile + extension;
            LogUtils.logDebug(logTag, "ext: " + extension);
            // The extension is found again on the rebuilt name. The result matches the earlier
            // split because the replacement only touches the part before the last dot.
            int dotIndex = file_name_new.lastIndexOf(".");
            String file_ext = dotIndex < 0 ? "" : file_name_new.substring(dotIndex);

            if (!file_ext.equalsIgnoreCase(".sys")) {
                Toast.makeText(getActivity(), getString(R.string.msg_serial_file_not_valid), Toast.LENGTH_SHORT).show();
                LogUtils.logDebug(logTag, "File is not text- " + file_name_new + " = " + file_ext);
                return;
            } else if (entry.getLength() == 0) {
                Toast toast = Toast.makeText(getActivity(), getString(R.string.msg_file_size), Toast.LENGTH_SHORT);
                toast.show();
                return;
            }

            // Creates the app and cache directories if they are missing. Errors are only printed,
            // and the cache file is built in the next step either way.
            File otgViewerPath = Utils.appDir;
            File otgViewerCachePath = Utils.cacheDir;
            try {
                if (!otgViewerPath.exists()) {
                    otgViewerPath.mkdir();
                }
                if (!otgViewerCachePath.exists()) {
                    otgViewerCachePath.mkdir();
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            File cacheFile = new File(otgViewerCachePath, file_name_new);
            param.file = cacheFile;
            CopyTask ct;
            // A copy from the USB entry is started only when the cache directory does not hold a
            // file with the new name. Otherwise the cache path is passed on directly.
            if (!(cacheFile.exists())) {
                // This file under the app directory is only checked for logging; whether to copy
                // depends on the cache file alone.
                File file = new File(otgViewerPath, param.usbEntry.getName());
                if ((file.exists())) {
                    LogUtils.logDebug(logTag, "0011 1 file is exist- " + file.getAbsolutePath());
                } else {
                    LogUtils.logDebug(logTag, "0011 1 file is not exist");
                }
                LogUtils.logDebug(logTag, "0011 file not is in cache- " + otgViewerPath.getAbsolutePath() + " - " + param.usbEntry.getName());
                // The task's constructor builds its progress dialog at once, a spinner for image
                // entries and a cancellable horizontal bar for others, and the copy then runs in
                // the background.
                ct = new CopyTask(this, Utils.isImageEntry(entry));
                ct.execute(param);

            } else {
                sendSerialResult(cacheFile);
            }
        }catch(Exception e){
            LogUtils.logDebug(logTag, "error copying12- " + e.getMessage());
            LogUtils.reportException(getActivity(), logTag + " 22 ", e);
            return;

        }
    }



    /**
     * Returns one uppercase hexadecimal string per character of s, from the %H format of the boxed
     * char. For example, "Aa" gives ["41", "61"], since 'A' is 65 and 'a' is 97.
     */
    public ArrayList<String> toAsciiCodes(String s)
    {
        int loop;
        char c;
        String buff;

        ArrayList<String> aryascii = new ArrayList<>();

        for (loop = 0; loop < s.length(); loop++)
        {
            c = s.charAt(loop);

            DecimalFormat df = new DecimalFormat("00");

            buff = String.format("%H", c);
            aryascii.add(buff);

            LogUtils.logDebug(logTag, "Ascii text- " + loop + " - " + c + " - " + (int)c + " - " + String.format("%H", c));
        }

        return aryascii;
    }

    /**
     * Copies one USB entry into its cache file off the main thread while a progress dialog shows.
     * When the copy succeeds, it calls the parent's sendSerialResult; when it is cancelled, it
     * deletes the partly written file.
     */
    private class CopyTask extends AsyncTask<FileTransfer, Integer, Void> {

        private ProgressDialog dialog;
        private SerialNumberFragment parent;
        private FileTransfer param;

        /**
         * A reference to the task itself, so the dialog's cancel listener can cancel the task from
         * inside an anonymous class.
         */
        private CopyTask cp;
        public CopyTask(SerialNumberFragment act, boolean isImage) {
            this.parent = act;
            cp = this;
            if(isImage){
                showImageDialog();
            }
            else {
                showDialog();
            }
        }

        /**
         * An indeterminate spinner. This dialog is not made non-cancellable, so dismissing it by a
         * cancel action fires the listener set in onPreExecute, which cancels the task.
         */
        private void showImageDialog(){
            dialog = new ProgressDialog(parent.getActivity());
            dialog.setTitle(getString(R.string.dialog_image_title));
            dialog.setMessage(getString(R.string.dialog_image_message));
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        /**
         * A determinate horizontal bar that cannot be cancelled by back press; only its Cancel
         * button stops the copy.
         */
        private void showDialog(){
            dialog = new ProgressDialog(parent.getActivity());
            dialog.setTitle(getString(R.string.dialog_default_title));
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);

            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // param is set at the start of doInBackground, so before then the button only
                    // closes the dialog and the task keeps running.
                    if(param != null){
                        param.file.delete();
                        cancel(true);
                    }
                }
            });

            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        @Override
        protected void onCancelled(Void result){
            LogUtils.logDebug(logTag, "Removing uncomplete file transfer");
            if(param != null){
                param.file.delete();
            }
        }

        @Override
        protected void onPreExecute() {

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtils.logDebug(logTag, "Dialog canceled");
                    cp.cancel(true);

                }
            });
            dialog.show();

        }

        @Override
        protected Void doInBackground(FileTransfer... params) {
            long time = System.currentTimeMillis();
            FileOutputStream out = null;
            ByteBuffer buffer = ByteBuffer
                    .allocate(4096);
            // Stored in the field so that the dialog button, onCancelled, onProgressUpdate and
            // onPostExecute can reach the entry and target file.
            param = params[0];
            long length = params[0].usbEntry.getLength();
            try {
                out = new FileOutputStream(param.file);

                // Reads the entry in chunks of at most 4096 bytes. Because clear() resets the
                // limit to 4096, i steps by 4096 each time. For a 10000-byte entry, the chunks
                // start at 0, 4096 and 8192, and the last chunk is limited to 1808 bytes. After a
                // cancel, the body is skipped and the loop simply runs out.
                for (long i = 0; i < length; i += buffer.limit()) {
                    if(!isCancelled()) {
                        buffer.limit((int) Math.min(buffer.capacity(), length - i));
                        params[0].usbEntry.read(i, buffer);
                        out.write(buffer.array(), 0, buffer.limit());
                        // Reports the offset where the chunk started, so for the 10000-byte
                        // example the bar shows at most 8192 before the dialog closes.
                        publishProgress((int) i);
                        buffer.clear();
                    }
                }

                out.close();
            } catch (IOException e) {
                LogUtils.logDebug(logTag, "error copying!" + e.getMessage());
                LogUtils.reportException(getActivity(), logTag + " 23 ", e);
                // A failed copy removes the target file. onPostExecute then finds no file and
                // sends no result.
                param.file.delete();
            } finally {
                if (out != null) {
                    try {
                        // Closing again after the normal close in the try is harmless; the stream
                        // is closed here as well when writing throws.
                        out.close();
                    } catch (IOException e) {
                        LogUtils.logDebug(logTag, "error closing stream- " + e.getMessage());
                    }
                }
            }
            LogUtils.logDebug(logTag, "copy time: " + (System.currentTimeMillis() - time));
            return null;

        }


        @Override
        protected void onPostExecute(Void result) {

            dialog.dismiss();
            // A result is sent only if the cache file still exists, which is not the case after an
            // I/O error.
            File b1 = param.file;
            if(b1 != null && b1.exists()){
                parent.sendSerialResult(b1);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The maximum is set on every update from the entry length, cast to int, the same way
            // the progress offset is cast.
            dialog.setMax((int)param.usbEntry.getLength());
            dialog.setProgress((int)values[0]);
        }


    }
    /**
     * Puts the file's absolute path and name into extras, broadcasts the action chosen by
     * returnMode, and then finishes the host activity. For any other returnMode, nothing is sent
     * and the activity stays open.
     */
    private void sendSerialResult(File serialFile){
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        LogUtils.logDebug(logTag, "123123 isFromMileage- " + returnMode);
        if(returnMode == 1){
            bundle.putString("serial_path", serialFile.getAbsolutePath());
            bundle.putString("serial_file_name", serialFile.getName());
            intent.setAction("ACTION_VEHICLE_DETAILS");
            intent.putExtras(bundle);
            getActivity().sendBroadcast(intent);
            getActivity().finish();
        }else if(returnMode == 2){
            bundle.putString("serial_path", serialFile.getAbsolutePath());
            bundle.putString("serial_file_name", serialFile.getName());
            intent.setAction("ACTION_REGISTER");
            intent.putExtras(bundle);
            getActivity().sendBroadcast(intent);
            getActivity().finish();
        }else if(returnMode == 3){
            bundle.putString("serial_path", serialFile.getAbsolutePath());
            bundle.putString("serial_file_name", serialFile.getName());
            intent.setAction("REFRESH_NOTIFICATION");
            intent.putExtras(bundle);
            getActivity().sendBroadcast(intent);
            getActivity().finish();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only requests using code 0 are handled; the result code is used directly as the position
        // to scroll to.
        if(requestCode == scrollRequestCode){
            LogUtils.logDebug(logTag, "Scrolling to position: " + resultCode);
            fileList.scrollToPosition(resultCode);
        }
    }
}
