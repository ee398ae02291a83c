/*
 * Task wrapper with two lookups. a() submits a zzu through the inherited zza. b() passes the
 * Games.GamesMetadata.a pending result to h.a with converter a, which is typed to Game, and with
 * b.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.tasks.Task;

public class g extends com.google.android.gms.games.internal.api.zzp {
    private static final com.google.android.gms.common.internal.zzbo<f_2.a_2, Game> a = new zzv();
    /**
     * zzo typed on the same f_2.a_2 result as converter a; b() is its only user.
     */
    private static final com.google.android.gms.games.internal.zzo<f_2.a_2> b = new zzw();

    @Hide
    g(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    @Hide
    g(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    public Task<Game> a() {
        return zza(new zzu(this));
    }

    /**
     * Unlike the buffer loaders that give h.c a single converter, this call gives h.a both a
     * converter and a zzo.
     */
    public Task<AnnotatedData<Game>> b() {
        return com.google.android.gms.games.internal.h.a(Games.GamesMetadata.a(zzahw()), a, b);
    }
}
