/*
 * Deprecated interface: two a overloads take a client, one adding int flags. Bits a through e run
 * from 1 to 16; g (3) is a|b, and f (63) sets all five bits plus 32.
 */
package com.google.android.gms.games;

@Deprecated
public interface k {
    public static final int a = 1;
    public static final int b = 2;
    public static final int c = 4;
    public static final int d = 8;
    public static final int e = 16;
    public static final int f = 63;
    public static final int g = 3;

    void a(com.google.android.gms.common.api.f_2 client);

    void a(com.google.android.gms.common.api.f_2 client, int flags);
}
