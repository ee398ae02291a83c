package com.google.android.gms.common.util;

import android.os.Build;

import com.google.android.gms.common.internal.Hide;

// Checks of the running platform's API level.
@Hide
public final class s {
    // API level 24 or above.
    public static boolean a() {
        return Build.VERSION.SDK_INT >= 24;
    }

    // API level 26 or above.
    public static boolean b() {
        return Build.VERSION.SDK_INT >= 26;
    }

    // API level 15 or above.
    public static boolean c() {
        // Comparisons use >=, so each check also holds on every later level.
        return Build.VERSION.SDK_INT >= 15;
    }

    // API level 16 or above.
    public static boolean d() {
        return Build.VERSION.SDK_INT >= 16;
    }

    // API level 17 or above.
    public static boolean e() {
        return Build.VERSION.SDK_INT >= 17;
    }

    // API level 18 or above.
    public static boolean f() {
        return Build.VERSION.SDK_INT >= 18;
    }

    // API level 19 or above.
    public static boolean g() {
        return Build.VERSION.SDK_INT >= 19;
    }

    // API level 20 or above.
    public static boolean h() {
        return Build.VERSION.SDK_INT >= 20;
    }

    // API level 21 or above.
    public static boolean i() {
        // w.a relies on this before calling getNoBackupFilesDir, which exists only from level 21.
        return Build.VERSION.SDK_INT >= 21;
    }
}
