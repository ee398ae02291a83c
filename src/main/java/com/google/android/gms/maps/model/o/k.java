/*
 * Turns an IBinder into a j. A null binder gives null, and a binder whose local interface for the
 * ground overlay descriptor already implements j is returned directly. Every other binder is
 * wrapped in the proxy l, which turns each call into one binder transaction.
 */
package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.i41;

/**
 * Stub side of the ground overlay delegate binder interface.
 */
public abstract class k extends i41 implements j {
    public static j a(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.maps.model" +
                ".internal.IGroundOverlayDelegate");
        if (queryLocalInterface instanceof j) {
            return (j) queryLocalInterface;
        }
        return new l(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        throw new NoSuchMethodError();
    }
}
