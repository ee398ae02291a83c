package etop.com.sample.utils;

/**
 * State shared between screens for the life of the process.
 */
public class AppGlobals {

    /** Set by the file-type choice of the mileage export: true for the test server's files. */
    public static boolean useTestServer = false;
}
