/*
 * Games.zzc call that stores a string when it is built. When zza runs with a client, it casts that
 * client to GamesClientImpl and calls zzb with the string and this call object.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.games.internal.GamesClientImpl;

final class c0 extends Games.zzc {
    private String a;

    c0(com.google.android.gms.common.api.f_2 apiClient, String value) {
        super(apiClient);
        this.a = value;
    }

    /**
     * The cast means any client that is not a GamesClientImpl throws ClassCastException.
     */
    @Override // com.google.android.gms.games.Games.zzc
    protected final void zza(Api.b_2 client) {
        ((GamesClientImpl) client).zzb(this.a, this);
    }
}
