/*
 * Declares the calls of a delegate that carries list-valued state. a(List<LatLng>) and H0 handle
 * point lists, b and W0 handle PatternItem lists, and d takes and e2 returns an untyped List. The
 * rest are int, float, boolean, string, other-delegate and a_2 setters and getters.
 */
package com.google.android.gms.maps.model.o;

import android.os.IInterface;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.dynamic.a_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;

import java.util.List;

/**
 * Binder interface of the polygon delegate.
 */
@Hide
public interface v extends IInterface {
    int E0();

    int F0();

    List<LatLng> H0();

    int I();

    float S();

    boolean V0();

    List<PatternItem> W0();

    void a(float value);

    void a(a_2 wrapper);

    void a(List<LatLng> points);

    boolean a(v other);

    float a1();

    void b(List<PatternItem> pattern);

    void c(float value);

    boolean c0();

    void d(List list);

    void e(int value);

    List e2();

    void f(boolean value);

    void g(boolean value);

    String getId();

    a_2 getTag();

    void i(int value);

    boolean isVisible();

    void j(int value);

    void remove();

    void setVisible(boolean visible);

    int v2();
}
