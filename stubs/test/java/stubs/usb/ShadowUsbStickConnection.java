/*
 * Stand-in for the dongle's USB stick (a device): the UsbDeviceConnection shadow that carries
 * libaums' bulk and control transfers to the stick. See UsbStick.
 */
package stubs.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the stand-in for the dongle's USB stick (see {@link UsbStick}): the UsbDeviceConnection
 * that UsbManager.openDevice returns carries bulk and control transfers to the stick's disk.
 *
 * <p>Robolectric 4.18.1's own ShadowUsbDeviceConnection writes every bulkTransfer, IN as well as
 * OUT, into a 1 KiB pipe for the test to read and returns the length: an IN transfer gets no
 * data, and once the pipe is full the caller blocks for ever. This subclass keeps the rest of it
 * (claimInterface, requestWait, ...) and sends the transfers of a connection to a
 * {@link UsbStick}'s device to that stick; other devices keep Robolectric's behaviour.
 *
 * <p>Use: {@code @Config(shadows = {ShadowUsbStickManager.class, ShadowUsbStickConnection.class})}.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowUsbStickConnection extends ShadowUsbDeviceConnection {

    @RealObject
    private UsbDeviceConnection realConnection;

    private UsbStick stick() {
        UsbDevice device = ReflectionHelpers.getField(realConnection, "mDevice");
        return UsbStick.forDevice(device);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        UsbStick stick = stick();
        return stick == null ? super.bulkTransfer(endpoint, buffer, offset, length, timeout)
                : stick.bulkTransfer(endpoint, buffer, offset, length);
    }

    @Override
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        UsbStick stick = stick();
        return stick == null ? super.bulkTransfer(endpoint, buffer, length, timeout)
                : stick.bulkTransfer(endpoint, buffer, 0, length);
    }

    @Override
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int length, int timeout) {
        UsbStick stick = stick();
        return stick == null ? super.controlTransfer(requestType, request, value, index, buffer, length, timeout)
                : stick.controlTransfer(requestType, request, value, index, buffer, 0, length);
    }

    @Override
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
                                  int offset, int length, int timeout) {
        UsbStick stick = stick();
        return stick == null
                ? super.controlTransfer(requestType, request, value, index, buffer, offset, length, timeout)
                : stick.controlTransfer(requestType, request, value, index, buffer, offset, length);
    }
}
