/*
 * Uninstantiable holder of eight int constants, a through h, numbered in sequence from 10001 to
 * 10008.
 */
package com.google.android.gms.games;

public final class c_2 {
    public static final int a = 10001;
    public static final int b = 10002;
    public static final int c = 10003;
    public static final int d = 10004;
    public static final int e = 10005;
    public static final int f = 10006;
    public static final int g = 10007;
    public static final int h = 10008;

    private c_2() {
    }
}
