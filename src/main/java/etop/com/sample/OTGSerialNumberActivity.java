/*
 * Hosts SerialNumberFragment in container_body under a fixed tag, and gives it a toolbar, a
 * snackbar anchor and back handling. On a fresh start it creates the fragment. If a USB
 * mass-storage device is attached without permission, it asks for permission first and adds the
 * fragment only when the reply broadcast arrives; otherwise it adds the fragment at once. On
 * re-creation the fragment manager's existing instance is reused, and only its return mode is set
 * again. The fragment drives the title and the up arrow through setToolbarTitle.
 */
package etop.com.sample;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.github.mjdev.libaums.UsbMassStorageDevice;
import com.vtscan.asian.chinese.R;

import etop.com.sample.fragments.SerialNumberFragment;
import etop.com.sample.utils.LogUtils;

/**
 * Lets the user pick the device's .sys serial number file on the USB stick. Hosts
 * SerialNumberFragment; IsFromMileage (1 from ExportDataActivity, 2 from RegisterActivity) becomes
 * the fragment's return mode, which picks the broadcast (ACTION_VEHICLE_DETAILS or
 * ACTION_REGISTER) that carries serial_path and serial_file_name back.
 */
public class OTGSerialNumberActivity extends AppCompatActivity implements SerialNumberFragment.ToolbarHost {

    private static final String FRAGMENT_TAG = "serial_number";
    private static final String ACTION_USB_PERMISSION = "com.androidinspain.otgviewer.USB_PERMISSION";
    private String TAG = "OTGSerialNumberActivity";
    private Toolbar toolbar;
    private CoordinatorLayout coordinatorLayout;
    private SerialNumberFragment serialNumberFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otg);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        setSupportActionBar(toolbar);

        // Defaults to 0 when the extra is missing.
        int returnMode = getIntent().getIntExtra("IsFromMileage", 0);
        LogUtils.logDebug(TAG, "IsFromMileage- " + returnMode);

        // After a configuration change the fragment manager restores the fragment itself, so
        // looking it up by tag avoids adding a second copy.
        serialNumberFragment = (SerialNumberFragment) getFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (serialNumberFragment == null) {
            serialNumberFragment = new SerialNumberFragment();
            serialNumberFragment.setReturnMode(returnMode);
            // The fragment opens the first mass-storage device, which needs the user's permission:
            // it is shown once the user has answered (with its error view if denied).
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            UsbMassStorageDevice[] devices = UsbMassStorageDevice.getMassStorageDevices(this);
            // Only the first device is checked. With no devices, or with permission already
            // granted, the fragment is shown straight away.
            if (devices.length > 0 && !usbManager.hasPermission(devices[0].getUsbDevice())) {
                // The receiver is registered before the request is made, so it is in place when
                // the answer is broadcast.
                registerReceiver(permissionReceiver, new IntentFilter(ACTION_USB_PERMISSION));
                usbManager.requestPermission(devices[0].getUsbDevice(),
                        PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0));
            } else {
                showSerialNumberFragment();
            }
        } else {
            serialNumberFragment.setReturnMode(returnMode);
        }
        // The fragment's own onPrepareOptionsMenu/onOptionsItemSelected handle action_showcase.
        serialNumberFragment.setHasOptionsMenu(true);
    }

    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver unregisters itself on the first reply, whether granted or denied. The
            // isFinishing check avoids committing a transaction into a closing activity.
            unregisterReceiver(this);
            if (!isFinishing()) {
                showSerialNumberFragment();
            }
        }
    };

    private void showSerialNumberFragment() {
        // commitAllowingStateLoss lets the commit go through even when the reply arrives after the
        // activity's state was saved. Using replace keeps a single fragment in the container.
        getFragmentManager().beginTransaction()
                .replace(R.id.container_body, serialNumberFragment, FRAGMENT_TAG)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // There is no settings page here.
        menu.findItem(R.id.action_settings).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow, enabled by setToolbarTitle when subtitle is true, goes through the same
        // back handling as the hardware key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back climbs one folder in the fragment; at the root it closes the screen.
     */
    @Override
    public void onBackPressed() {
        try {
            // While the fragment is not yet visible, for example during the USB permission prompt,
            // back closes the screen at once. A false result or an exception from popDirectory
            // also closes it.
            if (serialNumberFragment != null && serialNumberFragment.isVisible()
                    && serialNumberFragment.popDirectory()) {
                return;
            }
        } catch (Exception e) {
            LogUtils.reportException(getApplicationContext(), TAG, e);
        }
        finish();
    }

    @Override
    public CoordinatorLayout getSnackbarAnchor() {
        // Snackbars shown by the fragment attach to this coordinator layout.
        return coordinatorLayout;
    }

    @Override
    public void setToolbarTitle(String title, boolean subtitle) {
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(subtitle);
    }
}
