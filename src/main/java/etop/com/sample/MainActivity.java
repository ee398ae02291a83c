/*
 * Runs the home screen: it wires its views to other screens, keeps a notification badge up to date
 * and shows dialogs for a saved push message and the privacy policy. onCreate fills default
 * preferences and four field templates only when they are empty, creates folders on external
 * storage, asks for storage, location and camera permissions when any is missing, and checks
 * location settings while the "is_first_time" flag is still true. A broadcast receiver, registered
 * in onCreate and unregistered in onDestroy, updates the badge and the mileage button from
 * outside. onResume refreshes the badge, starts the push service and trims the cache folder;
 * leaving needs two back presses within two seconds.
 */
package etop.com.sample;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.vtscan.asian.chinese.R;

import etop.com.sample.model.LoginResponse;
import etop.com.sample.model.MetaDataField;
import etop.com.sample.model.PositionedItem;
import etop.com.sample.model.PushModel;
import etop.com.sample.pusher.PusherNotification;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * Class for get main information.
 */

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both fields hold this same activity once onCreate runs; views and helpers use them, so
     * nothing may call them before onCreate sets them.
     */
    Context context;
    Activity activity;
    //Views
    ImageView logoView;
    ImageView profileView;
    ImageView settingView;
    ImageView helpView;
    FrameLayout notificationLayout;
    LinearLayout mainLayout;                      //Layout Style for Main Layout.
    LinearLayout scanCarLayout;                   //Layout Style for Scan Car Layout.
    LinearLayout scanRecordLayout;                //Layout Style for Scan Record Layout.
    LinearLayout checkMileageLayout;              //Layout Style for Check Mileage Layout.
    TextView notificationCountView;
    TextView appNameView, versionView;
    TextView privacyPolicyView;
    TextView poweredByView;
    LoginResponse storedData;                     //All stored pref as model
    /**
     * Request code for the camera request sent from the scan button. onRequestPermissionsResult
     * reacts only to this code, so the request with code 97 from onCreate gets no follow-up here.
     */
    private final int cameraRequestCode = 1001;
    private String tag = MainActivity.class.getSimpleName();
    /**
     * True for two seconds after the first back press; onBackPressed exits only while it is set.
     */
    private boolean backPressedOnce = false;
    /**
     * Receiver instance
     */
    private BroadcastReceiver countReceiver = new BroadcastReceiver() {
        // Handles "COUNT_NOTIFICATION" broadcasts. An intent can carry both extras: "SET"
        // refreshes the badge and "update_data" refreshes the mileage button, so one broadcast may
        // do both. Intents of other actions are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("COUNT_NOTIFICATION")) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        if (bundle.containsKey("SET")) {
                            updateNotificationCount();
                        }
                        if (bundle != null && bundle.containsKey("update_data")) {
                            updateMileageButton();
                        }
                    }
                }
            }
        }
    };

    /**
     * Setup order matters: bindViews must run before registerNotificationReceiver and
     * setClickListeners, because the receiver and the listeners act on the bound views. A
     * broadcast that arrives before binding would reach a null badge view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = MainActivity.this;
        activity = MainActivity.this;
        bindViews();
        registerNotificationReceiver();
        setClickListeners();

        // Each default below is written only while its preference is empty, so a value the user
        // picked elsewhere is never overwritten on later launches. Only the general "sorting" key
        // defaults to ascending; the four list-specific keys default to descending.
        if (Utils.getStringPref(context, "mileage_unit", "").equals("")) {
            Utils.putStringPref(context, "mileage_unit", "Km");
        }

        if (Utils.getStringPref(context, "sorting_mileage", "").equals("")) {
            Utils.putStringPref(context, "sorting_mileage", "descending");
        }
        if (Utils.getStringPref(context, "sorting_scan_info", "").equals("")) {
            Utils.putStringPref(context, "sorting_scan_info", "descending");
        }
        if (Utils.getStringPref(context, "sorting_sniff", "").equals("")) {
            Utils.putStringPref(context, "sorting_sniff", "descending");
        }

        if (Utils.getStringPref(context, "sorting_db", "").equals("")) {
            Utils.putStringPref(context, "sorting_db", "descending");
        }
        if (Utils.getStringPref(context, "sorting", "").equals("")) {
            Utils.putStringPref(context, "sorting", "ascending");
        }
        // An empty "table_name" marks a first run, because initTemplates writes it while it builds
        // the four default templates. Clearing that key would rebuild and save the templates
        // again.
        if (Utils.getStringPref(context, "table_name", "").equals("")) {
            initTemplates();
        }
        if (!hasAllPermissions()) {
            requestStoragePermissions(97);
        }
        // The device's Android ID is read once and kept in preferences; after that the stored copy
        // is reused as it is.
        if (Utils.getStringPref(context, "android_id", "").equals("")) {
            String m_androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            Utils.putStringPref(context, "android_id", m_androidId);
        }


        // A launch from a push notification clears the saved notification first and then opens the
        // notification list on top of this screen.
        if (getIntent().hasExtra("fromPush")) {
            Utils.saveLastNotification(context, null);
            Intent intent = new Intent(context, NotificationActivity.class);
            startActivity(intent);
        }

        PushModel pushModel = Utils.getLastNotification(context);
        if (pushModel != null) {
            showPushDialog(activity, pushModel);
        }

        // The location settings check repeats on every launch until the flag turns false. Only the
        // RESOLUTION_REQUIRED branch of requestLocationSettings sets it, so a device whose
        // settings already pass is checked again next time.
        if (Utils.getBooleanPref(activity, "is_first_time", true)) {
            requestLocationSettings(context);
        }
    }

    /**
     * Shows a saved push message once: the saved copy is cleared before the dialog is built. The
     * dialog cannot be dismissed by back or by an outside tap, only by OK, which closes it and
     * opens NotificationActivity. Any exception while building it is reported through LogUtils,
     * not thrown.
     */
    public void showPushDialog(Activity context, final PushModel pushModel) {
        try {
            Utils.saveLastNotification(context, null);
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_last_notification, null);
            final TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            final TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.ok));
            tv_dialog_content.setText(pushModel.message);
            tv_dialog_title.setText(pushModel.name);
            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        Intent intent = new Intent(context, NotificationActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        LogUtils.logDebug(tag, e.getMessage());
                    }
                }
            });

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // These attributes are set after show() and replace the earlier MATCH_PARENT height
            // with WRAP_CONTENT. The dialog ends up full width and only as tall as its content.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), tag, e);
        }
    }

    /**
     * Method to set initial data.
     */
    private void initTemplates() {
        // Templates are saved as a list after the loop; each template's fields are saved during
        // the loop under its title. Both are needed for a complete template set.
        ArrayList<PositionedItem> aryTempData = new ArrayList<PositionedItem>();
        // Four templates, "Template1" to "Template4", one for each template table. The first is
        // named "VIN"; the others are "Template_1" to "Template_3".
        for (int index = 0; index < 4; index++) {
            PositionedItem templateModel = new PositionedItem();
            templateModel.position = index;
            templateModel.title = "Template" + (index + 1);
            if (index == 0) {
                templateModel.name = "VIN";
            } else {
                templateModel.name = "Template_" + index;
            }
            aryTempData.add(templateModel);
            // Only the first pass writes these two keys, because after that they are no longer
            // empty. The result is "table_name" = "Template1" and "table_folder_name" = "VIN",
            // which makes the first template the active one.
            if (Utils.getStringPref(context, "table_name", "").equals("")) {
                Utils.putStringPref(context, "table_name", templateModel.title);
            }
            if (Utils.getStringPref(context, "table_folder_name", "").equals("")) {
                Utils.putStringPref(context, "table_folder_name", templateModel.name);
            }

            ArrayList<MetaDataField> aryMetaDataField = new ArrayList<MetaDataField>();
            MetaDataField metaDataFieldModel = new MetaDataField();
            metaDataFieldModel.fieldName = getString(R.string.vin);
            metaDataFieldModel.option = 1;
            metaDataFieldModel.line = 1;
            metaDataFieldModel.position = 0;
            metaDataFieldModel.isVisible = 1;
            metaDataFieldModel.isDelete = 1;
            aryMetaDataField.add(metaDataFieldModel);

            metaDataFieldModel = new MetaDataField();
            metaDataFieldModel.fieldName = getString(R.string.year);
            metaDataFieldModel.option = 1;
            metaDataFieldModel.line = 0;
            metaDataFieldModel.position = 1;
            metaDataFieldModel.isVisible = 1;
            if (index == 0) {
                metaDataFieldModel.isDelete = 1;
            } else {
                metaDataFieldModel.isDelete = 2;
            }

            aryMetaDataField.add(metaDataFieldModel);

            metaDataFieldModel = new MetaDataField();
            metaDataFieldModel.fieldName = getString(R.string.make);
            metaDataFieldModel.option = 1;
            metaDataFieldModel.line = 1;
            metaDataFieldModel.position = 2;
            metaDataFieldModel.isVisible = 1;
            if (index == 0) {
                metaDataFieldModel.isDelete = 1;
            } else {
                metaDataFieldModel.isDelete = 2;
            }
            aryMetaDataField.add(metaDataFieldModel);


            metaDataFieldModel = new MetaDataField();
            metaDataFieldModel.fieldName = getString(R.string.brand);
            metaDataFieldModel.option = 1;
            metaDataFieldModel.line = 1;
            metaDataFieldModel.isVisible = 1;
            metaDataFieldModel.position = 3;
            if (index == 0) {
                metaDataFieldModel.isDelete = 1;
            } else {
                metaDataFieldModel.isDelete = 2;
            }
            aryMetaDataField.add(metaDataFieldModel);


            metaDataFieldModel = new MetaDataField();
            metaDataFieldModel.fieldName = getString(R.string.model);
            metaDataFieldModel.option = 1;
            metaDataFieldModel.line = 1;
            metaDataFieldModel.position = 4;
            metaDataFieldModel.isVisible = 1;
            if (index == 0) {
                metaDataFieldModel.isDelete = 1;
            } else {
                metaDataFieldModel.isDelete = 2;
            }
            aryMetaDataField.add(metaDataFieldModel);

            MetaDataField metaDataFieldModel1 = new MetaDataField();
            metaDataFieldModel1.fieldName = getString(R.string.mileage);
            metaDataFieldModel1.option = 1;
            metaDataFieldModel1.line = 0;
            metaDataFieldModel1.position = 5;
            metaDataFieldModel1.isVisible = 1;
            if (index == 0) {
                metaDataFieldModel1.isDelete = 1;
            } else {
                metaDataFieldModel1.isDelete = 2;
            }
            aryMetaDataField.add(metaDataFieldModel1);

            // The six fields, VIN through mileage at positions 0 to 5, are saved under the
            // template title. The first title is the value stored in "table_name" above.
            Utils.saveCoupleListWithLabel(activity, aryMetaDataField, templateModel.title);
        }
        Utils.saveTemplateList(activity, aryTempData);
    }

    /**
     * Method to set click listeners for all views.
     */
    private void setClickListeners() {
        // All eight clickable views share this activity as their listener; onClick tells them
        // apart by identity. A new clickable view needs a line here and a branch there.
        helpView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        profileView.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        scanCarLayout.setOnClickListener(this);
        scanRecordLayout.setOnClickListener(this);
        checkMileageLayout.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
    }

    /**
     * Method to bind layout views with object. In addition, it creates the
     * app folders on external storage.
     */
    private void bindViews() {
        logoView = (ImageView) findViewById(R.id.iv_logo);
        logoView.setImageResource(R.drawable.ic_logo_scan);
        mainLayout = (LinearLayout) findViewById(R.id.ll_main);
        appNameView = (TextView) findViewById(R.id.tv_app_name);
        profileView = (ImageView) findViewById(R.id.iv_profile);
        settingView = (ImageView) findViewById(R.id.iv_setting);
        helpView = (ImageView) findViewById(R.id.iv_help);
        notificationLayout = (FrameLayout) findViewById(R.id.fl_notification);
        notificationCountView = (TextView) findViewById(R.id.tv_noti_count);
        scanCarLayout = (LinearLayout) findViewById(R.id.ll_scan_car);
        scanRecordLayout = (LinearLayout) findViewById(R.id.ll_scan_record);
        checkMileageLayout = (LinearLayout) findViewById(R.id.ll_check_mileage);
        TextView tv_upload = (TextView) findViewById(R.id.tv_upload);
        ImageView iv_upload = (ImageView) findViewById(R.id.iv_upload);
        versionView = (TextView) findViewById(R.id.tv_version);
        privacyPolicyView = (TextView) findViewById(R.id.tv_privacy_policy);
        poweredByView = (TextView) findViewById(R.id.tv_powered_by);

        // Sets up the mileage button as soon as its view is bound, before the first broadcast can
        // trigger it again.
        updateMileageButton();
        String versionName = "1.29";
        versionView.setText("Version " + versionName);
        poweredByView.setVisibility(View.VISIBLE);
        iv_upload.setImageResource(R.drawable.mileage_check);
        String setText = getString(R.string.diagnostic_need_device);
        SpannableString ss1 = new SpannableString(setText);
        // Characters 0 to 5 of the resource text keep full size and the rest is drawn at 60
        // percent. For a 20-character text, indexes 6 to 19 shrink. Any translation of this string
        // must have at least six characters, or setSpan throws because the start index would pass
        // the end.
        ss1.setSpan(new RelativeSizeSpan(0.6f), 6, setText.length(), 0);
        tv_upload.setText(ss1);

        // Builds a "VTScan" folder at the external storage root with five subfolders. mkdirs also
        // creates missing parents, and folders that already exist are left alone. Any failure,
        // such as storage being unavailable, is only logged, so the screen still opens.
        try {
            File directoryCombo = new File(Environment.getExternalStorageDirectory() + "/VTScan/");
            if (!directoryCombo.exists()) {
                directoryCombo.mkdirs();
            }
            File subFolder = new File(directoryCombo, "DB File");
            if (!subFolder.exists()) {
                subFolder.mkdirs();
            }
            subFolder = new File(directoryCombo, "Car Info");
            if (!subFolder.exists()) {
                subFolder.mkdirs();
            }
            subFolder = new File(directoryCombo, "Mileage");
            if (!subFolder.exists()) {
                subFolder.mkdirs();
            }
            subFolder = new File(directoryCombo, "OTA");
            if (!subFolder.exists()) {
                subFolder.mkdirs();
            }
            subFolder = new File(directoryCombo, "config");
            if (!subFolder.exists()) {
                subFolder.mkdirs();
            }
        } catch (Exception e) {
            LogUtils.logDebug(tag, "5656 2 Exception- " + e.getMessage());
        }
    }

    /**
     * Method for update mileage button
     */
    private void updateMileageButton() {
        // Reloads the stored login model into storedData on each call. The mileage button is
        // always given its border background and enabled, whatever that model holds.
        storedData = Utils.getLoginModel(context);
        checkMileageLayout.setBackgroundResource(R.drawable.bg_border);
        checkMileageLayout.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // Views are matched by reference, so each branch depends on the field that bindViews
        // assigned. A tap on any other view does nothing.
        if (view == profileView) {
            startActivity(new Intent(context, MyProfileActivity.class));
        } else if (view == notificationLayout) {
            startActivity(new Intent(context, NotificationActivity.class));
        } else if (view == settingView) {
            Intent intent = new Intent(context, ExportImportActivity.class);
            startActivity(intent);
        } else if (view == helpView) {
            startActivity(new Intent(context, HelpScanActivity.class));

        } else if (view == scanCarLayout) {

            // With camera permission, the VIN scanner opens at once. Without it, camera and both
            // storage permissions are requested under cameraRequestCode, and
            // onRequestPermissionsResult opens the scanner with the same "IsCamera" false extra.
            // The two paths must stay in step.
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, cameraRequestCode);
            } else {
                Intent intent = new Intent(context, ScanVINActivity.class);
                intent.putExtra("IsCamera", false);
                startActivity(intent);
            }
        } else if (view == scanRecordLayout) {
            startActivity(new Intent(context, ExportDataActivity.class));
        } else if (view == checkMileageLayout) {
            // Opens the same screen as the scan-record button; only the "isCheckMileage" extra set
            // to true tells them apart.
            Intent intent = new Intent(context, ExportDataActivity.class);
            intent.putExtra("isCheckMileage", true);
            startActivity(intent);
        } else if (view == privacyPolicyView) {
            showPrivacyPolicy(activity, getString(R.string.privacy_policy));
        }
    }

    /**
     * Shows the privacy policy HTML bundled in the app assets inside a WebView dialog. Links open
     * in the same WebView. An outside tap does not close the dialog, but back and the close icon
     * do. Exceptions are reported through LogUtils.
     */
    private void showPrivacyPolicy(Activity context, String title) {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(context));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = context.getLayoutInflater().inflate(R.layout.dialog_privacy_policy, null);
            final TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            final ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
            final WebView webview = (WebView) view.findViewById(R.id.webview);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return false;
                }
            });

            webview.loadUrl("file:///android_asset/privacy_policy_asian.html");
            tv_dialog_title.setText(title);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(tag, e.getMessage());
                    }
                }
            });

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
            LogUtils.reportException(getApplicationContext(), tag, e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only grantResults[0] is checked, which is CAMERA, the first entry of the scan-button
            // request. If camera access is still missing, it asks again for camera alone;
            // otherwise it opens the scanner. A denial or an empty result array does nothing.
            case cameraRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity,
                                new String[]{Manifest.permission.CAMERA}, cameraRequestCode);
                    } else {
                        Intent intent = new Intent(context, ScanVINActivity.class);
                        intent.putExtra("IsCamera", false);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Asks for write storage, read storage, fine location and camera under the caller's request
     * code. The same request goes out whichever of the rationale checks matches, or none of them.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void requestStoragePermissions(final int permission_constant) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                    permission_constant);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                    permission_constant);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                    permission_constant);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                    permission_constant);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                    permission_constant);
        }
    }

    /**
     * Below API 23, permissions are granted at install time, so the method returns true. From API
     * 23 on, the four permissions are checked in order and the first missing one gives false. For
     * example, if storage is granted but fine location is not, the result is false.
     */
    public boolean hasAllPermissions() {
        boolean isCheck;
        if (Build.VERSION.SDK_INT < 23) {
            isCheck = true;
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            isCheck = false;
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            isCheck = false;
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isCheck = false;
        } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            isCheck = false;
        } else {
            isCheck = true;
        }

        return isCheck;
    }

    @Override
    public void onBackPressed() {
        // A second press inside the two-second window clears the saved notification and exits. A
        // first press only arms the flag and shows a hint. A Handler on the main thread clears the
        // flag after 2000 ms, so a press 2.5 seconds after the first counts as a first press
        // again.
        if (backPressedOnce) {
            Utils.saveLastNotification(context, null);
            super.onBackPressed();
            return;
        }

        backPressedOnce = true;
        Toast.makeText(context, getString(R.string.press_back_twice), Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Register receiver instance
     **/
    public void registerNotificationReceiver() {
        // Registered in onCreate and removed in onDestroy. The two calls must stay paired, because
        // registering again without removing leaves a second copy of the receiver active.
        IntentFilter intentFilter = new IntentFilter("COUNT_NOTIFICATION");
        registerReceiver(countReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the screen returns, since notifications may have been read
        // or received while it was hidden. The push service is started on every resume.
        updateNotificationCount();
        startService(new Intent(context, PusherNotification.class));
        // Trims the cache directory held in Utils.cacheDir, but only when it exists.
        final File file = Utils.cacheDir;
        if (file.exists())
            Utils.trimCache(file);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNotificationReceiver();
    }

    /**
     * UnRegister the receiver instance
     **/
    public void unregisterNotificationReceiver() {
        unregisterReceiver(countReceiver);
    }

    /**
     * Update notification count.
     */
    private void updateNotificationCount() {
        // The badge shows the number of stored notification IDs. For example, three IDs show "3".
        // A null or empty list hides the badge.
        ArrayList<String> aryIdList = Utils.getNotificationIds(context);
        if (aryIdList != null && aryIdList.size() > 0) {
            int count = aryIdList.size();
            if (count > 0) {
                notificationCountView.setVisibility(View.VISIBLE);
                notificationCountView.setText("" + count);
            } else {
                notificationCountView.setVisibility(View.GONE);
            }
        } else {
            notificationCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks whether location settings meet a high-accuracy request with a 10-second interval and
     * a 5-second fastest interval. The client is disconnected as soon as the result arrives. If
     * the settings already pass, nothing happens.
     */
    private void requestLocationSettings(Context context) {
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new
                LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(false);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    // The flag is cleared before the system dialog is shown, so a later launch
                    // does not ask again, whether the user accepts or refuses. The request code
                    // 100 comes back to onActivityResult, which only passes it to the superclass.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Utils.putBooleanPref(activity, "is_first_time", false);
                            // Ask the user to change the location settings.
                            status.startResolutionForResult(MainActivity.this, 100);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
