/*
 * Turns an IBinder into a g. It returns null for a null binder, and returns the object as is when
 * the binder's local interface for the circle delegate descriptor already implements g. Any other
 * binder is wrapped in the proxy i, which forwards each call as a transaction.
 */
package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.i41;

/**
 * Stub side of the circle delegate binder interface.
 */
public abstract class h extends i41 implements g {
    public static g a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model" +
                ".internal.ICircleDelegate");
        if (queryLocalInterface instanceof g) {
            return (g) queryLocalInterface;
        }
        return new i(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
