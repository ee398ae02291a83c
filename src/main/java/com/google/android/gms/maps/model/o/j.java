/*
 * Declares the calls that the proxy l sends over a binder and that k.a resolves a binder to. They
 * are pairs of setters and getters for a LatLng, floats, LatLngBounds and booleans, plus a
 * two-float setter, a call taking another j, two a_2 setters and getTag.
 */
package com.google.android.gms.maps.model.o;

import android.os.IInterface;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.dynamic.a_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Binder interface of the ground overlay delegate.
 */
@Hide
public interface j extends IInterface {
    void remove();

    String getId();

    void a(LatLng latLng);

    LatLng T();

    void h(float value);

    void c(float first, float second);

    float getWidth();

    float getHeight();

    void b(LatLngBounds bounds);

    LatLngBounds o1();

    void f(float value);

    float N3();

    void a(float value);

    float S();

    void setVisible(boolean visible);

    boolean isVisible();

    void b(float value);

    float P0();

    boolean a(j other);

    int I();

    void x(a_2 wrapper);

    void f(boolean value);

    boolean c0();

    void a(a_2 wrapper);

    a_2 getTag();
}
