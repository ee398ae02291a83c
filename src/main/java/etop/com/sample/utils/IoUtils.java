/*
 * Copies every byte from one stream to another through buffered wrappers and returns the count.
 * Both streams are closed afterwards, whether or not the copy succeeded.
 */
package etop.com.sample.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils{

    private final static int BUFFER_SIZE = 2 * 1024;

    private static String TAG = "IoUtils";


    private IoUtils() {
    }


    /**
     * Reading stops when read returns -1, so an empty input gives 0. The caller's streams are
     * closed when this returns and must not be reused.
     */
    public static int copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        int size = 0;
        in = new BufferedInputStream(in, BUFFER_SIZE);
        out = new BufferedOutputStream(out, BUFFER_SIZE);
        try {
            while ((n = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                out.write(buffer, 0, n);
                size += n;
            }
            out.flush();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                LogUtils.logDebug(TAG, "IOException out- " + e.getMessage());
            }
            try {
                in.close();
            } catch (IOException e) {
                LogUtils.logDebug(TAG, "IOException in- " + e.getMessage());
            }
        }
        return size;
    }
}
