/*
 * Application subclass that keeps a static reference to itself, set in onCreate, and shares one
 * lazily created Volley RequestQueue and one reused Toast. Requests are tagged with a caller tag
 * or the class's simple name, so cancelAll can drop them as a group. Both toast helpers switch to
 * the UI thread of the given activity and update the single shared Toast instead of making a new
 * one each time.
 */
package etop.com.sample;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import etop.com.sample.utils.LogUtils;

public class MyApplication extends MultiDexApplication {

    private RequestQueue requestQueue;
    /**
     * Stays null until onCreate runs, so getInstance returns null before that point.
     */
    private static MyApplication instance;
    private String defaultTag = getClass().getSimpleName();


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            String userAgentString = "(" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionCode + ";" + getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logException(e);
        }

    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /**
     * The queue is built on the first call and the same one is returned after that; it uses the
     * application context so it is not tied to any activity.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? defaultTag : tag);

        // Goes through getRequestQueue so the queue is created if this is the first request.
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueueWithDefaultTag(Request<T> req) {
        req.setTag(defaultTag);
        getRequestQueue().add(req);
    }

    /**
     * With no queue yet created no request can have been added, so there is nothing to cancel and
     * the call does nothing.
     */
    public void cancelAll(Object tag) {
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Shared by both toast helpers; it is created on first use with empty text, then each call
     * sets its text and duration and shows it again.
     */
    Toast toast;

    public void showToast(final Activity activity, final String text, final int duration) {
        // Posting to the activity's UI thread lets callers on any thread use this safely with the
        // Toast, which must be touched on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(text);
                    toast.setDuration(duration);
                    toast.show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });

    }

    public void showAutoToast(final Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(text);
                    // Length picks the duration: a 41-character message gets LENGTH_LONG, a
                    // 40-character one LENGTH_SHORT; a null text throws inside the try and is only
                    // logged.
                    toast.setDuration(text.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });

    }

}
