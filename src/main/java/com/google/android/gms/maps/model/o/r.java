package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.h41;
import com.google.android.gms.internal.j41;

/**
 * Binder proxy for the remote indoor level delegate; each method maps to one transaction code.
 */
public final class r extends h41 implements p {
    r(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IIndoorLevelDelegate");
    }

    @Override
    public final String getName() {
        Parcel parcel = a(1, a());
        String readString = parcel.readString();
        parcel.recycle();
        return readString;
    }

    @Override
    public final String j1() {
        Parcel parcel = a(2, a());
        String readString = parcel.readString();
        parcel.recycle();
        return readString;
    }

    @Override
    public final void P2() {
        b(3, a());
    }

    @Override
    public final boolean a(p other) {
        Parcel parcel = a();
        j41.a(parcel, other);
        Parcel reply = a(4, parcel);
        boolean result = j41.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int I() {
        Parcel parcel = a(5, a());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }
}
