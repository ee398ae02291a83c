/*
 * Changes the signed-in user's password through the server. A tap on submit runs validateInput,
 * which stops at the first failing check and reports it by toast or dialog. Only when every check
 * passes and the network is available does the loader appear and sendChangePasswordRequest post
 * the old and new passwords, with an auth header taken from the stored login. The Volley callbacks
 * hide the loader and branch on the response status; the success dialog closes the screen once its
 * OK is tapped. The loader is created lazily and reused across requests.
 */
package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.google.gson.JsonSyntaxException;
import com.vtscan.asian.chinese.R;

import etop.com.sample.model.IdResponse;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Opened from MyProfileActivity. Takes the current password and a new one (typed twice), checks
 * the new one with the same rules as RegisterActivity and posts both to the change-password API.
 */
public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    Activity activity;

    public static String TAG = "ChangePasswordActivity";

    ImageView backButton;
    EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    TextView submitButton;

    /**
     * Null until the first show; after that the same instance is reused, so hiding before any show
     * does nothing.
     */
    MaterialProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        context = this;
        activity = this;
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        oldPasswordInput = (EditText) findViewById(R.id.et_old_password);
        newPasswordInput = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);
        submitButton = (TextView) findViewById(R.id.tv_submit);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == submitButton) {
            // Validation runs before the network check, so an invalid form reports its own problem
            // even when offline. The loader is shown before the request is queued so that either
            // callback can hide it.
            if (validateInput()) {
                if (Utils.isNetworkAvailable(context)) {
                    setProgressVisible(true);
                    sendChangePasswordRequest();
                } else {
                    Toast.makeText(activity, getString(R.string.msg_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Stops at the first failure. The new password follows RegisterActivity's rules: at least 6
     * characters with a special character, an upper-case and a lower-case letter and a digit;
     * otherwise the same password-rules dialog is shown.
     */
    private boolean validateInput() {
        // The four patterns are compiled again on every submit. The special-character class holds
        // punctuation only, so letters, digits and spaces never satisfy it.
        Pattern specailCharPatten = Pattern.compile("[!@#$%^&*()\\-_=+{};:,<.>§~]", Pattern.CASE_INSENSITIVE);
        Pattern upperCasePatten = Pattern.compile("[A-Z]");
        Pattern lowerCasePatten = Pattern.compile("[a-z]");
        Pattern digitCasePatten = Pattern.compile("[0-9]");

        String newPassword = newPasswordInput.getText().toString();
        // Checks run in this order: old password, new password present, length, character mix,
        // confirm present, match. For example, "Abcde1" passes the length check but fails the mix
        // check for lack of a special character, while "Ab1!" fails earlier on length and gets a
        // toast instead. "Passw0rd!" with confirm "Passw0rd" fails only on the match.
        if (oldPasswordInput.getText().toString().length() < 1) {
            Toast.makeText(activity, getString(R.string.msg_enter_old_password), Toast.LENGTH_SHORT).show();
        } else if (newPassword.length() < 1) {
            Toast.makeText(activity, getString(R.string.msg_enter_password), Toast.LENGTH_SHORT).show();
        } else if (newPassword.length() < 6) {
            Toast.makeText(activity, getString(R.string.msg_enter_valid_password), Toast.LENGTH_SHORT).show();
        } else if (!(specailCharPatten.matcher(newPassword).find() && upperCasePatten.matcher(newPassword).find()
                && lowerCasePatten.matcher(newPassword).find() && digitCasePatten.matcher(newPassword).find())) {
            // The mix failure is the one case shown as a dialog rather than a toast; finishOnOk is
            // false, so the form stays open for correction.
            showMessageDialog(getString(R.string.title_valid_password), getString(R.string.msg_enter_password_validation), false);
        } else if (confirmPasswordInput.getText().toString().length() < 1) {
            Toast.makeText(activity, getString(R.string.msg_enter_confirm_password), Toast.LENGTH_SHORT).show();
        } else if (!newPassword.equals(confirmPasswordInput.getText().toString())) {
            Toast.makeText(activity, getString(R.string.msg_password_not_match), Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        // Every failing branch falls through to here, so any message shown means false is
        // returned.
        return false;
    }

    /*called for change password api */
    private void sendChangePasswordRequest() {
        // Both values are read once at submit time and captured as finals. Volley calls getParams
        // later, when it builds the body, so later edits to the fields do not change what is sent.
        final String oldPassword = oldPasswordInput.getText().toString();
        final String newPassword = newPasswordInput.getText().toString();
        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.CHANGE_PASSWORD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(TAG, "response- " + response);
                // The loader is hidden before parsing, so it closes even when the body cannot be
                // parsed. A parse failure is only reported; the user sees no message.
                setProgressVisible(false);
                try {
                    IdResponse commonModel = new Gson().fromJson(response, IdResponse.class);
                    // Status 1 shows the success dialog that closes the screen on OK, 8 logs out
                    // with the server's message, and 99 shows the error dialog. Any other status
                    // shows the server's message as a toast.
                    if (commonModel.statusCode == 1) {
                        showMessageDialog(getString(R.string.title_success), getString(R.string.msg_password_changed), true);
                    } else if (commonModel.statusCode == 8) {
                        Utils.logoutWithMessage(activity, commonModel.msg);
                    } else if (commonModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, commonModel.msg);
                    } else {
                        Toast.makeText(activity, commonModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsonSyntaxException e) {
                    LogUtils.reportException(getApplicationContext(), TAG + " 11 ", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug(TAG, "VolleyError- " + error.getMessage());
                setProgressVisible(false);
                // Only timeouts get a message. Any other Volley error just hides the loader and is
                // logged.
                if (error instanceof TimeoutError) {
                    Toast.makeText(activity, getString(R.string.msg_time_out), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("old_password", oldPassword);
                params.put("new_password", newPassword);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Every request carries the API version, the app version and the language header.
                // Auth-Token is added only when a stored login with at least one data entry
                // exists, and it uses the first entry's token.
                Map<String, String> params = new HashMap<>();
                params.put("Version", "v1");
                params.put("app_version", "" + Utils.getAppVersionName(context));
                params.put("Ln", "ch");
                LoginResponse loginModel = Utils.getLoginModel(context);
                if (loginModel != null && loginModel.data != null && loginModel.data.size() > 0) {
                    params.put("Auth-Token", loginModel.data.get(0).authToken);
                }
                return params;
            }
        };
        // Sent once: 20-second timeout and no retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * dialog_normal with a single OK button. With finishOnOk, OK also closes this screen.
     */
    private void showMessageDialog(String title, String message, final boolean finishOnOk) {
        try {
            // The window background is made transparent so that only the inflated layout is drawn.
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            // With cancel hidden, OK is the only button, and outside touches are disabled further
            // down.
            tv_cancel.setVisibility(View.GONE);
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));
            tv_dialog_title.setText(title);
            tv_dialog_content.setText(message);

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        if (finishOnOk)
                            finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // After show, the width stays at MATCH_PARENT, but the height becomes WRAP_CONTENT,
            // replacing the full-screen height set earlier. The dialog therefore spans the width
            // but is only as tall as its content.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            // Any failure while building or showing the dialog is reported and swallowed, so the
            // screen keeps running without the message.
            LogUtils.reportException(getApplicationContext(), TAG + " 22 ", e);
        }
    }

    /**
     * Shows or hides the shared loader, with the colour set again on each show. Exceptions are
     * only logged, so a loader problem never interrupts the request flow.
     */
    private void setProgressVisible(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null)
                    progressDialog = new MaterialProgressDialog(activity);
                progressDialog.setLoaderColor(Color.parseColor("#009fe3"));
                progressDialog.run();
            } else {
                if (progressDialog != null)
                    progressDialog.ClosePD();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
