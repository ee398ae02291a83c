/*
 * Shows a modal loading spinner. The constructor builds an untitled dialog with a transparent,
 * undimmed window from the md_progress layout and tints its AVLoadingIndicatorView with the theme
 * color. run shows the dialog and calls the view's d(), and ClosePD dismisses it and calls c().
 * The work happens in run(), which the Thread superclass invokes.
 */
package etop.com.sample.progressview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vtscan.asian.chinese.R;

import etop.com.sample.utils.LogUtils;

@SuppressLint("InflateParams")
public class MaterialProgressDialog extends Thread {
    private String TAG = MaterialProgressDialog.class.getSimpleName();
    private Activity act;
    private AVLoadingIndicatorView wheel;
    private Dialog pd;
    private View view;

    public MaterialProgressDialog(Activity act) {
        // Failures are only logged, so any field assigned after the failing step stays null.
        try {
            this.act = act;
            pd = new Dialog(act);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Clearing the dim flag leaves the screen behind the spinner at full brightness.
            pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // The back key can cancel the dialog, but touches outside it cannot.
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);
            view = act.getLayoutInflater().inflate(R.layout.md_progress, null);
            pd.setContentView(view);

            wheel = view.findViewById(R.id.progress_wheel);
            // The theme color is the default tint, and setLoaderColor can override it later.
            wheel.setIndicatorColor(act.getResources().getColor(R.color.colorTheme));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setLoaderColor(int color) {
        wheel.setIndicatorColor(color);
    }

    public void setCancelableLoader(boolean isCancalble) {
        try {
            // Guards against a constructor that failed before pd was assigned.
            if (pd != null) pd.setCancelable(isCancalble);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    @Override
    public void run() {
        super.run();
        try {
            if (pd != null) {
                pd.show();
                wheel.d();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void ClosePD() {
        try {
            if (pd != null) {
                // Only dismisses when the dialog is visible, so a repeated call does not call c()
                // again.
                if (pd.isShowing()) {
                    pd.dismiss();
                    wheel.c();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
