/*
 * Declares the calls that the proxy u sends and that t.a resolves binders to. They are setter and
 * getter pairs for a LatLng, two strings, booleans and floats, two-float setters, calls with no
 * argument or result, a call taking another s, and setters taking an a_2.
 */
package com.google.android.gms.maps.model.o;

import android.os.IInterface;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.dynamic.a_2;
import com.google.android.gms.maps.model.LatLng;

/**
 * Binder interface of the marker delegate.
 */
@Hide
public interface s extends IInterface {

    void remove();

    String getId();

    void a(LatLng latLng);

    LatLng T();

    void v(String value);

    String getTitle();

    void L(String value);

    String W3();

    void l(boolean value);

    boolean F2();

    void e1();

    void i2();

    boolean K2();

    void setVisible(boolean visible);

    boolean isVisible();

    boolean d(s other);

    int I();

    void o(a_2 wrapper);

    void b(float first, float second);

    void m(boolean value);

    boolean L3();

    void k(float value);

    float w3();

    void a(float first, float second);

    void j(float value);

    float M3();

    void a(float value);

    float S();

    void a(a_2 wrapper);

    a_2 getTag();
}
