/*
 * Runs one screen that either signs up a new account or, when started with the boolean extra
 * isEdit, updates the stored profile. validateInput checks the typed fields. Phone numbers are
 * confirmed by an OTP requested through sendOtp or resendOtp and paced by a two-minute
 * CountDownTimer. submitRegistration then posts the form as a multipart Volley request that may
 * attach a system file. That file's path is never returned as an activity result; it arrives only
 * through serialReceiver, registered in onCreate and removed in onDestroy. Fields such as isEdit,
 * otpRequested, serialPath and dialogShown carry state between the click handler, the network
 * callbacks and the dialogs.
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
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.hbb20.CountryCodePicker;
import com.vtscan.asian.chinese.R;

import etop.com.sample.model.CompanyDetails;
import etop.com.sample.model.CompanyResponse;
import etop.com.sample.model.IdResponse2;
import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.PhoneOtpResponse;
import etop.com.sample.progressview.MaterialProgressDialog;
import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import etop.com.sample.view.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Implements View.OnClickListener so one onClick serves every clickable view registered in
 * initViews, telling them apart by comparing the clicked view with the stored fields.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Also used as the prefix of the keys passed to LogUtils.reportException, such as logTag plus
     * "39" for OTP parse errors.
     */
    public static String logTag = "RegisterActivity";
    Activity activity;
    Context context;
    ImageView ivLogo, ivRemoveFile;
    EditText etUserName, etEmail, etMobile, etOtp, etPassword, etConfirmPassword;
    TextView tvTitle, tvResendOtp, tvTimer, tvSerialNumber, tvSerialFileText, tvSerialFileName, tvPrivacyPolicy,
            tvFileNote, tvSignUp, tvCancel, tvLoginHere;
    LinearLayout llEmail, llOtp, llPhoneOtpSignIn, llPassword, llConfirmPassword, llSerialNumber, llSerial, llTermsPrivacy, llLoginHere;
    CheckBox cbTermsPolicy;
    CountryCodePicker countryCodePicker;
    /**
     * The stored login model, loaded only in edit mode. The edit paths of onClick and
     * submitRegistration read its first data entry, so edit mode expects a stored model with at
     * least one entry.
     */
    LoginResponse profile;
    /**
     * The most recent OTP countdown. Each startOtpTimer call replaces it, and onDestroy cancels
     * it.
     */
    CountDownTimer otpTimer;
    MaterialProgressDialog progressDialog;
    /**
     * Absolute path of the chosen system file, or empty when none is chosen. serialReceiver sets
     * it and the remove icon clears it. validateInput requires it for sign-up, and
     * submitRegistration attaches the file only if it still exists.
     */
    String serialPath = "";
    /**
     * isEdit is chosen once in onCreate and never changed afterwards. It selects the layout in
     * initViews, which checks validateInput runs, and the URL, form fields and response model in
     * submitRegistration.
     */
    boolean isEdit = false, otpSent = false;
    long resendDelay = 60000;
    /**
     * Replaced by loadCompanies only when the server returns status 1 and a non-empty list; any
     * other reply keeps the previous contents.
     */
    ArrayList<CompanyDetails> companies = new ArrayList<>();
    /**
     * Turns true after the first successful send and is never reset. From then on the OTP button
     * is labelled resend, and clicks go to resendOtp without the phone length checks.
     */
    boolean otpRequested = false;
    /**
     * Whole seconds left on the running countdown, rewritten on every tick.
     */
    long remainingSeconds = 0;
    /**
     * Reset to 120000 ms in sendOtp and resendOtp just before each timer starts, so every
     * countdown runs the full length.
     */
    long otpCountdownMillis = 2 * 60 * 1000; // default 2 minutes

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        context = this;
        activity = this;
        // isEdit must be read before initViews, which branches on it to set up the sign-up or the
        // update screen.
        if (getIntent().hasExtra("isEdit"))
            isEdit = getIntent().getBooleanExtra("isEdit", false);

        initViews();
        // The receiver stays registered from here until onDestroy, so a file path broadcast can
        // reach it even while another activity such as OTGSerialNumberActivity is in front.
        registerSerialReceiver();

        // The watcher is attached after initViews, so filling in the stored mobile number in edit
        // mode does not trigger it.
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Edit mode ignores typing; only sign-up toggles the OTP row here. The length is
                // the raw text, spaces included. A length of 9 to 12 shows the OTP row, labelled
                // send or resend by otpRequested. Any other length hides the sign-in OTP container
                // and the timer. For example, 11 typed digits show the row, while 8 digits hide
                // it.
                if (!isEdit) {
                    String phone_number;
                    phone_number = etMobile.getText().toString();
                    LogUtils.logDebug(logTag, "phone_number=>" + phone_number);
                    if (phone_number.length() > 8 && phone_number.length() < 13) {
                        if (otpRequested) {
                            tvResendOtp.setText(getString(R.string.resend_otp));
                            llOtp.setVisibility(View.VISIBLE);
                            tvTimer.setVisibility(View.GONE);
                        } else {
                            tvResendOtp.setText(getString(R.string.send_otp));
                            llOtp.setVisibility(View.VISIBLE);
                            tvTimer.setVisibility(View.GONE);
                        }
                    } else {
                        llPhoneOtpSignIn.setVisibility(View.GONE);
                        tvTimer.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Binds every view, sends all clicks to onClick, links the country picker to the mobile field,
     * then sets up the screen for either profile update or sign-up.
     */
    private void initViews() {
        ivLogo = (ImageView) findViewById(R.id.iv_logo);
        // The logo image is set in code, not taken from the layout.
        ivLogo.setImageResource(R.drawable.ic_logo_scan);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etUserName = (EditText) findViewById(R.id.et_user_name);
        llEmail = (LinearLayout) findViewById(R.id.ll_email);
        etEmail = (EditText) findViewById(R.id.et_email);
        etMobile = (EditText) findViewById(R.id.et_mobile);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp_loadFullNumber);
        llOtp = (LinearLayout) findViewById(R.id.ll_otp);
        llPhoneOtpSignIn = (LinearLayout) findViewById(R.id.ll_phone_otp_sign_in);
        etOtp = (EditText) findViewById(R.id.et_otp);
        tvResendOtp = (TextView) findViewById(R.id.tv_resend_otp);
        tvTimer = (TextView) findViewById(R.id.tv_timer);
        llPassword = (LinearLayout) findViewById(R.id.ll_password);
        etPassword = (EditText) findViewById(R.id.et_password);
        llConfirmPassword = (LinearLayout) findViewById(R.id.ll_confirm_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        llSerialNumber = (LinearLayout) findViewById(R.id.ll_serial_number);
        tvSerialNumber = (TextView) findViewById(R.id.tv_serial_number);
        llSerial = (LinearLayout) findViewById(R.id.ll_serial);

        tvSerialFileText = (TextView) findViewById(R.id.tv_serial_file_text);
        tvSerialFileName = (TextView) findViewById(R.id.tv_serial_file_name);
        // Underlines the whole hint by spanning an UnderlineSpan from index 0 to the end of the
        // string.
        SpannableString s = new SpannableString(getString(R.string.choose_serial_number));
        s.setSpan(new UnderlineSpan(), 0, s.length(), 0);
        tvSerialFileText.setHint(s);
        ivRemoveFile = (ImageView) findViewById(R.id.iv_remove_file);
        // The remove icon stays hidden until serialReceiver delivers a file.
        ivRemoveFile.setVisibility(View.GONE);

        llTermsPrivacy = (LinearLayout) findViewById(R.id.ll_terms_privacy);
        cbTermsPolicy = (CheckBox) findViewById(R.id.cb_terms_policy);
        tvPrivacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
        llLoginHere = (LinearLayout) findViewById(R.id.ll_login_here);
        tvFileNote = (TextView) findViewById(R.id.tv_file_note);
        tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvLoginHere = (TextView) findViewById(R.id.tv_login_here);

        tvResendOtp.setOnClickListener(this);
        llSerial.setOnClickListener(this);
        ivRemoveFile.setOnClickListener(this);
        tvPrivacyPolicy.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvLoginHere.setOnClickListener(this);
        // Links the picker to etMobile so the selected country and the typed number are handled
        // together as one phone number.
        countryCodePicker.registerCarrierNumberEditText(etMobile);

        // Update mode hides the password, terms and login-here rows and shows cancel. A new
        // password is asked for only in a dialog, and only when the mobile number changes.
        if (isEdit) {
            tvTitle.setText(getString(R.string.update_profile));
            llPassword.setVisibility(View.GONE);
            llConfirmPassword.setVisibility(View.GONE);
            tvSignUp.setText(getString(R.string.update));
            llTermsPrivacy.setVisibility(View.GONE);
            tvCancel.setVisibility(View.VISIBLE);
            llLoginHere.setVisibility(View.GONE);
            // The name stays enabled but cannot take focus, so it is shown but cannot be typed
            // into; the update request never sends a name.
            etUserName.setEnabled(true);
            etUserName.setFocusable(false);
            profile = Utils.getLoginModel(context);
            if (profile != null) {
                etUserName.setText(profile.data.get(0).userName);
                // The email row is shown only when the stored email is non-empty. Otherwise
                // etEmail stays blank, and submitRegistration then sees the email as unchanged.
                if(!profile.data.get(0).email.equals("")){
                    etEmail.setText(profile.data.get(0).email);
                    llEmail.setVisibility(View.VISIBLE);
                } else {
                    llEmail.setVisibility(View.GONE);
                }

                etMobile.setText(profile.data.get(0).mobile);
                // Falls back to the CN name code when no ISO code was saved; sign-up uses the same
                // default.
                if (Utils.isValidString(profile.data.get(0).isoCode))
                    countryCodePicker.setCountryForNameCode(profile.data.get(0).isoCode);
                else
                    countryCodePicker.setCountryForNameCode("CN");

                // A masked placeholder is shown when no serial number is stored.
                if (Utils.isValidString(profile.data.get(0).serialNumber))
                    tvSerialNumber.setText(profile.data.get(0).serialNumber);
                else
                    tvSerialNumber.setText("xxxxxxxx-xxxxxxxx-xxxxxxxx");
            }
        } else {
            // Sign-up shows the password fields, the terms checkbox and the login-here link, and
            // hides the cancel button and the serial number row.
            tvTitle.setText(getString(R.string.sign_up));
            llPassword.setVisibility(View.VISIBLE);
            llConfirmPassword.setVisibility(View.VISIBLE);
            tvSignUp.setText(getString(R.string.sign_up));
            llTermsPrivacy.setVisibility(View.VISIBLE);
            tvCancel.setVisibility(View.GONE);
            llLoginHere.setVisibility(View.VISIBLE);
            countryCodePicker.setCountryForNameCode("CN");
            llSerialNumber.setVisibility(View.GONE);
        }
    }

    // Not called at present.
    private void loadCompanies() {
        // Posts an empty form with version, app version and language headers and parses the reply
        // as a CompanyResponse. The status code picks the outcome: 1 stores a non-empty list, 8
        // logs out with the server message, 99 shows an error dialog, and anything else shows a
        // toast. Parse failures are only printed.
        showProgress(true);

        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.COMPANY_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showProgress(false);
                try {
                    CompanyResponse companyModel = new Gson().fromJson(response, CompanyResponse.class);
                    if (companyModel.statusCode == 1) {
                        if (companyModel.data != null && companyModel.data.size() > 0) {
                            companies = companyModel.data;
                        }
                    } else if (companyModel.statusCode == 8) {
                        Utils.logoutWithMessage(activity, companyModel.msg);
                    } else if (companyModel.statusCode == 99) {
                        Utils.showErrorDialog(activity, companyModel.msg);
                    } else {
                        Toast.makeText(activity, companyModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error only hides the progress dialog; the company list is left as it
                // was.
                showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Version", "v1");
                params.put("app_version", "" + Utils.getAppVersionName(context));
                params.put("Ln", "ch");
                return params;
            }
        };

        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum number of
        // retries and the backoff multiplier, so this sets a 0 ms initial timeout with one retry.
        // sendOtp and resendOtp use the same values.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued through the helper on MyApplication; every request in this activity goes through
        // the same call.
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    @Override
    public void onClick(View view) {
        // Sign-up or update must first pass validateInput and a network check. In edit mode, a
        // changed mobile number asks for the password before submitting, and any other update only
        // asks for confirmation. Sign-up submits at once with the typed password.
        if (view == tvSignUp) {
            if (validateInput()) {
                if (Utils.isNetworkAvailable(context)) {
                    if (isEdit) {
                        // Compares the raw field text with the stored number, so a change made
                        // only of spaces still counts as a new number.
                        if (!etMobile.getText().toString().equals(profile.data.get(0).mobile)) {
                            showPasswordDialog(activity);
                        } else {
                            showUpdateConfirmDialog(activity);
                        }
                    } else {
                        // The progress dialog is shown by each caller of submitRegistration, not
                        // by submitRegistration itself; its callbacks hide it.
                        showProgress(true);
                        submitRegistration(etPassword.getText().toString());
                    }
                } else {
                    Toast.makeText(activity, getString(R.string.msg_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (view == tvResendOtp) {
            // After the first successful send, every click resends without checking the length.
            // Before that, lengths 1 to 7 show the minimum toast and lengths above 13 show the
            // maximum toast. Lengths 8 to 13, and an empty field, go to sendOtp.
            if (otpRequested) {
                resendOtp();
            } else if (etMobile.length() < 8 && etMobile.length() > 0) {
                Toast.makeText(activity, getResources().getString(R.string.msg_min_phone), Toast.LENGTH_SHORT).show();
            } else if (etMobile.length() > 13 && etMobile.length() > 0) {
                Toast.makeText(activity, getResources().getString(R.string.msg_max_phone), Toast.LENGTH_SHORT).show();
            } else {
                sendOtp();
            }

        } else if (view == llSerial) {
            // Only opens the explanation dialog; the chosen file comes back later through
            // serialReceiver.
            showSerialDialog(activity);
        } else if (view == ivRemoveFile) {
            // Clearing the path makes validateInput reject sign-up again and stops
            // submitRegistration from attaching a file.
            serialPath = "";
            tvSerialFileName.setText("");
            ivRemoveFile.setVisibility(View.GONE);
            tvFileNote.setVisibility(View.GONE);
        } else if (view == tvPrivacyPolicy) {
            showPrivacyPolicyDialog(activity, getString(R.string.privacy_policy));
        } else if (view == tvCancel) {
            // Cancel and login-here both just close this screen.
            finish();
        } else if (view == tvLoginHere) {
            finish();
        }
    }

    /**
     * Counts down otpCountdownMillis in one-second ticks and writes the whole seconds left into
     * the given view and into remainingSeconds. Both round down, so with 119400 ms left the view
     * reads 119s. When the count ends, the mobile field is unlocked and the resend button returns
     * with the resend label. sendOtp and resendOtp hide that button whenever they start a timer.
     */
    private void startOtpTimer(final TextView tv_timer) {
        LogUtils.logDebug("TAG", "Is in start timer");
        otpTimer = new CountDownTimer(otpCountdownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                int seconds = (int) (millisUntilFinished / 1000);

                // If a tick reports 0 seconds, the label is hidden rather than left showing 0s.
                if (seconds == 0) {
                    tv_timer.setVisibility(View.GONE);
                }
                tv_timer.setText(seconds + "s");
            }

            @Override
            public void onFinish() {
                LogUtils.logDebug("TAG", "56565- Timer is in onFinish");
                // Unlocks the number that sendOtp disabled, so the user may correct it before
                // asking for another code.
                etMobile.setEnabled(true);
                tv_timer.setVisibility(View.GONE);
                tvResendOtp.setVisibility(View.VISIBLE);
                tvResendOtp.setText(getString(R.string.resend_otp));
            }
        };
        otpTimer.start();
    }

    /**
     * The number travels in the URL, not in the form. The URL is the send base, then the picker's
     * country code, then the typed number with spaces removed, so a typed 1234 5678 is appended as
     * 12345678 after the code. The body is empty, and only the version and language headers are
     * sent.
     */
    private void sendOtp() {
        try {
            showProgress(true);

            String mobileNo = etMobile.getText().toString().trim().replace(" ", "");
            LogUtils.logDebug(logTag, "Send OTP url- " + AppConstants.SEND_OTP_LIGHT_URL + countryCodePicker.getSelectedCountryCode() + mobileNo);
            StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.SEND_OTP_LIGHT_URL + countryCodePicker.getSelectedCountryCode() + mobileNo, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    LogUtils.logDebug(logTag, "22222 response- " + response.toString());
                    try {
                        showProgress(false);
                        PhoneOtpResponse sendOTPModel = new Gson().fromJson(response.toString(), PhoneOtpResponse.class);
                        // On success the OTP is marked as requested, the mobile field is locked so
                        // the number cannot change while the code is pending, the button gives way
                        // to the countdown, and a full timer starts. Status 99 shows an error
                        // dialog; any other status, 8 included, shows the server message as a
                        // toast.
                        if (sendOTPModel.statusCode == 1) {
                            LogUtils.logDebug(logTag, "22222 response- " + sendOTPModel.toString());
                            otpSent = true;
                            otpRequested = true;
                            otpCountdownMillis = 2 * 60 * 1000;
                            etMobile.setEnabled(false);
                            LogUtils.logDebug(logTag, "otp_sent 10 => set visibility");
                            tvTimer.setVisibility(View.VISIBLE);
                            tvResendOtp.setVisibility(View.GONE);
                            llPhoneOtpSignIn.setVisibility(View.VISIBLE);

                            startOtpTimer(tvTimer);

                        } else if (sendOTPModel.statusCode == 99) {
                            Utils.showErrorDialog(activity, sendOTPModel.msg);
                        } else {
                            Toast.makeText(context, sendOTPModel.msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        LogUtils.reportException(getApplicationContext(), logTag + "39", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network failure hides the OTP container and unlocks the mobile field so
                    // another send can be tried.
                    showProgress(false);
                    llPhoneOtpSignIn.setVisibility(View.GONE);

                    LogUtils.logDebug(logTag, "VolleyError- " + volleyError.getMessage());
                    etMobile.setEnabled(true);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("Version", "v1");
                    params.put("Ln", "ch");
                    return params;
                }
            };

            sr.setRetryPolicy(new DefaultRetryPolicy(
                    0,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "3636 Exception- " + e.getMessage());
        }
    }

    /**
     * Explains the serial identifier. On OK it starts OTGSerialNumberActivity with IsFromMileage
     * set to 2, but only when Utils reports USB host support; otherwise a toast says the device is
     * not supported.
     */
    public void showSerialDialog(Activity activity) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog starts with a transparent background and a full-size window. After show()
            // its attributes are copied and reset to full width and content height. Every dialog
            // in this activity uses this same window setup.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));
            tv_cancel.setText(getString(R.string.cancel));
            tv_dialog_title.setText(getString(R.string.title_serial_identifier));
            tv_dialog_content.setText(getString(R.string.msg_serial_identifier));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        if (Utils.isUsbHostSupported(context)) {
                            Intent intent = new Intent(activity, OTGSerialNumberActivity.class);
                            intent.putExtra("IsFromMileage", 2);
                            startActivity(intent);
                        } else {
                            Toast.makeText(activity, getString(R.string.msg_device_not_support), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });

            dialog.setContentView(view);
            // Touching outside does not dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), logTag + "2", e);
        }
    }

    /**
     * Used for updates that keep the same mobile number. Yes submits with an empty password, and
     * submitRegistration adds that password only when the email changed. dialogShown set here is
     * cleared again when submitRegistration starts.
     */
    private void showUpdateConfirmDialog(Activity activity) {
        try {
            dialogShown = true;
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_dialog_content.setText(getString(R.string.msg_confirm_update));
            tv_dialog_title.setText(getString(R.string.confirm));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();

                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        showProgress(true);
                        submitRegistration("");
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
            LogUtils.reportException(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Shown only when the mobile number changed in edit mode. Yes refuses an empty entry with a
     * toast and keeps the dialog open. Otherwise it dismisses the dialog and submits with the
     * typed password, which submitRegistration sends along with the new number.
     */
    private void showPasswordDialog(Activity activity) {
        try {
            dialogShown = true;
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_get_password, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            EditText et_password = (EditText) view.findViewById(R.id.et_password);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_dialog_content.setText(getString(R.string.msg_confirm_password_update));
            tv_dialog_title.setText(getString(R.string.confirm));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (et_password.getText().toString().length() < 1) {
                            Toast.makeText(activity, getString(R.string.msg_enter_password), Toast.LENGTH_SHORT).show();
                        } else {
                            dialog.dismiss();
                            showProgress(true);
                            submitRegistration(et_password.getText().toString());
                        }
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
            LogUtils.reportException(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, showing a toast and
     * returning false. Name and mobile are always checked. Every later check carries !isEdit, so
     * in edit mode the method returns true once those two pass.
     */
    private boolean validateInput() {
        // Special character validation
        Pattern specailCharPatten = Pattern.compile("[!@#$%^&*()\\-_=+{};:,<.>§~]", Pattern.CASE_INSENSITIVE);
        // UpperCase Validation
        Pattern UpperCasePatten = Pattern.compile("[A-Z]");
        // Lower Case Validation
        Pattern lowerCasePatten = Pattern.compile("[a-z]");
        // Digit Validation
        Pattern digitCasePatten = Pattern.compile("[0-9]");

        String passwordhere = etPassword.getText().toString();
        // The name is measured after trimming and must have at least 6 characters, so a name typed
        // as abcde with spaces around it fails with the minimum message.
        if (etUserName.getText().toString().trim().length() < 1) {
            Toast.makeText(activity, getString(R.string.msg_enter_user_name), Toast.LENGTH_SHORT).show();
            return false;
        } else if (etUserName.getText().toString().trim().length() < 6) {
            Toast.makeText(activity, getString(R.string.msg_enter_user_name_min), Toast.LENGTH_SHORT).show();
            return false;
        }
            else if (etMobile.getText().toString().trim().length() < 1) {
            Toast.makeText(activity, getString(R.string.msg_enter_mobile), Toast.LENGTH_SHORT).show();
            return false;
            } else if (etMobile.length() < 8 && etMobile.length() > 0) {
            Toast.makeText(activity, getString(R.string.msg_min_phone), Toast.LENGTH_SHORT).show();
                return false;
        } else if (etMobile.length() > 13 && etMobile.length() > 0) {
            Toast.makeText(activity, getString(R.string.msg_max_phone), Toast.LENGTH_SHORT).show();
                return false;
            } else if (passwordhere.length() < 1 && !isEdit) {
                Toast.makeText(activity, getString(R.string.msg_enter_password), Toast.LENGTH_SHORT).show();
                return false;
            } else if (passwordhere.length() < 6 && !isEdit) {
                Toast.makeText(activity, getString(R.string.msg_enter_valid_password), Toast.LENGTH_SHORT).show();
                return false;
            } else if (specailCharPatten.matcher(passwordhere).find() && UpperCasePatten.matcher(passwordhere).find() &&
                lowerCasePatten.matcher(passwordhere).find() && digitCasePatten.matcher(passwordhere).find() || isEdit) {
            // Confirmation must be present and match the password exactly, without trimming.
            if (etConfirmPassword.getText().toString().length() < 1 && !isEdit) {
                Toast.makeText(activity, getString(R.string.msg_enter_confirm_password), Toast.LENGTH_SHORT).show();
                return false;
            } else if (!passwordhere.equals(etConfirmPassword.getText().toString()) && !isEdit) {
                Toast.makeText(activity, getString(R.string.msg_password_not_match), Toast.LENGTH_SHORT).show();
                return false;
            } else if (etOtp.getText().length() < 1 && !isEdit) {
                Toast.makeText(context, getString(R.string.msg_enter_otp), Toast.LENGTH_SHORT).show();
                return false;
            } else if (etOtp.getText().length() < 6 && !isEdit) {
                Toast.makeText(context, getString(R.string.msg_valid_otp), Toast.LENGTH_SHORT).show();
                return false;
            } else if (!cbTermsPolicy.isChecked() && !isEdit) {
                Toast.makeText(activity, getString(R.string.msg_terms_privacy), Toast.LENGTH_SHORT).show();
                return false;
            } else if (serialPath.equals("") && !isEdit) {
                Toast.makeText(activity, getString(R.string.msg_sys_selection), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                return true;
            }
        } else {
            // After the rules dialog, control falls through to the final return false.
            showPasswordValidationDialog();
        }
        return false;
    }

    /**
     * A single-button notice that describes the password rules; the cancel button is hidden, so OK
     * is the only one.
     */
    private void showPasswordValidationDialog() {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));
            tv_dialog_content.setText(getString(R.string.msg_enter_password_validation));
            tv_dialog_title.setText(getString(R.string.title_valid_password));

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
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
            LogUtils.reportException(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Clears any typed code first, so a code from the earlier send is not submitted. Builds the
     * same URL shape as sendOtp from the resend base. Status 1 restarts a full countdown and hides
     * the button, status 8 logs out with the server message, and any other status shows a toast.
     */
    private void resendOtp() {
        etOtp.setText("");
        String mobileNo = etMobile.getText().toString().trim().replace(" ", "");
        LogUtils.logDebug(logTag, "Resend OTP url- " + AppConstants.RESEND_OTP_LIGHT_URL + countryCodePicker.getSelectedCountryCode() + mobileNo);
        showProgress(true);
        StringRequest sr = new StringRequest(Request.Method.POST, AppConstants.RESEND_OTP_LIGHT_URL + countryCodePicker.getSelectedCountryCode() + mobileNo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(logTag, "Resend OPT response- " + response);
                showProgress(false);
                try {
                    PhoneOtpResponse sendOTPModel = new Gson().fromJson(response, PhoneOtpResponse.class);
                    if (sendOTPModel.statusCode == 1) {
                        llPhoneOtpSignIn.setVisibility(View.VISIBLE);
                        otpCountdownMillis = 2 * 60 * 1000;
                        startOtpTimer(tvTimer);
                        tvResendOtp.setVisibility(View.GONE);
                    } else if (sendOTPModel.statusCode == 8) {
                        Utils.logoutWithMessage(activity, sendOTPModel.msg);
                    } else {
                        Toast.makeText(context, sendOTPModel.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogUtils.reportException(getApplicationContext(), logTag + "39", e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed resend hides the OTP container; the mobile field keeps its current
                // state.
                llPhoneOtpSignIn.setVisibility(View.GONE);
                LogUtils.logDebug(logTag, "123 / VolleyError- " + error.getMessage());
                showProgress(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Version", "v1");
                params.put("Ln", "ch");
                return params;
            }
        };
        // Same policy as sendOtp: 0 ms initial timeout and one retry.
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(sr);
    }

    /**
     * Adapter that shows company names in a list.
     */
    public class ListAdapter extends ArrayAdapter<CompanyDetails> {
        /**
         * Holds the same list that was passed to the ArrayAdapter constructor, so getView reads
         * the entries the adapter counts.
         */
        ArrayList<CompanyDetails> aryCompany = new ArrayList<>();


        public ListAdapter(Context context, ArrayList<CompanyDetails> ary) {
            // Resource id 0 is passed because getView inflates item_company itself and does not
            // use ArrayAdapter's default row view.
            super(context, 0, ary);
            this.aryCompany = ary;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item
            String data = aryCompany.get(position).name;
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_company, parent, false);
            }
            // Lookup view for data population
            TextView tvCountryName = (TextView) convertView.findViewById(R.id.tv_option_name);
            // Populate the data into the template view using the data object
            tvCountryName.setText(data);
            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Builds one multipart request for either sign-up or profile update. dialogShown is cleared
     * first, so a timeout on this attempt may offer the retry dialog once. In edit mode only
     * changed fields are sent. Changing just the mobile sends countryCode, iso_code, mobile and
     * password. Changing just the email sends email and an empty password. Changing neither sends
     * no form fields.
     */
    private void submitRegistration(final String strPassword) {
        dialogShown = false;
        String url;
        HashMap<String, String> params = new HashMap<>();
        String mobileNo = etMobile.getText().toString().trim().replace(" ", "");
        if (isEdit) {
            url = AppConstants.UPDATE_PROFILE_URL;
            // The raw field text is compared with the stored profile, so adding or removing a
            // space counts as a change. The values sent are trimmed, or for the mobile have their
            // spaces removed.
            if (!etMobile.getText().toString().equals(profile.data.get(0).mobile)
                    || !etEmail.getText().toString().equals(profile.data.get(0).email)) {
                if (!etMobile.getText().toString().equals(profile.data.get(0).mobile)) {
                    params.put("countryCode", countryCodePicker.getSelectedCountryCode());
                    params.put("iso_code", countryCodePicker.getSelectedCountryNameCode());
                    params.put("mobile", mobileNo);
                }
                if (!etEmail.getText().toString().equals(profile.data.get(0).email)) {
                    params.put("email", etEmail.getText().toString().trim());
                }
                params.put("password", strPassword);
            }
        }
        else {
            // Sign-up sends the untrimmed name, an empty FCM token, the country and ISO codes, the
            // password, the mobile without spaces, the trimmed OTP and a fixed app type. Email is
            // added only when the field is not empty.
            url = AppConstants.SIGNUP_URL;
            params.put("name", etUserName.getText().toString());
            params.put("deviceFcmToken", "");
            params.put("countryCode", countryCodePicker.getSelectedCountryCode());
            params.put("iso_code", countryCodePicker.getSelectedCountryNameCode());
            params.put("password", strPassword);
            params.put("mobile", mobileNo);
            params.put("otp", etOtp.getText().toString().trim());

            if (!etEmail.getText().toString().equals("")) {
                params.put("email", etEmail.getText().toString().trim());
            }
            params.put("appType", "vtscanlitech");
        }

        // The file goes under the system_file key only when the path is non-empty and the file
        // still exists; otherwise the request is sent without it.
        HashMap<String, File> fileParams = new HashMap<String, File>();
        if (Utils.isValidString(serialPath)) {
            File file = new File(serialPath);
            if (file.exists())
                fileParams.put("system_file", file);
        }

        // Same version, app version and language headers as loadCompanies.
        Map<String, String> header = new HashMap<>();
        header.put("Version", "v1");
        header.put("app_version", "" + Utils.getAppVersionName(context));
        header.put("Ln", "ch");
        // Only updates carry the auth token from the stored profile.
        if (isEdit) {
            header.put("Auth-Token", profile.data.get(0).authToken);
        }

        MultipartRequest mMultipartRequest = new MultipartRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgress(false);
                // Only a timeout offers a retry, and only when no dialog that sets dialogShown has
                // appeared since this submission began. Other errors just hide the progress
                // dialog.
                if (error instanceof TimeoutError) {
                    if (!dialogShown) {
                        showRetryDialog(activity, strPassword);
                    }
                }
            }
        }, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtils.logDebug(logTag, "555 Register- " + response);
                try {
                    if (isEdit) {
                        showProgress(false);
                        LoginResponse loginModel = new Gson().fromJson(response, LoginResponse.class);
                        // On success the new login model is saved, three broadcasts announce the
                        // change, the cache directory is trimmed if it exists, and the screen
                        // closes. Status 99 shows an error dialog, 8 logs out with the server
                        // message, and anything else shows a toast.
                        if (loginModel.statusCode == 1) {
                            Utils.saveLoginModel(context, loginModel);
                            Toast.makeText(activity, loginModel.msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction("REFRESH_PROFILE");
                            Bundle extras = new Bundle();
                            extras.putString("REFRESH", "REFRESH");
                            intent.putExtras(extras);
                            sendBroadcast(intent);

                            extras = new Bundle();
                            extras.putString("update_data", "update_data");
                            intent = new Intent();
                            intent.setAction("ACTION_IMPORT_EXPORT");
                            intent.putExtras(extras);
                            sendBroadcast(intent);

                            extras = new Bundle();
                            extras.putString("update_data", "update_data");
                            intent = new Intent();
                            intent.setAction("COUNT_NOTIFICATION");
                            intent.putExtras(extras);
                            sendBroadcast(intent);

                            // The cache is trimmed only when the directory exists.
                            File cacheDir = Utils.cacheDir;
                            if (cacheDir.exists()) {
                                Utils.trimCache(cacheDir);
                            }

                            finish();
                        } else if (loginModel.statusCode == 99) {
                            Utils.showErrorDialog(activity, loginModel.msg);
                        } else if (loginModel.statusCode == 8) {
                            Utils.logoutWithMessage(activity, loginModel.msg);
                        } else {
                            Toast.makeText(activity, loginModel.msg, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showProgress(false);
                        IdResponse2 registerModel = new Gson().fromJson(response, IdResponse2.class);
                        // A successful sign-up stores a true boolean preference keyed by the typed
                        // user name, then shows the success dialog, whose OK button closes the
                        // screen.
                        if (registerModel.statusCode == 1) {
                            Utils.putBooleanPref(context, etUserName.getText().toString(), true);
                            showRegisterSuccessDialog(activity);
                        } else if (registerModel.statusCode == 99) {
                            Utils.showErrorDialog(activity, registerModel.msg);
                        } else {
                            Toast.makeText(activity, registerModel.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JsonSyntaxException e) {
                    LogUtils.reportException(getApplicationContext(), logTag, e);
                }
            }
        }, fileParams, params, header);

        // 20000 ms timeout and zero retries, so a slow server reaches the error listener as a
        // TimeoutError, and from there the user can retry through the dialog.
        mMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(mMultipartRequest);
    }

    /**
     * Marks dialogShown so a late timeout cannot stack a retry dialog on top. Cancel is hidden,
     * leaving OK, which dismisses the dialog and finishes the activity.
     */
    public void showRegisterSuccessDialog(final Activity context) {
        try {
            dialogShown = true;
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setVisibility(View.GONE);
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));
            tv_dialog_content.setText(getString(R.string.msg_register_success));
            tv_dialog_title.setText(getString(R.string.title_register_success));

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        finish();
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
            LogUtils.reportException(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Unregisters the receiver and cancels any running countdown so neither of them touches views
     * after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSerialReceiver();
        if (otpTimer != null) {
            otpTimer.cancel();
        }
    }

    /**
     * Accepts a file only when both serial_path and serial_file_name are present. It stores the
     * path and shows the name and the remove icon, and in edit mode also shows the update button
     * and the file note. Errors are reported with the key suffix 8.
     */
    private BroadcastReceiver serialReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_REGISTER")) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    try {
                        if (extras.containsKey("serial_path") &&
                                extras.containsKey("serial_file_name")) {
                            tvSerialFileName.setText(extras.getString("serial_file_name"));
                            serialPath = extras.getString("serial_path");
                            tvSerialFileName.setVisibility(View.VISIBLE);
                            ivRemoveFile.setVisibility(View.VISIBLE);
                            if (isEdit) {
                                tvSignUp.setVisibility(View.VISIBLE);
                                tvFileNote.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.reportException(getApplicationContext(), logTag + "8", e);
                    }
                }
            }
        }
    };

    /**
     * Registration errors are swallowed so onCreate continues either way.
     */
    private void registerSerialReceiver() {
        try {
            registerReceiver(serialReceiver, new IntentFilter("ACTION_REGISTER"));
        } catch (Exception e) {
        }
    }

    /**
     * Errors are swallowed; unregisterReceiver throws IllegalArgumentException when the receiver
     * is not registered.
     */
    private void unregisterSerialReceiver() {
        try {
            unregisterReceiver(serialReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Set by the confirmation, password, success and retry dialogs and cleared when
     * submitRegistration starts. The timeout handler shows a retry dialog only while it is false.
     */
    boolean dialogShown = false;
    /**
     * Retry re-reads the form fields but reuses the password of the failed attempt. Its call to
     * submitRegistration clears dialogShown again, so the new attempt can also offer one retry.
     */
    public void showRetryDialog(Activity context, final String strPassword) {
        try {
            dialogShown = true;
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = context.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.cancel));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.retry));
            tv_dialog_content.setText(getString(R.string.msg_time_out));
            tv_dialog_title.setText(getString(R.string.title));

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                        showProgress(true);
                        submitRegistration(strPassword);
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
            LogUtils.reportException(getApplicationContext(), logTag, e);
        }
    }

    /**
     * Creates the progress dialog on first use and reuses it afterwards, reapplying the loader
     * colour parsed from a hex string on every show. Hiding before any show does nothing, and any
     * exception is only logged.
     */
    private void showProgress(boolean show) {
        try {
            if (show) {
                if (progressDialog == null)
                    progressDialog = new MaterialProgressDialog(activity);

                int color = Color.parseColor("#009fe3");
                progressDialog.setLoaderColor(color);
                progressDialog.run();
            } else {
                if (progressDialog != null)
                    progressDialog.ClosePD();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shows the bundled privacy policy HTML from the app's assets in a WebView, titled with the
     * given text. The close icon dismisses it; touching outside does not.
     */
    private void showPrivacyPolicyDialog(Activity activity, String tittle) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

            View view = activity.getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
            TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);

            WebView webview = (WebView) view.findViewById(R.id.webview);
            // Links load in the same WebView, so following one stays inside the dialog instead of
            // handing the link to another app.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });

            webview.loadUrl("file:///android_asset/privacy_policy_asian.html");

            tv_dialog_title.setText(tittle);

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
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
            LogUtils.reportException(getApplicationContext(), logTag, e);
        }
    }
}
