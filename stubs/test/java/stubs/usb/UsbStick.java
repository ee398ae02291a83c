/*
 * Stand-in for the dongle's USB stick (a device): a USB mass-storage stick plugged into the phone
 * over OTG, so that the real libaums 0.5.5 runs under Robolectric against it. It is plugged in
 * through Robolectric's ShadowUsbManager; it answers libaums' bulk-only-transport SCSI commands
 * (CBW/CSW; INQUIRY, TEST UNIT READY, READ CAPACITY(10), READ(10), WRITE(10), ...) from a FAT32
 * disk image file (BulkOnlyDisk); and it stands in for the system's USB permission dialog too,
 * answering UsbManager.requestPermission(device, PendingIntent) as granted or denied.
 */
package stubs.usb;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The dongle's USB stick, for Robolectric tests of the app's OTG screens.
 *
 * <h3>Set-up</h3>
 * The test class needs the stand-in's two shadows (Robolectric's own UsbDeviceConnection shadow
 * cannot carry bulk IN data, and its UsbManager has no requestPermission):
 * <pre>
 * &#64;Config(shadows = {ShadowUsbStickManager.class, ShadowUsbStickConnection.class})
 * </pre>
 * (or {@code shadows=stubs.usb.ShadowUsbStickManager,stubs.usb.ShadowUsbStickConnection} in
 * robolectric.properties). {@link #attach()} fails with a message if they are missing.
 *
 * <h3>The image</h3>
 * An MBR disk with one FAT32 partition, made by make-image.sh beside this file (needs Debian's
 * dosfstools and mtools), e.g. {@code UsbStick.makeImage(file, "SERIAL.SYS=VS123", "EMPTY/")}.
 * {@link #fromSystemProperty()} takes the image named by the system property
 * {@value #IMAGE_PROPERTY}. Writes (a delete by the app) change the image file.
 *
 * <h3>Use</h3>
 * <pre>
 * UsbStick stick = UsbStick.withImage(image).attach();   // plugged in, no permission yet
 * stick.permissionDialog(UsbStick.Dialog.GRANT);          // or: leave ASK, and after the app
 * ...app calls requestPermission...                        //   asked: stick.grantPendingPermission()
 * </pre>
 * Permission, as on a phone: requestPermission for a device that already has permission sends
 * the PendingIntent at once with EXTRA_PERMISSION_GRANTED true. Otherwise the dialog's answer is
 * {@link #permissionDialog(Dialog)}: ASK (the default) keeps the request pending until the test
 * calls {@link #grantPendingPermission()} or {@link #denyPendingPermission()}; GRANT and DENY
 * answer at once inside requestPermission. Either way the answer is the app's own PendingIntent,
 * sent with EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED filled in (after granting in
 * ShadowUsbManager if yes). A broadcast is delivered when the main looper runs: the methods
 * here that a test calls (attach, detach, grant/denyPendingPermission) idle the main looper
 * when called on it; an answer given inside requestPermission (GRANT/DENY) arrives at the
 * test's next {@code shadowOf(getMainLooper()).idle()}.
 */
public final class UsbStick {

    /** System property naming the disk image of {@link #fromSystemProperty()}. */
    public static final String IMAGE_PROPERTY = "vinscan.usb.image";
    /** System property naming make-image.sh, if not at its usual place. */
    public static final String SCRIPT_PROPERTY = "vinscan.usb.makeimage";

    public static final int VENDOR_ID = 0x090c;
    public static final int PRODUCT_ID = 0x1000;

    /** How the stand-in's permission dialog answers UsbManager.requestPermission. */
    public enum Dialog { ASK, GRANT, DENY }

    /**
     * Every stick made in this Robolectric sandbox, by device name (names are never reused), so
     * that a connection to a pulled stick still reaches it and fails instead of falling back to
     * Robolectric's pipe, which would block.
     */
    private static final Map<String, UsbStick> STICKS = new LinkedHashMap<>();
    private static int nextAddress;

    private final BulkOnlyDisk disk;
    private final String serialNumber;
    private UsbDevice device;
    private boolean attached;
    private Dialog dialog = Dialog.ASK;
    private final List<PendingIntent> pendingRequests = new ArrayList<>();
    private int permissionRequests;

    private UsbStick(File image, String serialNumber) {
        this.disk = new BulkOnlyDisk(image);
        this.serialNumber = serialNumber;
    }

    // ------------------------------------------------------------------ making one

    /** A stick holding the given disk image (MBR + FAT32, see make-image.sh). */
    public static UsbStick withImage(File image) {
        if (!image.isFile()) {
            throw new IllegalArgumentException("no disk image at " + image);
        }
        if (image.length() < 512 * 2) {
            throw new IllegalArgumentException("disk image too small: " + image);
        }
        return new UsbStick(image, "0123456789AB");
    }

    /** A stick holding the image named by the system property {@value #IMAGE_PROPERTY}. */
    public static UsbStick fromSystemProperty() {
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path == null || path.isEmpty()) {
            throw new IllegalStateException("system property " + IMAGE_PROPERTY
                    + " names no disk image (make one with make-image.sh or UsbStick.makeImage)");
        }
        return withImage(new File(path));
    }

    /**
     * Runs make-image.sh: {@code makeImage(image)} writes the default set of files,
     * {@code makeImage(image, "SERIAL.SYS=VS1", "DIR/a.csv=@/local/a.csv", "EMPTY/")} the given
     * ones; options (-s MiB, -n LABEL, --superfloppy) may come first. The script is found through
     * the system property {@value #SCRIPT_PROPERTY}, else at stubs/test/java/stubs/usb/ or
     * src/test/java/stubs/usb/ under the working directory. Returns image.
     */
    public static File makeImage(File image, String... args) throws IOException {
        List<String> command = new ArrayList<>();
        command.add(new File("/bin/bash").exists() ? "/bin/bash" : "bash");
        command.add(script().getAbsolutePath());
        List<String> rest = new ArrayList<>(Arrays.asList(args));
        int firstNonOption = 0;
        while (firstNonOption < rest.size() && rest.get(firstNonOption).startsWith("-")) {
            String option = rest.get(firstNonOption);
            firstNonOption += option.equals("-s") || option.equals("-n") ? 2 : 1;
        }
        rest.add(Math.min(firstNonOption, rest.size()), image.getAbsolutePath());
        command.addAll(rest);
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        builder.environment().put("PATH", "/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin");
        Process process = builder.start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                output.write(buffer, 0, n);
            }
        }
        try {
            int exit = process.waitFor();
            if (exit != 0) {
                throw new IOException("make-image.sh failed (exit " + exit + "): " + command + "\n" + output);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
        return image;
    }

    private static File script() throws IOException {
        String named = System.getProperty(SCRIPT_PROPERTY);
        if (named != null && !named.isEmpty()) {
            return new File(named);
        }
        for (String candidate : new String[] {
                "stubs/test/java/stubs/usb/make-image.sh", "src/test/java/stubs/usb/make-image.sh"}) {
            File file = new File(candidate).getAbsoluteFile();
            if (file.isFile()) {
                return file;
            }
        }
        throw new IOException("make-image.sh not found from " + new File(".").getAbsolutePath()
                + "; set -D" + SCRIPT_PROPERTY + "=PATH");
    }

    // ------------------------------------------------------------------ plugging in and out

    /**
     * Plugs the stick in: UsbManager.getDeviceList() has it (as /dev/bus/usb/001/NNN, interface
     * class 8 subclass 6 protocol 80 with a bulk IN 0x81 and bulk OUT 0x02 endpoint), without
     * permission, and ACTION_USB_DEVICE_ATTACHED (EXTRA_DEVICE) is broadcast.
     */
    public UsbStick attach() {
        UsbManager usbManager = usbManager();
        checkShadows(usbManager);
        synchronized (STICKS) {
            if (attached && usbManager.getDeviceList().containsKey(device.getDeviceName())) {
                return this;
            }
            if (device == null) {
                device = newDevice(String.format("/dev/bus/usb/%03d/%03d", 1 + nextAddress / 127,
                        2 + nextAddress % 127), serialNumber);
                nextAddress++;
                STICKS.put(device.getDeviceName(), this);
            }
            attached = true;
        }
        disk.reset();
        disk.setBroken(false);
        shadowUsbManager(usbManager).addOrUpdateUsbDevice(device, false);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return this;
    }

    /**
     * Pulls the stick out: gone from getDeviceList(), permission revoked, transfers on open
     * connections fail (-1, which libaums turns into IOException), ACTION_USB_DEVICE_DETACHED
     * is broadcast. attach() plugs the same device in again.
     */
    public void detach() {
        synchronized (STICKS) {
            if (!attached) {
                return;
            }
            attached = false;
            pendingRequests.clear();
        }
        disk.setBroken(true);
        UsbManager usbManager = usbManager();
        ShadowUsbManager shadow = shadowUsbManager(usbManager);
        shadow.revokePermission(device, application().getPackageName());
        shadow.removeUsbDevice(device);
        broadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    public boolean isAttached() {
        return attached;
    }

    /** The UsbDevice the phone sees (null before the first attach()). */
    public UsbDevice device() {
        return device;
    }

    /** The disk behind the stick: image, command log, write protection, breakage. */
    public BulkOnlyDisk disk() {
        return disk;
    }

    public File image() {
        return disk.image();
    }

    /** Commands libaums sent, one a line; see {@link BulkOnlyDisk#commandLog()}. */
    public List<String> commandLog() {
        return disk.commandLog();
    }

    /** Makes writes (a delete by the app) fail with DATA PROTECT. */
    public UsbStick writeProtected(boolean writeProtected) {
        disk.setWriteProtected(writeProtected);
        return this;
    }

    /** A broken stick: every transfer fails (-1), as when it is pulled mid-read. */
    public UsbStick broken(boolean broken) {
        disk.setBroken(broken);
        return this;
    }

    // ------------------------------------------------------------------ permission

    /** How later requestPermission calls are answered; ASK (the default) leaves them pending. */
    public UsbStick permissionDialog(Dialog answer) {
        synchronized (STICKS) {
            dialog = answer;
        }
        return this;
    }

    /** Grants permission without a dialog or broadcast, as "always allow" on a phone. */
    public UsbStick grantPermission() {
        requireAttached();
        shadowUsbManager(usbManager()).addOrUpdateUsbDevice(device, true);
        return this;
    }

    public UsbStick revokePermission() {
        requireAttached();
        shadowUsbManager(usbManager()).revokePermission(device, application().getPackageName());
        return this;
    }

    public boolean hasPermission() {
        return device != null && usbManager().hasPermission(device);
    }

    /** requestPermission calls for this stick so far (answered or not). */
    public int permissionRequests() {
        synchronized (STICKS) {
            return permissionRequests;
        }
    }

    /** requestPermission calls still waiting for the dialog's answer. */
    public int pendingPermissionRequests() {
        synchronized (STICKS) {
            return pendingRequests.size();
        }
    }

    /**
     * The user taps OK: grants permission and sends each pending request's PendingIntent with
     * EXTRA_PERMISSION_GRANTED true, then idles the main looper (if on it) so the app's receiver
     * has run. Returns how many requests were answered (0 if the app asked for none).
     */
    public int grantPendingPermission() {
        return answerPending(true);
    }

    /** The user taps Cancel: as grantPendingPermission, with EXTRA_PERMISSION_GRANTED false. */
    public int denyPendingPermission() {
        return answerPending(false);
    }

    private int answerPending(boolean granted) {
        List<PendingIntent> answered;
        synchronized (STICKS) {
            answered = new ArrayList<>(pendingRequests);
            pendingRequests.clear();
        }
        for (PendingIntent intent : answered) {
            answer(intent, granted);
        }
        idleMainLooperIfOnIt();
        return answered.size();
    }

    /** Called by ShadowUsbStickManager for UsbManager.requestPermission(device, pi). */
    static void onPermissionRequested(UsbManager usbManager, UsbDevice device, PendingIntent intent) {
        UsbStick stick = forDevice(device);
        if (stick == null) {
            return; // not a stick: a dialog nobody answers
        }
        Dialog answer;
        synchronized (STICKS) {
            stick.permissionRequests++;
            answer = stick.dialog;
            if (!usbManager.hasPermission(device) && answer == Dialog.ASK) {
                stick.pendingRequests.add(intent);
                return;
            }
        }
        // as UsbUserPermissionManager: a device with permission gets "granted" without a dialog
        stick.answer(intent, usbManager.hasPermission(device) || answer == Dialog.GRANT);
    }

    private void answer(PendingIntent intent, boolean granted) {
        if (granted && attached) {
            shadowUsbManager(usbManager()).addOrUpdateUsbDevice(device, true);
        }
        Intent fillIn = new Intent()
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted && attached);
        try {
            intent.send(application(), 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // the app cancelled its PendingIntent: nothing to deliver, as on a phone
        }
    }

    // ------------------------------------------------------------------ for the connection shadow

    /** The stick of a UsbDevice (by name; attached or pulled), or null if it is none. */
    static UsbStick forDevice(UsbDevice device) {
        if (device == null) {
            return null;
        }
        synchronized (STICKS) {
            return STICKS.get(device.getDeviceName());
        }
    }

    int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length) {
        if (!attached || buffer == null || offset < 0 || length < 0 || offset + length > buffer.length) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            return disk.bulkIn(buffer, offset, length);
        }
        return disk.bulkOut(buffer, offset, length);
    }

    int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length) {
        if (!attached) {
            return -1;
        }
        return disk.controlTransfer(requestType, request, value, index, buffer, offset, length);
    }

    // ------------------------------------------------------------------ helpers

    private void requireAttached() {
        if (!attached) {
            throw new IllegalStateException("the stick is not attached: call attach() first");
        }
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    private static UsbManager usbManager() {
        return (UsbManager) application().getSystemService(Context.USB_SERVICE);
    }

    private static ShadowUsbManager shadowUsbManager(UsbManager usbManager) {
        return shadowOf(usbManager);
    }

    private void checkShadows(UsbManager usbManager) {
        Object managerShadow = Shadow.extract(usbManager);
        boolean connectionOk;
        try {
            UsbDeviceConnection probe = new UsbDeviceConnection(newDevice("/dev/bus/usb/000/000", ""));
            connectionOk = Shadow.extract(probe) instanceof ShadowUsbStickConnection;
        } catch (RuntimeException e) {
            connectionOk = false;
        }
        if (!(managerShadow instanceof ShadowUsbStickManager) || !connectionOk) {
            throw new IllegalStateException("UsbStick needs its shadows: annotate the test with "
                    + "@Config(shadows = {ShadowUsbStickManager.class, ShadowUsbStickConnection.class})");
        }
    }

    private static void broadcast(Intent intent) {
        application().sendBroadcast(intent);
        idleMainLooperIfOnIt();
    }

    private static void idleMainLooperIfOnIt() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A USB 2.0 flash disk: one configuration, one mass-storage BOT interface, two bulk endpoints. */
    private static UsbDevice newDevice(String name, String serial) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface storage = new UsbInterface(0, 0, null,
                UsbConstants.USB_CLASS_MASS_STORAGE, 6 /* SCSI transparent */, 80 /* bulk-only */);
        storage.setEndpoints(new Parcelable[] {in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {storage});
        return buildDevice(name, serial, new UsbConfiguration[] {configuration});
    }

    /**
     * UsbDevice has no public constructor; its hidden Builder's parameters vary between Android
     * versions, so it is called by reflection: name, vendor, product, class, subclass, protocol,
     * manufacturer, product name, version, configurations, serial, then false for the rest.
     */
    private static UsbDevice buildDevice(String name, String serial, UsbConfiguration[] configurations) {
        try {
            Class<?> builderClass = Class.forName("android.hardware.usb.UsbDevice$Builder");
            Constructor<?> constructor = null;
            for (Constructor<?> c : builderClass.getDeclaredConstructors()) {
                if (constructor == null || c.getParameterCount() > constructor.getParameterCount()) {
                    constructor = c;
                }
            }
            Class<?>[] types = constructor.getParameterTypes();
            Object[] values = new Object[types.length];
            Object[] leading = {name, VENDOR_ID, PRODUCT_ID, 0, 0, 0, "Generic", "Flash Disk", "1.00",
                    configurations, serial};
            for (int i = 0; i < types.length; i++) {
                if (i < leading.length) {
                    values[i] = leading[i];
                } else if (types[i] == boolean.class) {
                    values[i] = false;
                } else if (types[i] == int.class) {
                    values[i] = 0;
                } else {
                    values[i] = null;
                }
            }
            constructor.setAccessible(true);
            Object builder = constructor.newInstance(values);
            Class<?> readerClass = Class.forName("android.hardware.usb.IUsbSerialReader");
            Object reader = Proxy.newProxyInstance(readerClass.getClassLoader(), new Class<?>[] {readerClass},
                    new SerialReader(serial));
            Method build = builderClass.getDeclaredMethod("build", readerClass);
            build.setAccessible(true);
            return (UsbDevice) build.invoke(builder, reader);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a UsbDevice on this Android version", e);
        }
    }

    private static final class SerialReader implements InvocationHandler {
        private final String serial;

        SerialReader(String serial) {
            this.serial = serial;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "getSerial":
                    return serial;
                case "toString":
                    return "SerialReader[" + serial + "]";
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                default:
                    return null; // asBinder
            }
        }
    }

    @Override
    public String toString() {
        return "UsbStick[" + (device == null ? "-" : device.getDeviceName()) + ", " + disk.image()
                + (attached ? ", attached" : "") + "]";
    }
}
