/*
 * Shows a splash screen, then routes the user according to two saved preferences. On a device that
 * Utils.isRooted reports as rooted, it instead shows a note, posts one device report and does not
 * navigate onward. The delayed runnable opens PermissionActivity until "is_first" is set, then
 * MainActivity or LoginActivity depending on "is_login". onStop cancels the pending runnable and
 * onRestart reposts it, so leaving the screen pauses navigation instead of launching an activity
 * in the background.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.vtscan.asian.chinese.R;

import etop.com.sample.utils.AppConstants;
import etop.com.sample.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {
    Context context;
    TextView rootNoteTextView;
    ImageView logoImageView;
    Activity activity;
    private final Handler handler = new Handler();
    /**
     * Stays null on rooted devices, so onRestart posts nothing there.
     */
    private Runnable splashRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        context = this;
        activity = this;
        rootNoteTextView = (TextView) findViewById(R.id.tv_root_note);
        logoImageView = (ImageView) findViewById(R.id.iv_logo);
        logoImageView.setImageResource(R.drawable.ic_logo_scan);
        if (Utils.isRooted()) {
            rootNoteTextView.setVisibility(View.VISIBLE);
            registerDevice();
        } else {
            logoImageView.setVisibility(View.VISIBLE);
            splashRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent intent;
                    if (!Utils.getBooleanPref(context, "is_first", false)) {
                        intent = new Intent(SplashActivity.this.context, PermissionActivity.class);
                    } else {
                        if (Utils.getBooleanPref(context, "is_login", false)) {
                            intent = new Intent(SplashActivity.this.context, MainActivity.class);
                        } else {
                            intent = new Intent(SplashActivity.this.context, LoginActivity.class);
                        }
                    }
                    startActivity(intent);
                    finish();
                }
            };
            // Navigation happens after 2500 ms, and the splash finishes itself once the next
            // activity is started.
            handler.postDelayed(splashRunnable, 2500);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(splashRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (splashRunnable != null) {
            // Restarts the full 2500 ms rather than the remainder: leaving after 2 s and coming
            // back waits another 2.5 s.
            handler.postDelayed(splashRunnable, 2500);
        }
    }

    /**
     * Sends device details as form parameters in a POST through the shared request queue; both the
     * response and any error are ignored.
     */
    private void registerDevice() {

        StringRequest req = new StringRequest(Request.Method.POST, AppConstants.ADD_ALERT_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The Android ID identifies the device; the model and manufacturer are joined as
                // "model : manufacturer".
                params.put("device_id", Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                params.put("device_name", Build.MODEL + " : " + Build.MANUFACTURER);
                params.put("os", "android");
                params.put("sdk", String.valueOf(android.os.Build.VERSION.SDK_INT));
                params.put("country", "" + getApplicationContext().getResources().getConfiguration().locale.getDisplayCountry());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Version", "v1");
                headers.put("app_version", "" + Utils.getAppVersionName(context));
                headers.put("Ln", "ch");
                return headers;
            }
        };
        // 20-second timeout, zero retries and a backoff multiplier of 1, so the request is
        // attempted exactly once.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1f));
        MyApplication.getInstance().addToRequestQueueWithDefaultTag(req);
    }


}
