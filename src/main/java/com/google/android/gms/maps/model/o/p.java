package com.google.android.gms.maps.model.o;

import android.os.IInterface;

import com.google.android.gms.common.internal.Hide;

/**
 * Binder interface of the indoor level delegate.
 */
@Hide
public interface p extends IInterface {
    String getName();

    String j1();

    void P2();

    boolean a(p other);

    int I();
}
