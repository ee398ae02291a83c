package com.google.android.gms.common.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.Log;

import java.io.File;

public final class w {
    // Creates the directory if needed; null if it can't be created.
    private static synchronized File a(File dir) {
        // The second exists() check covers the directory having been created meanwhile.
        if (!dir.exists() && !dir.mkdirs() && !dir.exists()) {
            String valueOf = String.valueOf(dir.getPath());
            Log.w("SupportV4Utils", valueOf.length() != 0 ? "Unable to create no-backup dir ".concat(valueOf) : new String("Unable to create no-backup dir "));
            dir = null;
        }
        return dir;
    }

    @TargetApi(21)
    public static File a(Context context) {
        if (s.i()) {
            return context.getNoBackupFilesDir();
        }
        return a(new File(context.getApplicationInfo().dataDir, "no_backup"));
    }
}
