/*
 * Turns an IBinder into a p. A null binder gives null, and a binder whose local interface for the
 * indoor level descriptor already implements p is returned directly. Every other binder is wrapped
 * in the proxy r, which sends each call as a binder transaction.
 */
package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.i41;

/**
 * Stub side of the indoor level delegate binder interface.
 */
public abstract class q extends i41 implements p {
    public static p a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model" +
                ".internal.IIndoorLevelDelegate");
        if (queryLocalInterface instanceof p) {
            return (p) queryLocalInterface;
        }
        return new r(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
