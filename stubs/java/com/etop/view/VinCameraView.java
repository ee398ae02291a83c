// Stand-in for the VIN-scan camera view of a vendor's VIN-recognition SDK, which no registry serves and
// which needs a camera (a device); only the members the app calls (ScanVINActivity).
// The "camera" sees the text file named by the Java system property vinscan.camera.frame.
// When an activity is set and recognition is not stopped, one scan is posted to the main looper (on
// setActivity, on attach if not yet scanned, and when recognition goes from stopped to running); it finds
// a 17-character token that passes the VIN check-digit rule and sends the app-wide broadcast
// "SCAN_VIN_NUMBER" (context.sendBroadcast, as the activity registers with registerReceiver) with
// extras SCAN_VIN + vinResult, or stateCode when no valid VIN is seen.
package com.etop.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class VinCameraView extends View {

    private static final String FRAME_PROPERTY = "vinscan.camera.frame";
    private static final String ACTION_SCAN = "SCAN_VIN_NUMBER";
    /** stateCode: no camera frame could be read (property unset, file missing or unreadable). */
    private static final int STATE_NO_FRAME = 1;
    /** stateCode: the frame was read but no valid VIN was seen in it. */
    private static final int STATE_NO_VIN = 2;

    private static final String VIN_LETTERS = "ABCDEFGHJKLMNPRSTUVWXYZ";
    private static final int[] VIN_LETTER_VALUES =
            {1, 2, 3, 4, 5, 6, 7, 8, 1, 2, 3, 4, 5, 7, 9, 2, 3, 4, 5, 6, 7, 8, 9};
    private static final int[] VIN_WEIGHTS =
            {8, 7, 6, 5, 4, 3, 2, 10, 0, 9, 8, 7, 6, 5, 4, 3, 2};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            scanPending = false;
            scanOnce();
        }
    };

    private Activity activity;
    private int fullHeight;
    private int screenWidth;
    private boolean stopRecog;
    private boolean torchOn;
    private boolean scanPending;
    private boolean scannedSinceEnabled;

    public VinCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullHeight(int fullHeight) {
        this.fullHeight = fullHeight;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        scannedSinceEnabled = false;
        requestScan();
    }

    public void setIsStopRecog(boolean stop) {
        boolean wasStopped = stopRecog;
        stopRecog = stop;
        if (stop) {
            cancelScan();
        } else if (wasStopped) {
            scannedSinceEnabled = false;
            requestScan();
        }
    }

    /** Torch on/off; there is no real torch, so the flag is set and the call always succeeds. */
    public boolean a(boolean on) {
        torchOn = on;
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestScan();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelScan();
        super.onDetachedFromWindow();
    }

    private void requestScan() {
        if (activity == null || stopRecog || scannedSinceEnabled || scanPending) {
            return;
        }
        scanPending = true;
        mainHandler.post(scanTask);
    }

    private void cancelScan() {
        mainHandler.removeCallbacks(scanTask);
        scanPending = false;
    }

    private void scanOnce() {
        Activity target = activity;
        if (target == null || stopRecog || target.isFinishing()) {
            return;
        }
        scannedSinceEnabled = true;
        Intent intent = new Intent(ACTION_SCAN);
        intent.setPackage(target.getPackageName());
        String frame = readFrame();
        String vin = frame == null ? null : findVin(frame);
        if (vin != null) {
            intent.putExtra("SCAN_VIN", vin);
            intent.putExtra("vinResult", vin);
        } else {
            intent.putExtra("stateCode", frame == null ? STATE_NO_FRAME : STATE_NO_VIN);
        }
        target.sendBroadcast(intent);
    }

    private static String readFrame() {
        String path = System.getProperty(FRAME_PROPERTY);
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** First 17-character alphanumeric token of the frame that is a valid VIN, or null. */
    private static String findVin(String frame) {
        String[] tokens = frame.toUpperCase(Locale.ROOT).split("[^A-Z0-9]+");
        for (String token : tokens) {
            if (token.length() == 17 && isValidVin(token)) {
                return token;
            }
        }
        return null;
    }

    private static boolean isValidVin(String vin) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int value = charValue(vin.charAt(i));
            if (value < 0) {
                return false;
            }
            sum += value * VIN_WEIGHTS[i];
        }
        int remainder = sum % 11;
        char expected = remainder == 10 ? 'X' : (char) ('0' + remainder);
        return vin.charAt(8) == expected;
    }

    /** Transliterated value of a VIN character; -1 for characters a VIN may not hold (I, O, Q, others). */
    private static int charValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        int index = VIN_LETTERS.indexOf(c);
        return index < 0 ? -1 : VIN_LETTER_VALUES[index];
    }
}
