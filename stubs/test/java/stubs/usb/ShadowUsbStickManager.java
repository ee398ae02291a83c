/*
 * Stand-in for the dongle's USB stick (a device): the UsbManager shadow that stands in for the
 * system's USB permission dialog. See UsbStick.
 */
package stubs.usb;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbManager;

/**
 * Part of the stand-in for the dongle's USB stick (see {@link UsbStick}): the system's USB
 * permission dialog. Robolectric 4.18.1's ShadowUsbManager has no requestPermission; this
 * subclass keeps all of it and hands requestPermission(device, PendingIntent) to the stick,
 * which answers as its {@link UsbStick#permissionDialog(UsbStick.Dialog)} says.
 *
 * <p>Use: {@code @Config(shadows = {ShadowUsbStickManager.class, ShadowUsbStickConnection.class})}.
 */
@Implements(UsbManager.class)
public class ShadowUsbStickManager extends ShadowUsbManager {

    @RealObject
    private UsbManager realManager;

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        UsbStick.onPermissionRequested(realManager, device, pi);
    }
}
