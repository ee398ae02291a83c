/*
 * Collects a user name, email or phone number for a password reset, checks it locally and posts it
 * to the reset endpoint through the app's shared Volley queue. The radio group sets loginType and
 * shows only the matching input row; onClick validates by that type, then, if the network is up,
 * shows the progress loader and sends the request. getParams reads loginType and the fields when
 * the request is built for sending, so the type chosen at that point decides which keys go out.
 * The response's statusCode picks between a toast, the shared error dialog and a success dialog
 * whose button closes the screen.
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.vtscan.asian.chinese.R;

import etop.com.sample.model.IdResponse;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    Activity activity;

    public static String TAG = "ForgotPasswordActivity";
    ImageView logoImage;
    RadioGroup loginTypeGroup;
    RadioButton userNameRadio, emailRadio, phoneRadio;

    LinearLayout userNameLayout, emailLayout, mobileLayout;
    EditText userNameInput, emailInput, mobileInput;
    CountryCodePicker countryCodePicker;

    TextView sendButton, loginButton;

    LoginResponse config;

    MaterialProgressDialog progressDialog;

    /**
     * Starts as "name" to match the default visible row; the radio listener switches it among
     * "name", "email" and "phone", and both validation and getParams branch on these exact
     * strings.
     */
    String loginType = "name";
    String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    boolean dialogShowing = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        context = this;
        activity = this;
        initViews();
    }

    private void initViews() {

        logoImage = (ImageView) findViewById(R.id.iv_logo);
        logoImage.setImageResource(R.drawable.ic_logo_scan);

        loginTypeGroup = (RadioGroup) findViewById(R.id.rg_file_type);

        userNameLayout = (LinearLayout) findViewById(R.id.ll_user_name);
        userNameInput = (EditText) findViewById(R.id.et_user_name);

        emailLayout = (LinearLayout) findViewById(R.id.ll_email);
        emailInput = (EditText) findViewById(R.id.et_email);

        mobileLayout = (LinearLayout)findViewById(R.id.ll_mobile);
        countryCodePicker = (CountryCodePicker)findViewById(R.id.ccp_loadFullNumber);
        mobileInput = (EditText)findViewById(R.id.et_mobile);

        sendButton = (TextView)findViewById(R.id.tv_send);
        loginButton = (TextView)findViewById(R.id.tv_login);

        // Linking the edit text lets the picker work with the number typed there; the default
        // country is then set by its ISO name code.
        countryCodePicker.registerCarrierNumberEditText(mobileInput);
        countryCodePicker.setCountryForNameCode("CN");

        sendButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Each branch shows exactly one of the three input rows, so the visible field matches
        // loginType; an unmatched id changes nothing.
        loginTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_user_name) {
                    loginType = "name";
                    userNameLayout.setVisibility(View.VISIBLE);
                    emailLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.GONE);
                }else if (checkedId == R.id.rb_email) {
                    loginType = "email";
                    userNameLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.VISIBLE);
                    mobileLayout.setVisibility(View.GONE);
                }else if (checkedId == R.id.rb_phone) {
                    loginType = "phone";
                    userNameLayout.setVisibility(View.GONE);
                    emailLayout.setVisibility(View.GONE);
                    mobileLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Checks run in order and stop at the first failure, all on trimmed text: for name type,
        // "" gives the empty message and "abc" (3 characters) the minimum length message; email
        // needs text matching emailPattern; phone only needs to be non-empty.
        if (v == sendButton){
            if (loginType.equals("name") && userNameInput.getText().toString().trim().length() < 1)
                Toast.makeText(activity,getString(R.string.msg_enter_user_name),Toast.LENGTH_SHORT).show();
            else if (loginType.equals("name") && userNameInput.getText().toString().trim().length() < 6)
                Toast.makeText(activity,getString(R.string.msg_enter_user_name_min),Toast.LENGTH_SHORT).show();
            else if (loginType.equals("email") && emailInput.getText().toString().trim().length() < 1)
                Toast.makeText(activity,getString(R.string.msg_enter_email),Toast.LENGTH_SHORT).show();
            else if (loginType.equals("email") && !emailInput.getText().toString().trim().matches(emailPattern))
                Toast.makeText(activity,getString(R.string.msg_enter_valid_email),Toast.LENGTH_SHORT).show();
            else if (loginType.equals("phone") && mobileInput.getText().toString().trim().length() < 1)
                Toast.makeText(activity,getString(R.string.msg_enter_mobile),Toast.LENGTH_SHORT).show();
            else {
                // The loader is shown before the request so that whichever callback ends it can
                // hide it.
                if (Utils.isNetworkAvailable(context)) {
                    setProgressVisible(true);
                    sendResetRequest();
                }else
                    Toast.makeText(activity,getString(R.string.msg_no_internet_connection),Toast.LENGTH_SHORT).show();
            }

        }else if (v == loginButton)
            finish();
    }

        /*called for forgot password api */
    private void sendResetRequest(){
        // POSTs form parameters; the success listener, the error listener and the exception path
        // each hide the loader.
        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.FORGET_PASSWORD_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    IdResponse commonModel = new Gson().fromJson(response,IdResponse.class);
                    setProgressVisible(false);
                    // statusCode 1 opens the success dialog, 99 uses the shared error dialog, and
                    // 0, 4 or any other value shows the server's msg as a toast.
                    if (commonModel.statusCode == 0)
                        Toast.makeText(activity, commonModel.msg, Toast.LENGTH_SHORT).show();
                    else if (commonModel.statusCode == 1 ){
                        showSuccessDialog(activity);
                    }else if (commonModel.statusCode == 4)
                        Toast.makeText(activity, commonModel.msg, Toast.LENGTH_SHORT).show();
                    else if (commonModel.statusCode == 99)
                        Utils.showErrorDialog(activity,commonModel.msg);
                    else
                        Toast.makeText(activity, commonModel.msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    // Reached when the body cannot be parsed or handling throws; the loader is
                    // hidden and the exception reported under this class tag.
                    setProgressVisible(false);
                    LogUtils.reportException(getApplicationContext(), TAG + " 33 ", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server errors only hide the loader; no message is shown.
                setProgressVisible(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Only the keys for the current login type are sent; the name goes as typed while
                // the email is trimmed.
                if (loginType.equals("name"))
                    params.put("name", userNameInput.getText().toString());
                else if (loginType.equals("email"))
                    params.put("email", emailInput.getText().toString().trim());
                else {
                    // Spaces are stripped, so "123 456" goes out as "123456", alongside the
                    // picker's selected dialing code and ISO name code.
                    String mobileNo = mobileInput.getText().toString().trim().replace(" ","");
                    params.put("countryCode", countryCodePicker.getSelectedCountryCode());
                    params.put("iso_code", countryCodePicker.getSelectedCountryNameCode());
                    params.put("mobile", mobileNo);
                }
                // Sent for every login type, together with a fixed appType value.
                params.put("app_version", "" + Utils.getAppVersionName(context));
                params.put("appType", "vtscanlitech");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Fixed headers added to this request each time it is sent.
                params.put("Version", "v1");
                params.put("Ln","ch");
                return params;
            }
        };
        // 20000 ms timeout with zero retries, so a slow reset request fails once instead of being
        // sent again.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }


    /**
     * Builds the confirmation dialog from the dialog_normal layout with the cancel button hidden;
     * its OK button dismisses the dialog and finishes the activity. Failures while building are
     * reported rather than thrown.
     */
    public void showSuccessDialog(Activity context){
        try {
            dialogShowing = true;
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
            // The window first fills the screen; after show the attributes are narrowed to full
            // width and content height.
            dialog.getWindow().setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );

            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);

            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));

            tv_dialog_content.setText(getString(R.string.mag_forgot_password));
            tv_dialog_title.setText(R.string.title_forgot_password);

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });

            dialog.setContentView(view);
            // Touches outside the dialog do not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
//This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), TAG + " 44 ", e);
        }
    }

    /**
     * Creates the loader lazily on first show and reuses it afterwards; hiding before it exists
     * does nothing. The loader color is applied on every show, and any exception is only logged.
     */
    private void setProgressVisible(boolean isShow) {
        try {
            if (isShow) {
                if (progressDialog == null)
                    progressDialog = new MaterialProgressDialog(activity);
                int iconColor = Color.parseColor("#009fe3");
                progressDialog.setLoaderColor(iconColor);
                progressDialog.run();
            } else {
                if (progressDialog != null)
                    progressDialog.ClosePD();
            }
        } catch (Exception e) {
            try {
                LogUtils.logException(e);
            } catch (Exception e1) {
                LogUtils.logException(e1);
            }
        }
    }
}
