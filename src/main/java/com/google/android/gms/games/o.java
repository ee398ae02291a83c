/*
 * Player wrapper. Intent, Player and String results come from submitting zzau, zzav, zzat or zzaw
 * through zza. Buffer pages go through Games.Players and h.c with converter b. Single-player loads
 * go through h.a with d and c. The constant a repeats the string in n.a.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.tasks.Task;

public class o extends com.google.android.gms.games.internal.api.zzp {
    public static final String a = "player_search_results";
    /**
     * b and d take the same n.a_2 result: b yields a PlayerBuffer for pages, and d yields one
     * Player. c is the zzo typed on that result, used with d.
     */
    private static final com.google.android.gms.common.internal.zzbo<n.a_2, PlayerBuffer> b = new zzax();
    private static final com.google.android.gms.games.internal.zzo<n.a_2> c = new zzay();
    private static final com.google.android.gms.common.internal.zzbo<n.a_2, Player> d = new zzaz();

    @Hide
    o(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    @Hide
    o(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    public Task<Player> a() {
        return zza(new zzau(this));
    }

    /**
     * pageSize is annotated to range from 1 to 25. This overload calls Games.Players.b, while the
     * forceReload overload calls Games.Players.a.
     */
    public Task<AnnotatedData<PlayerBuffer>> a(@IntRange(from = 1, to = 25) int pageSize) {
        return com.google.android.gms.games.internal.h.c(Games.Players.b(zzahw(), pageSize), b);
    }

    public Task<AnnotatedData<PlayerBuffer>> a(@IntRange(from = 1, to = 25) int pageSize, boolean forceReload) {
        return com.google.android.gms.games.internal.h.c(Games.Players.a(zzahw(), pageSize, forceReload), b);
    }

    public Task<Intent> a(@NonNull Player player) {
        return zza(new zzav(this, player));
    }

    /**
     * Defaults forceReload to false.
     */
    public Task<AnnotatedData<Player>> a(@NonNull String playerId) {
        return a(playerId, false);
    }

    public Task<AnnotatedData<Player>> a(@NonNull String playerId, boolean forceReload) {
        // The only path for single-player loads; a(String) also ends up here.
        return com.google.android.gms.games.internal.h.a(Games.Players.a(zzahw(), playerId, forceReload), d, c);
    }

    public Task<String> b() {
        return zza(new zzat(this));
    }

    public Task<Intent> c() {
        return zza(new zzaw(this));
    }
}
