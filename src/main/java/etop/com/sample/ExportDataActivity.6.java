package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.n;
import com.vtscan.asian.chinese.R;

import etop.com.sample.adapter.ExportCarAdapter;
import etop.com.sample.database.CarDatabaseHelper;
import etop.com.sample.model.CarDetails;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.PhoneOtpResponse;
import etop.com.sample.model.UploadTokenResponse;
import etop.com.sample.pusher.PusherNotification;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import etop.com.sample.view.MultipartRequest;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ExportDataActivity extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = "ExportDataActivity";
    Activity activity;
    Context appContext;
    CarDatabaseHelper database;
    File exportFile;
    File renamedFile;
    File outputZipFile;
    File baseDir;
    TextView titleView;
    TextView messageView;
    CountDownTimer countDownTimer;
    CountDownTimer otpTimer;
    ExportCarAdapter adapter;
    LoginResponse customer;
    ArrayList<CarDetails> carList = new ArrayList<>();
    /**
     * Database ids of the selected cars. They are marked uploaded after a 200 reply and then
     * cleared.
     */
    ArrayList<Integer> selectedIds = new ArrayList<>();
    /**
     * VINs sent with the upload log as one comma-separated value. They are cleared once that
     * request succeeds.
     */
    ArrayList<String> vinList = new ArrayList<>();
    boolean isAuthenticationMode = false;
    /**
     * 2 × 60 × 1000 = 120000 ms, two minutes.
     */
    long otpTimeoutMillis = 2 * 60 * 1000;
    String currentZipName = "";
    String currentSerial = "";
    private int httpStatusCode = 0;
    Boolean isServerMode = false;
    boolean canRetryTimer = true;

    /**
     * This method is used to resend the otp
     */
    private void resendOtp() {
        showLoader(true);
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.RESEND_OTP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "Resend OPT response- " + response);
                showLoader(false);
                try {
                    PhoneOtpResponse sendOTPModel = new Gson().fromJson(response,
                            PhoneOtpResponse.class);
                    // Status 1 restarts the OTP countdown, 8 ends the session with the server's
                    // message, and anything else is only shown as a toast.
                    if (sendOTPModel.statusCode == 1) {
                        // Resets the timeout to 120000 ms (2 × 60 × 1000, two minutes) before the
                        // timer restarts.
                        otpTimeoutMillis = 2 * 60 * 1000;
                        otpTimer.start();
                    } else if (sendOTPModel.statusCode == 8) {
                        Utils.logoutWithMessage(activity, sendOTPModel.msg);
                    } else {
                        Toast.makeText(appContext, sendOTPModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (n e) {
                    e.printStackTrace();
                    LogUtils.reportException(getApplicationContext(), TAG + "39", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug(TAG, "123 / VolleyError- " + error.getMessage());
                showLoader(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                // Requires a loaded customer whose data list has at least one entry. Otherwise
                // building the headers throws when Volley sends the request.
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        // Timeout of 0 ms, at most one retry, and a backoff multiplier of 1.0, so a retry keeps
        // the same timeout.
        sr.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));

        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    public static void copyFile(File src, File dst) throws IOException {
        // getParentFile must not be null, so dst needs a parent path. Missing folders are created
        // first.
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }

        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(src).getChannel();
            // Opening the output stream truncates an existing dst, so a shorter source leaves no
            // old bytes behind.
            destination = new FileOutputStream(dst).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
    }

    /**
     * This method is used to verify file count: returns true only if the folder
     * holds exactly the selected number of entries.
     */
    private boolean verifyFileCount(File fileName, int selectedCount) {
        try {
            LogUtils.logDebug(TAG, "1010 1 Path: " + fileName.getAbsolutePath());
            // listFiles returns null for a path that is not a readable directory. Reading length
            // then throws, and the catch below turns that into false. Subfolders count as entries
            // too.
            File[] files = fileName.listFiles();
            LogUtils.logDebug(TAG, "1010 2 Size: " + selectedCount + " - " + files.length);
            return selectedCount == files.length;
        } catch (Exception ex) {
            LogUtils.logDebug(TAG, "1010 5 Exception- " + ex.getMessage());
        }
        return false;
    }

    /**
     * This method is used to upload file and on success of upload we will mark uploaded status to
     * each selected car, on failure it will remain same.
     * <pre>We mark status as 1 on each car that is uploaded.</pre>
     */
    private void uploadZipFile(final File zipFileName) {
        try {
            LogUtils.logDebug(TAG, "Combo zip file is- " + zipFileName);
            // A missing file returns without any request and without hiding the progress view.
            if (zipFileName.exists()) {
                // An empty file is refused before any request is built.
                if (zipFileName.length() == 0) {
                    showProgress(false);
                    showMessageDialog(activity, getString(R.string.msg_file_empty), getString(R.string.title_file_empty));
                    return;
                }

                // The upload uses its own new queue, not the shared application queue used by the
                // other requests.
                RequestQueue requestQueue = Volley.newRequestQueue(activity);
                HashMap<String, String> params = new HashMap<>();
                HashMap<String, File> fileParams = new HashMap<>();
                fileParams.put("file", zipFileName.getAbsoluteFile());
                LogUtils.logDebug(TAG, "333 Selected file path888- " + zipFileName.getAbsoluteFile());
                Map<String, String> header = new HashMap<>();
                // The token stored by verifyOtp or verifyToken. With none stored, the header is
                // just "Bearer ".
                header.put("Authorization", "Bearer " + Utils.getStringPref(appContext, "upload_token", ""));
                LogUtils.logDebug(TAG, "333 Selected header- " + header.keySet());

                MultipartRequest mMultipartRequest = new MultipartRequest("https://uploads.example/audit-api/upload",
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                LogUtils.logDebug(TAG, "333 VolleyError- " + error.getMessage());
                                showProgress(false);
                                showMessageDialog(activity, activity.getString(R.string.upload_error_msg), getString(R.string.upload_error_title));
                            }
                        }, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            LogUtils.logDebug(TAG, "Upload file response is- " + response);
                            showProgress(false);
                            // Cleared on every delivered response, before the status is checked,
                            // so a non-200 reply also drops the pending files and stops the
                            // countdown. canRetryTimer becomes false either way.
                            exportFile = null;
                            renamedFile = null;
                            outputZipFile = null;
                            currentZipName = "";
                            currentSerial = "";
                            canRetryTimer = false;
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }
                            // Only exactly 200 counts as success. Any other code, including other
                            // 2xx codes, shows the upload error dialog, after the state above has
                            // already been cleared.
                            if (httpStatusCode == 200) {
                                // Records are marked uploaded only for names starting with Bulk,
                                // mileage or history. History uploads mark records but skip the
                                // USB deletion and the upload log.
                                if (zipFileName.getName().startsWith("Bulk") || zipFileName.getName().startsWith("mileage") || zipFileName.getName().startsWith("history")) {
                                    for (int i = 0; i < selectedIds.size(); i++) {
                                        // Each selected id gets status "1". With no selected ids,
                                        // nothing is marked.
                                        database.setRecordStatus(appContext, selectedIds.get(i), "1", isAuthenticationMode);
                                    }
                                    if (zipFileName.getName().startsWith("Bulk") || zipFileName.getName().startsWith("mileage")) {
                                        if (isAuthenticationMode) {
                                            try {
                                                // The USB files are deleted only in authentication
                                                // mode, after a 200. The first exception stops the
                                                // loop, so the later files stay.
                                                for (int i = 0; i < Utils.usbFiles.size(); i++) {
                                                    com.github.mjdev.libaums.e.f_2 file = Utils.usbFiles.get(i);
                                                    file.delete();
                                                }
                                            } catch (Exception ex) {
                                                LogUtils.logDebug(TAG, "Failed to delete file." + ex.getMessage());
                                            }
                                        }
                                        // The vinList field itself is passed here, so the log
                                        // request reads the same list that its success handler
                                        // later clears.
                                        sendUploadInfo(zipFileName, "success", vinList);
                                    }
                                }
                                // Cleared for every 200 response whatever the prefix, then the
                                // list is redrawn from the database.
                                selectedIds.clear();
                                refreshList();

                                if (isAuthenticationMode) {
                                    showMessageDialog(activity, activity.getString(R.string.msg_uploaded_successfully_lite), getString(R.string.uploaded_successfully));
                                } else {
                                    showMessageDialog(activity, getString(R.string.msg_record_upload) + " " + zipFileName.getAbsoluteFile(), getString(R.string.export_car_list));
                                }

                                // Reconnect pusher by restarting its service after the upload.
                                try {
                                    // The pusher service is stopped before it is started so that
                                    // it comes up fresh. Any failure here, such as no pusher
                                    // instance, is only printed.
                                    PusherNotification.pusher.disconnect();
                                    Intent pusherIntent = new Intent(appContext, PusherNotification.class);
                                    stopService(pusherIntent);
                                    startService(pusherIntent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } else {
                                showMessageDialog(activity, activity.getString(R.string.upload_error_msg), getString(R.string.upload_error_title));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            LogUtils.logDebug(TAG, "333 Exception- " + ex.getMessage());
                        }
                    }
                }, fileParams, params, header) {
                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        if (response != null) {
                            // Volley calls this while parsing, before onResponse runs, so the
                            // status check in onResponse sees the code of this response. The field
                            // is shared, keeps the last value seen, and starts at 0.
                            httpStatusCode = response.statusCode;
                        }
                        return super.parseNetworkResponse(response);
                    }
                };


                mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                        1, 1.0f));

                requestQueue.add(mMultipartRequest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showProgress(false);
            LogUtils.reportException(getApplicationContext(), TAG + "31", ex);
        }
    }

    /**
     * This method is used to send the uploaded file name and vins to the server
     */
    private void sendUploadInfo(final File zipFileName, final String fromRes, final ArrayList<String> vin_crc32) {

        LogUtils.logDebug(TAG, "7898789 Upload file vin is- " + vin_crc32.toString());

        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.ADD_MILEAGE_ZIP_LOG_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "File name upload response- " + response);
                // The list is cleared only on a successful reply. On a network error the VINs stay
                // for the next upload.
                vinList.clear();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("file", zipFileName.getName());

                // The vin parameter is left out when the list is empty. Otherwise values are
                // joined with commas, e.g. ["A","B","C"] becomes "A,B,C".
                if (vin_crc32.size() > 0) {
                    StringBuilder strVin = new StringBuilder();
                    for (int i = 0; i < vin_crc32.size(); i++) {
                        if (i == 0) {
                            strVin.append(vin_crc32.get(i));
                        } else {
                            strVin.append("," + vin_crc32.get(i));
                        }
                    }

                    LogUtils.logDebug(TAG, "969685 aryCRC32VIN- " + strVin.toString());

                    params.put("vin", strVin.toString());
                }
                LogUtils.logDebug(TAG, "969685 Header- " + params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("FromResponse", fromRes);
                params.put("Version", "v1");
                params.put("app_version", "" + Utils.getAppVersionName(appContext));
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));

        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * This method is used to delete folder recursively.
     */
    public void deleteRecursively(File fileOrDirectory) {
        try {
            if (fileOrDirectory.exists()) {
                // Children are removed first because File.delete fails on a directory that is not
                // empty. Failed deletes are not reported.
                if (fileOrDirectory.isDirectory()) {
                    // A null listing throws here, and the exception is caught and reported below.
                    File[] files = fileOrDirectory.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteRecursively(files[i]);
                        } else {
                            files[i].delete();
                        }
                    }
                }
                fileOrDirectory.delete();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG + "32", ex);
        }
    }


    /**
     * This method is used to copy file from source to destination
     */
    private void copyFileFromPath(String source, File dest) {
        try {
            File sourceFile = new File(source);
            // A missing source returns without creating dest.
            if (!sourceFile.exists()) {
                return;
            }
            FileChannel src = new FileInputStream(sourceFile).getChannel();
            // Unlike copyFile, this does not create parent folders, so dest's folder must already
            // exist. An existing dest is truncated.
            FileChannel dst = new FileOutputStream(dest).getChannel();
            if ((dst != null) && (src != null)) {
                dst.transferFrom(src, 0, src.size());
            }
            if (src != null) {
                src.close();
            }
            if (dst != null) {
                dst.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG + "33", ex);
        }
    }


    /**
     * This method is used to show a message dialog with a single OK button
     */
    public void showMessageDialog(final Activity activity, String msg, String title) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // -1 is MATCH_PARENT for both sides. After show() the height is replaced by
            // WRAP_CONTENT below.
            dialog.getWindow().setLayout(-1, -1);

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = view.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);

            TextView tv_okey = view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));

            tv_dialog_content.setText(msg);
            tv_dialog_title.setText(title);

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    }catch (Exception ex){
                        LogUtils.logDebug(TAG, ex.getMessage());
                    }
                }
            });

            dialog.setContentView(view);

            // Only the OK button closes the dialog.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

            // The attributes are copied and reapplied after show(), keeping full width but sizing
            // the height to the content.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, e.getMessage());
            LogUtils.reportException(getApplicationContext(), TAG + " 35 ", e);
        }
    }

    /**
     * This method is used to verify otp on server.
     */
    private void verifyOtp(final String zipFileName, final String otp_dialog, final boolean isMessageOtp) {
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.VERIFY_OTP_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "33333 response- " + response.toString());

                try {
                    File zipFile = new File(baseDir, currentZipName);
                    // This size check only logs. It does not stop the flow.
                    if (zipFile.length() == 0) {
                        LogUtils.logDebug(TAG, "6565 33 file before rename size is- " + zipFile.length() + " - " + zipFile.getAbsolutePath());
                    }

                    UploadTokenResponse verifyOTPModel = new Gson().fromJson(response.toString(), UploadTokenResponse.class);
                    // Status 1 stores both tokens before the rename starts, so the later upload
                    // finds upload_token. Status 0 reopens the OTP dialog with the same entered
                    // value.
                    if (verifyOTPModel.statusCode == 1) {
                        Utils.putStringPref(appContext, "upload_token", verifyOTPModel.data.uploadToken);
                        Utils.putStringPref(appContext, "access_token", verifyOTPModel.data.accessToken);
                        LogUtils.logDebug(TAG, "Access Token received");
                        isServerMode = false;
                        // isServerMode is reset before the rename task runs.
                        new RenameFile().execute(zipFileName);
                    } else if (verifyOTPModel.statusCode == 0) {
                        Toast.makeText(appContext, verifyOTPModel.msg, Toast.LENGTH_SHORT).show();
                        showOtpDialog(activity, otp_dialog, isMessageOtp);
                    } else if (verifyOTPModel.statusCode == 8) {
                        Utils.logoutWithMessage(activity, verifyOTPModel.msg);
                    } else if (verifyOTPModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, verifyOTPModel.msg);
                    } else {
                        Toast.makeText(appContext, verifyOTPModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (n e) {
                    e.printStackTrace();
                    LogUtils.reportException(getApplicationContext(), TAG + "36", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also reopens the OTP dialog so the code can be entered again.
                Toast.makeText(appContext, getString(R.string.msg_auth_fail), Toast.LENGTH_SHORT).show();
                showOtpDialog(activity, otp_dialog, isMessageOtp);
                LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phoneOtp", otp_dialog);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));

        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * This method is used to verify current access token from server
     * <pre>if the server does not accept it, a new OTP is requested</pre>
     */
    private void verifyToken() {
        StringRequest sr = new StringRequest(Request.Method.POST,
                AppConstants.VERIFY_UPLOAD_TOKEN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "111111 response verify Token- " + response.toString());
                try {
                    UploadTokenResponse verifyOTPModel = new Gson().fromJson(response,
                            UploadTokenResponse.class);
                    // Only the upload token is refreshed here. The OTP dialog then opens with an
                    // empty field.
                    if (verifyOTPModel.statusCode == 1) {
                        Utils.putStringPref(appContext, "upload_token", verifyOTPModel.data.uploadToken);
                        showOtpDialog(activity, "", false);
                    } else if (verifyOTPModel.statusCode == 8) {
                        Utils.logoutWithMessage(activity, verifyOTPModel.msg);
                    } else if (verifyOTPModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, verifyOTPModel.msg);
                    } else {
                        requestOtp();
                    }
                } catch (n e) {
                    e.printStackTrace();
                    LogUtils.reportException(getApplicationContext(), TAG + "391", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
                // On a network error only the progress view is hidden. No OTP is requested.
                showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Sends the access token stored by verifyOtp. If none is stored, an empty string
                // is sent.
                params.put("token", Utils.getStringPref(appContext, "access_token", ""));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                params.put("Auth-Token", customer.data.get(0).authToken);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(0,
                1, 1.0f));

        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }
}
