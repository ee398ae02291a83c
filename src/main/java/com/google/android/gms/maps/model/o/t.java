/*
 * Turns an IBinder into an s. A null binder gives null, and a binder whose local interface for the
 * marker descriptor already implements s is returned directly. Every other binder is wrapped in
 * the proxy u, which sends each call as a transaction.
 */
package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.i41;

/**
 * Stub side of the marker delegate binder interface.
 */
public abstract class t extends i41 implements s {
    public static s a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model" +
                ".internal.IMarkerDelegate");
        if (queryLocalInterface instanceof s) {
            return (s) queryLocalInterface;
        }
        return new u(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
