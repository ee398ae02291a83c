/*
 * Forwards every g call across a binder, one integer transaction code per method, codes 1 to 24.
 * Setters fill the request parcel from the inherited a() and send it with b(code, parcel) without
 * reading a reply. Getters send an empty request through a(code, parcel), read one value from the
 * reply and recycle it. The code selects the remote method, so renumbering a code or reordering
 * written values breaks the call.
 */
package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.dynamic.a_2;
import com.google.android.gms.internal.h41;
import com.google.android.gms.internal.j41;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder proxy for the remote circle delegate; each method maps to one transaction code.
 */
public final class i extends h41 implements g {
    /**
     * The descriptor passed to h41 is the same string that h.a hands to queryLocalInterface.
     */
    i(IBinder binder) {
        super(binder, "com.google.android.gms.maps.model.internal.ICircleDelegate");
    }

    @Override
    public final void remove() {
        b(1, a());
    }

    @Override
    public final String getId() {
        Parcel parcel = a(2, a());
        String readString = parcel.readString();
        // Recycle only after the value has been copied out, because the parcel returns to the pool
        // and must not be touched afterwards.
        parcel.recycle();
        return readString;
    }

    @Override
    public final void f(LatLng latLng) {
        Parcel parcel = a();
        j41.a(parcel, latLng);
        b(3, parcel);
    }

    @Override
    public final LatLng B1() {
        Parcel parcel = a(4, a());
        // j41.a with LatLng.CREATOR reads the reply as a LatLng, the counterpart of the j41.a
        // write that f(LatLng) sends under code 3.
        LatLng latLng = j41.a(parcel, LatLng.CREATOR);
        parcel.recycle();
        return latLng;
    }

    @Override
    public final void a(double value) {
        Parcel parcel = a();
        parcel.writeDouble(value);
        b(5, parcel);
    }

    @Override
    public final double A0() {
        Parcel parcel = a(6, a());
        double readDouble = parcel.readDouble();
        parcel.recycle();
        return readDouble;
    }

    @Override
    public final void c(float value) {
        Parcel parcel = a();
        parcel.writeFloat(value);
        b(7, parcel);
    }

    @Override
    public final float a1() {
        Parcel parcel = a(8, a());
        float readFloat = parcel.readFloat();
        parcel.recycle();
        return readFloat;
    }

    @Override
    public final void e(int value) {
        Parcel parcel = a();
        parcel.writeInt(value);
        b(9, parcel);
    }

    @Override
    public final int E0() {
        Parcel parcel = a(10, a());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }

    @Override
    public final void i(int value) {
        Parcel parcel = a();
        parcel.writeInt(value);
        b(11, parcel);
    }

    @Override
    public final int F0() {
        Parcel parcel = a(12, a());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }

    @Override
    public final void a(float value) {
        Parcel parcel = a();
        parcel.writeFloat(value);
        b(13, parcel);
    }

    @Override
    public final float S() {
        Parcel parcel = a(14, a());
        float readFloat = parcel.readFloat();
        parcel.recycle();
        return readFloat;
    }

    @Override
    public final void setVisible(boolean visible) {
        Parcel parcel = a();
        j41.a(parcel, visible);
        b(15, parcel);
    }

    @Override
    public final boolean isVisible() {
        Parcel parcel = a(16, a());
        boolean result = j41.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean a(g other) {
        Parcel parcel = a();
        j41.a(parcel, other);
        Parcel reply = a(17, parcel);
        boolean result = j41.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int I() {
        Parcel parcel = a(18, a());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }

    @Override
    public final void f(boolean value) {
        Parcel parcel = a();
        j41.a(parcel, value);
        b(19, parcel);
    }

    @Override
    public final boolean c0() {
        Parcel parcel = a(20, a());
        boolean result = j41.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final void b(List<PatternItem> pattern) {
        Parcel parcel = a();
        // writeTypedList writes the size and then each element. A null list is written as -1,
        // which createTypedArrayList reads back as null.
        parcel.writeTypedList(pattern);
        b(21, parcel);
    }

    @Override
    public final List<PatternItem> W0() {
        Parcel parcel = a(22, a());
        // A reply holding a null list yields null here, so callers must expect null as well as an
        // empty list.
        ArrayList<PatternItem> createTypedArrayList = parcel.createTypedArrayList(PatternItem.CREATOR);
        parcel.recycle();
        return createTypedArrayList;
    }

    @Override
    public final void a(a_2 wrapper) {
        Parcel parcel = a();
        j41.a(parcel, wrapper);
        b(23, parcel);
    }

    @Override
    public final a_2 getTag() {
        Parcel parcel = a(24, a());
        // The tag comes back as a strong binder, and a_2.a_3.zzaq turns it back into an a_2. This
        // mirrors the j41.a write in a(a_2) under code 23.
        a_2 tag = a_2.a_3.zzaq(parcel.readStrongBinder());
        parcel.recycle();
        return tag;
    }
}
