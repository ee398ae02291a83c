// Stand-in for the screen helper of a vendor's VIN-recognition SDK, which no registry serves;
// only the member the app calls: the full (real) display height in pixels.
package vin.sdk.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class ScreenUtils {

    private ScreenUtils() {
    }

    @SuppressWarnings("deprecation")
    public static int getFullHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
