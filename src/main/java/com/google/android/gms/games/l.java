/*
 * Wrapper with one operation: it submits a zzao carrying an int type through zzb and returns a
 * Task<Void>. a() uses the constant d.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.tasks.Task;

public class l extends com.google.android.gms.games.internal.api.zzp {
    public static final int a = 1;
    public static final int b = 2;
    public static final int c = 16;
    /**
     * 19 is the bitwise OR of a (1), b (2) and c (16); e (3) is a|b.
     */
    public static final int d = 19;
    public static final int e = 3;

    @Hide
    l(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    @Hide
    l(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    /**
     * Same as a(d), that is a(19).
     */
    public Task<Void> a() {
        return a(d);
    }

    public Task<Void> a(int type) {
        return zzb(new zzao(this, type));
    }
}
