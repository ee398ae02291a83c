/*
 * Groups a java.io.File, a libaums UsbFile and an int index in public fields.
 */
package etop.com.sample.model;

import java.io.File;

public class FileTransfer {

    public File file;
    public com.github.mjdev.libaums.fs.UsbFile usbEntry;
    public int index;
}
