/*
 * Forwards each m call to the remote delegate as one transaction, codes 1 to 6. Every request is
 * empty except the one from b, which carries another delegate. Each reply is read once and then
 * recycled.
 */
package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.h41;
import com.google.android.gms.internal.j41;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder proxy for the remote indoor building delegate; each method maps to one transaction code.
 */
public final class o extends h41 implements m {
    o(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.IIndoorBuildingDelegate");
    }

    @Override
    public final int a3() {
        Parcel parcel = a(1, a());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }

    @Override
    public final int s2() {
        Parcel parcel = a(2, a());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }

    @Override
    public final List<IBinder> y1() {
        Parcel parcel = a(3, a());
        // The list holds raw IBinder objects, and each one still has to be wrapped, for example by
        // a static a(IBinder) resolver, before its calls can be made. A reply holding a null list
        // gives null.
        ArrayList<IBinder> createBinderArrayList = parcel.createBinderArrayList();
        parcel.recycle();
        return createBinderArrayList;
    }

    @Override
    public final boolean h4() {
        Parcel parcel = a(4, a());
        boolean result = j41.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean b(m other) {
        Parcel parcel = a();
        // Writes the other m into the request with j41.a and returns the boolean read from the
        // code 5 reply.
        j41.a(parcel, other);
        Parcel reply = a(5, parcel);
        boolean result = j41.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int I() {
        Parcel parcel = a(6, a());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }
}
