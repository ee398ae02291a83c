package etop.com.sample;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

/**
 * First-run screen opened by SplashActivity while the "is_first" preference is false. It explains
 * the runtime permissions and asks for them all at once. Whatever the answer, "is_first" is set to
 * true and the login screen opens, so this screen is shown only once.
 */
public class PermissionActivity extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "PermissionActivity";
    private static final int PERMISSION_REQUEST_CODE = 101;

    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    Context context;
    Activity activity;
    TextView continueButton;
    PermissionRequester permissionRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        context = this;
        activity = this;
        permissionRequester = new PermissionRequester(activity, PERMISSION_REQUEST_CODE);
        continueButton = (TextView) findViewById(R.id.tv_continue);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == continueButton) {
            // True when everything is already granted (or before Android M); otherwise the
            // answer arrives in onRequestPermissionsResult.
            if (permissionRequester.checkAndRequestPermissions(PERMISSIONS)) {
                goToLogin();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Granted or not, the app goes on; screens that need a permission ask again.
            goToLogin();
        }
    }

    private void goToLogin() {
        try {
            Utils.putBooleanPref(context, "is_first", true);
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }
}
