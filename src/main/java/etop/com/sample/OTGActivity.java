/*
 * Hosts a USB OTG browsing flow: a device list, a settings screen and a file explorer, swapped
 * into container_body by showFragment, with the device list as the root that is kept off the back
 * stack. refreshUsbDevices keeps usbDevices filled with attached mass-storage devices and asks the
 * list fragment to redraw. Picking a device calls onDeviceSelected, which requests USB permission
 * through permissionIntent. The resulting ACTION_USB_PERMISSION broadcast reaches usbReceiver,
 * which on a grant opens the first mass-storage device and shows the explorer. A detach broadcast
 * resets navigation through restartExplorer, and lifecycleTracker follows onResume and onPause to
 * guide that reset.
 */
package etop.com.sample;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.vtscan.asian.chinese.R;

import etop.com.sample.fragments.ExplorerFragment;
import etop.com.sample.fragments.HomeFragment;
import etop.com.sample.fragments.SettingsFragment;
import etop.com.sample.utils.LogUtils;
import etop.com.sample.utils.Utils;
import etop.com.sample.utils.VisibilityFlag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OTGActivity extends AppCompatActivity implements HomeFragment.HomeHost,
        ExplorerFragment.ToolbarController, SettingsFragment.SettingsListener {

    /**
     * Used both for the permission PendingIntent and in usbReceiver's filter, so the two must
     * match.
     */
    private static final String ACTION_USB_PERMISSION = "com.androidinspain.otgviewer.USB_PERMISSION";

    Context context;
    Activity activity;
    /**
     * Positions passed to onDeviceSelected and isDeviceAt index into this list, which is cleared
     * and refilled on every refresh.
     */
    private List<UsbDevice> usbDevices;
    private PendingIntent permissionIntent;
    private UsbManager usbManager;
    private UsbMassStorageDevice currentFs;
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private HomeFragment deviceListFragment;
    private SettingsFragment settingsFragment;
    private ExplorerFragment explorerFragment;
    /**
     * True between onResume and onPause; restartExplorer uses it to choose between popping
     * fragments in place and relaunching the activity.
     */
    private VisibilityFlag lifecycleTracker;
    private String TAG = "OTGActivity";
    /**
     * Defaults to 1 and, together with filePath, is handed to the explorer each time it is shown.
     */
    private int selectionCount = 1;
    private String filePath;
    Toast toast;

    /**
     * Positions also serve as fragment tags through Integer.toString, so the three values must
     * stay distinct.
     */
    private final int POSITION_DEVICE_LIST = 0;
    private final int POSITION_SETTINGS = 1;
    private final int POSITION_EXPLORER = 2;
    private boolean showHomeEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otg);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        context = this;
        activity = this;
        setSupportActionBar(toolbar);

        // Both extras are optional; without them the explorer gets a count of 1 and a null path.
        if (getIntent().hasExtra("SelectionCount")) {
            selectionCount = getIntent().getIntExtra("SelectionCount", 1);
        }
        if (getIntent().hasExtra("FilePath")) {
            filePath = getIntent().getStringExtra("FilePath");
        }

        deviceListFragment = new HomeFragment();
        settingsFragment = new SettingsFragment();
        explorerFragment = new ExplorerFragment();

        // A broadcast PendingIntent with request code 0 and no flags; UsbManager fires it with the
        // grant result after requestPermission.
        permissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                ACTION_USB_PERMISSION), 0);

        usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        usbDevices = new ArrayList<>();
        lifecycleTracker = new VisibilityFlag();
        Utils.isEnabled = false;
        // Opens on position 0, the device list.
        showFragment(0);


    }

    @Override
    public CoordinatorLayout getCoordinatorLayout() {
        return this.coordinatorLayout;
    }

    /**
     * Picks one of the three prebuilt fragment instances by position; an unknown position leaves
     * fragment null, so nothing is committed. Any exception is reported rather than thrown.
     */
    private void showFragment(int position) {

        Fragment fragment = null;
        try {

            switch (position) {

                case POSITION_DEVICE_LIST:
                    fragment = deviceListFragment;
                    break;
                case POSITION_SETTINGS:
                    fragment = settingsFragment;
                    break;
                case POSITION_EXPLORER:
                    fragment = explorerFragment;
                    // The explorer gets selectionCount and filePath again before every display.
                    explorerFragment.setCacheDirectory(selectionCount, filePath);
                    break;
            }
            final String tag = Integer.toString(position);
            // If a fragment with this tag is already on screen the call returns, so repeated
            // settings taps or repeated permission grants don't stack duplicate transactions.
            if (getFragmentManager().findFragmentByTag(tag) != null &&
                    getFragmentManager().findFragmentByTag(tag).isVisible()) {
                return;
            }

            if (fragment != null) {
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.pop_enter, R.animator.pop_exit);
                fragmentTransaction.replace(R.id.container_body, fragment, tag);

                // Only the device list stays off the back stack, so popping always lands back on
                // it, and an empty stack means the user is at the root.
                if (position != POSITION_DEVICE_LIST) {
                    fragmentTransaction.addToBackStack(null);
                }
                // commitAllowingStateLoss lets this run from a broadcast after the state is saved
                // without throwing; executePendingTransactions applies it at once, so isVisible
                // and isAdded checks made right after see the new fragment.
                fragmentTransaction.commitAllowingStateLoss();
                getFragmentManager().executePendingTransactions();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }

    }

    /**
     * A visible explorer gets the press first; only when goBack returns false does the press pop
     * the back stack, and at the root it asks for confirmation before leaving.
     */
    @Override
    public void onBackPressed() {

        boolean result = false;
        try {
            if (explorerFragment != null && explorerFragment.isVisible()) {
                result = explorerFragment.goBack();
            }

            if (result == false) {
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    showExitDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    /**
     * Shown only when back is pressed at the root. Outside touches and the back key cannot dismiss
     * it, so one of the two buttons must be chosen. Yes calls the superclass onBackPressed
     * directly, skipping this class's override so the dialog doesn't reopen.
     */
    private void showExitDialog() {
        try {
            final Dialog dialog = new Dialog(Utils.getDialogThemeContext(activity));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = activity.getLayoutInflater().inflate(R.layout.dialog_normal, null);
            final TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
            final TextView tv_dialog_content = (TextView) view.findViewById(R.id.tv_dialog_content);
            TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
            tv_cancel.setText(getString(R.string.no));
            TextView tv_okey = (TextView) view.findViewById(R.id.tv_okey);
            tv_okey.setText(getString(R.string.yes));
            tv_dialog_content.setText(getString(R.string.msg_back_without_traffic));
            tv_dialog_title.setText(getString(R.string.title_back_without_traffic));
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtils.logDebug(TAG, e.getMessage());
                    }
                }
            });

            tv_okey.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                        OTGActivity.super.onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            // Reapplied after show so the window spans the full width but wraps its content
            // height.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), TAG + "12", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_settings:
                showFragment(1);
                return true;
            // Returning false leaves the showcase item unhandled here.
            case R.id.action_showcase:
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on device detach. It broadcasts ACTION_EXPLORER_DETAILS with the ACTION_REMOVE_OBD
     * extra. While the activity is visible it then empties the back stack and shows the device
     * list; while paused it finishes and relaunches itself with the same intent.
     */
    private void restartExplorer() {
        try {
            Intent i = new Intent();
            i.setAction("ACTION_EXPLORER_DETAILS");
            Bundle b = new Bundle();
            b.putString("ACTION_REMOVE_OBD", "ACTION_REMOVE_OBD");
            i.putExtras(b);
            sendBroadcast(i);
            if (lifecycleTracker.getVisible()) {
                // Each popBackStackImmediate pops synchronously, so the count drops on every pass
                // and the loop ends with an empty stack.
                while (getFragmentManager().getBackStackEntryCount() != 0) {
                    getFragmentManager().popBackStackImmediate();
                }
                showFragment(0);
            } else {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // The device list is rebuilt for every action received, whether attach, detach or
                // permission, before the action-specific handling.
                refreshUsbDevices();
                //device removed
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    restartExplorer();
                }
                if (ACTION_USB_PERMISSION.equals(action)) {
                    synchronized (this) {
                        try {
                            UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                            //device permission granted, time to read the directory
                            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                                // A denied permission or a missing device extra opens nothing.
                                if (usbDevice != null) {
                                    openUsbDevice(usbDevice);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.reportException(getApplicationContext(), TAG, e);
                        }

                    }
                }
            } catch (Exception e) {
                LogUtils.reportException(getApplicationContext(), TAG + " 11R ", e);
            }
        }
    };

    /**
     * Clears the list before querying again so removed devices drop out. refreshDeviceList runs
     * even when nothing is found, so the list fragment also redraws when it becomes empty.
     */
    private void refreshUsbDevices() {
        try {
            usbDevices.clear();
            usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            if (usbManager != null) {
                HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
                if (!devices.isEmpty()) {
                    Iterator<UsbDevice> deviceIterator = devices
                            .values().iterator();
                    while (deviceIterator.hasNext()) {
                        UsbDevice device = deviceIterator.next();
                        //here will be checked if the device has Mass Storage Class
                        if (Utils.hasUsbMassStorage(device)) {
                            usbDevices.add(device);
                        }
                    }
                }

                //refresh the UI
                refreshDeviceList();
            }
        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            lifecycleTracker.setVisible(true);

            IntentFilter filter = new IntentFilter();
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            filter.addAction(ACTION_USB_PERMISSION);
            // Listens for attach, detach and permission results; the refresh that follows picks up
            // devices plugged in while the activity was paused.
            registerReceiver(usbReceiver, filter);
            refreshUsbDevices();
        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleTracker.setVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(usbReceiver);
        // Passes the app cache directory to Utils.trimCache when the activity is destroyed.
        Utils.trimCache(this.getCacheDir());
    }

    private void refreshDeviceList() {
        //updates the fragment's UI only if it's added
        if (deviceListFragment!= null && deviceListFragment.isAdded()) {
            deviceListFragment.updateUI(true);
        }
    }

    private void openUsbDevice(UsbDevice usbDevice) {
        try {
            //opens the first mass storage device found
            UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(this);
            // currentFs is set and the explorer shown only when at least one device is returned;
            // an empty array leaves things unchanged.
            if (devices.length > 0) {
                currentFs = devices[0];
                restartExplorerFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
    }

    private void restartExplorerFragment() {
        showFragment(POSITION_EXPLORER);
    }

    /**
     * pos indexes usbDevices; an out-of-range index throws inside the try and is only logged,
     * together with whether isDeviceAt holds for pos.
     */
    @Override
    public void onDeviceSelected(int pos) {
        try {
            usbManager.requestPermission(usbDevices.get(pos), permissionIntent);
        } catch (Exception e) {
            LogUtils.logDebug(TAG, "Throw exception " + e.getMessage() + " Permission- " + (pos >= 0 && isDeviceAt(pos)));
        }
    }

    @Override
    public boolean isDeviceAt(int pos) {
        // True only when pos is below the list size and permission is already granted for that
        // device; the size check short-circuits before get is called.
        return pos < usbDevices.size() && usbManager.hasPermission(usbDevices.get(pos));
    }

    @Override
    public List<UsbDevice> getUsbDevices() {
        // Returns the field itself, so callers see every later clear and refill.
        return this.usbDevices;
    }

    @Override
    public void showTitle(String title, boolean arrowVisibility) {
        setToolbarTitle(title, arrowVisibility);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void setToolbarTitle(String title, boolean showMenu) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showMenu);
        getSupportActionBar().setDisplayShowHomeEnabled(showHomeEnabled);
        getSupportActionBar().setIcon(R.mipmap.ic_launcher);
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread. A single Toast is
     * created on first use and reused, so new text replaces what is on screen instead of queuing
     * another toast.
     */
    public void showToast(Activity activity, final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (toast == null) {
                        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
                    }
                    toast.setText(text);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

            }
        });
    }
}
