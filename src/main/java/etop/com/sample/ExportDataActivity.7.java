package etop.com.sample;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vtscan.asian.chinese.R;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.PhoneOtpResponse;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LocationTracker;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportDataActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "ExportDataActivity";
    Activity activity;
    Context appContext;
    EditText searchInput;
    ArrayList<CarDetails> selectedCarList = new ArrayList<>();
    ArrayList<Integer> selectedIds = new ArrayList<>();
    ArrayList<String> vinList = new ArrayList<>();
    MaterialProgressDialog loaderDialog;
    String userName = "";
    String filePrefix = "mileage_";
    File exportFile, baseDir, renamedFile, outputZipFile;
    String exportFolderName;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    Calendar calendar;
    RecyclerView recyclerView;
    boolean goToMain = false;
    double latitude = 0.00, longitude = 0.00;
    long otpTimeoutMillis = 120000;
    String currentZipName = "";
    String currentSerial = "";
    Boolean isServerMode = false;
    CountDownTimer countDownTimer;
    boolean canRetryTimer = true;
    private ProgressDialog loadingDialog, exportDialog;
    LoginResponse customer;

    private void requestOtp() {
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.SEND_OTP_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.logDebug(TAG, "22222 response- " + response.toString());
                        try {
                            PhoneOtpResponse sendOTPModel = new Gson().fromJson(response.toString(), PhoneOtpResponse.class);
                            if (sendOTPModel.statusCode == 1) {
                                otpTimeoutMillis = 2 * 60000;
                                showOtpDialog(activity, sendOTPModel.phoneOtp, true);
                            } else if (sendOTPModel.statusCode == 8) {
                                Utils.showStatusMessage(activity, sendOTPModel.msg);
                            } else if (sendOTPModel.statusCode == 99) {
                                Utils.showCriticalMessage(activity, sendOTPModel.msg);
                            } else {
                                Toast.makeText(appContext, sendOTPModel.msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            LogUtils.reportException(getApplicationContext(), TAG + "39", e);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
                        showProgress(false);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    private void startInactivityTimer() {
        countDownTimer = new CountDownTimer(3 * 60000, 3 * 60000) {

            @Override
            public void onTick(long l) {
                refreshToken();
            }

            @Override
            public void onFinish() {
                if (canRetryTimer) {
                    startInactivityTimer();
                } else {
                    Utils.putPreference(appContext, "access_token", "");
                    Utils.putPreference(appContext, "refresh_token", "");
                }
            }
        }.start();
    }

    private void refreshToken() {
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.UPDATE_UPLOAD_TOKEN_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.logDebug(TAG, "1212 response- " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtils.logDebug(TAG, "123 VolleyError- " + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", Utils.getPreference(appContext, "access_token", ""));
                LogUtils.logDebug(TAG, "44444 - refresh_token" + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0F));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    @Override
    public void onBackPressed() {
        if (goToMain) {
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (searchInput.length() > 0) {
            searchInput.setText("");
        } else {
            super.onBackPressed();
        }
    }

    private void showProgress(boolean isShow) {
        if (loadingDialog != null) {
            if (isShow && !loadingDialog.isShowing())
                loadingDialog.show();
            else
                loadingDialog.dismiss();
        } else {
            loadingDialog = new ProgressDialog(activity, R.style.MyAlertDialogStyle);
            loadingDialog.setMessage(getString(R.string.progress_text));
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            if (isShow && !loadingDialog.isShowing())
                loadingDialog.show();
            else
                loadingDialog.dismiss();
        }
    }

    private void showVerifyProgress(boolean isShow) {
        if (exportDialog != null) {
            if (isShow && !exportDialog.isShowing())
                exportDialog.show();
            else
                exportDialog.dismiss();
        } else {
            exportDialog = new ProgressDialog(activity, R.style.MyAlertDialogStyle);
            exportDialog.setMessage(getString(R.string.progress_text_verify));
            if (isShow && !exportDialog.isShowing())
                exportDialog.show();
            else
                exportDialog.dismiss();
        }
    }

    private void showLoader(boolean isShow) {
        try {
            if (isShow) {
                if (loaderDialog == null) {
                    loaderDialog = new MaterialProgressDialog(activity);
                }
                int color = Color.parseColor("#009fe3");
                loaderDialog.setLoaderColor(color);
                loaderDialog.run();
            } else {
                if (loaderDialog != null) {
                    loaderDialog.ClosePD();
                }
            }
        } catch (Exception e) {
            try {
                LogUtils.logException(e);
            } catch (Exception logError) {
                LogUtils.logException(logError);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            startExport(true);
        }
    }

    public void showNoConnectionDialog(final Activity context) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_dialog_content.setText(getString(R.string.connection_not_available));
            tv_dialog_title.setText(getString(R.string.connection_title));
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
                        Intent i = new Intent(Settings.ACTION_SETTINGS);
                        startActivityForResult(i, 100);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG + "41", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 97) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                            LocationTracker gpsTracker = new LocationTracker(appContext);
                            this.latitude = gpsTracker.getLatitude();
                            this.longitude = gpsTracker.getLongitude();
                            LogUtils.logDebug(TAG, "Location granted lat-" + latitude + " lon-" + longitude);
                        }
                        prepareExport();
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(final int permission_constant) {
        LogUtils.logDebug(TAG, "Is in permission dialog");
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION}, permission_constant);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, permission_constant);
        } else {
            LogUtils.logDebug(TAG, "Is in permission dialog 3 ");
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION}, permission_constant);
        }
    }

    public boolean hasStoragePermissions() {
        boolean isCheck = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Runtime permissions only exist from Marshmallow on
            isCheck = true;
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return isCheck;
    }

    @Override
    protected void onResume() {
        super.onResume();
        customer = Utils.getLoginResponse(appContext);
    }

    private class RenameFile extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... info) {
            try {
                String fileInfo = "";
                if (Utils.isNotEmpty(info[0])) {
                    fileInfo = "(" + info[0] + ")_";
                }
                fileInfo = fileInfo.replace(" ", "_");
                currentSerial = filePrefix + userName + "_" + fileInfo + selectedIds.size() + "_" + dateFormat.format(calendar.getTime());

                if (filePrefix.startsWith("sniff")) {
                    baseDir = new File(baseDir.getParent() + "/Sniff File");
                    if (!baseDir.exists()) {
                        baseDir.mkdirs();
                    }
                }

                if (filePrefix.startsWith("mileage")) {
                    currentSerial = "Bulk_" + currentSerial;
                }
                renamedFile = new File(baseDir, currentSerial);
                LogUtils.logDebug(TAG, "0022-1 New file name is- " + renamedFile.getAbsolutePath());
                LogUtils.logDebug(TAG, "0022-1 New file name is- " + renamedFile.getAbsolutePath());
                exportFile.renameTo(renamedFile);
                // Zip the renamed folder: deflate method (8), normal level (5)
                ZipParameters parameters = new ZipParameters();
                parameters.setCompressionMethod(8);
                parameters.setCompressionLevel(5);
                outputZipFile = new File(baseDir, currentSerial + ".zip");
                ZipFile zipFile = new ZipFile(outputZipFile);
                File[] filesList = renamedFile.listFiles();
                for (File file : filesList) {
                    if (file.isFile()) {
                        zipFile.addFile(file, parameters);
                    } else if (file.isDirectory()) {
                        zipFile.addFolder(file, parameters);
                    }
                }
                LogUtils.logDebug(TAG, "0022-1 New file name is- " + renamedFile.getAbsolutePath());
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "IOException in move file- " + e.getMessage());
                LogUtils.reportException(appContext, TAG + "38", e);
            }
            return info[0];
        }

        @Override
        protected void onPostExecute(String info) {
            try {
                File from = new File(baseDir, currentZipName);
                if (outputZipFile.length() != 0) {
                    if (from.exists()) {
                        boolean isDelete = from.delete();
                        if (isDelete) {
                            LogUtils.logDebug(TAG, "4488 2 Is file delete ");
                        } else {
                            LogUtils.logDebug(TAG, "4488 2 Is file not delete ");
                        }
                    }

                    deleteRecursively(renamedFile);

                    uploadZipFile(outputZipFile);
                } else {
                    if (!isServerMode) {
                        isServerMode = true;
                        new RenameFile().execute(info);
                    } else {
                        showProgress(false);
                        showMessageDialog(activity, getString(R.string.msg_file_empty), getString(R.string.title_file_empty));

                        exportFile = null;
                        renamedFile = null;
                        outputZipFile = null;
                        currentZipName = "";
                        currentSerial = "";
                        isServerMode = false;

                        canRetryTimer = false;
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    }
                }
            } catch (
                    Exception e) {
                LogUtils.logDebug(TAG, "0002 Exception- " + e.getMessage());
            }
        }

    }

    private class FilesComboZipTask extends AsyncTask<ArrayList<String>, Integer, ArrayList<String>> {

        final File directory = new File(Environment.getExternalStorageDirectory() + "/" + exportFolderName + "/");
        final File zipFileName = new File(directory, "Combo_" + dateFormat.format(calendar.getTime()) + ".zip");

        @Override
        protected ArrayList<String> doInBackground(ArrayList<String>... params) {
            try {
                ArrayList<String> file_path = params[0];
                FileOutputStream dest = new FileOutputStream(zipFileName);
                ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
                byte data[] = new byte[6144];

                LogUtils.logDebug(TAG, "zip_files_final==>" + file_path.toString());

                for (int i = 0; i < file_path.size(); i++) {
                    try {
                        LogUtils.logDebug("Compress", "Adding: " + file_path.get(i));
                        FileInputStream fi = new FileInputStream(file_path.get(i));
                        BufferedInputStream origin = new BufferedInputStream(fi, 6144);
                        LogUtils.logDebug(TAG, "zip name- " + file_path.get(i).substring(file_path.get(i).lastIndexOf("/") + 1));
                        ZipEntry entry = new ZipEntry(file_path.get(i).substring(file_path.get(i).lastIndexOf("/") + 1));
                        out.putNextEntry(entry);
                        int count;
                        while ((count = origin.read(data, 0, 6144)) != -1) {
                            out.write(data, 0, count);
                        }
                        origin.close();
                    } catch (IOException e) {
                        LogUtils.logDebug(TAG, "IOException- " + e.getMessage());
                    }
                }

                out.close();
            } catch (Exception e) {
                showLoader(false);
                e.printStackTrace();
                LogUtils.reportException(getApplicationContext(), TAG + "34", e);
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            try {
                if (zipFileName.exists()) {
                    showLoader(false);
                    showMessageDialog(activity, String.format(activity.getString(R.string.file_create_at), zipFileName + ""), getString(R.string.export_data));
                } else {
                    LogUtils.logDebug(TAG, "zip_created==>false");
                }
                super.onPostExecute(strings);
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "0001 Exception- " + e.getMessage());
            }
        }
    }

}
