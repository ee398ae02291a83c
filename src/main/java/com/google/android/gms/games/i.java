/*
 * Invitation wrapper. Listing goes through Games.Invitations.a and h.c with converter a, which is
 * typed to InvitationBuffer. The listener methods register or unregister a multiplayer a_2
 * listener. Both listener methods build their key from the same simple class name string. b() is
 * a(0), so sortOrder 0 is the default.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.internal.c1;
import com.google.android.gms.common.api.internal.zzci;
import com.google.android.gms.common.internal.Hide;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.tasks.Task;

public class i extends com.google.android.gms.games.internal.api.zzp {
    private static final com.google.android.gms.common.internal.zzbo<com.google.android.gms.games.multiplayer.b_2.a_2, InvitationBuffer> a = new zzaa();

    @Hide
    i(@NonNull Context context, @NonNull Games.a_2 options) {
        super(context, options);
    }

    @Hide
    i(@NonNull Activity activity, @NonNull Games.a_2 options) {
        super(activity, options);
    }

    public Task<Intent> a() {
        return zza(new zzx(this));
    }

    public Task<AnnotatedData<InvitationBuffer>> a(int sortOrder) {
        return com.google.android.gms.games.internal.h.c(Games.Invitations.a(zzahw(), sortOrder), a);
    }

    public Task<Void> a(@NonNull com.google.android.gms.games.multiplayer.a_2 listener) {
        // The key comes from the listener and the interface's simple name; the same name string is
        // used by b(listener) when it unregisters.
        zzci registerListenerKey = zza(listener, com.google.android.gms.games.multiplayer.a_2.class.getSimpleName());
        // The key is passed to zzy twice, once in each constructor slot.
        zzy registration = new zzy(this, registerListenerKey, registerListenerKey);
        // The registration and a zzz built from the key's zzakx() value are submitted together
        // through zza.
        return zza(registration, new zzz(this, registerListenerKey.zzakx()));
    }

    public Task<AnnotatedData<InvitationBuffer>> b() {
        return a(0);
    }

    /**
     * c1.a builds the key from the listener and the same simple name that a(listener) used, and
     * zza returns a Task<Boolean>.
     */
    public Task<Boolean> b(@NonNull com.google.android.gms.games.multiplayer.a_2 listener) {
        return zza(c1.a(listener, com.google.android.gms.games.multiplayer.a_2.class.getSimpleName()));
    }
}
