/*
 * Declares the int, binder-list and boolean calls that the proxy o sends over a binder, and n.a
 * resolves binders to it.
 */
package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.common.internal.Hide;

import java.util.List;

/**
 * Binder interface of the indoor building delegate.
 */
@Hide
public interface m extends IInterface {
    int a3();

    int s2();

    List<IBinder> y1();

    boolean h4();

    boolean b(m other);

    int I();
}
