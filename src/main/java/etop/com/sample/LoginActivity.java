/*
 * Drives the sign-in screen. It checks the typed user name and password, posts them with device
 * details to the login endpoint through the app's shared Volley queue, and turns the reply into
 * navigation, a dialog or a toast. A login tap runs validateInput, then showProgress and login,
 * and the response and error listeners close the progress dialog before anything else. The error
 * listener and both dialog builders share the dialogShowing flag, so one timeout dialog is not
 * stacked on another. On creation it also checks four runtime permissions and asks for all of them
 * together when any is missing.
 */
package etop.com.sample;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.vtscan.asian.chinese.R;

import etop.com.sample.model.LoginResponse;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener. onClick tells the three tappable views apart by reference, so
 * any other view given this listener does nothing.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    EditText userNameInput, passwordInput;
    TextView loginView, registerView, forgotPasswordView;
    ImageView logoView;
    /**
     * Both context and activity are assigned this in onCreate, so the anonymous listeners below
     * can reach the activity without a qualified this. They are null before onCreate runs.
     */
    Context context;
    Activity activity;
    /**
     * Created on the first showProgress(true) and reused for every later request. It stays null
     * until then, and showProgress(false) allows for that.
     */
    MaterialProgressDialog progressDialog;
    public static String TAG = "LoginActivity";
    /**
     * Holds the user name captured by the last validateInput, with all spaces removed. getParams
     * sends this value rather than the live field text.
     */
    String userName = "";
    /**
     * Set true whenever one of this screen's dialogs is shown. A timeout dialog is shown only
     * while it is false, and a tap on login or on retry resets it.
     */
    boolean dialogShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        activity = this;
        initViews();
        // checkPermissions returns true below API 23, so the request is made only on 6.0 and later
        // and only when one of the four permissions is missing. 97 is the request code handed to
        // the system.
        if (!checkPermissions()) {
            requestPermissions(97);
        }
    }

    private void initViews() {
        logoView = (ImageView) findViewById(R.id.iv_logo);
        logoView.setImageResource(R.drawable.ic_logo_scan);
        userNameInput = (EditText) findViewById(R.id.et_user_name);
        passwordInput = (EditText) findViewById(R.id.et_password);

        forgotPasswordView = (TextView) findViewById(R.id.tv_forgot_password);
        loginView = (TextView) findViewById(R.id.tv_login);
        registerView = (TextView) findViewById(R.id.tv_register_here);

        forgotPasswordView.setOnClickListener(this);
        loginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // forgot password
        if (v == forgotPasswordView) {
            startActivity(new Intent(context, ForgotPasswordActivity.class));
        }
        // login
        else if (v == loginView) {
            // Input is validated before connectivity is checked. dialogShowing is cleared before
            // sending, so a timeout from this attempt can show its dialog even if an earlier
            // dialog set the flag.
            if (validateInput()) {
                if (Utils.isNetworkAvailable(context)) {
                    dialogShowing = false;
                    showProgress(true);
                    login();
                } else {
                    Toast.makeText(activity, getString(R.string.msg_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
        // register
        else if (v == registerView) {
            Intent i = new Intent(context, RegisterActivity.class);
            i.putExtra("isEdit", false);
            startActivity(i);
        }
    }

    /**
     * Returns true only when the trimmed user name has at least 6 characters and the password is
     * not empty, and it toasts the first rule that fails. As a side effect it stores userName as
     * the trimmed text with every space removed. The length checks count inner spaces, so "ab cd
     * ef" passes with length 8 while userName becomes "abcdef".
     */
    private boolean validateInput() {
        userName = userNameInput.getText().toString().trim();
        userName = userName.replace(" ", "");

        if (userNameInput.getText().toString().trim().length() < 1) {
            Toast.makeText(activity, getString(R.string.msg_enter_user_name), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (userNameInput.getText().toString().trim().length() < 6) {
            Toast.makeText(activity, getString(R.string.msg_enter_user_name_min), Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (passwordInput.getText().toString().length() < 1) {
            Toast.makeText(activity, getString(R.string.msg_enter_password), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean isValidPhone(String target) {
        return Patterns.PHONE.matcher(target).matches();
    }

    /**
     * Builds one POST request and queues it, then returns at once; the result arrives later on the
     * listeners. Volley calls getParams and getHeaders when it sends. The password is therefore
     * read from the field at send time, while the user name comes from the last validation, and a
     * retry from the timeout dialog reuses that captured name.
     */
    private void login() {
        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.LOGIN_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Progress is hidden right after parsing, so every branch below ends with it
                    // closed. If parsing throws, or returns null for an empty body, the catch
                    // block hides it instead.
                    LoginResponse loginModel = new Gson().fromJson(response, LoginResponse.class);
                    showProgress(false);
                    //success
                    if (loginModel.statusCode == 1) {
                        Utils.putBooleanPref(context, "is_login", true);
                        Utils.putStringPref(context, "channel_id", loginModel.data.get(0).channelId);
                        Utils.saveLoginModel(context, loginModel);

                        // When Utils.isHelpUser returns false, the flow goes to HelpMainActivity
                        // with the typed user name as the UserName extra. When it returns true,
                        // the flow goes to MainActivity.
                        if (!Utils.isHelpUser(context, userNameInput.getText().toString())) {
                            Intent userIntent = new Intent(new Intent(context, HelpMainActivity.class));
                            userIntent.putExtra("UserName", userNameInput.getText().toString());
                            startActivity(userIntent);
                            finish();
                        } else {
                            startActivity(new Intent(context, MainActivity.class));
                            finish();
                        }


                    } else if (loginModel.statusCode == 0 && loginModel.msg.equals("User does not activated")) {
                        showNotActivatedDialog(activity);
                    }

                    // error
                    else if (loginModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, loginModel.msg);
                    } else {
                        Toast.makeText(activity, loginModel.msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    showProgress(false);
                    e.printStackTrace();
                    LogUtils.reportException(getApplicationContext(), TAG, e);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A timeout shows the timeout dialog only if no dialog from this screen is
                // already up; other errors show a short message.
                showProgress(false);
                if (error instanceof TimeoutError) {
                    if (!dialogShowing)
                        showTimeoutDialog(activity);
                } else {
                    Toast.makeText(activity, getString(R.string.msg_no_internet_connection), Toast.LENGTH_SHORT).show();
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", userName);
                params.put("password", passwordInput.getText().toString());
                // String concatenation turns a null device id into the text "null" rather than
                // leaving the value out.
                params.put("deviceId", "" + Utils.getDeviceId(context));
                params.put("deviceType", "android");
                // Sends the country of the configured locale as a display name in the default
                // locale, not as a country code.
                params.put("deviceCountry", "" + getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry());
                params.put("deviceModel", "" + Build.MODEL);
                params.put("os", Build.VERSION.RELEASE);
                params.put("appType", "vtscanlitech");
                // The "" + prefix likewise sends "null" if no version name is returned.
                params.put("app_version", "" + Utils.getAppVersionName(context));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                return params;
            }
        };
        // With a 20000 ms timeout and 0 retries, Volley makes a single attempt. After 20 seconds
        // with no reply, the error listener gets a TimeoutError and may show the timeout dialog.
        // The backoff multiplier has no effect when there are no retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * Shows a single-button dialog with the not-activated title and the registration message, with
     * the cancel view hidden. It sets dialogShowing and its OK button does not clear it, so a
     * later timeout stays silent until a login tap or retry resets the flag. Errors while building
     * the dialog are reported, not thrown.
     */
    public void showNotActivatedDialog(Activity context) {
        try {
            dialogShowing = true;
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            // Must run before setContentView, because Android rejects window features requested
            // after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            View v = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            TextView tv_okey = (TextView) v.findViewById(R.id.tv_okey);

            tv_okey.setText(getString(R.string.ok));
            tv_dialog_content.setText(getString(R.string.msg_register_success));
            tv_dialog_title.setText(getString(R.string.title_not_activate));

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });


            dialog.setContentView(v);
            // Only outside touches are blocked. The back key can still cancel the dialog, since
            // cancelable keeps its default.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Window attributes are applied after show. They replace the earlier full-screen
            // layout with full width and content height.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * With true, it creates the dialog on first use, sets the loader colour and calls run. With
     * false, it calls ClosePD only if a dialog exists. Every failure is logged and swallowed, so a
     * progress problem never interrupts the login flow.
     */
    private void showProgress(boolean isShow) {

        try {
            if (isShow) {
                try {
                    if (progressDialog == null) {
                        progressDialog = new MaterialProgressDialog(activity);
                    }
                    int color = Color.parseColor("#009fe3");
                    progressDialog.setLoaderColor(color);
                    progressDialog.run();

                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    if (progressDialog != null) {
                        progressDialog.ClosePD();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds a two-button dialog laid out the same way as the not-activated one. Cancel only
     * dismisses it and leaves dialogShowing true, so further timeouts stay silent until the next
     * login tap.
     */
    public void showTimeoutDialog(Activity context) {
        try {
            dialogShowing = true;
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            View v = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) v.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) v.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));
            TextView tv_okey = (TextView) v.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.retry));

            tv_dialog_content.setText(getString(R.string.msg_time_out));
            tv_dialog_title.setText(getString(R.string.title));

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

            // Retry resets dialogShowing, shows progress and sends the request again, so a second
            // timeout from this retry shows the dialog again.
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        dialogShowing = false;
                        showProgress(true);
                        login();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            dialog.setContentView(v);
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
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * Returns true below API 23. Otherwise it returns true only when storage write, storage read,
     * fine location and camera are all granted, and it stops at the first one missing.
     */
    public boolean checkPermissions() {
        boolean isCheck = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Before 6.0 marshmallow return always true for runtime permissions
            isCheck = true;
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isCheck = false;
            } else
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                isCheck = false;
            } else
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                isCheck = false;
            } else
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                isCheck = false;
            } else {
                isCheck = true;
            }
        }
        return isCheck;
    }

    /**
     * Every branch asks for the same four permissions with the given request code, so the
     * rationale checks do not change what is requested. The system reports the outcome to the
     * activity's permission-result callback with that code.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestPermissions(int permission_constant) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
            }, permission_constant);
        } else
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
            }, permission_constant);
        } else
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
            }, permission_constant);
        } else
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
            }, permission_constant);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.CAMERA
            }, permission_constant);
        }
    }
}
