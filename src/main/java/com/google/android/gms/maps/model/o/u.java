/*
 * Sends each s call to the remote IMarkerDelegate over one binder, with one transaction code per
 * method from 1 to 30. Setters fill the request from the inherited a() and send it through b(code,
 * parcel) without reading a reply. Getters read one value from the reply of a(code, parcel) and
 * recycle it. Codes and write order must match what the remote side reads.
 */
package com.google.android.gms.maps.model.o;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.dynamic.a_2;
import com.google.android.gms.internal.h41;
import com.google.android.gms.internal.j41;
import com.google.android.gms.maps.model.LatLng;

/**
 * Binder proxy for the remote marker delegate; each method maps to one transaction code.
 */
public final class u extends h41 implements s {
    u(IBinder binder) {
        // Uses the same descriptor string that t.a passes to queryLocalInterface.
        super(binder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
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
    public final void v(String value) {
        Parcel parcel = a();
        // v and L each send one string, under codes 5 and 7. A null string is written as a null
        // marker that readString on the other side returns as null.
        parcel.writeString(value);
        b(5, parcel);
    }

    @Override
    public final String getTitle() {
        Parcel parcel = a(6, a());
        String readString = parcel.readString();
        parcel.recycle();
        return readString;
    }

    @Override
    public final void L(String value) {
        Parcel parcel = a();
        parcel.writeString(value);
        b(7, parcel);
    }

    @Override
    public final String W3() {
        Parcel parcel = a(8, a());
        String readString = parcel.readString();
        parcel.recycle();
        return readString;
    }

    @Override
    public final void l(boolean value) {
        Parcel parcel = a();
        j41.a(parcel, value);
        b(9, parcel);
    }

    @Override
    public final boolean F2() {
        Parcel parcel = a(10, a());
        boolean result = j41.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final void e1() {
        // e1 and i2 both send an empty request, under codes 11 and 12, and read no reply, so they
        // differ only by code.
        b(11, a());
    }

    @Override
    public final void i2() {
        b(12, a());
    }

    @Override
    public final boolean K2() {
        Parcel parcel = a(13, a());
        boolean result = j41.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final void setVisible(boolean visible) {
        Parcel parcel = a();
        j41.a(parcel, visible);
        b(14, parcel);
    }

    @Override
    public final boolean isVisible() {
        Parcel parcel = a(15, a());
        boolean result = j41.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final boolean d(s other) {
        Parcel parcel = a();
        j41.a(parcel, other);
        // Sends the other s under code 16 and returns the boolean from the reply, which is
        // recycled here.
        Parcel reply = a(16, parcel);
        boolean result = j41.a(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final int I() {
        Parcel parcel = a(17, a());
        int readInt = parcel.readInt();
        parcel.recycle();
        return readInt;
    }

    @Override
    public final void o(a_2 wrapper) {
        Parcel parcel = a();
        // o writes its a_2 with j41.a just as a(a_2) does, but under code 18. Only the code tells
        // the remote side which of the two is meant.
        j41.a(parcel, wrapper);
        b(18, parcel);
    }

    /**
     * first is written before second, and the remote side reads them positionally, so swapping the
     * arguments swaps their meaning.
     */
    @Override
    public final void b(float first, float second) {
        Parcel parcel = a();
        parcel.writeFloat(first);
        parcel.writeFloat(second);
        b(19, parcel);
    }

    @Override
    public final void m(boolean value) {
        Parcel parcel = a();
        j41.a(parcel, value);
        b(20, parcel);
    }

    @Override
    public final boolean L3() {
        Parcel parcel = a(21, a());
        boolean result = j41.a(parcel);
        parcel.recycle();
        return result;
    }

    @Override
    public final void k(float value) {
        Parcel parcel = a();
        parcel.writeFloat(value);
        b(22, parcel);
    }

    @Override
    public final float w3() {
        Parcel parcel = a(23, a());
        float readFloat = parcel.readFloat();
        parcel.recycle();
        return readFloat;
    }

    @Override
    public final void a(float first, float second) {
        Parcel parcel = a();
        // Uses the same two-float layout as b(float, float) but goes out under code 24, so the
        // remote side treats it as a different call.
        parcel.writeFloat(first);
        parcel.writeFloat(second);
        b(24, parcel);
    }

    @Override
    public final void j(float value) {
        Parcel parcel = a();
        parcel.writeFloat(value);
        b(25, parcel);
    }

    @Override
    public final float M3() {
        Parcel parcel = a(26, a());
        float readFloat = parcel.readFloat();
        parcel.recycle();
        return readFloat;
    }

    @Override
    public final void a(float value) {
        Parcel parcel = a();
        parcel.writeFloat(value);
        // The single-float setters k, j and a use codes 22, 25 and 27. Each is followed by a
        // getter that reads one float from its own code.
        b(27, parcel);
    }

    @Override
    public final float S() {
        Parcel parcel = a(28, a());
        float readFloat = parcel.readFloat();
        parcel.recycle();
        return readFloat;
    }

    @Override
    public final void a(a_2 wrapper) {
        Parcel parcel = a();
        j41.a(parcel, wrapper);
        b(29, parcel);
    }

    @Override
    public final a_2 getTag() {
        Parcel parcel = a(30, a());
        // Rebuilds the tag from the returned strong binder via a_2.a_3.zzaq, the counterpart of
        // the wrapper written under code 29.
        a_2 tag = a_2.a_3.zzaq(parcel.readStrongBinder());
        parcel.recycle();
        return tag;
    }
}
