package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import com.vtscan.asian.chinese.R;

import e.a.a.a.c_2;
import e.a.a.e.p;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.ImageModel2;
import etop.com.sample.utils.LogUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExportDataActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "ExportDataActivity";
    Context appContext;
    ArrayList<CarDetails> carList = new ArrayList<>();
    ArrayList<Integer> selectedIds = new ArrayList<>();
    String userName = "";
    String filePrefix = "mileage_";
    boolean isAuthenticationMode = false;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    private Calendar calendar;

    boolean isMultiPart = false;
    ArrayList<ImageModel2> exportItems = new ArrayList<>();
    boolean exportPending = true;
    File outputZipFile, exportFile;
    String currentZipName = "";
    String currentSerial = "";

    File renamedFile;
    Activity activity;
    RecyclerView recyclerView;
    File baseDir;
    String exportFolderName;

    /**
     * Converts one queued image per run; onPostExecute then starts a fresh task for the next item,
     * so each task must be created anew, since an AsyncTask runs only once.
     */
    private class MoveImageFile extends AsyncTask<ArrayList<CarDetails>, Integer, ArrayList<CarDetails>> {

        @Override
        protected ArrayList<CarDetails> doInBackground(ArrayList<CarDetails>... params) {
            try {

                if (exportItems != null && exportItems.size() > 0) {

                    // Only the head is handled here and it stays queued until onPostExecute
                    // removes it, so the list is never changed from the background thread.
                    ImageModel2 fileModel = exportItems.get(0);

                    File fileSource = new File(fileModel.srcDir);

                    // Re-encode the image as a low-quality JPEG at the destination path
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(fileSource.getAbsolutePath(), bmOptions);
                    Log.e(TAG, "convertImage: -----------bitmap: " + bitmap);
                    FileOutputStream out = new FileOutputStream(fileModel.dstDir);
                    // Quality 30 on the 0–100 JPEG scale.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
                    out.close();
                }
            } catch (Exception ex) {
                // A failing image is logged and still dequeued afterwards, so one bad file never
                // stops the chain.
                LogUtils.reportException(appContext, TAG + "26", ex);
            }
            // The car list passes through unchanged so the next link of the chain receives it.
            return params[0];
        }

        @Override
        protected void onPostExecute(final ArrayList<CarDetails> aryIdList) {
            try {

                // The Handler is made on the main thread here, so the next execute() also starts
                // from the UI thread, as AsyncTask requires.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // With an empty queue the images are done and the combining step starts;
                        // an empty queue on the first run goes straight there.
                        if (exportItems != null && exportItems.size() > 0) {
                            exportItems.remove(0);
                            new MoveImageFile().execute(aryIdList);
                        } else {
                            new FilesComboTask().execute(carList);
                        }

                    }
                }, 1000);

            } catch (Exception ex) {
                LogUtils.logDebug(TAG, "0005 Exception- " + ex.getMessage());
            }
        }
    }

    private class FilesComboTask extends AsyncTask<ArrayList<CarDetails>, Integer, ArrayList<CarDetails>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class FilesZipComboTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try {

                // baseDir is set here and RenameHistoryFile builds its paths on it, so this task
                // must run first.
                baseDir = new File(Environment.getExternalStorageDirectory() + "/" + exportFolderName + "/");

                // Two entries per selected record plus one, e.g. 3 selected gives 7; the check's
                // result is only logged.
                int fileCount = (selectedIds.size() * 2) + 1;
                boolean isSuccess = verifyFileCount(exportFile, fileCount);

                LogUtils.logDebug(TAG, "1010 6 file count is- " + isSuccess);

                LogUtils.logDebug(TAG, "6565 011 file after rename size is- " + exportFile.getAbsolutePath());

                if (!isMultiPart) {

                    // Deflate compression (8) at normal level (5)
                    p zipParameters = new p();
                    zipParameters.c(8);
                    zipParameters.b(5);


                    outputZipFile = new File(exportFile.getAbsolutePath() + ".zip");
                    c_2 zipFile = new c_2(outputZipFile);

                    // listFiles() returns null when exportFile is not a readable directory; the
                    // loop then throws into the catch below.
                    File[] fileList = exportFile.listFiles();
                    for (File filename : fileList) {
                        if (filename.isFile()) {
                            zipFile.a(filename, zipParameters);
                        } else if (filename.isDirectory()) {
                            zipFile.b(filename, zipParameters);
                        }
                    }
                }

            } catch (Exception ex) {
                showProgress(false);
                Log.e(TAG, "6565 4 Exception- " + ex.getMessage());
                LogUtils.reportException(getApplicationContext(), TAG + "28", ex);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            try {

                if (isMultiPart) {

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // After a 2 s wait, an empty result triggers one retry of the whole
                            // export; exportPending is cleared first so a second empty result goes
                            // on to the next step instead of looping.
                            if (exportFile.length() == 0) {
                                LogUtils.logDebug(TAG, "6565 11 Main file zipFileName size is- " + exportFile.length());
                                LogUtils.reportCrash(getApplicationContext(), TAG, "6565 11 Main file zipFileName size is- " + exportFile.length() + " isFirst- " + exportPending);
                                // Retry the export once when the combined file came out empty
                                if (exportPending) {
                                    exportPending = false;
                                    exportSelectedFiles();
                                    return;
                                }
                            }

                            if (!isAuthenticationMode) {
                                new RenameHistoryFile().execute("");
                            } else {
                                requestOtp();
                            }
                        }
                    }, 2000);
                } else {
                    deleteRecursively(renamedFile);
                    showProgress(false);

                    showMessageDialog(activity, String.format(activity.getString(R.string.file_create_at), "" + outputZipFile.getAbsolutePath()), getString(R.string.export_data));
                }
            } catch (Exception ex) {
                LogUtils.logDebug(TAG, "0006 Exception- " + ex.getMessage());
            }
        }
    }

    /**
     * Renames the export folder to its final name, zips it beside it, and removes the folder once
     * done.
     */
    private class RenameHistoryFile extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                // Name pattern: mileage_<userName>_<selected count>_yyyy-MM-dd-HH-mm-ss, using the
                // time held in calendar, which must be set before this runs.
                currentSerial = filePrefix + userName + "_" + selectedIds.size() + "_" + dateFormat.format(calendar.getTime());
                renamedFile = new File(baseDir, currentSerial);
                LogUtils.logDebug(TAG, "0022-1 New file name is- " + renamedFile.getAbsolutePath());
                exportFile.renameTo(renamedFile);

                LogUtils.logDebug(TAG, "0022-1 New file name is- " + exportFile.getAbsolutePath());

                p zipParameters = new p();
                zipParameters.c(8);
                zipParameters.b(5);

                outputZipFile = new File(baseDir, currentSerial + ".zip");
                c_2 zipFile = new c_2(outputZipFile);

                File[] fileList = renamedFile.listFiles();
                for (File filename : fileList) {
                    if (filename.isFile()) {
                        zipFile.a(filename, zipParameters);
                    } else if (filename.isDirectory()) {
                        zipFile.b(filename, zipParameters);
                    }
                }

                LogUtils.logDebug(TAG, "0022-1 New file name is- " + currentSerial);
            } catch (Exception ex) {
                LogUtils.logDebug(TAG, "IOException in move file- " + ex.getMessage());
                LogUtils.reportException(appContext, TAG + "38", ex);
            }

            // The path is returned even after an exception; onPostExecute judges success by the
            // zip's length.
            return outputZipFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String params) {
            try {
                // The renamed folder is deleted whether or not the zip came out non-empty.
                deleteRecursively(renamedFile);
                File mainZipFile = new File(params);
                LogUtils.logDebug(TAG, "4488 2 Create last zip file name- " + mainZipFile.getAbsolutePath());
                showProgress(false);
                // Only a non-empty zip clears the export state and reports success; otherwise the
                // fields keep their values and only the progress is hidden.
                if (mainZipFile.length() != 0) {

                    exportFile = null;
                    renamedFile = null;
                    currentZipName = "";
                    currentSerial = "";

                    showMessageDialog(activity, getString(R.string.msg_record_upload) + " " + params, getString(R.string.export_car_inventory));

                }
            } catch (Exception ex) {
                LogUtils.logDebug(TAG, "0002 Exception- " + ex.getMessage());
            }
        }
    }

}
