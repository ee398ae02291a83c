/*
 * Reads the current process's name from its /proc cmdline file and caches it in a static field.
 * The public getter passes the pid captured at class load to the private reader.
 */
package com.google.android.gms.common.util;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class t {
    private static final int b = android.os.Process.myPid();
    private static String a = null;

    // Name of the current process, cached after the first lookup.
    public static String a() {
        // A failed read leaves the cache null, so the next call tries again.
        if (a == null) {
            a = a(b);
        }
        return a;
    }

    // Reads the process name from /proc/<pid>/cmdline; null if it can't be read.
    private static String a(int pid) {
        if (pid <= 0) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            StringBuilder pathBuilder = new StringBuilder(25);
            pathBuilder.append("/proc/").append(pid).append("/cmdline");
            String path = pathBuilder.toString();
            // StrictMode disk reads are allowed only while the file is opened; finally restores
            // the prior policy.
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
            try {
                bufferedReader = new BufferedReader(new FileReader(path));
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
            return bufferedReader.readLine().trim();
        } catch (IOException e) {
            return null;
        } finally {
            p.a(bufferedReader);
        }
    }
}
