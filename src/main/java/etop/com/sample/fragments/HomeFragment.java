/*
 * Shows the USB devices that the host activity reports as a tappable list, and passes the tapped
 * row back to the host. onAttach stores the activity as a HomeHost. onCreateView finds the views
 * and calls updateUI, which fetches the host's device list, sets the title, switches between the
 * list and the empty view, and rebuilds the adapter. A tap records the row in selectedPosition and
 * hands its index to the host. The host must implement HomeHost, since every host call in updateUI
 * and onListItemClick goes through listener.
 */
package etop.com.sample.fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vtscan.asian.chinese.R;

import etop.com.sample.progressview.AVLoadingIndicatorView;
import etop.com.sample.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends ListFragment {

    FrameLayout emptyView;
    TextView usbMessageText;
    TextView usbReplugText;
    AVLoadingIndicatorView loadingView;
    /**
     * Assigned only in onAttach, and only when the activity implements HomeHost; it is the single
     * route to the host for titles, devices and selection.
     */
    private HomeHost listener;
    private List<UsbDevice> usbDevices;
    private String logTag = "HomeFragment";
    /**
     * Last tapped row, starting at 0; updateUI reads it only for its debug log.
     */
    int selectedPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        emptyView = (FrameLayout) rootView.findViewById(R.id.empty);
        usbMessageText = (TextView) rootView.findViewById(R.id.tv_msg_usb);
        usbReplugText = (TextView) rootView.findViewById(R.id.tv_msg_usb_replug);
        loadingView = (AVLoadingIndicatorView) rootView.findViewById(R.id.progress_wheel);
        // Runs once the views are found, so the first layout already shows either the device list
        // or the empty state; updateUI does not read its boolean argument.
        updateUI(false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.logDebug(logTag, "onAttach");
        // If the activity is not a HomeHost, the cast exception is ignored and listener keeps its
        // earlier value, which is null on a first attach.
        try {
            listener = (HomeHost) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.logDebug(logTag, "onDetach");
    }

    public void updateUI(boolean isSetPosition) {
        try {

            LogUtils.logDebug(logTag, "updateUI in HomeFragment- " + listener.isDeviceAt(selectedPosition));
            // Replaced on every call, so the list always mirrors the host's current device set.
            usbDevices = listener.getUsbDevices();

            // Check if is the usbDevices.size()>0 then Hide the layout
            // else show empty view
            if (usbDevices.size() > 0) {

                // usb device found then show file explorer title
                listener.showTitle(getString(R.string.explorer_title), true);

                emptyView.setVisibility(View.GONE);
            } else {

                // usb device not found than connect usb title
                listener.showTitle(getString(R.string.connect_obd), true);

                // With no device, the empty view covers the list and shows the not-found texts
                // with a running spinner.
                emptyView.setVisibility(View.VISIBLE);

                usbMessageText.setText(getString(R.string.no_usb_found));
                usbReplugText.setText(getString(R.string.no_usb_found_replug));
                loadingView.setVisibility(View.VISIBLE);
                // The Handler binds to the calling thread's looper; after 10,000 ms the message
                // becomes the try-again text and the spinner hides, and the null activity check
                // skips this when the fragment has been detached.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Activity activity = getActivity();
                        if (activity != null) {
                            usbMessageText.setText(activity.getString(R.string.try_again));
                            loadingView.setVisibility(View.INVISIBLE);
                        }
                    }
                }, 10000);
            }

            // Labels use the product name on API 21 and later, falling back to the device name
            // when it is null; older releases always use the device name.
            List<String> showDevices = new ArrayList<String>();
            for (int index = 0; index < usbDevices.size(); index++) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String productName = usbDevices.get(index).getProductName();
                    showDevices.add(productName != null ? productName : usbDevices.get(index).getDeviceName());
                } else {
                    showDevices.add(usbDevices.get(index).getDeviceName());
                }
            }

            // Rebuilt on each call, so row i matches usbDevices index i, and that is the index
            // onListItemClick hands to the host.
            ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(getActivity(), R.layout.row_listdevices, R.id.listText, showDevices);
            setListAdapter(myAdapter);
        } catch (Exception e) {
            LogUtils.logDebug(logTag, "6363 21 Exception- " + e.getMessage());
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The row label is read only for the log line below.
        String selectedDevice = (String) this.getListView().getItemAtPosition(position);

        selectedPosition = position;

        listener.onDeviceSelected(position);

        LogUtils.logDebug(logTag, "You clicked " + selectedDevice + " at position " + position);
    }

    /**
     * Contract the hosting activity must implement: titles, the device list, a per-index device
     * check and selection callbacks.
     */
    public interface HomeHost {
        void showTitle(String title, boolean arrowVisibility);

        CoordinatorLayout getCoordinatorLayout();

        void onDeviceSelected(int device);

        List<UsbDevice> getUsbDevices();

        boolean isDeviceAt(int device);
    }
}
