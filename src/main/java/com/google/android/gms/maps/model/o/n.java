/*
 * Turns an IBinder into an m. A null binder gives null, and a binder whose local interface for the
 * indoor building descriptor already implements m is returned directly. Every other binder is
 * wrapped in the proxy o, which forwards each call as a transaction.
 */
package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.i41;

/**
 * Stub side of the indoor building delegate binder interface.
 */
public abstract class n extends i41 implements m {
    public static m a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model" +
                ".internal.IIndoorBuildingDelegate");
        if (queryLocalInterface instanceof m) {
            return (m) queryLocalInterface;
        }
        return new o(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
