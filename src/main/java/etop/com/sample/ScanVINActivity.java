/*
 * Captures a 17-character VIN with one of two scanners and hands it to a details screen. The
 * "IsCamera" intent extra picks the mode once, in findViews. True starts the Mobile Vision path: a
 * TextRecognizer feeds text blocks from a CameraSource preview, and a regex pulls out candidates.
 * False shows the VinCameraView, and VIN text for that mode is taken from "SCAN_VIN_NUMBER"
 * broadcasts handled by scanReceiver. Both paths write into et_vin, and the shared isLocked flag
 * either pauses the camera view or makes the recognizer skip updates. Switching scanners restarts
 * the activity with the opposite extra, and search checks the length before opening
 * VehicleDetailsActivity.
 */
package etop.com.sample;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import vin.sdk.util.MessageUtils;
import vin.sdk.util.ScreenUtils;
import vin.sdk.util.VINValidatorPool;

import com.etop.view.VinCameraView;
import com.etop.view.VinScanRectView;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.vtscan.asian.chinese.R;

import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;

import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanVINActivity extends AppCompatActivity implements View.OnClickListener {
    private String logTag="ScanVINActivity";
    ImageView homeImage, flashImage, clearImage;
    RelativeLayout rl_cameraview;
    FrameLayout rl_sufaceview;
    TextView searchTextView, lockTextView, otherScannerTextView;

    LinearLayout ll_edittext_layout;
    EditText et_vin;
    /**
     * When true, scan results are held back: the broadcast path tells the camera view to stop
     * recognizing after each result, and the recognizer path skips writing matches into et_vin.
     */
    boolean isLocked = false;
    /**
     * Holds the latest raw result: the broadcast's "vinResult" in camera-view mode, or the whole
     * newline-joined OCR text (not only the matched VIN) in recognizer mode.
     */
    String lastScanResult="";

    private VinCameraView mCameraView;

    private VinScanRectView mRectView;
    /**
     * Request code given to PermissionRequester; a result with this code restarts whichever
     * scanner isCameraMode selects, without inspecting grantResults.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 103;

    Context appContext;

    /**
     * Filled from DisplayMetrics in showVinCameraView; startTextRecognition reads the metrics into
     * its own locals instead of these fields.
     */
    private int screenWidth;
    private int screenHeight;
    Activity activity;

    private String[] permissions;
    private PermissionRequester permissionHelper;


    private SurfaceView cameraPreview;
    boolean isFlashOn = false;
    /**
     * Set once from the "IsCamera" extra: true means the recognizer preview, false the
     * VinCameraView. The flash, lock and receiver handling all branch on it, and it stays false
     * when the extra is absent.
     */
    boolean isCameraMode = false;
    private CameraSource cameraSource;
    /**
     * Request code used when the preview surface appears before camera permission is granted; a
     * granted result starts cameraSource on the same holder.
     */
    private final int SURFACE_PERMISSION_REQUEST = 1001;

    String vinAlphabet = "0123456789ABCDEFGHJKLMNPRSTUVWXYZ";

    /**
     * Allows one rebuild of the TextRecognizer when it reports not operational; after a second
     * failure a toast is shown instead of recursing again.
     */
    boolean recognizerRetried = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_car);
        appContext = this;
        activity = this;
        // The receiver is registered before findViews, which also starts the selected scanner, so
        // it is already listening when the first results can arrive.
        registerScanReceiver();
        findViews();
        setClickListeners();

        VINValidatorPool.init(this);

        permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE

        };

        // Built with the same request code that onRequestPermissionsResult checks first.
        permissionHelper = new PermissionRequester(this, CAMERA_PERMISSION_REQUEST);
    }


    /*
     * this method is intialize all views
     * */
    private void findViews() {
        homeImage = (ImageView) findViewById(R.id.iv_home);
        flashImage = findViewById(R.id.iv_flash);
        clearImage = findViewById(R.id.iv_clear);
        rl_cameraview = findViewById(R.id.rl_camera_view);
        rl_sufaceview = findViewById(R.id.fl_sufaceview);
        cameraPreview = (SurfaceView) findViewById(R.id.surface_view);
        mCameraView = (VinCameraView) findViewById(R.id.aevs_vin_cameraview);
        mRectView = (VinScanRectView) findViewById(R.id.aevs_vsrv_rectview);
        et_vin = findViewById(R.id.et_vin);
        ll_edittext_layout = findViewById(R.id.ll_scan_edit_vin);
        lockTextView = findViewById(R.id.tv_lock);
        searchTextView = findViewById(R.id.tv_search);
        otherScannerTextView = findViewById(R.id.tv_other_scanner);

        try {
            // Besides binding views, this chooses and starts the scanner. When "IsCamera" is
            // missing, neither scanner is started and both layouts keep their layout-file
            // visibility.
            if (getIntent().hasExtra("IsCamera")) {
                boolean isCameraScan = getIntent().getBooleanExtra("IsCamera", false);
                if (isCameraScan) {
                    // The recognizer path hides the flash button, so flash clicks can only come
                    // from the VinCameraView path.
                    flashImage.setVisibility(View.GONE);
                    isCameraMode = true;
                    startTextRecognition();
                } else {

                    // isFlashOn is still false here, so this always shows the off icon.
                    flashImage.setBackgroundResource(isFlashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
                    isCameraMode = false;
                    showVinCameraView();
                }
            }
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "33 5 Exception- " + e.getMessage());
            LogUtils.reportException(getApplicationContext(), logTag+" 1 ", e);
        }
    }

    @Override
    protected void onPostResume() {
        // Each resume in camera-view mode resets isFlashOn and the icon to off, so the next flash
        // click requests "on" again.
        super.onPostResume();
        try {
            if (!isCameraMode) {
                isFlashOn = false;
                flashImage.setBackgroundResource(isFlashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
            }
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "11 1 Exception - " + e.getMessage());
            LogUtils.reportException(getApplicationContext(), logTag+" 2 ", e);
        }
    }


    /*
     * This function is used for show the camera view on Ui
     * */
    private void showVinCameraView() {
        try {

            // Swaps the visible container from the preview surface to the camera view, and stops
            // any CameraSource left from the recognizer path before configuring the view.
            rl_cameraview.setVisibility(View.VISIBLE);
            rl_sufaceview.setVisibility(View.GONE);
            if (cameraSource != null) {
                cameraSource.stop();
            }
            // The view receives the full screen height from ScreenUtils but only the width from
            // DisplayMetrics; heightPixels is stored in screenHeight without being passed on.
            int fullHeight = ScreenUtils.getFullHeight(this);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenHeight = displayMetrics.heightPixels;
            screenWidth = displayMetrics.widthPixels;
            mCameraView.setFullHeight(fullHeight);
            mCameraView.setScreenWidth(screenWidth);
            mCameraView.setActivity(this);
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "11 2 Exception - " + e.getMessage());
            LogUtils.reportException(getApplicationContext(), logTag+" 3 ", e);
        }
    }

    /*
     * This method is used to set the click listeners on UI view
     * */
    private void setClickListeners() {
        homeImage.setOnClickListener(this);
        flashImage.setOnClickListener(this);
        clearImage.setOnClickListener(this);
        lockTextView.setOnClickListener(this);
        searchTextView.setOnClickListener(this);
        otherScannerTextView.setOnClickListener(this);

        // From Android P (API 28) on, the field is made non-focusable so a tap reaches onClick,
        // which opens showVinDialog for editing. Earlier versions edit the field in place with the
        // cursor placed at the end of the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            et_vin.setFocusable(false);
            et_vin.setFocusableInTouchMode(false);
            et_vin.setOnClickListener(this);
        } else {
            et_vin.setFocusableInTouchMode(true);
            et_vin.setSelection(et_vin.length());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered first. The CameraSource is released and nulled, and the
        // SURFACE_PERMISSION_REQUEST branch checks for null before starting it.
        unregisterScanReceiver();
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void registerScanReceiver() {
        try {
            // The filter matches by action string only; onReceive compares the action again before
            // reading extras.
            IntentFilter filter = new IntentFilter("SCAN_VIN_NUMBER");
            registerReceiver(scanReceiver, filter);
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "11 3 Exception - " + e.getMessage());
            LogUtils.reportException(getApplicationContext(), logTag+" 4 ", e);
        }
    }

    private void unregisterScanReceiver() {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that never got
            // registered; the catch only logs and reports it.
            unregisterReceiver(scanReceiver);
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "11 4 Exception - " + e.getMessage());
            LogUtils.reportException(getApplicationContext(), logTag+" 5 ", e);
        }
    }

    /**
     * Handles two kinds of extras. "stateCode" restarts this activity in camera-view mode.
     * "SCAN_VIN" copies "vinResult" into the field while the camera view is active. Intents
     * without extras, or without either key, are ignored.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SCAN_VIN_NUMBER")) {
                LogUtils.logDebug(logTag, " 11 5 Is in ACTION_FRAGMENT_ALL");
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    try {
                        if (extras.containsKey("stateCode")) {
                            LogUtils.logDebug(logTag, " 11 51 stateCode");
                            // A fresh instance with IsCamera false replaces this one, so isLocked,
                            // the field text and lastScanResult start over from their defaults.
                            Intent i = new Intent(context, ScanVINActivity.class);
                            i.putExtra("IsCamera", false);
                            startActivity(i);
                            finish();
                        } else if (extras.containsKey("SCAN_VIN")) {
                            if (!isCameraMode) {
                                // The text is written even while locked; the lock state only
                                // decides what the camera view is told afterwards.
                                et_vin.setText(extras.getString("vinResult"));
                                lastScanResult=extras.getString("vinResult");
                                // The lock state is pushed to the camera view after every result,
                                // so a locked screen keeps recognition stopped once a result has
                                // arrived.
                                if (isLocked) {
                                    mCameraView.setIsStopRecog(true);
                                } else {
                                    mCameraView.setIsStopRecog(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, "11 7 Exception - " + e.getMessage());
                        LogUtils.reportException(getApplicationContext(), logTag+" 6 ", e);
                    }
                }
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A result for this code reruns the current mode's setup whether or not the user granted
        // anything.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            if (isCameraMode) {
                startTextRecognition();
            } else {
                showVinCameraView();
            }

        } else if (requestCode == SURFACE_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && cameraSource != null) {
            try {
                cameraSource.start(cameraPreview.getHolder());
            } catch (IOException e) {
                LogUtils.reportException(getApplicationContext(), logTag+" 9 ", e);
                LogUtils.logDebug(logTag, "11 15 IOException - " + e.getMessage());
            }
        }

    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view and picks the action by comparing view
        // references.
        if (v == homeImage) {
            finish();
        } else if (v == flashImage) {
            try {

                // isFlashOn and the icon change only when the call on mCameraView returns true;
                // otherwise a not-supported message is shown and isFlashOn keeps its value.
                boolean isFlashSuccess = mCameraView.a(!isFlashOn);
                if (isFlashSuccess) {
                    isFlashOn = isFlashOn ? false : true;
                    flashImage.setBackgroundResource(isFlashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
                } else {
                    MessageUtils.showMessage(this, getString(R.string.msg_not_support_flash));
                }
            } catch (Exception e) {
                LogUtils.logDebug(logTag, "11 10 Exception - " + e.getMessage());
                LogUtils.reportException(getApplicationContext(), logTag+" 7 ", e);
            }
        } else if (v == clearImage) {
            et_vin.setText("");
        } else if (v == lockTextView) {
            // Lock flips the label text. In camera-view mode it also starts or stops recognition,
            // while in recognizer mode receiveDetections reads isLocked directly on each
            // detection.
            if (isLocked) {
                isLocked = false;
                if (!isCameraMode) {
                    mCameraView.setIsStopRecog(false);
                }

                lockTextView.setText(getString(R.string.lock));
            } else {
                isLocked = true;
                if (!isCameraMode) {
                    mCameraView.setIsStopRecog(true);
                }

                lockTextView.setText(getString(R.string.locked));
            }
        } else if (v == searchTextView) {
            // An empty field asks the user to scan first; otherwise the trimmed text must be
            // exactly 17 characters. For example, 16 letters followed by a space trim to 16 and
            // are rejected.
            if (et_vin.length() < 1) {
                Toast.makeText(appContext, getString(R.string.msg_scan_vin), Toast.LENGTH_SHORT).show();
                return;
            }

            if (et_vin.getText().toString().trim().length() != 17) {
                Toast.makeText(appContext, getString(R.string.msg_invalid_vin), Toast.LENGTH_LONG).show();
                return;
            }

            Calendar cal = Calendar.getInstance();
            Intent mainIntent = new Intent(appContext, VehicleDetailsActivity.class);
            mainIntent.putExtra("ActivityName", getString(R.string.car_details));
            // The untrimmed field text is sent as "VIN", so surrounding spaces that passed the
            // trimmed length check are kept; "DateTime" carries the current time in milliseconds.
            mainIntent.putExtra("VIN", et_vin.getText().toString());
            mainIntent.putExtra("isScan", true);
            mainIntent.putExtra("DateTime",cal.getTimeInMillis());
            startActivity(mainIntent);

        } else if (v == otherScannerTextView) {
            // Switching scanners launches a new instance with the opposite "IsCamera" value and
            // finishes this one; the lock state and field text are not carried over.
            Intent i = new Intent(appContext, ScanVINActivity.class);
            if (isCameraMode) {
                i.putExtra("IsCamera", false);
            } else {
                i.putExtra("IsCamera", true);
            }

            startActivity(i);
            finish();
        } else if (v == et_vin) {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.P){

                LogUtils.logDebug(logTag,"Do something for pie and above versions");

                // The dialog edits a copy of the current text and writes it back to et_vin only on
                // Save.
                showVinDialog(activity,et_vin.getText().toString());

            } else{

                LogUtils.logDebug(logTag,"do something for phones running an SDK before pie");
                et_vin.setFocusable(true);
                et_vin.setFocusableInTouchMode(true);
                // Re-enables focus in touch mode and moves the cursor to the end of the current
                // text.
                et_vin.setSelection(et_vin.length());

            }

            LogUtils.logDebug(logTag,"Android sdk version- "+currentapiVersion);
            LogUtils.logDebug(logTag,"Android sdk version- "+Build.VERSION_CODES.P);


        }


    }


    /**
     * Builds a dialog around dialog_get_vin, prefilled with vin and the cursor at its end. Save
     * copies the dialog text into et_vin, Cancel drops it, and touching outside does not close it.
     * vin must be non-null, because its length positions the cursor.
     */
    public void showVinDialog(Activity activity, String vin) {

        try {

            Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The window layout is set twice: here to match parent both ways, then after show() to
            // full width and content height; the later setAttributes call decides the final
            // height.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_get_vin, null);

            TextView tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
            EditText et_dlg_vin = view.findViewById(R.id.et_dlg_vin);
            TextView tv_cancel = view.findViewById(R.id.tv_cancel);

            tv_cancel.setText(getString(R.string.cancel));
            TextView tv_okey = view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.save));
            tv_dialog_title.setText(R.string.vin);
            et_dlg_vin.setHint(getString(R.string.vin));
            et_dlg_vin.requestFocus();

            et_dlg_vin.setText(vin);
            // Places the cursor after the prefilled text, so typing continues at the end.
            et_dlg_vin.setSelection(vin.length());

            Utils.showKeyboard(activity, et_dlg_vin);

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Utils.showKeyboard(activity, et_dlg_vin);
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        et_vin.setText(et_dlg_vin.getText().toString());
                        Utils.showKeyboard(activity, et_dlg_vin);
                        dialog.dismiss();

                    } catch (Exception e) {
                        LogUtils.logDebug(logTag, e.getMessage());
                    }
                }
            });

            dialog.setContentView(view);
            // The dialog closes only through its two buttons, which both dismiss it after their
            // work.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
            wlp.copyFrom(window.getAttributes());
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wlp);
        } catch (Exception e) {
            LogUtils.logDebug(logTag, e.getMessage());
            LogUtils.reportException(getApplicationContext(), logTag+" 18 ", e);
        }

    }

    /*
     * Shows the camera preview and reads VINs from the recognized text
     * */
    private void startTextRecognition() {
        try {

            // Swaps the visible container to the preview surface; every call builds a new
            // TextRecognizer and, on success, a new CameraSource.
            rl_cameraview.setVisibility(View.GONE);
            rl_sufaceview.setVisibility(View.VISIBLE);
            TextRecognizer textRecognizer = new TextRecognizer.Builder(activity).build();
            // A non-operational recognizer is released, then rebuilt once through recursion
            // guarded by recognizerRetried.
            if (!textRecognizer.isOperational()) {
                LogUtils.logDebug(logTag, "11 12 Text recognizer is not operational!");
                textRecognizer.release();
                if (!recognizerRetried) {
                    recognizerRetried = true;
                    startTextRecognition();
                } else {
                    Toast.makeText(appContext, "Text recognizer is not available", Toast.LENGTH_LONG).show();
                }
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int screenHeight = displayMetrics.heightPixels;
                int screenWidth = displayMetrics.widthPixels;
                LogUtils.logDebug(logTag, "11 13 Camera height- " + screenHeight + " width- " + screenWidth);
                // The preview size is requested as (height, width) from the portrait metrics, so a
                // 1080x1920 display asks for 1920 wide by 1080 high; CameraSource then chooses the
                // nearest size the camera supports.
                cameraSource = new CameraSource.Builder(getApplicationContext(), textRecognizer)
                        .setFacing(CameraSource.CAMERA_FACING_BACK)
                        .setRequestedPreviewSize(screenHeight, screenWidth)
                        .setRequestedFps(30.0f)
                        .setAutoFocusEnabled(true)
                        .build();
                recognizerRetried = true;

                // The camera starts only once the surface exists. Without camera permission it
                // asks using SURFACE_PERMISSION_REQUEST, and onRequestPermissionsResult starts the
                // camera after a grant.
                cameraPreview.getHolder().addCallback(new SurfaceHolder.Callback() {
                    @Override
                    public void surfaceCreated(SurfaceHolder surfaceHolder) {
                        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.CAMERA}, SURFACE_PERMISSION_REQUEST);
                            return;
                        }
                        try {
                            LogUtils.logDebug(logTag, "11 14 Surface created");
                            cameraSource.start(cameraPreview.getHolder());
                        } catch (IOException e) {
                            LogUtils.reportException(getApplicationContext(), logTag+" 9 ", e);
                            LogUtils.logDebug(logTag, "11 15 IOException - " + e.getMessage());
                        }
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                        LogUtils.logDebug(logTag, "11 16 Is in surface Changed");
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                        // Stopping when the surface goes away ends the preview; surfaceCreated
                        // starts it again when the surface returns.
                        cameraSource.stop();
                        LogUtils.logDebug(logTag, "11 17 Is in surface Destroyed");
                    }
                });

                textRecognizer.setProcessor(new Detector.Processor<TextBlock>() {
                    @Override
                    public void release() {

                    }

                    @Override
                    public void receiveDetections(Detector.Detections<TextBlock> detections) {
                        // Detections arrive on the detector's worker thread, so view work is
                        // posted to the UI thread via et_vin, using the captured items array.
                        final SparseArray<TextBlock> items = detections.getDetectedItems();
                        if (items.size() != 0) {
                            et_vin.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCameraMode) {
                                        // Blocks are joined with newlines, which the pattern
                                        // cannot match, so a VIN is never assembled from the end
                                        // of one block and the start of the next.
                                        StringBuilder stringBuilder = new StringBuilder();
                                        for (int i = 0; i < items.size(); ++i) {
                                            TextBlock item = items.valueAt(i);
                                            stringBuilder.append(item.getValue());
                                            stringBuilder.append("\n");
                                        }



                                        String mainString=stringBuilder.toString();

                                        // Finds every run of 17 uppercase letters or digits with
                                        // no word boundaries: a 20-character run yields one match
                                        // made of its first 17 characters. When several matches
                                        // exist, the last one stays in the field because each
                                        // overwrites the previous.
                                        Pattern regEx = Pattern.compile("[A-Z0-9]{17}");
                                        Matcher m = regEx.matcher(mainString);
                                        while (m.find()) {
                                            String word = m.group();
                                            if (!isLocked) {
                                                // Replace letters that OCR confuses with digits
                                                String vinNO = word.trim().replace("O", "0").replace("o", "0").replace("q", "0").replace("Q", "0").replace("I", "1").replace("i", "1");
                                                // While locked, matches are still found but none
                                                // reaches the field.
                                                et_vin.setText(vinNO);
                                            }
                                        }

                                        // Stores the full joined text whether or not any match was
                                        // found or written.
                                        lastScanResult=mainString;
                                    }


                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "18 Exception - " + e.getMessage());
            LogUtils.reportException(getApplicationContext(), logTag+" 10 ", e);
        }
    }

}
