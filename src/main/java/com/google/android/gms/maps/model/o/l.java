/*
 * Forwards each j call to the remote ground overlay delegate over one binder, with one transaction
 * code per method from 1 to 25. Setters fill the request parcel from the inherited a() and send it
 * through b(code, parcel) without reading a reply. Getters send an empty request through a(code,
 * parcel), read one value from the reply and recycle it. The codes and the order of written values
 * are the contract with the remote side, so renumbering or reordering breaks calls.
 */
package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.dynamic.a_2;
import com.google.android.gms.internal.h41;
import com.google.android.gms.internal.j41;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Binder proxy for the remote ground overlay delegate; each method maps to one transaction code.
 */
public final class l extends h41 implements j {
    l(IBinder binder) {
        // Uses the same descriptor string that k.a passes to queryLocalInterface, so both sides
        // name one interface.
        super(binder, "com.google.android.gms.maps.model.internal.IGroundOverlayDelegate");
    }

    @Override
    public final void remove() {
        b(1, a());
    }

    @Override
    public final String getId() {
        Parcel parcel = a(2, a());
        String readString = parcel.readString();
        parcel.recycle();
        return readString;
    }

    @Override
    public final void a(LatLng latLng) {
        Parcel parcel = a();
        j41.a(parcel, latLng);
        b(3, parcel);
    }

    @Override
    public final LatLng T() {
        Parcel parcel = a(4, a());
        LatLng latLng = j41.a(parcel, LatLng.CREATOR);
        parcel.recycle();
        return latLng;
    }

    @Override
    public final void h(float value) {
        Parcel parcel = a();
        parcel.writeFloat(value);
        b(5, parcel);
    }

    /**
     * Both floats travel in one transaction under code 6. first is written before second, and the
     * remote side must read them in that order, so swapping the writes swaps the values it sees.
     */
    @Override
    public final void c(float first, float second) {
        Parcel parcel = a();
        parcel.writeFloat(first);
        parcel.writeFloat(second);
        b(6, parcel);
    }

    @Override
    public final float getWidth() {
        // getWidth and getHeight each read one float from separate transactions, codes 7 and 8. No
        // call here returns both values together.
        Parcel parcel = a(7, a());
        float readFloat = parcel.readFloat();
        parcel.recycle();
        return readFloat;
    }

    @Override
    public final float getHeight() {
        Parcel parcel = a(8, a());
        float readFloat = parcel.readFloat();
        parcel.recycle();
        return readFloat;
    }

    @Override
    public final void b(LatLngBounds bounds) {
        Parcel parcel = a();
        // j41.a writes the LatLngBounds into the request, and o1 reads such a value back with
        // LatLngBounds.CREATOR from the code 10 reply.
        j41.a(parcel, bounds);
        b(9, parcel);
    }

    @Override
    public final LatLngBounds o1() {
        Parcel parcel = a(10, a());
        LatLngBounds latLngBounds = j41.a(parcel, LatLngBounds.CREATOR);
        parcel.recycle();
        return latLngBounds;
    }

    @Override
    public final void f(float value) {
        Parcel parcel = a();
        parcel.writeFloat(value);
        b(11, parcel);
    }

    @Override
    public final float N3() {
        Parcel parcel = a(12, a());
        float readFloat = parcel.readFloat();
        parcel.recycle();
        return readFloat;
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
    public final void b(float value) {
        Parcel parcel = a();
        parcel.writeFloat(value);
        b(17, parcel);
    }

    @Override
    public final float P0() {
        Parcel parcel = a(18, a());
        float readFloat = parcel.readFloat();
        parcel.recycle();
        return readFloat;
    }

    /**
     * Passes another j as the argument under code 19 and returns the boolean from the reply, which
     * is recycled here.
     */
    @Override
    public final boolean a(j other) {
        Parcel parcel = a();
        j41.a(parcel, other);
        Parcel reply = a(19, parcel);
        boolean result = j41.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int I() {
        Parcel parcel = a(20, a());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }

    /**
     * x and a(a_2) both write an a_2 with j41.a but go out under different codes, 21 and 24. Only
     * the code tells the remote side which setter is meant.
     */
    @Override
    public final void x(a_2 wrapper) {
        Parcel parcel = a();
        j41.a(parcel, wrapper);
        b(21, parcel);
    }

    @Override
    public final void f(boolean value) {
        Parcel parcel = a();
        j41.a(parcel, value);
        b(22, parcel);
    }

    @Override
    public final boolean c0() {
        Parcel parcel = a(23, a());
        boolean result = j41.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final void a(a_2 wrapper) {
        Parcel parcel = a();
        j41.a(parcel, wrapper);
        b(24, parcel);
    }

    @Override
    public final a_2 getTag() {
        Parcel parcel = a(25, a());
        // Rebuilds an a_2 from the returned strong binder via a_2.a_3.zzaq.
        a_2 tag = a_2.a_3.zzaq(parcel.readStrongBinder());
        parcel.recycle();
        return tag;
    }
}
