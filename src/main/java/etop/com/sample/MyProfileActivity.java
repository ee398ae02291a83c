/*
 * Shows the signed-in user's stored profile and offers edit, change-password and logout actions.
 * populateProfile reads the saved login model through Utils.getLoginModel and fills or hides the
 * name, mobile and serial-number rows. It runs once from initViews and again whenever
 * refreshReceiver gets a REFRESH_PROFILE broadcast carrying a REFRESH extra. Logout goes through a
 * confirmation dialog, then shows a progress loader and posts a Volley request whose Auth-Token
 * header comes from the profile loaded by populateProfile, so that method must have produced a
 * non-null model first. The server's status code in the reply decides whether the app clears its
 * preferences and returns to LoginActivity.
 */
package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.vtscan.asian.chinese.R;

import etop.com.sample.model.LoginResponse;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.pusher.PusherNotification;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class MyProfileActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String LOG_TAG = "MyProfileActivity";
    Activity activity;
    Context context;
    ImageView homeButton, editButton;
    LinearLayout userNameLayout, mobileLayout, serialNumberLayout;
    TextView userNameText, emailText, mobileText, companyText, serialNumberText, changePasswordText, logOutText;
    /**
     * Last login model read by populateProfile; the logout header builder reads its first data
     * entry, so it must be non-null when a logout request is built.
     */
    LoginResponse profile;
    /**
     * Created on the first showProgress(true) and reused for every later request.
     */
    MaterialProgressDialog progressDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy, so refreshes reach this screen only
     * while it exists.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("REFRESH_PROFILE")) {
                Bundle b = intent.getExtras();
                if (b != null) {
                    // Only the presence of the REFRESH key matters; its value is ignored, and the
                    // profile is simply reread from storage.
                    if (b.containsKey("REFRESH")) {
                        populateProfile();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        context = this;
        activity = this;
        initViews();
        // Registered after initViews so the views that populateProfile touches already exist when
        // a broadcast arrives.
        registerRefreshReceiver();
    }

    private void initViews() {
        homeButton = (ImageView) findViewById(R.id.iv_home);
        editButton = (ImageView) findViewById(R.id.iv_edit);
        userNameLayout = (LinearLayout) findViewById(R.id.ll_user_name);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        emailText = (TextView) findViewById(R.id.tv_email);
        mobileLayout = (LinearLayout) findViewById(R.id.ll_mobile);
        mobileText = (TextView) findViewById(R.id.tv_mobile);
        companyText = (TextView) findViewById(R.id.tv_company);
        serialNumberLayout = (LinearLayout) findViewById(R.id.ll_serial_number);
        serialNumberText = (TextView) findViewById(R.id.tv_serial_number);
        changePasswordText = (TextView) findViewById(R.id.tv_change_password);
        logOutText = (TextView) findViewById(R.id.tv_log_out);

        homeButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        changePasswordText.setOnClickListener(this);
        logOutText.setOnClickListener(this);

        // Filled immediately so the screen shows stored data before any refresh broadcast.
        populateProfile();

    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the fields set in initViews; a click from any
        // other view does nothing.
        if (view == homeButton) {
            finish();
        } else if (view == editButton) {
            Intent intent = new Intent(context, RegisterActivity.class);
            intent.putExtra("isEdit", true);
            startActivity(intent);
        } else if (view == changePasswordText) {
            startActivity(new Intent(context, ChangePasswordActivity.class));
        } else if (view == logOutText) {
            // Connectivity is checked before the dialog is shown, so an offline user gets a toast
            // and no request is queued.
            if (Utils.isNetworkAvailable(context)) {
                showLogoutDialog(activity);
            } else {
                Toast.makeText(activity, getString(R.string.msg_no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rereads the stored login model on each call rather than trusting the field, so a refresh
     * picks up whatever was saved meanwhile. Only the first element of data is shown, so the list
     * is expected to hold at least one entry; a null model leaves every view as it was.
     */
    private void populateProfile() {
        profile = Utils.getLoginModel(context);

        if (profile != null) {
            // A value that Utils.isValidString rejects hides the whole row with GONE, so no empty
            // label is left on screen.
            if (Utils.isValidString(profile.data.get(0).userName)) {
                userNameLayout.setVisibility(View.VISIBLE);
                userNameText.setText(profile.data.get(0).userName);
            } else {
                userNameLayout.setVisibility(View.GONE);
            }
            if (Utils.isValidString(profile.data.get(0).mobile)) {
                mobileLayout.setVisibility(View.VISIBLE);
                String contactNo = "";
                // The country code gets a leading plus and a trailing space only when it is valid:
                // code 86 with mobile 13800000000 gives "+86 13800000000", while an invalid code
                // gives the bare number.
                if (Utils.isValidString(profile.data.get(0).countryCode)) {
                    contactNo = "+" + profile.data.get(0).countryCode + " ";
                }
                contactNo += profile.data.get(0).mobile;
                mobileText.setText(contactNo);
            } else {
                mobileLayout.setVisibility(View.GONE);
            }

            showSerialNumber(profile.data.get(0).serialNumber);

        }
    }

    /**
     * Follows the same show-or-hide rule as the other rows: a string that fails
     * Utils.isValidString hides the row instead of showing blank text.
     */
    private void showSerialNumber(String line) {
        if (Utils.isValidString(line)) {
            serialNumberLayout.setVisibility(View.VISIBLE);
            serialNumberText.setText(line.toString());
        } else {
            serialNumberLayout.setVisibility(View.GONE);
        }
    }

    public void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter("REFRESH_PROFILE");
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    public void unregisterRefreshReceiver() {
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Builds a custom confirmation dialog from dialog_normal; hostActivity supplies the themed
     * context and the inflater. Any failure while building it is logged and reported instead of
     * crashing the screen, and no logout starts.
     */
    public void showLogoutDialog(Activity hostActivity) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(hostActivity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = hostActivity.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            final TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            final TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            // The view with id tv_cancel is labelled No and only dismisses the dialog; the view
            // with id tv_okey is labelled Yes and starts the logout.
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.no));
            tv_cancel.setText(getString(R.string.yes));
            tv_dialog_content.setText(getString(R.string.msg_log_out));
            tv_dialog_title.setText(getString(R.string.log_out));
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first and then showing the loader keeps the loader up for the
                    // whole request; logout hides it again in both the success and the error
                    // listener.
                    try {
                        dialog.dismiss();
                        showProgress(true);
                        logout();
                    } catch (Exception e) {
                        LogUtils.logDebug(LOG_TAG, e.getMessage());
                    }
                }
            });

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Layout params are reapplied after show, so the shown window is full width but only
            // as tall as its content, replacing the MATCH_PARENT height set earlier.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.logDebug(LOG_TAG, e.getMessage());
            LogUtils.reportException(getApplicationContext(), LOG_TAG, e);
        }
    }

    /**
     * Posts to AppConstants.LOGOUT_URL with no form parameters; identity travels only in the
     * headers. The body is parsed as a LoginResponse, and its statusCode picks the outcome.
     */
    private void logout() {
        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.LOGOUT_URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(LOG_TAG, "response- " + response);
                try {
                    LoginResponse loginModel = new Gson().fromJson(response, LoginResponse.class);
                    LogUtils.logDebug(LOG_TAG, "Login Object is- " + loginModel.toString());
                    // The loader is hidden before branching, and the catch hides it too, so every
                    // outcome leaves it closed.
                    showProgress(false);
                    // Status 1 stops the PusherNotification service, resets preferences and starts
                    // LoginActivity with NEW_TASK, CLEAR_TOP and CLEAR_TASK, so the whole task,
                    // this screen included, is discarded. Statuses 8 and 99 pass the server
                    // message to Utils helpers, and any other status just toasts it.
                    if (loginModel.statusCode == 1) {
                        Intent stopServiceIntent = new Intent(context, PusherNotification.class);
                        stopService(stopServiceIntent);
                        Utils.resetPreferences(activity);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } else if (loginModel.statusCode == 8) {
                        Utils.logoutWithMessage(activity, loginModel.msg);
                    } else if (loginModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, loginModel.msg);
                    } else {
                        Toast.makeText(activity, loginModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A body that Gson cannot map, or a null parse result, ends here and is
                    // reported; the user sees no message.
                    showProgress(false);
                    e.printStackTrace();
                    LogUtils.reportException(getApplicationContext(), LOG_TAG, e);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.logDebug(LOG_TAG, "VolleyError- " + error.getMessage());
                // Every Volley error is shown as the no-internet message, including a server
                // error.
                showProgress(false);
                Toast.makeText(activity, getString(R.string.msg_no_internet_connection), Toast.LENGTH_SHORT).show();
                if (error instanceof TimeoutError) {
                    if (!authFailed) {
                        authFailed = true;
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Version", "v1");
                params.put("app_version", "" + Utils.getAppVersionName(context));
                params.put("Ln", "ch");
                // Reads the token from the first entry of the profile loaded by populateProfile.
                params.put("Auth-Token", profile.data.get(0).authToken);
                return params;
            }
        };

        // The request uses a 20000 ms timeout, zero retries and a backoff multiplier of 1.0, so
        // the logout POST is attempted exactly once.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }
    boolean authFailed = false;

    /**
     * true shows the shared loader and creates it on first use; false closes it only if it was
     * ever created, so hiding before any show does nothing. Errors in either branch are logged,
     * never thrown.
     */
    private void showProgress(boolean isShow) {
        try {
            if (isShow) {
                try {
                    if (progressDialog == null)
                        progressDialog = new MaterialProgressDialog(activity);
                    int color =  Color.parseColor("#009fe3");
                    progressDialog.setLoaderColor(color);
                    progressDialog.run();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    if (progressDialog != null)
                        progressDialog.ClosePD();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
