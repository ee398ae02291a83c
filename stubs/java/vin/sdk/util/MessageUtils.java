// Stand-in for the message helper of a vendor's VIN-recognition SDK, which no registry serves;
// only the member the app calls: shows the message as a short Toast.
package vin.sdk.util;

import android.app.Activity;
import android.widget.Toast;

public final class MessageUtils {

    private MessageUtils() {
    }

    public static void showMessage(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
