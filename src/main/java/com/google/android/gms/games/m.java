/*
 * Player statistics wrapper. a(boolean) passes the Games.Stats.a pending result to h.b with
 * converter a, which is typed from the stats a_3 result to PlayerStats, and returns the
 * AnnotatedData Task. forceReload goes straight through.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;

public class m extends com.google.android.gms.games.internal.api.zzp {
    /**
     * Its only user is a(boolean); it yields a single PlayerStats, not a buffer.
     */
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.stats.a_2.a_3, PlayerStats> a = new zzas();

    @Hide
    m(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    @Hide
    m(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    public Task<AnnotatedData<PlayerStats>> a(boolean forceReload) {
        return com.google.android.gms.games.internal.h.b(Games.Stats.a(zzahw(), forceReload), a);
    }
}
