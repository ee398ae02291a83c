/*
 * Task wrapper for event calls. Both loaders pass a Games.Events pending result to h.c with
 * converter a, which is typed from the events result to EventBuffer. The increment method submits
 * a zzf through the inherited zzb and returns nothing.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;

public class b_2 extends com.google.android.gms.games.internal.api.zzp {
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.event.a_2.a_3, EventBuffer> a = new zzg();

    @Hide
    b_2(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    @Hide
    b_2(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    public Task<AnnotatedData<EventBuffer>> a(boolean forceReload) {
        return com.google.android.gms.games.internal.h.c(Games.Events.a(zzahw(), forceReload), a);
    }

    /**
     * eventIds is varargs, so it may be empty; it goes to Games.Events.a unchanged, together with
     * forceReload.
     */
    public Task<AnnotatedData<EventBuffer>> a(boolean forceReload, @NonNull String... eventIds) {
        return com.google.android.gms.games.internal.h.c(Games.Events.a(zzahw(), forceReload, eventIds), a);
    }

    /**
     * incrementAmount is annotated as non-negative; whatever zzb returns is ignored.
     */
    public void a(@NonNull String eventId, @IntRange(from = 0) int incrementAmount) {
        zzb(new zzf(this, eventId, incrementAmount));
    }
}
